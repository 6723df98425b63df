/*
 * Background task that runs one AsyncTextWatcher search. onPreExecute notifies the watcher,
 * doInBackground passes the single search string to its doSearch, and onPostExecute hands the
 * result to onResult. The title comes from the watcher's message and the progress text from its
 * title, with the parent's defaults when those are null.
 */
package unnamed;

public class TextSearchTask extends ProgressTask {
	final AsyncTextWatcher owner;

	public TextSearchTask(AsyncTextWatcher owner) {
		super();
		this.owner = owner;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return runInBackground((String[]) params);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		owner.onSearchStarted();
	}

	protected Object runInBackground(String... params) {
		Object res;
		if(params == null){
			res = null;
		}else{
			// More than one string throws, and null params yield a null result.
			if(params.length>1){
				throw new IllegalArgumentException("one String expected only");
			}
			res = owner.doSearch(params[0]);
		}
		return res;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		//noinspection unchecked
		owner.onResult(result);
	}

	@Override
	public String getTitle() {
		String title = owner.getMessage();
		return title == null ? super.getTitle() : title;
	}

	@Override
	public String getProgressText() {
		String title = owner.getTitle();
		return title == null ? super.getProgressText() : title;
	}

}

/*
 * Runs a background search each time the watched text changes to a new value. onTextChanged
 * compares the text with lastText, stores it and calls search, which passes lastText to
 * executeSearch. executeSearch cancels any running task through createTask, starts a new
 * TextSearchTask and returns it. That task calls doSearch off the main thread, then
 * onSearchStarted and onResult, which subclasses implement.
 */
package unnamed;

import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;

import de.velmevel.is.Util;

public abstract class AsyncTextWatcher<Result> implements TextWatcher {
	protected TextSearchTask task;
	protected final Logger log = Logger.getLogger(getClass());
	protected String lastText = "";

	public AsyncTextWatcher() {}

	@Override
	public void afterTextChanged(Editable s) {}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if(isTextChanged("" + s)){
			lastText = "" +  s;
			search();
		}
	}

	protected boolean isTextChanged(final String s){
		return  s == null ? false : !s.equals(lastText);
	}

	public synchronized TextSearchTask search() {
		return executeSearch(lastText);
	}

	public abstract String getTitle();
	protected abstract Result doSearch(String search);
	public abstract String getMessage();
	protected void onSearchStarted(){}
	protected void onResult(Result result){}

	protected synchronized TextSearchTask executeSearch(final String search) {

		TextSearchTask task = null;
		try {
			createTask();
			// executeOnExecutor only exists from API 11, so older versions fall back to plain
			// execute.
			if(Util.isBelowAPI11()) {
				this.task.execute(new String[]{search});
			}else{
				this.task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{search});
			}
			// Stays null if creating or starting the task throws, so a caller gets null after the
			// error is logged.
			task = this.task;
		} catch (Exception e) {
			log.fatalException("execute: Could not execute task: " + this.task, !log.debugOn ? null :e);
		}
		return task;
	}


	protected TextSearchTask createTask(){
		// Any earlier task is cancelled with interruption before it is replaced, so at most one
		// search is tracked in task.
		if(task!=null) {
			task.cancel(true);
			task=null;
		}
		task = new TextSearchTask (this);
		return task;
	}
}

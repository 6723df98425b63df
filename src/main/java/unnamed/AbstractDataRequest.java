/*
 * Background data request built on AsyncTextWatcher whose task runs without a progress display and
 * reports no title or message.
 */
package unnamed;

public abstract class AbstractDataRequest<Result> extends AsyncTextWatcher<Result> {

    @Override
    protected TextSearchTask createTask() {
        TextSearchTask task= super.createTask();
        task.setShowProgress(false);
        return task;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getMessage() {
        return null;
    }
}

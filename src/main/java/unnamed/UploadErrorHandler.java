package unnamed;

import de.velmevel.is.ISApplication;

/**
 * Reports each upload phase by setting a localized status message on the task.
 */
public class UploadErrorHandler implements ImageLoadListener{

    protected final Logger log = Logger.getLogger(getClass());

    public UploadErrorHandler() { }

    @Override
    public void onStart(ImageUploadTask task) {
        task.setMessage(ISApplication.getAppContext().getString(2131427556));
    }

    @Override
    public void onDownloadStarted(ImageUploadTask task, ImageLoadResult result) {
        String beforeException = "error: updload image faild. ex: ";
        // The stack trace is attached only when debug is on. result.exception must be non-null
        // here.
        log.fatalException(beforeException + result.exception.getMessage(), log.debugOn ? result.exception : null);
    }

    /**
     * Progress and completion leave the current message unchanged.
     */
    @Override
    public void onDownloadProgress(ImageUploadTask task, ImageLoadResult result) {
    }

    @Override
    public void onDownloadFinished(ImageUploadTask task, ImageLoadResult result) {
        task.setMessage(ISApplication.getAppContext().getString(2131427550));
    }

    @Override
    public void onDecodeStarted(ImageUploadTask task, ImageLoadResult result) {
        task.setMessage(ISApplication.getAppContext().getString(2131427546));
    }

    @Override
    public void onDecodeFinished(ImageUploadTask task, ImageLoadResult result) {
        task.setMessage(ISApplication.getAppContext().getString(2131427551));
    }

    @Override
    public void onComplete(ImageUploadTask task, ImageLoadResult result) {
    }

    @Override
    public void onLoadFailed(ImageUploadTask task, ImageLoadResult result) {
        task.setMessage(ISApplication.getAppContext().getString(2131427552));
    }

    @Override
    public void onLoadCancelled(ImageUploadTask task, ImageLoadResult result) {
        task.setMessage(ISApplication.getAppContext().getString(2131427553));
    }
}

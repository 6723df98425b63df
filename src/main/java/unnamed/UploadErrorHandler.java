/*
 * Reacts to image upload task events, mostly by setting a localized status message on the task
 * from the app's string resources. Start, download finished, decode started, decode finished, load
 * failed and load cancelled each set their own message. Download start logs a fatal error built
 * from the result's exception. Progress and completion do nothing.
 */
package unnamed;

import de.velmevel.is.ISApplication;
import de.velmevel.toy.R;

public class UploadErrorHandler implements ImageLoadListener{

    protected final Logger log = Logger.getLogger(getClass());

    public UploadErrorHandler() { }

    @Override
    public void onStart(ImageUploadTask task) {
        // getString resolves the resource id through the app context, so the message follows the
        // device language.
        task.setMessage(ISApplication.getAppContext().getString(R.string.userthought_uploading));
    }

    @Override
    public void onDownloadStarted(ImageUploadTask task, ImageLoadResult result) {
        String beforeException = "error: updload image faild. ex: ";
        // result.exception must be set here, because getMessage is called on it; the exception
        // object goes to the logger only when debug logging is on.
        log.fatalException(beforeException + result.exception.getMessage(), log.debugOn ? result.exception : null);
    }

    /**
     * Progress reports leave the message unchanged.
     */
    @Override
    public void onDownloadProgress(ImageUploadTask task, ImageLoadResult result) {
    }

    @Override
    public void onDownloadFinished(ImageUploadTask task, ImageLoadResult result) {
        task.setMessage(ISApplication.getAppContext().getString(R.string.userthought_upload_saving));
    }

    @Override
    public void onDecodeStarted(ImageUploadTask task, ImageLoadResult result) {
        task.setMessage(ISApplication.getAppContext().getString(R.string.userthought_upload_processing));
    }

    @Override
    public void onDecodeFinished(ImageUploadTask task, ImageLoadResult result) {
        task.setMessage(ISApplication.getAppContext().getString(R.string.userthought_upload_sending));
    }

    /**
     * Completion leaves the last message in place.
     */
    @Override
    public void onComplete(ImageUploadTask task, ImageLoadResult result) {
    }

    @Override
    public void onLoadFailed(ImageUploadTask task, ImageLoadResult result) {
        task.setMessage(ISApplication.getAppContext().getString(R.string.userthought_upload_syncing));
    }

    @Override
    public void onLoadCancelled(ImageUploadTask task, ImageLoadResult result) {
        task.setMessage(ISApplication.getAppContext().getString(R.string.userthought_upload_uploading_image));
    }
}

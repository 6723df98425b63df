/*
 * Relays the progress and outcome of one comment send, started by ThoughtActivity.onSendRequest,
 * back to that activity. Request and image-upload stage callbacks update the task's status message
 * with activity strings. On success, the flag fixed at construction decides between chaining a
 * second, text-only send and clearing the composer. Failures end in the activity's error popup.
 */
package unnamed;

import de.velmevel.toy.R;
import de.velmevel.toy.domain.Comment;

class CommentSendListener extends CommentListener {
    final ThoughtActivity activity;
    /**
     * True when the sent comment carried media and the composer also held typed text, so that text
     * still has to go out as its own comment.
     */
    private final boolean sendText;

    CommentSendListener(ThoughtActivity thoughtActivity, boolean flag) {
        super();
        activity = thoughtActivity;
        sendText = flag;
    }

    /**
     * Only a DbJsonTask gets a status message; the return value reports whether that happened and
     * is false for any other descriptor.
     */
    @Override
    public boolean started(RequestDescriptor<Comment> requestDescriptor) {
        boolean handled = false;
        if (requestDescriptor instanceof DbJsonTask) {
            ((DbJsonTask)requestDescriptor).setMessage(activity.getString(R.string.userthought_upload_starting));
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean success(RequestDescriptor<Comment> task, NetworkingResult<Comment> params) {
        if (log.debugEnabled) log.debug("success: enter task: " + task);
        if (sendText) {
            // The composer is left untouched here because sendTextAsComment reads the text still
            // in editText; its own listener clears the composer after that second send succeeds.
            activity.sendTextAsComment(activity.thought);
        } else {
            activity.clearComposer(activity.thought);
        }
        return true;
    }

    @Override
    public void onStart(ImageUploadTask imageuploadtask) {
        imageuploadtask.setMessage(activity.getString(R.string.userthought_upload_uploading_image));
    }

    @Override
    public void onComplete(ImageUploadTask task, ImageLoadResult params) {
        if (log.debugEnabled) log.debug("success: enter task: " + task);
    }

    @Override
    public void onDownloadStarted(ImageUploadTask task, ImageLoadResult params) {
        if (log.debugEnabled) log.debug("error: enter params.exception: " + params.exception + " task: " + task);
        // This stage callback is the one that shows the error popup, passing the upload's
        // exception.
        activity.showErrorPopup(true, params.exception);
    }

    @Override
    public boolean error(RequestDescriptor<Comment> task, String message, NetworkingResult<Comment> params) {
        if (log.debugEnabled) log.debug("error: enter message: " + message + " task: " + task);
        // The base class gets the first chance to handle the error, and the popup appears only
        // when it declines. Example: params.error is null and exception is set, so the exception
        // is shown.
        if (! super.error(task, message, params)) {
            Object msgData = params.error == null ? params.exception : params.error;
            activity.showErrorPopup(false, msgData);
        }
        return true;
    }

    @Override
    public void onDownloadProgress(ImageUploadTask imageuploadtask, ImageLoadResult imageloadresult) {
    }

    @Override
    public void onDownloadFinished(ImageUploadTask imageuploadtask, ImageLoadResult imageloadresult) {
        imageuploadtask.setMessage(activity.getString(R.string.userthought_upload_saving));
    }

    @Override
    public void onDecodeStarted(ImageUploadTask imageuploadtask, ImageLoadResult imageloadresult) {
        imageuploadtask.setMessage(activity.getString(R.string.userthought_upload_processing));
    }

    @Override
    public void onDecodeFinished(ImageUploadTask imageuploadtask, ImageLoadResult imageloadresult) {
        imageuploadtask.setMessage(activity.getString(R.string.userthought_upload_sending));
    }

    @Override
    public void onLoadFailed(ImageUploadTask imageuploadtask, ImageLoadResult imageloadresult) {
        imageuploadtask.setMessage(activity.getString(R.string.userthought_upload_syncing));
    }

    @Override
    public void onLoadCancelled(ImageUploadTask imageuploadtask, ImageLoadResult imageloadresult) {
        imageuploadtask.setMessage(activity.getString(R.string.userthought_upload_uploading_image));
    }
}

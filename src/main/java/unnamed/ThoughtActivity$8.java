package unnamed;

import de.velmevel.toy.R;
import de.velmevel.toy.domain.Comment;
import de.velmevel.toy.domain.Thought;

/**
 * Callback for the text-only comment. The thought captured at send time is passed to clearComposer
 * on success.
 */
class ThoughtActivity$8 extends TextCommentListener {
    final ThoughtActivity activity;
    private final Thought thought;

    ThoughtActivity$8(ThoughtActivity thoughtActivity, Thought thought) {
        super();
        activity = thoughtActivity;
        this.thought = thought;
    }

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
        // The composer is cleared only after the text has been sent, so a failure leaves the typed
        // text in place.
        activity.clearComposer(thought);
        return true;
    }

    @Override
    public boolean error(RequestDescriptor<Comment> task, String message, NetworkingResult<Comment> params) {
        if (log.debugEnabled) log.debug("error: enter message: " + message + " task: " + task);
        // As in ThoughtActivity$6, the base class handles the error first. The popup's retry calls
        // onSendRequest, which sends from the composer as it stands.
        if (! super.error(task, message, params)) {
            Object msgData = params.error == null ? params.exception : params.error;
            activity.showErrorPopup(false, msgData);
        }
        return true;
    }
}

/*
 * Receives the result of a comment sent on a thought by ContentInputActivity.sendThoughtComment.
 * It keeps the thought so that success closes the activity with that thought rather than the new
 * comment. Failures not handled by TextCommentListener go to onSendResult.
 */
package unnamed;

import de.velmevel.toy.R;
import de.velmevel.toy.domain.Comment;
import de.velmevel.toy.domain.Thought;

class ThoughtCommentCallback extends TextCommentListener
{
    final ContentInputActivity activity;
    /**
     * Handed back to onEntityCreated on success in place of the created comment.
     */
    private final Thought thought;

    ThoughtCommentCallback(ContentInputActivity activity, Thought thought)
    {
        this.activity = activity;
        this.thought = thought;
    }
    
    @Override
    public boolean started(RequestDescriptor<Comment> requestDescriptor)
    {
        Object task = requestDescriptor;
        // The saving message is applied only to DbJsonTask descriptors, which is what the true
        // result signals.
        if (task instanceof DbJsonTask) 
        {
            ((DbJsonTask)task).setMessage(activity.getString(R.string.txt_saving_data));
            return true;
        }               
        return false;
    }
 
    @Override
    public boolean success(RequestDescriptor<Comment> requestDescriptor, NetworkingResult<Comment> networkingResult)
    {
        if (log.debugOn) log.debug("success: enter task: " + requestDescriptor);

        activity.onEntityCreated(thought);
        
        return true;        
    }

    @Override
    public boolean error(RequestDescriptor<Comment> requestDescriptor, String error, NetworkingResult<Comment> networkingResult)
    {
        if (log.debugOn) log.debug("error: enter message: " + error + " task: " + requestDescriptor);

        if (!super.error(requestDescriptor, error, networkingResult))
        {
            // Reached only when super.error returned false; the error string wins over the
            // exception as the reported cause.
            Object result = networkingResult.error != null ? networkingResult.error : networkingResult.exception;
            activity.onSendResult(false, result);
        }
        
        return true;
    }


}

/*
 * Receives the result of the diary comment request started by
 * ContentInputActivity.sendDiaryComment. It shows a saving message while the task runs and closes
 * the activity with the created Comment on success. On failure it passes the error to onSendResult
 * unless the base class handles it.
 */
package unnamed;

import de.velmevel.toy.R;
import de.velmevel.is.gui.ReqResult;
import de.velmevel.toy.domain.Comment;

class DiaryCommentCallback extends LoadingRequestListener<ReqResult<Comment>>
{
    final ContentInputActivity activity;
    DiaryCommentCallback(ContentInputActivity activity)
    {
        this.activity = activity; 
    }
    
    @Override
    public boolean started(RequestDescriptor<ReqResult<Comment>> requestDescriptor)
    {
        // The saving message is set only on DbJsonTask descriptors; true reports that case, and
        // other descriptors are left alone with false.
        Object task = requestDescriptor;
        if (task instanceof DbJsonTask) 
        {
            ((DbJsonTask)task).setMessage(activity.getString(R.string.txt_saving_data));
            return true;
        }               
        return false;
    }
 
    @Override
    public boolean success(RequestDescriptor<ReqResult<Comment>> requestDescriptor,
            NetworkingResult<ReqResult<Comment>> networkingResult)
    {
        if (log.debugOn) log.debug("success: enter task: " + requestDescriptor);

        Comment result = networkingResult.result.getResult();
        
        // onEntityCreated finishes the activity; the Comment itself is not used there.
        activity.onEntityCreated(result);

        return true;        
    }

    @Override
    public boolean error(RequestDescriptor<ReqResult<Comment>> requestDescriptor, String error, NetworkingResult<ReqResult<Comment>> networkingResult)
    {
        if (log.debugOn) log.debug("error: enter message: " + error + " task: " + requestDescriptor);

        // The base handler gets the first chance. Only when it returns false does the activity see
        // the failure, with error text preferred over the exception.
        if (!super.error(requestDescriptor, error, networkingResult))
        {
            Object result = networkingResult.error != null ? networkingResult.error : networkingResult.exception;
            activity.onSendResult(false, result);
        }
        
        // Returns true whether or not the base handler dealt with the failure.
        return true;
    }


}

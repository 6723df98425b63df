/*
 * Closes the context menu dialog once a hide-comment request succeeds, reaching the dialog through
 * the listener that sent the request, then returns the base callback's success result.
 */
package unnamed;

import de.velmevel.is.gui.ReqResult;
import de.velmevel.toy.domain.Comment;

class DeleteCommentCallback extends RequestCallback< ReqResult<Comment>>
{

    final ActionClickListener listener;

    DeleteCommentCallback(ActionClickListener actionclicklistener)
    {
        super();
        listener = actionclicklistener;
    }

    @Override
    public boolean success( NetworkingResult< ReqResult<Comment>> requestresponse)
    {
        listener.dialog.dismiss();
        return super.success(requestresponse);
    }
}

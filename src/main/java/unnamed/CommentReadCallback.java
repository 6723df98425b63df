/*
 * Listener for the comment read-state request. On success it logs the request parameters and the
 * returned comment when info logging is on, then returns the base listener's result.
 */
package unnamed;

import de.velmevel.is.gui.ReqResult;
import de.velmevel.toy.domain.Comment;

class CommentReadCallback extends LoadingRequestListener<ReqResult<Comment>> {
	final ContentStateSender sender;
	
	CommentReadCallback(ContentStateSender sender, PageRequest params){
		super();
		this.sender=sender;
		this.params=params;
	}
	private final PageRequest params;
	
	@Override
	public boolean success(NetworkingResult<ReqResult<Comment>> response) {
		if(log.infoOn){
			log.info("sendCommentStateRead$success: params: " +params+ " comment: " + response.result.getResult());
		}
		return super.success(response);
	}
}

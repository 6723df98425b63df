package unnamed;

import com.fasterxml.jackson.core.type.TypeReference;

import de.velmevel.is.gui.ReqResult;
import de.velmevel.toy.domain.Comment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Marks a diary (entry) comment read: toy/33/diary/setCommentState {diaryUid, commentUid,
 * diaryEntryUid, state:1}; friendId is the comment uid, the entry uid is set as offset.
 */
public class PageRequest extends DiaryRequest<ReqResult<Comment>> {

	protected Long diaryUid;
	public Long friendId;

	public static PageRequest create(Long diaryUid, Long commentUid) {
		PageRequest r = new PageRequest();
		r.diaryUid = diaryUid;
		r.friendId = commentUid;
		return r;
	}

	@Override
	protected String getPath() {
		return "toy/33/diary/setCommentState";
	}

	@Override
	protected TypeReference<ReqResult<Comment>> getResultType() {
		return new TypeReference<ReqResult<Comment>>() {
		};
	}

	@Override
	protected void fillBody(JSONObject body) throws JSONException {
		body.put("diaryUid", diaryUid);
		body.put("commentUid", friendId);
		if (offset != null)
			body.put("diaryEntryUid", offset);
		body.put("state", 1);
	}
}

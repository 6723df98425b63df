/*
 * Builds the request that hides one comment of a diary or diary entry: create fills both uids, and
 * fillBody writes them into the JSON body that the DiaryRequest base sends to hideComment, with
 * the reply read as a ReqResult of Comment.
 */
package unnamed;

import com.fasterxml.jackson.core.type.TypeReference;

import de.velmevel.is.gui.ReqResult;
import de.velmevel.toy.domain.Comment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hides a diary (entry) comment for all recipients: toy/33/diary/hideComment {diaryUid,
 * commentUid, diaryEntryUid}; the entry uid is set as offset.
 */
public class FriendsRequest extends DiaryRequest<ReqResult<Comment>> {

	protected Long diaryUid;
	protected Long commentUid;

	public static FriendsRequest create(Long diaryUid, Long commentUid) {
		FriendsRequest r = new FriendsRequest();
		r.diaryUid = diaryUid;
		r.commentUid = commentUid;
		return r;
	}

	@Override
	protected String getPath() {
		return "toy/33/diary/hideComment";
	}

	@Override
	protected TypeReference<ReqResult<Comment>> getResultType() {
		return new TypeReference<ReqResult<Comment>>() {
		};
	}

	@Override
	protected void fillBody(JSONObject body) throws JSONException {
		body.put("diaryUid", diaryUid);
		body.put("commentUid", commentUid);
		// The entry uid comes from the inherited offset; if it is left null, the body names only
		// the diary and the comment.
		if (offset != null)
			body.put("diaryEntryUid", offset);
	}
}

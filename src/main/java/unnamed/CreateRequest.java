/*
 * Builds the request that adds a comment to a diary. create fills the fields, and the overrides
 * give DiaryRequest the path, the JSON body and a ReqResult<Comment> type for reading the reply.
 */
package unnamed;

import com.fasterxml.jackson.core.type.TypeReference;

import de.velmevel.is.gui.ReqResult;
import de.velmevel.toy.domain.Comment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comments a diary: toy/33/diary/addComment {diaryUid, text, attachmentUuid, attachmentType}.
 */
public class CreateRequest extends DiaryRequest<ReqResult<Comment>> {

	protected Long diaryUid;
	protected String text;
	protected String attachmentUuid;
	protected Integer attachmentType;

	public static CreateRequest create(Long diaryUid, String text, String attachmentUuid, Integer attachmentType) {
		CreateRequest r = new CreateRequest();
		r.diaryUid = diaryUid;
		r.text = text;
		r.attachmentUuid = attachmentUuid;
		r.attachmentType = attachmentType;
		return r;
	}

	@Override
	protected String getPath() {
		return "toy/33/diary/addComment";
	}

	@Override
	protected TypeReference<ReqResult<Comment>> getResultType() {
		// An anonymous subclass, so the generic type survives erasure for Jackson.
		return new TypeReference<ReqResult<Comment>>() {
		};
	}

	@Override
	protected void fillBody(JSONObject body) throws JSONException {
		// Null fields drop out: JSONObject.put with a null value removes the key, so the server
		// gets no such key.
		body.put("diaryUid", diaryUid);
		body.put("text", text);
		body.put("attachmentUuid", attachmentUuid);
		body.put("attachmentType", attachmentType);
	}
}

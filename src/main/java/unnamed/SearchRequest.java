/*
 * Built through create, which copies all five arguments into fields; fillBody then writes each
 * under its own key, so the body carries exactly what create received.
 */
package unnamed;

import com.fasterxml.jackson.core.type.TypeReference;

import de.velmevel.is.gui.ReqResult;
import de.velmevel.toy.domain.Comment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comments a diary entry: toy/33/diaryEntry/addComment {diaryUid, diaryEntryUid, text,
 * attachmentUuid, attachmentType}.
 */
public class SearchRequest extends DiaryRequest<ReqResult<Comment>> {

	protected Long diaryUid;
	protected Long diaryEntryUid;
	protected String text;
	protected String attachmentUuid;
	protected Integer attachmentType;

	public static SearchRequest create(Long diaryUid, Long diaryEntryUid, String text, String attachmentUuid, Integer attachmentType) {
		SearchRequest r = new SearchRequest();
		r.diaryUid = diaryUid;
		r.diaryEntryUid = diaryEntryUid;
		r.text = text;
		r.attachmentUuid = attachmentUuid;
		r.attachmentType = attachmentType;
		return r;
	}

	@Override
	protected String getPath() {
		return "toy/33/diaryEntry/addComment";
	}

	@Override
	protected TypeReference<ReqResult<Comment>> getResultType() {
		// The anonymous subclass keeps the ReqResult<Comment> type argument at runtime for
		// Jackson.
		return new TypeReference<ReqResult<Comment>>() {
		};
	}

	@Override
	protected void fillBody(JSONObject body) throws JSONException {
		body.put("diaryUid", diaryUid);
		body.put("diaryEntryUid", diaryEntryUid);
		body.put("text", text);
		// With org.json, putting a null value removes the key, so a null argument to create leaves
		// that field out of the body.
		body.put("attachmentUuid", attachmentUuid);
		body.put("attachmentType", attachmentType);
	}
}

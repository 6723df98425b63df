/*
 * Builds the request that adds an entry to a diary: create stores the text, the description and an
 * optional attachment, and fillBody copies all five values into the JSON body sent to
 * diaryEntry/create, with the reply read as a ReqResult of DiaryEntry.
 */
package unnamed;

import com.fasterxml.jackson.core.type.TypeReference;

import de.velmevel.is.gui.ReqResult;
import de.velmevel.toy.domain.DiaryEntry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a diary entry: toy/33/diaryEntry/create {diaryUid, text, descText, attachmentUuid, attachmentType}.
 */
public class MessageRequest extends DiaryRequest<ReqResult<DiaryEntry>> {

	protected Long diaryUid;
	protected String text;
	protected String descText;
	protected String attachmentUuid;
	protected Integer attachmentType;

	public static MessageRequest create(Long diaryUid, String text, String descText, String attachmentUuid, Integer attachmentType) {
		MessageRequest r = new MessageRequest();
		r.diaryUid = diaryUid;
		r.text = text;
		r.descText = descText;
		r.attachmentUuid = attachmentUuid;
		r.attachmentType = attachmentType;
		return r;
	}

	@Override
	protected String getPath() {
		return "toy/33/diaryEntry/create";
	}

	@Override
	protected TypeReference<ReqResult<DiaryEntry>> getResultType() {
		return new TypeReference<ReqResult<DiaryEntry>>() {
		};
	}

	@Override
	protected void fillBody(JSONObject body) throws JSONException {
		body.put("diaryUid", diaryUid);
		body.put("text", text);
		body.put("descText", descText);
		body.put("attachmentUuid", attachmentUuid);
		body.put("attachmentType", attachmentType);
	}
}

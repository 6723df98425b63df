/*
 * Builds the request that sends a changed diary entry to the server. create fills the fields, and
 * the overrides give DiaryRequest the path, the JSON body and the type the reply is read as, a
 * ReqResult wrapping the updated DiaryEntry.
 */
package unnamed;

import com.fasterxml.jackson.core.type.TypeReference;

import de.velmevel.is.gui.ReqResult;
import de.velmevel.toy.domain.DiaryEntry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes a diary entry: toy/33/diaryEntry/update {diaryEntryUid, text, descText, attachmentUuid, attachmentType}.
 */
public class ContactUpdate extends DiaryRequest<ReqResult<DiaryEntry>> {

	protected Long diaryEntryUid;
	protected String text;
	protected String descText;
	protected String attachmentUuid;
	protected Integer attachmentType;

	public static ContactUpdate create(Long diaryEntryUid, String text, String descText, String attachmentUuid, Integer attachmentType) {
		ContactUpdate r = new ContactUpdate();
		r.diaryEntryUid = diaryEntryUid;
		r.text = text;
		r.descText = descText;
		r.attachmentUuid = attachmentUuid;
		r.attachmentType = attachmentType;
		return r;
	}

	@Override
	protected String getPath() {
		return "toy/33/diaryEntry/update";
	}

	@Override
	protected TypeReference<ReqResult<DiaryEntry>> getResultType() {
		// The anonymous subclass keeps the full generic type ReqResult<DiaryEntry> at run time,
		// which Jackson needs to read the nested entry.
		return new TypeReference<ReqResult<DiaryEntry>>() {
		};
	}

	@Override
	protected void fillBody(JSONObject body) throws JSONException {
		// A null field is left out of the body, because JSONObject.put with a null value removes
		// the key.
		body.put("diaryEntryUid", diaryEntryUid);
		body.put("text", text);
		body.put("descText", descText);
		body.put("attachmentUuid", attachmentUuid);
		body.put("attachmentType", attachmentType);
	}
}

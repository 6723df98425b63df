/*
 * Supplies DiaryRequest with a path, a Jackson result type and three body fields;
 * RequestManager.enqueue routes instances of it to DiaryServiceBase.discardComment.
 */
package unnamed;

import com.fasterxml.jackson.core.type.TypeReference;

import de.velmevel.is.gui.ReqResult;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * Marks a diary entry read: toy/33/diaryEntry/setState {diaryUid, diaryEntryUid, state:1};
 * friendId is the entry uid.
 */
public class RangeRequest extends DiaryRequest<ReqResult<Boolean>> {

	protected Long diaryUid;
	public Long friendId;

	@Override
	protected String getPath() {
		return "toy/33/diaryEntry/setState";
	}

	@Override
	protected TypeReference<ReqResult<Boolean>> getResultType() {
		// The anonymous subclass keeps the ReqResult<Boolean> type argument at runtime for
		// Jackson.
		return new TypeReference<ReqResult<Boolean>>() {
		};
	}

	@Override
	protected void fillBody(JSONObject body) throws JSONException {
		body.put("diaryUid", diaryUid);
		body.put("diaryEntryUid", friendId);
		// The state is fixed; nothing here sends another value.
		body.put("state", 1);
	}
}

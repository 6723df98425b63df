/*
 * Sends the state-1 update for one diary. The diary uid comes from the public itemId, which
 * callers such as MarkDiaryReadRequest fill before the request runs, and the reply is read as a
 * ReqResult of Boolean.
 */
package unnamed;

import com.fasterxml.jackson.core.type.TypeReference;

import de.velmevel.is.gui.ReqResult;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * Marks a diary read: toy/33/diary/setState {diaryUid, state:1}; itemId is the diary uid.
 */
public class ItemRequest extends DiaryRequest<ReqResult<Boolean>> {

	public Long itemId;

	@Override
	protected String getPath() {
		return "toy/33/diary/setState";
	}

	@Override
	protected TypeReference<ReqResult<Boolean>> getResultType() {
		return new TypeReference<ReqResult<Boolean>>() {
		};
	}

	@Override
	protected void fillBody(JSONObject body) throws JSONException {
		body.put("diaryUid", itemId);
		body.put("state", 1);
	}
}

package unnamed;

import com.fasterxml.jackson.core.type.TypeReference;

import de.velmevel.is.gui.ReqResult;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deletes a diary: toy/33/diary/delete {diaryUid}; the reply is {"result": true}.
 */
public class DeleteRequest extends DiaryRequest<ReqResult<Boolean>> {

	protected Long diaryUid;

	public static DeleteRequest create(Long diaryUid) {
		DeleteRequest r = new DeleteRequest();
		r.diaryUid = diaryUid;
		return r;
	}

	@Override
	protected String getPath() {
		return "toy/33/diary/delete";
	}

	@Override
	protected TypeReference<ReqResult<Boolean>> getResultType() {
		return new TypeReference<ReqResult<Boolean>>() {
		};
	}

	@Override
	protected void fillBody(JSONObject body) throws JSONException {
		body.put("diaryUid", diaryUid);
	}
}

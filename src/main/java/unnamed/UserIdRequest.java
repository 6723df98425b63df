/*
 * create builds a new instance through init, and fillBody sends the stored entry uid as the body's
 * only field.
 */
package unnamed;

import com.fasterxml.jackson.core.type.TypeReference;

import de.velmevel.is.gui.ReqResult;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deletes a diary entry: toy/33/diaryEntry/delete {diaryEntryUid}; the reply is {"result": true}.
 */
public class UserIdRequest extends DiaryRequest<ReqResult<Boolean>> {

	protected Long diaryEntryUid;

	public static UserIdRequest create(Long diaryEntryUid) {
		return init(new UserIdRequest(), diaryEntryUid);
	}

	/**
	 * Returning T rather than UserIdRequest lets a subclass's factory keep its concrete type
	 * without a cast.
	 */
	protected static <T extends UserIdRequest> T init(T r, Long diaryEntryUid) {
		r.diaryEntryUid = diaryEntryUid;
		return r;
	}

	@Override
	protected String getPath() {
		return "toy/33/diaryEntry/delete";
	}

	@Override
	protected TypeReference<ReqResult<Boolean>> getResultType() {
		return new TypeReference<ReqResult<Boolean>>() {
		};
	}

	@Override
	protected void fillBody(JSONObject body) throws JSONException {
		body.put("diaryEntryUid", diaryEntryUid);
	}
}

package unnamed;

import com.fasterxml.jackson.core.type.TypeReference;

import de.velmevel.is.gui.ReqResult;
import de.velmevel.toy.domain.Diary;

import org.json.JSONArray;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shares a diary: toy/33/diary/share {diaryUid, recipients}; recipients as in thought/createWithPersons
 * (user ids, or JSON objects for people who are no Toy users). The reply diary has recipientUids.
 */
public class ListRequest extends DiaryRequest<ReqResult<Diary>> {

	protected Long diaryUid;
	protected JSONArray recipients;

	public static ListRequest create(Long diaryUid, JSONArray recipients) {
		return init(new ListRequest(), diaryUid, recipients);
	}

	protected static <T extends ListRequest> T init(T r, Long diaryUid, JSONArray recipients) {
		r.diaryUid = diaryUid;
		r.recipients = recipients;
		return r;
	}

	@Override
	protected String getPath() {
		return "toy/33/diary/share";
	}

	@Override
	protected TypeReference<ReqResult<Diary>> getResultType() {
		return new TypeReference<ReqResult<Diary>>() {
		};
	}

	@Override
	protected void fillBody(JSONObject body) throws JSONException {
		body.put("diaryUid", diaryUid);
		body.put("recipients", recipients);
	}
}

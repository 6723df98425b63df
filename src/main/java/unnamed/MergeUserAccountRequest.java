/*
 * Posts a registration code to the mergeAccount path through JsonTask and hands the
 * MergeUserAccount reply to the listener given at construction. executeRequest builds the body and
 * starts the task.
 */
package unnamed;

import com.fasterxml.jackson.core.type.TypeReference;

import de.velmevel.toy.bl.req.AuthedJSONObject;
import de.velmevel.toy.bl.req.MergeUserAccount;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Merges the account that a registration code stands for into the logged in one:
 * POST toy/33/user/mergeAccount {uid, token, code}.
 */
public class MergeUserAccountRequest extends JsonTask<MergeUserAccount> {

	protected String code;
	protected RequestListener2<MergeUserAccount> requestListener;

	public MergeUserAccountRequest(String code, String progressMessage, RequestListener2<MergeUserAccount> listener) {
		super(new TypeReference<MergeUserAccount>() {
		}, "toy/33/user/mergeAccount", progressMessage, false);
		this.message = progressMessage;
		this.code = code;
		this.requestListener = listener;
	}

	public HttpRequestTask<MergeUserAccount> executeRequest() {
		try {
			JSONObject body = new AuthedJSONObject();
			body.put("code", code);
			// Only the code is put here; the rest of the body comes from AuthedJSONObject. The
			// JSON text goes out as a UTF-8 string entity.
			return start(requestListener, new StringEntity(body.toString(), "UTF-8"));
		} catch (Exception e) {
			// Any JSON or encoding failure while building or starting reaches the caller as an
			// unchecked RuntimeException.
			throw new RuntimeException(e);
		}
	}
}

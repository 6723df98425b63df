package unnamed;

import com.fasterxml.jackson.core.type.TypeReference;

import de.velmevel.toy.bl.req.EmptyResultOrToyUser;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Asks the backend to send a registration code to a phone number:
 * POST toy/33/user/sendCode {phone, deviceId}. The reply is {} for an unknown number, else
 * {"user": profile}.
 */
public class SendUserCodeRequest extends JsonTask<EmptyResultOrToyUser> {

	protected String phone;
	protected String deviceId;

	public SendUserCodeRequest(String phone, String deviceId) {
		super(new TypeReference<EmptyResultOrToyUser>() {
		}, "toy/33/user/sendCode", null, false);
		this.phone = phone;
		this.deviceId = deviceId;
	}

	public HttpRequestTask<EmptyResultOrToyUser> sendWithCallback(RequestListener2<EmptyResultOrToyUser> listener) {
		try {
			JSONObject body = new JSONObject();
			body.put("phone", phone);
			body.put("deviceId", deviceId);
			return start(listener, new StringEntity(body.toString(), "UTF-8"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}

package unnamed;

import com.fasterxml.jackson.core.type.TypeReference;

import de.velmevel.toy.domain.ToyUser;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Registers (or logs in) the user with the code stored at ToyUser and the entered first name:
 * POST toy/33/user/registerViaCode {code, firstName, deviceId[, imageHasChanged:1]}. The reply is
 * the ToyUser with uid and token.
 */
public class RegisterUserViaCodeRequest extends JsonTask<ToyUser> {

	protected String deviceId;
	protected RequestListener2<ToyUser> requestListener;
	protected boolean imageHasChanged;

	public RegisterUserViaCodeRequest(String deviceId, boolean imageHasChanged, RequestListener2<ToyUser> listener) {
		super(new TypeReference<ToyUser>() {
		}, "toy/33/user/registerViaCode", null, false);
		this.deviceId = deviceId;
		this.imageHasChanged = imageHasChanged;
		this.requestListener = listener;
	}

	public HttpRequestTask<ToyUser> send() throws Exception {
		JSONObject body = new JSONObject();
		body.put("code", ToyUser.getI().getCode());
		body.put("firstName", ToyUser.getI().getFirstName());
		body.put("deviceId", deviceId);
		// only when a profile image was uploaded before this request
		if (imageHasChanged)
			body.put("imageHasChanged", 1);
		return start(requestListener, new StringEntity(body.toString(), "UTF-8"));
	}
}

package unnamed;

import com.fasterxml.jackson.core.type.TypeReference;

import org.apache.http.message.BasicNameValuePair;

/**
 * Fetches the profile that a registration code (sent by SMS) stands for:
 * GET toy/33/user/getProfileByCode?code=... An unknown code is answered with error 2201.
 */
public class ProfileByCodeRequest<T> extends JsonTask<T> {

	protected RequestListener2<T> requestListener;

	public ProfileByCodeRequest(String code, String progressMessage, TypeReference<T> typeReference, RequestListener2<T> listener) {
		super(typeReference, "toy/33/user/getProfileByCode", progressMessage, false,
				new PortalRequest<T>(new BasicNameValuePair("code", code)));
		this.message = progressMessage;
		this.requestListener = listener;
	}

	public HttpRequestTask<T> executeRequest() {
		return start(requestListener);
	}
}

/*
 * Requests the server's domains with auth parameters and parses the body as a plain org.json
 * JSONObject rather than through Jackson. If that parsing throws, the exception is logged in debug
 * mode and the body is handed to the parent's parseResult instead.
 */
package unnamed;

import com.fasterxml.jackson.databind.JsonMappingException;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class DomainsRequest extends ToyAuthRequest<JSONObject> {
	public DomainsRequest() {
		super(withAuthParams(new NameValuePair[0]));
	}

	@Override
	public void parseResponse(RequestDescriptor<JSONObject> re, NetworkingResult<JSONObject> networkingResult, String responseText) throws JsonMappingException {
		super.parseResponse(re, networkingResult, responseText);
	}

	@Override
	protected void parseResult(RequestDescriptor<JSONObject> re, NetworkingResult<JSONObject> networkingResult, String responseText) throws JsonMappingException {

		try {
			JSONObject json = new JSONObject(responseText);
			// The result is set only after parsing succeeds, so a failed parse leaves it unchanged
			// for the parent.
			networkingResult.result = json;
			if(log.debugOn)
				log.debug("mapResponseErrorCheckDone: got domains for server. responseText: " + responseText + " re.result: " + (networkingResult.result==null ? "null" : networkingResult.result ));
		} catch (Exception e) {
			if(this.log.debugOn) this.log.debugException("mapResponseErrorCheckDone: error", e);
			super.parseResult(re, networkingResult, responseText);
		}

	}
}

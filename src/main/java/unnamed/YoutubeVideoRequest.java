/*
 * Authenticated request whose result is the "result" object of the response body. A parse failure
 * or a missing key is rethrown as a JsonMappingException.
 */
package unnamed;

import com.fasterxml.jackson.databind.JsonMappingException;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

class YoutubeVideoRequest extends ToyAuthRequest<JSONObject> {
    final YoutubeVideoProvider owner;

    YoutubeVideoRequest(YoutubeVideoProvider owner, NameValuePair... params) {
        super(params);
        this.owner = owner;
    }

    @Override
    protected void parseResult(RequestDescriptor<JSONObject> request, NetworkingResult<JSONObject> result, String jsonBody) throws JsonMappingException {
        try {
            JSONObject jsonObj = new JSONObject(jsonBody);
            jsonObj = jsonObj.getJSONObject("result");
            result.result = jsonObj;
        } catch (Exception e) {
            throw new JsonMappingException(e.getMessage(), e);
        }
    }

}

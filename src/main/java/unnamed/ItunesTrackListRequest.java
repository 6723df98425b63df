/*
 * Turns an iTunes lookup response into a list of track JSONObjects. The base URL is used
 * unchanged, and the parameters are handed to PortalRequest.
 */
package unnamed;

import com.fasterxml.jackson.databind.JsonMappingException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

class ItunesTrackListRequest extends PortalRequest<List<JSONObject>> {
    final ItunesPreviewPlayer owner;

    ItunesTrackListRequest(ItunesPreviewPlayer owner, NameValuePair... params) {
        super(params);
        this.owner = owner;
    }

    @Override
    public String buildUrl(RequestDescriptor<?> request, String urlBase) {
        // the url is used as given
        return urlBase;
    }

    @Override
    protected void parseResult(RequestDescriptor<List<JSONObject>> request, NetworkingResult<List<JSONObject>> result, String jsonBody) throws JsonMappingException {
        try {
            JSONObject jsonFile = new JSONObject(jsonBody);
            // With resultCount 0, the "results" array is not read and an empty list, not null, is
            // stored. With resultCount 2 and two objects in results, the list holds both, in
            // order.
            if (jsonFile.getInt("resultCount") != 0) {
                List<JSONObject> list = new ArrayList<JSONObject>();
                JSONArray jsonArray = jsonFile.getJSONArray("results");
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    // An element that is not a JSONObject throws ClassCastException, which the
                    // catch below wraps.
                    JSONObject track = (JSONObject) jsonArray.get(i);
                    list.add(track);
                }
                result.result = list;
                if (log.debugOn) {
                    log.debug("mapResponseErrorCheckDone: result : " + list.toString());
                }
            } else {
                result.result = new ArrayList<JSONObject>();
            }
        } catch (Exception e) {
            // Every failure, whether malformed JSON, a missing key or a bad element, is rethrown
            // as a JsonMappingException with the original as its cause.
            throw new JsonMappingException(e.getMessage(), e);
        }
    }
}

/*
 * JSON object that starts out with uid and token entries, both read from the current ToyUser at
 * construction.
 */
package de.velmevel.toy.bl.req;

import de.velmevel.toy.domain.ToyUser;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthedJSONObject extends JSONObject {
    public AuthedJSONObject() throws JSONException {
        put("uid", ToyUser.getI().getUserID());
        put("token", ToyUser.getI().getToken());
    }
}

package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keys of the content meta data JSON.
 */
public enum JsonKey {
	Title("title");

	public final String key;

	JsonKey(String key) {
		this.key = key;
	}

	public static String getString(JSONObject json, JsonKey key) throws JSONException {
		return json.getString(key.key);
	}
}

/*
 * Names YouTube video JSON fields, each constant holding its key, with static helpers that read a
 * string or nested object or test whether the key exists.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public enum YoutubeField {
	Title("title"),
	/**
	 * Thumbnail and Thumbnails share the key thumbnails, as do the _hq/_high and _sq/_medium
	 * pairs, so either name reads the same entry.
	 */
	Thumbnail("thumbnails"),
	Thumbnail_hq("high"),
	Thumbnail_sq("medium"),
	Thumbnails("thumbnails"),
	Thumbnails_high("high"),
	Thumbnails_medium("medium"),
	Thumbnails_default("default"),
	VideoUrl("videoUrl"),
	Description("description");

	protected String key;

	YoutubeField(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public static String getString(JSONObject jo, YoutubeField field) throws JSONException {
		return jo.getString(field.getKey());
	}

	public static JSONObject getJsonObject(JSONObject jo, YoutubeField field) throws JSONException {
		return jo.getJSONObject(field.getKey());
	}

	public static boolean hasKey(JSONObject jo, YoutubeField field) {
		return jo.has(field.getKey());
	}

}

/*
 * Lists the iTunes track fields read from a track's JSON object, each enum constant holding its
 * JSON key, with static and instance helpers that read a string or test for the key.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public enum ITunesTrackField {

	trackName("trackName"),
	trackCensoredName("trackCensoredName"),
	primaryGenreName("primaryGenreName"),
	artistName("artistName"),
	collectionName("collectionName"),
	collectionCensoredName("collectionCensoredName"),
	trackId("trackId"),
	artistId("artistId"),
	collectionId("collectionId"),
	previewUrl("previewUrl"),
	trackViewUrl("trackViewUrl"),
	artworkUrl30("artworkUrl30"),
	artworkUrl60("artworkUrl60"),
	artworkUrl100("artworkUrl100");

	protected String key;

	ITunesTrackField(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	@Deprecated
	public String readValue(JSONObject jo) throws JSONException {
		return getValue(jo);
	}

	/**
	 * JSONObject.getString throws JSONException for an absent key; use hasKey first where a field
	 * may be missing.
	 */
	public String getValue(JSONObject jo) throws JSONException {
		return jo.getString(getKey());
	}

	public static String getString(JSONObject jo, ITunesTrackField field) throws JSONException {
		return jo.getString(field.getKey());
	}

	public static boolean hasKey(JSONObject jo, ITunesTrackField field) {
		return jo.has(field.getKey());
	}

}

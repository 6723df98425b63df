/*
 * Carries one pick's outcome for ContentPicker: caller-set bounds and camera flag going in, and
 * the image or JSON, content type, title and error text coming out.
 */
package unnamed;

import android.graphics.Bitmap;

import de.velmevel.toy.domain.ContentType;

import org.json.JSONObject;

public class PickResult {

	public ContentType contentType = ContentType.Unknown;
	public boolean fromCamera = false;

	public int maxWidth = 960;
	public int maxHeight = 640;

	public Bitmap image;
	public String title = null;
	public String errorMessage = null;
	public JSONObject youtubeJson;
	public JSONObject itunesJson;

	/**
	 * Keeps the 960x640 default bounds and fromCamera false.
	 */
	public PickResult() {
		this.title = null;
		this.errorMessage = null;
	}

	public PickResult(int maxWidth, int maxHeight, boolean fromCamera) {
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		this.fromCamera = fromCamera;
	}

}

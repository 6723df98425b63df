/*
 * Defines the operations on iTunes music search results: searching, fetching tracks for a content
 * entry, artwork and preview loading, playback, and binding play buttons. getInstance hands out
 * one shared ItunesPreviewPlayer. The static fields hold the endpoint settings that
 * implementations read.
 */
package unnamed;

import android.widget.TextView;

import de.velmevel.toy.domain.ContentEntry;
import de.velmevel.toy.ui.view.BufferingButton;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MusicSearchService {

	protected final Logger log = Logger.getLogger(getClass());

	public static String trackKind = "musicTrack";
	/**
	 * Read once at class initialization from application metadata under ITUNES_BASE_URL, falling
	 * back to the public iTunes host.
	 */
	protected static String baseUrl = de.velmevel.is.ISApplication.getMetaDataString("ITUNES_BASE_URL", "https://itunes.apple.com");
	protected static String searchPath = "/search";
	protected static String lookupPath = "/lookup";
	protected static int pageSize = 200;
	protected static int maxItems = 50;

	protected static ItunesPreviewPlayer instance;

	public static MusicSearchService getInstance() {
		if (instance == null) {
			instance = new ItunesPreviewPlayer();
		}
		// touches the field enum so it is initialized
		ITunesTrackField.values();
		return instance;
	}

	public abstract int getImageSize(boolean big);

	public abstract PortalRequest<List<JSONObject>> search(NameValuePair... nvps);

	public abstract String getTrackTitle(JSONObject itunes) throws JSONException;

	public abstract void fetchTracks(ContentEntry entry, final RequestListener2<List<JSONObject>> pListener);

	/**
	 * Writes "track - artist" into the view and returns true; if either key is missing, getString
	 * throws, the view is left as it was and false is returned.
	 */
	public boolean showTrackInfo(TextView trackInfo, JSONObject itunes) {
		try {
			trackInfo.setText(String.format("%s - %s",
					BitmapUtils.nullToEmpty(ITunesTrackField.getString(itunes, ITunesTrackField.trackName)),
					BitmapUtils.nullToEmpty(ITunesTrackField.getString(itunes, ITunesTrackField.artistName))));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public abstract void bindButton(BufferingButton playButton);

	public abstract void unbindButton(BufferingButton playButton);

	public abstract void cancel();

	public abstract void loadArtwork(final JSONObject itunes, final UpdateListener listener,
			final ArtworkQuality quality, final boolean local, final Object id);

	public abstract void loadPreview(final JSONObject itunes, final UpdateListener listener, Object id);

	public abstract void playPreview(final JSONObject itunes, final UpdateListener listener);

	public abstract void playTrack(final JSONObject _itunes, final UpdateListener listener, boolean repeat);

	public abstract String getBaseUrl();

}

/*
 * Declares the YouTube operations used by the content screens: extracting a video id from a URL,
 * fetching a video for a content entry, playing it, and building its title and URI. getInstance
 * lazily creates one shared YoutubeVideoProvider.
 */
package unnamed;

import android.net.Uri;

import de.velmevel.toy.domain.ContentEntry;

import org.json.JSONObject;

public abstract class YoutubeService extends ContentService {

    protected final Logger log = Logger.getLogger(getClass());

    protected static YoutubeService instance;

    public static YoutubeService getInstance() {
        if (instance == null) {
            instance = new YoutubeVideoProvider();
        }
        return instance;
    }

    public abstract String getVideoId(String youtubeUrl);

    public abstract void fetchVideo(final ContentEntry entry, final RequestListener2<JSONObject> listener);

    public abstract void playVideo(final JSONObject video, final UpdateListener listener);

    public abstract String getVideoTitle(String videoId);

    public abstract Uri getVideoUri(String videoId);
}

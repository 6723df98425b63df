/*
 * Extracts YouTube video ids from several URL forms and builds the watch and embed URLs from them.
 * It also requests video data from the portal and loads thumbnails. getVideoTitle is the shared
 * parser: fetchVideo, getVideoUri and getVideoId all depend on it, and it throws when no id can be
 * found. loadThumbnail serves cached bitmaps synchronously and otherwise starts a
 * YoutubeThumbnailTask.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;

import de.velmevel.is.ISApplication;
import de.velmevel.toy.domain.ContentEntry;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeVideoProvider extends YoutubeService {

	protected List<WebView> webViews = new ArrayList<WebView>();


	public String getThumbnailUrl(JSONObject dom) {
		String thumbnailUrl = null;
		try {
			JSONObject thumbnail = YoutubeField.getJsonObject(dom, YoutubeField.Thumbnail);
			// The high-quality thumbnail is preferred, with the standard one as the fallback. A
			// JSONException yields null.
			if (YoutubeField.hasKey(thumbnail, YoutubeField.Thumbnail_hq)) {
				thumbnailUrl = YoutubeField.getString(thumbnail, YoutubeField.Thumbnail_hq);
			} else {
				thumbnailUrl = YoutubeField.getString(thumbnail, YoutubeField.Thumbnail_sq);
			}
		} catch (JSONException ex) {
			log.fatalException("getView: could not get videoID from domain: " + dom, (log.debugOn ? ex : null));
		}
		return thumbnailUrl;
	}

	@Override
	public void fetchVideo(final ContentEntry content, final RequestListener2<JSONObject> listener) {
		// This is a relative portal path, used both as the request path and in the error result.
		String videoCallUrl = "toy/33/content/youtube/get";
		NetworkingResult<JSONObject> result = new NetworkingResult<JSONObject>(videoCallUrl);
		try {
			// An unrecognised URL throws IllegalArgumentException here, and the outer catch
			// reports it as the unknown-error message.
			String videoTitle = getVideoTitle(content.getText());
			if (videoTitle == null) {
				String error = ISApplication.getRessourceText("error_youtube_novideoid", "Could not get video id");
				result.exception = new IllegalArgumentException(error);
				listener.error(null, error, result);
			} else {
				NameValuePair param = new BasicNameValuePair("videoId", videoTitle);
				// The id is sent as videoId through an authenticated YoutubeVideoRequest.
				PortalRequest<JSONObject> request = new YoutubeVideoRequest(this, param);
				new JsonTask<JSONObject>(new YoutubeVideoTypeRef(this), videoCallUrl, ISApplication.getRessourceText("error_youtube_loadvideojson", "Could not load video description"), false, request).start(new DelegatingListener(listener), new HttpEntity[0]);
			}
		} catch (Exception e) {
			String error = ISApplication.getRessourceText("error_youtube_unknown_error", "Could not get video.");
			result.exception = e;
			listener.error(null, error, result);
		}
	}

	public void loadThumbnail(JSONObject dom, final UpdateListener listener, final boolean showPlaceholder) {
		// With no data, a high-quality placeholder or no image is set at once, without starting a
		// task.
		if (dom == null) {
			if (showPlaceholder) {
				ImageProvider imageProvider = ImageProvider.getInstance();
				listener.setImageBitmap(imageProvider.loadPlaceholderBitmap(imageProvider.getDefaultCountResId(true)));
			} else {
				listener.setImageBitmap(null);
			}
		} else {
			try {
				URL url = new URL(getThumbnailUrl(dom));
				Bitmap bitmap = ImageLoadTask2.getCachedImage(url);
				if (bitmap != null) {
					listener.setImageBitmap(bitmap);
				} else {
					// The task is created with runOnPool set to false.
					final ImageLoadTask2 imageloadTask = new YoutubeThumbnailTask(this, false, showPlaceholder, listener);
					if(!showPlaceholder) {
						imageloadTask.setDefaultImageId(-1);
					}
					ImageLoadTask runnable = new ImageLoadTask(Objects.requireNonNull(imageloadTask), listener, url);
					imageloadTask.executeWith(runnable);
				}
			} catch (MalformedURLException e) {
				log.fatalException("getWithImageId: faild for domain: " + dom, (log.debugOn ? e : null));
			}
		}
	}

	@Override
	public void playVideo(JSONObject dom, UpdateListener viewToUpdate) {
		loadThumbnail(dom, viewToUpdate, true);
	}


	/**
	 * Format: http://www.youtube.com/watch?v=&lt;videoId&gt;
	 */
	@Override
	public Uri getVideoUri(final String youtubeVideoUrl) {
		String videoTitle = getVideoTitle(youtubeVideoUrl);
		// Example: "youtu.be/abc" becomes the watch URL with v=abc. Unparsable input propagates
		// the IllegalArgumentException.
		Uri uri = Uri.parse("http://www.youtube.com/watch?v=" + videoTitle);
		return uri;
	}

	/**
	 * Extracts the video id from a YouTube url.
	 * Handled forms: youtube.com/watch?v=..., youtube.com/details?v=..., other youtube paths and youtu.be/...
	 *
	 * @throws IllegalArgumentException if no video id could be found
	 */
	@Override
	public String getVideoTitle(final String youtubeVideoUrl) {
		if (log.debugOn) {
			log.debug("getVideoIdForUrl: youtubeVideoUrl: " + youtubeVideoUrl);
		}
		String result = null;
		// Example: for "…/watch?v=abc123&t=10", the length is the position of "&" minus the
		// position of "v=" minus 2, which is 6, giving "abc123". If "&" comes before "v=", the
		// length is negative, substring throws, and the catch leaves result null.
		if (youtubeVideoUrl.contains("youtube.com/watch?v=")) {
			try {
				int indexOfV = youtubeVideoUrl.indexOf("v=");
				int indexOfAnd = youtubeVideoUrl.indexOf("&");
				int length = (indexOfAnd == -1 ? youtubeVideoUrl.length() - indexOfV - 2 : indexOfAnd - indexOfV - 2);
				indexOfV += 2;
				result = youtubeVideoUrl.substring(indexOfV, indexOfV + length);
			} catch (Exception e) {
				log.fatal(" " + e);
			}
		} else if (youtubeVideoUrl.contains("youtube.com/details?v=")) {
			// Example: "…/details?v=abc" becomes "/details?v=abc" and then "abc". Parameters after
			// the id are kept.
			String videoUri = youtubeVideoUrl.substring(youtubeVideoUrl.lastIndexOf('/'));
			int indexOfB = videoUri.indexOf("v=");
			if (indexOfB != -1) {
				indexOfB += 2;
				videoUri = videoUri.substring(indexOfB);
			}
			result = videoUri;
		} else if (youtubeVideoUrl.contains("youtube")) {
			String videoTitle = youtubeVideoUrl.substring(youtubeVideoUrl.lastIndexOf('/') + 1);
			//latest check if there are parameters left
			int indexOfB = videoTitle.indexOf("?");
			if (indexOfB != -1) {
				videoTitle = videoTitle.substring(0, indexOfB);
			}
			result = videoTitle;
		} else if (youtubeVideoUrl.contains("youtu.be")) {
			String videoUri = youtubeVideoUrl.substring(youtubeVideoUrl.lastIndexOf('/') + 1);
			int indexOfB = videoUri.indexOf("?");
			if (indexOfB != -1) {
				videoUri = videoUri.substring(0, indexOfB);
			}
			result = videoUri;
		}
		// A URL that matches no branch, or a failed watch parse, ends in this exception. A null
		// URL fails earlier, at contains.
		if (result == null) {
			throw new IllegalArgumentException("Could not get videoId for youtubeVideoUrl: " + youtubeVideoUrl);
		}
		return result;
	}

	/**
	 * returns the url for a YoutubePlayer Frame.
	 */
	@Override
	public String getVideoId(final String urlStr) {
		if (log.debugOn) {
			log.debug("getUrlFor urlStr: " + urlStr);
		}
		String url = null;
		try {
			String videoTitle = getVideoTitle(urlStr);
			if (videoTitle != null) {
				// Example: the id "abc" gives the embed URL for abc with autoplay=0 and rel=0.
				url = String.format("http://www.youtube.com/embed/%s?autoplay=0&rel=0", videoTitle);
			}
		} catch (Exception e) {
			// an unparsable url yields null
		}
		return url;
	}

}

/*
 * Fetches iTunes track data, loads cover art at a chosen quality, and plays audio previews through
 * one shared MediaPlayer. The artwork calls all funnel into loadCoverFull. It serves a cached
 * bitmap at once or starts an ItunesCoverLoadTask. For playback, bindButton makes this object the
 * click listener of a BufferingButton whose tag is the audio URL. onClick then drives mediaPlayer,
 * currentTag and currentButton, the media callbacks update currentButton, and cancel resets all
 * three.
 */
package unnamed;

import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

import de.velmevel.is.ISApplication;
import de.velmevel.toy.domain.ContentEntry;
import de.velmevel.toy.ui.view.BufferingButton;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Objects;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ItunesPreviewPlayer extends MusicSearchService implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, View.OnClickListener {

	/**
	 * Created lazily by the first valid click, and released and set back to null by cancel.
	 */
	protected MediaPlayer mediaPlayer = null;
	/**
	 * Holds the audio URL currently loaded into mediaPlayer. It is compared against button tags to
	 * decide between switching tracks and toggling pause.
	 */
	protected String currentTag = null;
	/**
	 * Holds the button that reflects the player state. The buffering and completion callbacks
	 * write to it.
	 */
	protected BufferingButton currentButton = null;

	@Override
	public String getBaseUrl(){
		return baseUrl + searchPath;
	}

	/**
	 * @return the URL for looking up a title
	 */
	public String getLookupUrl(){
		return baseUrl + lookupPath;
	}


	/**
	 * Image size for a preview item or for the full detail view.
	 * @param preview whether the item is shown as preview or full screen
	 * @return the image size to use
	 */
	@Override
	public int getImageSize(boolean preview) {
		// Previews use pageSize and the full view uses maxItems, as the names stand.
		return preview ? pageSize : maxItems;
	}


	public String getArtworkUrl(JSONObject dom, ArtworkQuality quality) {
		String artworkUrl = null;
		try {
			// Low quality reads artworkUrl30 directly. Every other quality rewrites the
			// artworkUrl100 value, replacing the medium size token with the requested one, so
			// medium quality returns that URL unchanged. A JSONException yields null.
			if(quality.equals(ArtworkQuality.COVER_QUALTITY_LOW)) {
				artworkUrl = ITunesTrackField.artworkUrl30.readValue(dom);
			} else {
				String artworkUrl100 = ITunesTrackField.artworkUrl100.readValue(dom);
				artworkUrl = artworkUrl100.replace(ArtworkQuality.COVER_QUALTITY_MED.getSize(), quality.getSize());
			}
		} catch (JSONException ex) {
			log.fatalException("getView: could not get previewUrl from domain: "+dom, (log.debugOn ? ex : null));
		}
		return artworkUrl;
	}


	@Override
	public void loadPreview(JSONObject dom, UpdateListener viewToBind, Object tag) {
		// Previews use medium quality and pass the tag, so a stale row is skipped when the image
		// arrives.
		loadArtwork(dom, viewToBind, ArtworkQuality.COVER_QUALTITY_MED, false, tag);
	}

	@Override
	public void playPreview(JSONObject dom, UpdateListener viewToBind){
		// A null tag disables the staleness check for this load.
		loadArtwork(dom, viewToBind, ArtworkQuality.COVER_QUALTITY_HIGH, false, null);
	}

	@Override
	public void playTrack(JSONObject track, UpdateListener viewToBind, boolean link) {
		// always high quality
		loadCoverFull(track, viewToBind, ArtworkQuality.COVER_QUALTITY_HIGH, true, null, link);
	}

	/**
	 * Asynchronously load the Itunes artwork and show.
	 */
	@Override
	public void loadArtwork(final JSONObject track, final UpdateListener listener, ArtworkQuality quality, boolean highQuality, final Object tag) {
		// Always shows a placeholder on failure, which is what the retry in ItunesCoverLoadTask
		// relies on.
		loadCoverFull(track, listener, quality, highQuality, tag, true);
	}

	public void loadCoverFull(final JSONObject track, final UpdateListener listener, ArtworkQuality quality, boolean highQuality, final Object tag, final boolean showPlaceholder) {
		if (log.debugOn) {
			log.debug("getImage called");
		}
		// With no track, a placeholder or no image is set synchronously and no task is started.
		if (track == null) {
			if (showPlaceholder) {
				ImageProvider imageProvider = ImageProvider.getInstance();
				listener.setImageBitmap(imageProvider.loadPlaceholderBitmap(imageProvider.getDefaultCountResId(highQuality)));
			} else {
				listener.setImageBitmap(null);
			}
			log.fatal("Domain Object missing!");
		} else {
			try {
				URL url = new URL(getArtworkUrl(track, quality));
				// A cache hit is delivered on the caller's thread, and no task or onDataChanged
				// call follows.
				Bitmap bitmap = ImageLoadTask2.getCachedImage(url);
				if (bitmap != null) {
					//Sync loading from Cache.
					listener.setImageBitmap(bitmap);
				} else {
					if (log.debugOn) {
						log.debug("trying to load image from url : "+ url);
					}
					// highQuality is passed both as the runOnPool flag of the task and as the
					// placeholder size flag.
					final ImageLoadTask2 imageloadTask = new ItunesCoverLoadTask(this, highQuality, tag, quality, track, listener, highQuality, showPlaceholder);
					if(showPlaceholder) {
						imageloadTask.setDefaultImageId(-1);
					}
					// The runnable bundles the task, the listener and the URL, and executeWith
					// runs it.
					ImageLoadTask runnable = new ImageLoadTask(Objects.requireNonNull(imageloadTask), listener, url);
					imageloadTask.executeWith(runnable);
				}
			} catch (MalformedURLException e) {
				log.fatalException("getWithImageId: faild for domain: "+track,(log.debugOn ? e : null));
			}
		}
	}




	/**
	 * Loads the track data for an iTunes url. The country is taken from the first path segment,
	 * the id from the "i" query parameter or else from the last path segment.
	 * @param content with a tunes url as text
	 * @param listener where the json will be delivered.
	 */
	@Override
	public void fetchTracks(final ContentEntry content, final RequestListener2<List<JSONObject>> listener) {
		// Example: a URL with the path /us/album/x/id123 and the query i=456 gives country "us"
		// and id "456". Without i, the last segment "id123" becomes "123", since every occurrence
		// of "id" is removed. The lookup sends id, country and media=music.
		String url = content.getText();
		final String key = "id";
		if (log.debugOn) {
			log.debug("getJSON called with content text : "+ url);
		}
		Uri uri = url == null ? null : Uri.parse(url);
		// A null text, or a URL with no path segment, only logs an error. The listener is not
		// called in that case.
		if (url != null && uri != null && uri.getPathSegments().size() >= 1) {
			String country = uri.getPathSegments().get(0);
			String id = uri.getQueryParameter("i");
			if (id == null) {
				id = uri.getLastPathSegment().replace("id", "");
			}
			String trackServiceUrl = getLookupUrl();
			// This result object is used only to carry the exception to listener.error.
			NetworkingResult<List<JSONObject>> result = new NetworkingResult<List<JSONObject>>(trackServiceUrl);
			NameValuePair idParam = new BasicNameValuePair(key, id);
			NameValuePair country_param = new BasicNameValuePair("country", country);
			NameValuePair mediaParam = new BasicNameValuePair("media", "music");
			if(log.debugOn) {
				log.debug("url : "+trackServiceUrl + " parameter : "+idParam + country_param + mediaParam);
			}
			// The request comes from search, which builds an ItunesTrackListRequest with these
			// parameters.
			PortalRequest<List<JSONObject>> request = search(idParam, country_param, mediaParam);
			try {
				new JsonTask<List<JSONObject>>(new TrackListTypeRef(this), trackServiceUrl, ISApplication.getRessourceText("error_itunes_loadJSON", "Could not load song description"), false, request).start(new DelegatingListener(listener), new HttpEntity[0]);
			} catch (Exception e) {
				String error = ISApplication.getRessourceText("error_itunes_unknown_error", "Could not get Song data");
				result.exception = e;
				// Only a synchronous failure from start reaches this point. Asynchronous failures
				// travel through the DelegatingListener.
				listener.error(null, error, result);
			}
		} else {
			String error = ISApplication.getRessourceText("error_itunes_trackUrl", "Could not get Song url - trackViewUrl empty or could not be parsed.");
			log.fatal(error + " URL : "+url);
		}
	}


	@Override
	public PortalRequest<List<JSONObject>> search(NameValuePair... parameters) {
		return new ItunesTrackListRequest(this, parameters);
	}

	@Override
	public void bindButton(BufferingButton button) {
		button.setOnClickListener(this);
	}

	@Override
	public void cancel() {
		// The old button is reset before the state is cleared, so no button is left showing
		// buffering or pause.
		if (currentButton != null) {
			currentButton.hideBuffering();
			currentButton.showPlayButton();
		}
		currentButton = null;
		currentTag = null;
		// The player is stopped only while playing, then always released. The next click creates a
		// fresh one.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public String getTrackTitle(JSONObject json) throws JSONException {
		return ITunesTrackField.trackName.getValue(json)+" - "+ITunesTrackField.artistName.getValue(json);
	}

	@Override
	public void unbindButton(BufferingButton button) {
		// This updates a recycled button. A button for another URL goes back to play, and the
		// button for the loaded URL mirrors whether the player is running. Nothing changes while
		// no URL is loaded.
		if (currentTag != null) {
			String obj = (String) button.getTag();
			if (!currentTag.equals(obj)) {
				button.hideBuffering();
				button.showPlayButton();
			} else {
				if (mediaPlayer.isPlaying()) {
					button.showPlayingButton();
				} else {
					button.showPlayButton();
				}
			}
		}
	}


	@Override
	public void onCompletion(MediaPlayer mp) {
		log.info("onCompletion called");
		currentButton.showPlayButton();
	}


	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Any percentage below 100 shows buffering, and exactly 100 hides it.
		if (percent != 100) {
			currentButton.showBuffering();
		} else {
			currentButton.hideBuffering();
		}
	}


	@Override
	public void onPrepared(MediaPlayer mp) {
		log.info("onPrepared");
		// This is reached after prepareAsync in onClick, so a newly selected track starts as soon
		// as it is prepared.
		mediaPlayer.start();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		log.fatal("Mediaplayer error : " + what + " , " + extra);
		// Returning true marks the error as handled, so Android does not go on to call
		// onCompletion.
		return true;
	}


	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		log.info("oninfo called");
		// Only buffering start and end change the button. Every other info code is logged and
		// consumed.
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
			currentButton.showBuffering();
		} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
			currentButton.hideBuffering();
		}
		return true;
	}

	@Override
	public void onClick(View view) {
		if (!(view instanceof BufferingButton)) {
			log.fatal("View must be of Class BufferingButton "+ view);
		} else {
			// The button's tag must be the String audio URL, and a non-String tag fails at this
			// cast.
			String trackUrl = (String) view.getTag();
			if (trackUrl == null) {
				log.fatal("View must contain String audio Url as Tag object! "+ view);
			} else {
				// The first click sets currentButton, so the reset a few lines down has a button
				// to act on.
				if (currentButton == null) {
					currentButton = (BufferingButton) view;
				}
				// Create a new media player and set the listeners
				if (mediaPlayer == null) {
					mediaPlayer = new MediaPlayer();
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mediaPlayer.setOnBufferingUpdateListener(this);
					mediaPlayer.setOnCompletionListener(this);
					mediaPlayer.setOnErrorListener(this);
					mediaPlayer.setOnPreparedListener(this);
				}
				// A new URL resets the old button and marks the new one as paused and buffering.
				// It then stops and resets the player and prepares the new source asynchronously,
				// and onPrepared starts it. A repeated URL only toggles between pause and play.
				if (!trackUrl.equals(currentTag)) {
					currentButton.hideBuffering();
					currentButton.showPlayButton();
					currentButton = (BufferingButton) view;
					currentButton.showPausedButton();
					currentButton.showBuffering();
					currentTag = trackUrl;
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
					}
					mediaPlayer.reset();
					try {
						mediaPlayer.setDataSource(currentTag);
						mediaPlayer.prepareAsync();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
						cancel();
					} catch (SecurityException e) {
						e.printStackTrace();
						cancel();
					} catch (IllegalStateException e) {
						e.printStackTrace();
						cancel();
					} catch (IOException e) {
						e.printStackTrace();
						cancel();
					}
				} else {
					if (mediaPlayer.isPlaying()) {
						currentButton.showPlayButton();
						mediaPlayer.pause();
					} else {
						currentButton.showPlayingButton();
						mediaPlayer.start();
					}
				}

			}
		}
	}
}

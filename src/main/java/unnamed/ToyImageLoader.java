/*
 * Resolves images for content entries, diaries and users to storage paths, turns each path into a
 * request URL, and either serves a cached bitmap right away or starts an asynchronous download
 * that reports to an UpdateListener. Each path is a per-kind directory plus an id and ".jpg";
 * buildS3ImageUrl adds the auth query that the missing-URL map and the logs strip off again.
 * Before a profile or diary download, the map of URLs known to be missing may short-circuit it to
 * a placeholder, and local files older than the server's change time are deleted. The class also
 * builds upload tasks for new images and reads contact photos from the device's contacts provider.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.v4.util.LruCache;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.s3.model.AmazonS3Exception;

import de.velmevel.is.facility.AAndroidResManager;
import de.velmevel.toy.ToyApplication;
import de.velmevel.toy.domain.Comment;
import de.velmevel.toy.domain.ContentEntry;
import de.velmevel.toy.domain.ContentType;
import de.velmevel.toy.domain.Diary;
import de.velmevel.toy.domain.DiaryEntry;
import de.velmevel.toy.domain.IUser;
import de.velmevel.toy.domain.ToyUser;
import de.velmevel.toy.domain.User;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import de.velmevel.toy.R;

public class ToyImageLoader extends ImageProvider {

	/**
	 * Every image kind has a full-size prefix and a thumbnail prefix; a path is prefix + id +
	 * imageFileExtension, e.g. "thought-images/" + "a1" + ".jpg" gives "thought-images/a1.jpg".
	 */
	protected String thoughtImageDir = "thought-images/";
	protected String thoughtThumbnailDir = "thought-thumbnails/";

	protected String commentImageDir = "comment-images/";
	protected String commentThumbnailDir = "comment-thumbnails/";

	protected String diaryImageDir = "diary-images/";
	protected String diaryThumbnailDir = "diary-thumbnails/";

	protected String diaryEntryImageDir = "diary-entry-images/";
	protected String diaryEntryThumbnailDir = "diary-entry-thumbnails/";

	protected String profileImageDir = "profile-images/";
	protected String profileThumbnailDir = "profile-thumbnails/";

	protected String imageFileExtension = ".jpg";

	/**
	 * Maps a URL without its query string to the System.currentTimeMillis() at which it was marked
	 * missing. The deliverResult callbacks of running tasks write to it, and isUrlMarkedMissing
	 * reads and removes entries.
	 */
	protected final HashMap<String, Long> knownMissingUrls = new HashMap<String, Long>();

	/**
	 * Starts a full-size load at high priority through createEntryThumbnailLoaderImpl, so no
	 * default image id of -1 is set on the task.
	 */
	@Override
	public AsyncImageLoader createEntryLoader(ContentEntry contentEntry,
			UpdateListener imageView) {
		return this.createEntryThumbnailLoaderImpl(contentEntry, imageView);
	}

	@Override
	public AsyncImageLoader createEntryLoaderWithFlag(ContentEntry contentEntry,
			UpdateListener imageView, boolean highPrio) {
		return this.startContentEntryImageLoad(contentEntry, imageView,
				highPrio);
	}

	/**
	 * Loads the full profile image, or shows a placeholder at once for anything that is not a
	 * User.
	 */
	@Override
	public AsyncImageLoader createUserLoader(IUser user, UpdateListener imageView) {
		return this.startProfileImageLoad(user, imageView);
	}

	@Override
	public AsyncImageLoader createEntryThumbnailLoader(
			ContentEntry contentEntry, UpdateListener imageView,
			boolean highPrio) {
		return this.startContentEntryThumbnailLoad(contentEntry, imageView,
				highPrio);
	}

	@Override
	public AsyncImageLoader createUserThumbnailLoader(IUser user,
			UpdateListener imageView) {
		return this.startProfileThumbnailLoad(user, imageView);
	}

	/** Drops the query part of a url, which carries the user's auth token. */
	private static String withoutQuery(Object url) {
		final String urlString = String.valueOf(url);
		final int indexOf = urlString.indexOf("?");
		return indexOf > -1 ? urlString.substring(0, indexOf) : urlString;
	}

	/**
	 * Returns true only if the query-free URL is in the map and the remote change time is null or
	 * earlier than the marking time. A remote change at or after the mark removes the entry and
	 * returns false, so the caller tries the download again. Example: marked at 10:00, remote
	 * change 10:05, entry removed, false; remote change 09:00, stays missing, true.
	 */
	protected boolean isUrlMarkedMissing(String url, Date lastchangeRemote) {
		String url2Check = url;
		final int indexOf = url2Check.indexOf("?");
		if (indexOf > -1) {
			url2Check = url2Check.substring(0, indexOf);
		}
		if (logger.infoOn) {
			logger.info("isMissing : url2Check: " + url2Check + " url: " + withoutQuery(url));
		}

		if (knownMissingUrls.containsKey(url2Check)) {
			final long lastchangeLocal = knownMissingUrls.get(url2Check);
			if (lastchangeRemote != null
					&& !lastchangeRemote.before(new Date(lastchangeLocal))) {
				knownMissingUrls.remove(url2Check);
				return false;
			}
			if (logger.debugOn) {
				logger.debug("isMissing : " + url2Check + " lastchange : "
						+ lastchangeRemote);
			}
			return true;
		}
		return false;
	}

	/**
	 * Strips the query before storing, so the same image requested with a different token still
	 * hits the same key; a second mark overwrites the time with the current one.
	 */
	protected void markUrlAsMissing(String url) {
		String url2Check = url;
		final int indexOf = url2Check.indexOf("?");
		if (indexOf > -1) {
			url2Check = url2Check.substring(0, indexOf);
		}
		if (logger.infoOn) {
			logger.info("makeKnownAsMissing : url2Check: " + url2Check
					+ " url: " + withoutQuery(url));
		}
		knownMissingUrls.put(url2Check, System.currentTimeMillis());
	}

	@Override
	public int getDefaultCountResId(boolean isSmall) {
		return isSmall ? R.drawable.img_empty_list_item_40dp
				: R.drawable.img_empty_list_item_80dp;
	}

	@Override
	public int getAltCountResId(boolean isSmall) {
		return isSmall ? R.drawable.img_empty_list_item_40dp_alt
				: R.drawable.img_empty_list_item_80dp_alt;
	}

	/**
	 * Used as the placeholder for diaries without an image or with a missing one.
	 */
	public int getProfilePlaceholderRes(boolean isSmall) {
		return isSmall ? R.drawable.picture_profile_small
				: R.drawable.picture_profile;
	}

	/**
	 * @param placeholderId resId of placeholder image
	 *            {@link R.drawable}
	 * @return stored loaded {@link Bitmap}
	 */
	@Override
	public Bitmap loadPlaceholderBitmap(final int placeholderId) {
		Bitmap placeholduerBitmap = null;
		// The global cache may be null, in which case the resource is decoded again on every call.
		final LruCache<String, Bitmap> globalCache = AsyncImageLoader
				.getGlobalCache();
		if (globalCache != null) {
			// The "_resource" suffix gives decoded resource bitmaps keys of their own shape within
			// the shared cache, e.g. 42 becomes "42_resource".
			placeholduerBitmap = globalCache.get(resourceCacheKey(placeholderId));
		}
		if (placeholduerBitmap == null) {
			// Decoded only on a cache miss and then stored, so later calls for the same id reuse
			// one bitmap while the cache keeps it.
			placeholduerBitmap = BitmapFactory.decodeResource(ToyApplication
					.getI().getResources(), placeholderId);
			if (globalCache != null) {
				globalCache.put(resourceCacheKey(placeholderId),
						placeholduerBitmap);
			}
		}
		return placeholduerBitmap;
	}

	protected String resourceCacheKey(int placeholderId) {
		return placeholderId + "_" + "resource";
	}

	/**
	 * Returns null when the bitmap came from the cache (it is set on the listener synchronously)
	 * or when the URL is malformed; otherwise returns the started task. imagePathForEntry runs
	 * outside the try, so a non-image entry throws IllegalArgumentException to the caller.
	 */
	public ImageLoadTask2 startContentEntryImageLoad(
			final ContentEntry contentEntry,
			final UpdateListener imageView,
			final boolean highPrio) {
		ImageLoadTask2 task = null;
		if (logger.debugOn) {
			logger.debug("loadImageContentEntry: contentEntry: "
					+ contentEntry);
		}
		final String path = imagePathForEntry(contentEntry);
		URL url;
		try {
			url = new URL(buildS3ImageUrl(path));
			final Bitmap cachedImageOrNull = ImageLoadTask2
					.getCachedImage(url);
			if (cachedImageOrNull != null) {
				if (logger.debugOn) {
					logger.debug("loadImageContentEntry: contentEntry: "
							+ contentEntry + " from getCachedImageOrNull");
				}
				imageView.setImageBitmap(cachedImageOrNull);
			} else {
				task = new InputStreamImageTask(false) {

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						// The listener is told of the change before the background work starts.
						imageView.onDataChanged();
					}

					@Override
					protected Object clone() throws CloneNotSupportedException {
						return super.clone();
					}
				};
				// Only low-priority loads get a default image id of -1; high-priority loads keep
				// the task's own default.
				if (!highPrio) {
					task.setDefaultImageId(-1);
				}
				// The ImageLoadTask bundles the task, listener and URL that the download works on.
				task.executeWith(new ImageLoadTask(task, imageView, url));
			}
		} catch (final MalformedURLException e1) {
			// A malformed URL is logged (the exception itself only with debug on) and null is
			// returned, with nothing shown on the listener.
			logger.fatalException("loadThumbnailForThought: faild for urlStr: "
					+ path, logger.debugOn ? e1 : null);
		}

		return task;
	}

	public ImageLoadTask2 createEntryThumbnailLoaderImpl(
			ContentEntry contentEntry, UpdateListener imageView) {
		return this.startContentEntryImageLoad(contentEntry, imageView, true);
	}

	/**
	 * Picks the directory by type: Comment uses the comment directory; a DiaryEntry uses the
	 * thought directory if it has a thought uid, else the comment directory if it has a comment
	 * uid, else its own; any other image entry uses the thought directory. Example: a DiaryEntry
	 * with only a comment uid and attachment "u1" gives "comment-images/u1.jpg", the same file as
	 * the comment's.
	 */
	public String imagePathForEntry(ContentEntry contentEntry) {
		if (contentEntry == null
				|| ContentType.type(contentEntry) != ContentType.Image) {
			throw new IllegalArgumentException(
					"contentEntry must be a ContentType.Image");
		}

		String path = thoughtImageDir;
		if (contentEntry instanceof Comment) {
			path = commentImageDir;
		} else if (contentEntry instanceof DiaryEntry) {
			final DiaryEntry de = (DiaryEntry) contentEntry;
			if (de.getThoughtUid() != null) {
				path = thoughtImageDir;
			} else if (de.getCommentUid() != null) {
				path = commentImageDir;
			} else {
				path = diaryEntryImageDir;
			}
		}

		path = path + contentEntry.getAttachmentUuid() + imageFileExtension;
		return path;
	}

	/**
	 * Only a null uuid is rejected here; the diary loaders also treat an empty uuid as having no
	 * image before calling this.
	 */
	public String diaryImagePath(Diary diary) {
		if (diary == null || diary.getImageUuid() == null) {
			throw new IllegalArgumentException("diary has no image");
		}
		return diaryImageDir + diary.getImageUuid() + imageFileExtension;
	}

	/**
	 * Uses the same directory choice as imagePathForEntry, but with the thumbnail prefixes, so an
	 * image and its thumbnail always share the attachment uuid.
	 */
	public String thumbnailPathForEntry(ContentEntry contentEntry) {
		if (contentEntry == null
				|| ContentType.type(contentEntry) != ContentType.Image) {
			throw new IllegalArgumentException(
					"contentEntry must be a ContentType.Image");
		}
		String path = thoughtThumbnailDir;
		if (contentEntry instanceof Comment) {
			path = commentThumbnailDir;
		} else if (contentEntry instanceof DiaryEntry) {
			final DiaryEntry de = (DiaryEntry) contentEntry;
			if (de.getThoughtUid() != null) {
				path = thoughtThumbnailDir;
			} else if (de.getCommentUid() != null) {
				path = commentThumbnailDir;
			} else {
				path = diaryEntryThumbnailDir;
			}
		}
		path += contentEntry.getAttachmentUuid() + imageFileExtension;
		return path;
	}

	public String diaryThumbnailPath(Diary diary) {
		if (diary == null || diary.getImageUuid() == null) {
			throw new IllegalArgumentException("diary has no image");
		}
		return diaryThumbnailDir + diary.getImageUuid() + imageFileExtension;
	}

	/**
	 * The user ID is turned into text by concatenation, e.g. ID 17 gives "profile-images/17.jpg".
	 */
	public String profileImagePath(IUser user) {
		if (user == null) {
			throw new IllegalArgumentException("user must not be null");
		}
		if (user.getUserID() == null) {
			throw new IllegalArgumentException("user.getUserID must not be null");
		}
		String imageName = "" + user.getUserID();
		return profileImageDir + imageName + imageFileExtension;
	}

	public String profileThumbnailPath(IUser user) {
		if (user == null) {
			throw new IllegalArgumentException("user must not be null");
		}
		if (user.getUserID() == null) {
			throw new IllegalArgumentException("user.getUserID must not be null");
		}
		String thumbnailName = "" + user.getUserID();
		return profileThumbnailDir + thumbnailName + imageFileExtension;
	}

	/**
	 * Same flow as startContentEntryImageLoad, but it checks the thumbnail cache and builds a
	 * thumbnail task; the type check here runs after the debug log, before the path is built.
	 */
	public ImageLoadTask2 startContentEntryThumbnailLoad(
			final ContentEntry contentEntry,
			final UpdateListener imageView,
			final boolean highPrio) {
		if (logger.debugOn) {
			logger.debug("loadThumbnailForContentEntry: contentEntry: "
					+ contentEntry);
		}
		if (contentEntry == null
				|| ContentType.type(contentEntry) != ContentType.Image) {
			throw new IllegalArgumentException(
					"contentEntry must be a ContentType.Image");
		}
		ImageLoadTask2 task = null;

		final String path = thumbnailPathForEntry(contentEntry);
		URL url;
		try {
			url = new URL(buildS3ImageUrl(path));
			final Bitmap cachedImageOrNull = ImageLoadTask2
					.getCachedThumbnail(url);
			if (cachedImageOrNull != null) {
				imageView.setImageBitmap(cachedImageOrNull);
			} else {
				task = new InputStreamImageTask(true) {

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						imageView.onDataChanged();
					}
				};
				if (!highPrio) {
					task.setDefaultImageId(-1);
				}
				task.executeWith(new ImageLoadTask(task, imageView, url));
			}
		} catch (final MalformedURLException e1) {
			logger.fatalException("loadThumbnailForThought: faild for urlStr: "
					+ path, logger.debugOn ? e1 : null);
		}

		return task;
	}

	/**
	 * Order: a missing image uuid gives the small placeholder and null; a URL marked missing gives
	 * the placeholder with no request; otherwise outdated local files are purged, the thumbnail
	 * cache is checked, and only on a miss is a task started and returned.
	 */
	@Override
	public AsyncImageLoader createDiaryThumbnailLoader(final Diary diary,
			final UpdateListener imageView, final boolean highPrio) {
		if (logger.debugOn) {
			logger.debug("loadThumbnailDiary: diary: " + diary);
		}
		if (diary == null) {
			throw new IllegalArgumentException("diary must be given");
		}
		ImageLoadTask2 task = null;

		if (diary.getImageUuid() == null || "".equals(diary.getImageUuid())) {
			imageView.setImageBitmap(loadPlaceholderBitmap(getProfilePlaceholderRes(true)));
			return null;
		}
		final String path = diaryThumbnailPath(diary);

		URL url;
		try {
			url = new URL(buildS3ImageUrl(path));
			// The diary's last-change time lets a newer upload clear an earlier missing mark.
			if (isUrlMarkedMissing(url.toString(), diary.getLastChanged())) {
				if (logger.debugOn) {
					logger.debug("loadThumbnailDiary: isMissing diary: "
							+ diary);
				}
				imageView.setImageBitmap(loadPlaceholderBitmap(getProfilePlaceholderRes(true)));
			} else {
				try {
					// The full-image URL is built in its own try, so failing to build it only
					// skips the purge and does not stop the thumbnail load; the image URL goes
					// first and the thumbnail URL second.
					purgeProfileCacheIfOutdated(diary.getLastChanged(), new URL(buildS3ImageUrl(diaryImagePath(diary))), url);
				} catch (MalformedURLException e) {
					// nothing can be pruged
				}
				final Bitmap cachedImageOrNull = ImageLoadTask2
						.getCachedThumbnail(url);
				if (cachedImageOrNull != null) {
					if (logger.debugOn) {
						logger.debug("loadThumbnailDiary: getCachedThumbnailImageOrNull diary: "
								+ diary);
					}
					imageView.setImageBitmap(cachedImageOrNull);
				} else {
					if (logger.debugOn) {
						logger.debug("loadThumbnailDiary: ToyAsyncImageLoader diary: "
								+ diary);
					}
					task = new InputStreamImageTask(true) {

						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							imageView.onDataChanged();
						}
					};
					if (!highPrio) {
						task.setDefaultImageId(-1);
					}
					task.executeWith(new ImageLoadTask(task, imageView, url));
				}
			}
		} catch (final MalformedURLException e1) {
			logger.fatalException(
					"loadThumbnailDiary: faild for urlStr: " + path,
					logger.debugOn ? e1 : null);
		}
		return task;
	}

	/**
	 * A null user throws, while any IUser that is not a User gets the small alternate placeholder
	 * and null with no request.
	 */
	public ImageLoadTask2 startProfileThumbnailLoad(final IUser user,
			final UpdateListener imageView) {
		if (logger.debugOn) {
			logger.debug("loadThumbnailProfile: user: " + user);
		}
		if (user == null) {
			throw new IllegalArgumentException("user must be given");
		}
		ImageLoadTask2 task = null;

		if (!(user instanceof User)) {
			imageView.setImageBitmap(loadPlaceholderBitmap(getAltCountResId(true)));
			return null;
		}

		final String path = profileThumbnailPath(user);
		URL url;
		try {
			url = new URL(buildS3ImageUrl(path));

			if (isUrlMarkedMissing(url.toString(),
					user.getProfileImageLastChange())) {
				if (logger.debugOn) {
					logger.debug("loadThumbnailProfile: isMissing user: "
							+ user);
				}
				imageView.setImageBitmap(loadPlaceholderBitmap(getAltCountResId(true)));
			} else {
				// The purge runs before the cache lookup, so the lookup sees the state after
				// outdated local files are deleted.
				deleteStaleProfileImages(user);

				final Bitmap cachedImageOrNull = ImageLoadTask2
						.getCachedThumbnail(url);
				if (cachedImageOrNull != null) {
					if (logger.debugOn) {
						logger.debug("loadThumbnailProfile: getCachedImageOrNull user: "
								+ user);
					}
					imageView.setImageBitmap(cachedImageOrNull);
				} else {
					if (logger.debugOn) {
						logger.debug("loadThumbnailProfile: ToyAsyncProfileImageLoader user: "
								+ user);
					}
					task = new UserSourceImageTask(
							true, getAltCountResId(true), user) {

						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							imageView.onDataChanged();
						}
						// On a 404 from S3 the URL is marked missing, so later loads show the
						// placeholder until the profile's change time moves past the mark. A
						// RequestTimeTooSkewed client error shows a dialog about the device clock,
						// and any error from showing that dialog is ignored. super.deliverResult
						// always runs last.
						@Override
						protected void deliverResult(ImageLoadTask task) {
							if (task.exception != null) {
								if (task.exception instanceof AmazonS3Exception
										&& ((AmazonS3Exception) task.exception).getStatusCode() == 404) {
									if (log.debugOn) {
										log.debug("onPostExecute (RessourceManager): load faild imageUrl: "
												+ withoutQuery(task.url)
												+ " exception: "
												+ task.exception);
									}
									markUrlAsMissing(imageUrl.toString());
								}
								if (task.exception instanceof AmazonClientException
										&& task.exception.toString().contains("RequestTimeTooSkewed")) {
									log.fatal("onPostExecute: tell the user to set the correct time + timezone in the settings. date: "
											+ new Date());
									try {
										DialogHelper.getInstance().showDialog(
												ResourceLookup.getLocalizedText("Falsche Systemzeit"),
												ResourceLookup.getLocalizedText("Bitte kontrollieren Sie die Systemzeit und die Zeitzone in den Einstellungen Ihres Smartphones."));
									} catch (Exception e) {
									}
								}
							}
							super.deliverResult(task);
						}

						// A field copy of the request URL, set when the task is built and read in
						// deliverResult.
						private final URL imageUrl = url;
					};
					// The default image is always the small alternate placeholder here; this
					// method has no priority flag.
					task.setDefaultImageId(getAltCountResId(true));
					task.executeWith(new ImageLoadTask(task, imageView, url));
				}
			}
		} catch (final MalformedURLException e1) {
			logger.fatalException(
					"loadThumbnailForThought: faild for urlStr: " + path,
					logger.debugOn ? e1 : null);
		}

		return task;
	}

	/**
	 * Mirrors createDiaryThumbnailLoader for the full image: the large placeholder and the image
	 * cache are used, and for the purge the image URL is built first while the thumbnail URL is
	 * built in its own try.
	 */
	@Override
	public AsyncImageLoader createDiaryLoader(Diary diary,
			final UpdateListener imageView, final boolean highPrio) {
		if (logger.debugOn) {
			logger.debug("loadDiary: diary: " + diary);
		}
		if (diary == null) {
			throw new IllegalArgumentException("diary must be given");

		}
		ImageLoadTask2 task = null;

		if (diary.getImageUuid() == null || "".equals(diary.getImageUuid())) {
			imageView.setImageBitmap(loadPlaceholderBitmap(getProfilePlaceholderRes(false)));
			return null;
		}

		final String path = diaryImagePath(diary);
		URL url;
		try {
			url = new URL(buildS3ImageUrl(path));

			if (isUrlMarkedMissing(url.toString(), diary.getLastChanged())) {
				if (logger.debugOn) {
					logger.debug("loadDiary: isMissing diary: " + diary);
				}
				imageView.setImageBitmap(loadPlaceholderBitmap(getProfilePlaceholderRes(false)));
			} else {
				try {
					purgeProfileCacheIfOutdated(diary.getLastChanged(), url, new URL(buildS3ImageUrl(diaryThumbnailPath(diary))));
				} catch (MalformedURLException e) {
					//Noting can be pruged
				}
				final Bitmap cachedImageOrNull = ImageLoadTask2
						.getCachedImage(url);
				if (cachedImageOrNull != null) {
					if (logger.debugOn) {
						logger.debug("loadDiary: getCachedImageOrNull diary: "
								+ diary);
					}
					imageView.setImageBitmap(cachedImageOrNull);
				} else {
					if (logger.debugOn) {
						logger.debug("loadDiary: ToyAsyncImageLoader diary: "
								+ diary);
					}
					task = new InputStreamImageTask(false) {

						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							imageView.onDataChanged();
						}
					};
					if (!highPrio) {
						task.setDefaultImageId(-1);
					}
					task.executeWith(new ImageLoadTask(task, imageView, url));
				}
			}
		} catch (final MalformedURLException e1) {
			logger.fatalException("loadDiary: faild for urlStr: " + path,
					logger.debugOn ? e1 : null);
		}
		return task;
	}

	/**
	 * Unlike startProfileThumbnailLoad, a null user does not throw: it fails the instanceof test
	 * and gets the large placeholder.
	 */
	public ImageLoadTask2 startProfileImageLoad(final IUser user,
			final UpdateListener imageView) {
		if (logger.debugOn) {
			logger.debug("loadProfile: user: " + user);
		}
		ImageLoadTask2 task = null;
		if (!(user instanceof User)) {
			imageView.setImageBitmap(loadPlaceholderBitmap(getAltCountResId(false)));
			return null;
		}

		final String path = profileImagePath(user);

		URL url;
		try {
			url = new URL(buildS3ImageUrl(path));
			if (isUrlMarkedMissing(url.toString(),
					user.getProfileImageLastChange())) {
				if (logger.debugOn) {
					logger.debug("loadProfile: isMissing user: " + user);
				}
				imageView.setImageBitmap(loadPlaceholderBitmap(getAltCountResId(false)));
			} else {
				deleteStaleProfileImages(user);

				final Bitmap cachedImageOrNull = ImageLoadTask2
						.getCachedImage(url);
				if (cachedImageOrNull != null) {
					if (logger.debugOn) {
						logger.debug("loadProfile: getCachedImageOrNull user: "
								+ user);
					}
					imageView.setImageBitmap(cachedImageOrNull);
				} else {
					if (logger.debugOn) {
						logger.debug("loadProfile: ToyAsyncProfileImageLoader user: "
								+ user);
					}
					task = new UserSourceImageTask(
							false, getAltCountResId(false), user) {

						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							imageView.onDataChanged();
						}
						@Override
						protected void deliverResult(ImageLoadTask task) {
							// Only a failed load (null bitmap) answered with a 404 marks the URL
							// missing; a clock-skew error gets no dialog here.
							if (task.bitmap == null
									&& task.exception instanceof AmazonS3Exception
									&& ((AmazonS3Exception) task.exception).getStatusCode() == 404) {
								if (log.debugOn) {
									log.debug("onPostExecute (RessourceManager): load faild imageUrl: "
											+ withoutQuery(task.url)
											+ " exception: "
											+ task.exception);
								}
								markUrlAsMissing(imageUrl.toString());
							}
							super.deliverResult(task);
						}
						private final URL imageUrl = url;
					};
					task.setDefaultImageId(getAltCountResId(false));
					task.executeWith(new ImageLoadTask(task, imageView, url));
				}
			}
		} catch (MalformedURLException e) {
			logger.fatalException(
					"loadThumbnailForThought: faild for urlStr: " + path,
					logger.debugOn ? e : null);
		}
		return task;
	}

	/**
	 * Returns true when the local copies are current. A malformed URL is logged and gives false
	 * without deleting anything. profileImagePath throws IllegalArgumentException for a null user
	 * ID, and that is not caught.
	 */
	private boolean deleteStaleProfileImages(IUser user) {
		boolean isUpToDate = true;
		try {
			isUpToDate = purgeProfileCacheIfOutdated(user.getProfileImageLastChange(), new URL(buildS3ImageUrl(profileImagePath(user))), new URL(buildS3ImageUrl(profileThumbnailPath(user))));
		} catch (MalformedURLException e) {
			logger.fatal("Error trying to delete profile picture!");
			isUpToDate = false;
		}
		return isUpToDate;
	}

	/**
	 * @param imageLastChange     time when image was saved on the server
	 * @param urlImage            url to actual image
	 * @param urlImageThumbnail   url to image thumbnail
	 * @return {@code true} if local cache of image and thumbnail is up to date,
	 * {@code false} if cache is outdated
	 */
	private boolean purgeProfileCacheIfOutdated(Date imageLastChange, URL urlImage, URL urlImageThumbnail) {
		// Without a server change time nothing can be compared, so the cache counts as current.
		if (imageLastChange == null) {
			return true;
		}

		final File imageFile = AsyncImageLoader.localFileFor(urlImage);
		final File thumbnailFile = AsyncImageLoader.thumbnailFileFor(urlImageThumbnail);
		// File.lastModified gives 0 for a missing file. If both files exist, the older time is
		// used; if only one exists, max picks that one; if neither does, modified is 0.
		final long modified = imageFile.exists() && thumbnailFile.exists()
				? Math.min(imageFile.lastModified(), thumbnailFile.lastModified())
				: Math.max(imageFile.lastModified(), thumbnailFile.lastModified());
		// Fifteen minutes in milliseconds: a server change counts as newer when it is later than
		// the local time minus this margin. Example: local file at 12:00 gives a threshold of
		// 11:45; a change at 11:50 deletes both, one at 11:40 keeps them. With no files, the
		// threshold is negative, so any change date leads to deletion and false.
		final long diff = 1000l * 60l * 15l;
		final long modifiedDate = modified - diff;
		if (imageLastChange.after(new Date(modifiedDate))) {
			if (logger.infoOn && (imageFile.exists() || thumbnailFile.exists())) {
				logger.info("checkProfileIfUpToDate: Deleting local images for\n\t urlImage : "
						+ withoutQuery(urlImage) + "\n\t urlImageThumbnail : "
						+ withoutQuery(urlImageThumbnail) + "\n\t imageLastChange: "
						+ imageLastChange + " after modifiedDate: " + new Date(modifiedDate)
						+ "\n\t diff modified: " + (imageLastChange.getTime() - modifiedDate > 0)
						+ "\n\t imageFile.exists: " + imageFile.exists()
						+ "\n\t thumbnailFile.exists: " + thumbnailFile.exists()
						+ "\n\t imageFile: " + imageFile + "\n\t thumbnailFile: " + thumbnailFile);
			}
			// Both the image and its thumbnail are deleted together, so the pair never mixes an
			// old and a new version.
			AsyncImageLoader.deleteImage(urlImage);
			AsyncImageLoader.deleteImage(urlImageThumbnail);
			return false;
		}
		return true;
	}

	/**
	 * Wraps the given bitmap for upload: url is the thumbnail URL and fallbackUrl the full-image
	 * URL, both from the entry's attachment uuid. The byte fields get fixed values rather than
	 * sizes taken from the bitmap. A non-image entry throws before the task runs; a malformed URL
	 * is logged and the task comes back without being executed.
	 */
	@Override
	public ImageUploadTask createEntryImageData(ContentEntry contentEntry,
			Bitmap bitmap,
			ImageLoadListener listener) {
		if (logger.debugOn) {
			logger.debug("uploadAndSaveImagesForNewContentEntry: enter");
		}
		final ImageUploadTask asyncImageUploader = new ImageUploadTask();
		ImageLoadResult res;
		try {
			res = new ImageLoadResult();
			res.bitmap = bitmap;
			final URL imageUrl = new URL(buildS3ImageUrl(imagePathForEntry(contentEntry)));
			res.fallbackUrl = imageUrl;
			res.url = new URL(buildS3ImageUrl(thumbnailPathForEntry(contentEntry)));
			res.fromCache = true;
			res.listener = listener;
			res.downloadedBytes = 320;
			res.totalBytes = 280;
			if (logger.debugOn) {
				logger.debug("uploadAndSaveImagesForNewContentEntry: execute for imageUrl: "
						+ withoutQuery(imageUrl));
			}
			asyncImageUploader.execute(res);
		} catch (MalformedURLException e) {
			logger.fatalException(
					"uploadAndSaveImagesForNewContentEntry: contentEntry: "
							+ contentEntry, logger.debugOn ? e : null);
		}
		return asyncImageUploader;
	}

	/**
	 * Targets the profile paths of the current ToyUser singleton, so that user must have a
	 * non-null ID.
	 */
	@Override
	public ImageUploadTask createImageData(final Bitmap bitmap,
			ImageLoadListener listener) {
		if (logger.debugOn) {
			logger.debug("uploadAndSaveImagesForProfile: enter");
		}
		final ImageUploadTask asyncImageUploader = new ImageUploadTask();
		ImageLoadResult res;
		try {
			res = new ImageLoadResult();
			res.bitmap = bitmap;
			final URL imageUrl = new URL(buildS3ImageUrl(profileImagePath(ToyUser.getI())));
			res.fallbackUrl = imageUrl;
			res.url = new URL(buildS3ImageUrl(profileThumbnailPath(ToyUser.getI())));
			res.fromCache = true;
			res.listener = listener;
			res.downloadedBytes = 164;
			res.totalBytes = 164;
			if (logger.debugOn) {
				logger.debug("uploadAndSaveImagesForNewContentEntry: execute for imageUrl: "
						+ withoutQuery(imageUrl));
			}
			asyncImageUploader.execute(res);
		} catch (MalformedURLException e) {
			logger.fatalException("uploadAndSaveImagesForProfile: error",
					logger.debugOn ? e : null);
		}
		return asyncImageUploader;
	}

	/**
	 * Same as createEntryImageData, but diaryImagePath and diaryThumbnailPath throw for a diary
	 * without an image uuid.
	 */
	@Override
	public ImageUploadTask createDiaryImageData(Diary diary,
			Bitmap bitmap,
			ImageLoadListener listener) {
		if (logger.debugOn) {
			logger.debug("uploadAndSaveImagesForDiary: enter");
		}
		final ImageUploadTask asyncImageUploader = new ImageUploadTask();
		ImageLoadResult res;
		try {
			res = new ImageLoadResult();
			res.bitmap = bitmap;
			final URL imageUrl = new URL(buildS3ImageUrl(diaryImagePath(diary)));
			res.fallbackUrl = imageUrl;
			res.url = new URL(buildS3ImageUrl(diaryThumbnailPath(diary)));
			res.fromCache = true;
			res.listener = listener;
			res.downloadedBytes = 320;
			res.totalBytes = 280;
			if (logger.debugOn) {
				logger.debug("uploadAndSaveImagesForDiary: execute for imageUrl: "
						+ withoutQuery(imageUrl));
			}
			asyncImageUploader.execute(res);
		} catch (MalformedURLException e) {
			logger.fatalException("uploadAndSaveImagesForDiary: error",
					logger.debugOn ? e : null);
		}
		return asyncImageUploader;
	}

	/**
	 * Prefixes the path with "toy/s/r/img/" and lets the application build the full URL; when an
	 * auth token is set, "?uid=<id>&token=<token>" is appended. Example: "diary-images/d1.jpg"
	 * becomes createUrl("toy/s/r/img/diary-images/d1.jpg") + "?uid=7&token=...".
	 */
	public String buildS3ImageUrl(String uri) {
		String URLPostFix = "";
		if (logger.debugOn) {
			logger.debug("getUrlPostFix: USE_S3_DIRECTLY: true");
		}
		URLPostFix = ToyApplication.getI().createUrl("toy/s/r/img/" + uri);
		if (ToyApplication.getI().isUserAuthTokenSet()) {
			URLPostFix += "?uid=" + ToyUser.getI().getUserID();
			URLPostFix += "&token=" + ToyUser.getI().getToken();
		}

		return URLPostFix;
	}

	@Override
	public String getUrlString(URL url2Image) {
		// Only the URL's path goes in, so the uid/token query never reaches the result.
		final String strippedImageUrl = stripImageUrlPrefix(url2Image.getPath());
		return strippedImageUrl;
	}

	/**
	 * Reverses buildS3ImageUrl's prefixing: a string containing "http" is parsed and reduced to
	 * its path (on failure the trace is printed and the string is kept), every "toy/s/r/img/" is
	 * removed, and one leading slash is dropped. Example: "/toy/s/r/img/profile-images/17.jpg"
	 * gives "profile-images/17.jpg".
	 */
	public String stripImageUrlPrefix(String urlString) {
		if (urlString.contains("http") || urlString.contains("https")) {
			try {
				urlString = new URL(urlString).getPath();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		final String strippedPath = urlString.replaceAll("toy/s/r/img/", "");
		return strippedPath.startsWith("/") ? strippedPath.substring(1) : strippedPath;
	}

	@Override
	public String getEntryUrl(ContentEntry entry) {
		final String imgPath = imagePathForEntry(entry);
		return buildS3ImageUrl(imgPath);
	}

	/**
	 * Loads an image stored under "userSourceId_<id>.jpg" at the root of the image path. It
	 * returns the task only when a download starts, and null for a cache hit, a missing mark or a
	 * malformed URL. deleteStaleProfileImages needs a non-null user ID, because profileImagePath
	 * throws otherwise.
	 */
	@Override
	public AsyncImageLoader createUserAvatarLoader(IUser user,
			final UpdateListener imageView) {
		if (logger.debugOn) {
			logger.debug("loadUserSourceImageThumbnail: user: " + user);
		}
		final String path = "userSourceId_" + user.getUserSourceId()
				+ imageFileExtension;
		URL url;
		try {
			url = new URL(buildS3ImageUrl(path));
			if (isUrlMarkedMissing(url.toString(),
					user.getProfileImageLastChange())) {
				imageView.setImageBitmap(loadPlaceholderBitmap(getAltCountResId(false)));
			} else {

				deleteStaleProfileImages(user);

				final Bitmap cachedImageOrNull = ImageLoadTask2.getCachedImage(url);
				if (cachedImageOrNull != null) {
					imageView.setImageBitmap(cachedImageOrNull);
					return null;
				}

				ThumbnailImageTask task = new ThumbnailImageTask(
						true, getAltCountResId(false), user) {

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						imageView.onDataChanged();
					}
					@Override
					protected void deliverResult(ImageLoadTask task) {
						// Any load without a bitmap marks the URL missing, whatever the cause; the
						// profile loaders mark it only on a 404.
						if (task.bitmap == null) {
							markUrlAsMissing(imageUrl.toString());
						}
						super.deliverResult(task);
					}
					private final URL imageUrl = url;
				};
				task.setDefaultImageId(getAltCountResId(false));
				task.executeWith(new ImageLoadTask(task, imageView, url));
				return task;
			}
		} catch (MalformedURLException e) {
			logger.fatalException(
					"loadUserSourceImageThumbnail: faild for urlStr: " + path,
					logger.debugOn ? e : null);
		}
		return null;
	}

	/**
	 * The user source id is parsed as a numeric contact id. From API 14 on, the contact's photo
	 * stream is opened with high resolution preferred; any exception, including a non-numeric id,
	 * falls back to loadUserBitmap. Below API 14 loadUserBitmap is used directly. A null source id
	 * gives null.
	 */
	@Override
	@TargetApi(14)
	public Bitmap loadAvatar(IUser user) {
		final String userSourceId = user.getUserSourceId();
		Bitmap userSourceBitmap;
		if (userSourceId == null) {
			if (logger.debugOn) {
				logger.debug("loadUserSourceImage: userSourceId==null user: "
						+ user);
			}
			userSourceBitmap = null;
		} else if (BitmapUtils.hasIceCreamSandwich()) {
			InputStream input = null;
			try {
				final ContentResolver contentResolver = AAndroidResManager.getI().getCtx().getContentResolver();
				final long contactId = Long.parseLong(userSourceId);
				final Uri contectImagetUri = ContactsContract.Contacts.CONTENT_URI;
				final Uri contactUri = ContentUris.withAppendedId(
						contectImagetUri, contactId);
				input = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, contactUri, true);

				userSourceBitmap = BitmapUtils.decodeStream(input);

				if (logger.debugOn) {
					logger.debug("loadUserSourceImage: bitmap loaded = " + (userSourceBitmap != null)
							+ ". user: " + user);
				}
			} catch (final Exception e) {
				logger.fatal("loadUserSourceImage: faild for user: " + user
						+ ". ex: " + e.getMessage());
				userSourceBitmap = loadUserBitmap(user);
			} finally {
				// The stream is closed in finally on both the success and the fallback path; close
				// errors are ignored.
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
					}
				}
			}
		} else {
			// API Level < 14
			if (logger.debugOn) {
				logger.debug("loadUserSourceImage: !API Level 14. ("
						+ Build.VERSION.SDK_INT + ") user: " + user);
			}
			userSourceBitmap = loadUserBitmap(user);
		}
		return userSourceBitmap;

	}


	/**
	 * Reads the PHOTO blob from the contact's photo sub-directory. It returns null for a null
	 * source id, a null or empty cursor, a null blob, or any exception. The early returns still
	 * pass through finally, so the cursor is closed on every path once it was opened.
	 */
	@Override
	public Bitmap loadUserBitmap(IUser user) {
		final String userSourceId = user.getUserSourceId();
		Bitmap userSourceBitmap;
		if (userSourceId == null) {
			if (logger.debugOn) {
				logger.debug("loadUserSourceImageThumbnail: userSourceId==null user: "
						+ user);
			}
			userSourceBitmap = null;
		} else {
			Cursor cursor = null;
			InputStream input = null;
			try {
				final ContentResolver contentResolver = AAndroidResManager.getI().getCtx().getContentResolver();
				final long contactId = Long.parseLong(userSourceId);
				final Uri contectImagetUri = ContactsContract.Contacts.CONTENT_URI;
				final Uri contactUri = ContentUris.withAppendedId(
						contectImagetUri, contactId);
				Uri photoUri = Uri.withAppendedPath(contactUri,
						ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
				cursor = contentResolver
						.query(photoUri,
								new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO },
								null, null, null);
				if (cursor == null) {
					if (logger.debugOn) {
						logger.debug("loadUserSourceImageThumbnail: cursor == null. for user: "
								+ user);
					}
					return null;
				}
				if (!cursor.moveToFirst()) {
					if (logger.debugOn) {
						logger.debug("loadUserSourceImageThumbnail: !cursor.moveToFirst. for user: "
								+ user);
					}
					return null;
				}

				byte[] data = cursor.getBlob(0);
				if (data == null) {
					if (logger.debugOn) {
						logger.debug("loadUserSourceImageThumbnail: data == null. for user: "
								+ user);
					}
					return null;
				}
				input = new ByteArrayInputStream(data);
				userSourceBitmap = BitmapUtils.decodeStream(input);

				if (logger.debugOn) {
					logger.debug("loadUserSourceImageThumbnail: bitmap loaded = "
							+ (userSourceBitmap != null)
							+ ". user: "
							+ user);
				}
			} catch (final Exception e) {
				logger.fatal("loadUserSourceImageThumbnail: faild for user: "
						+ user + ". ex: " + e.getMessage());
				userSourceBitmap = null;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return userSourceBitmap;
	}

	/**
	 * Loads from an arbitrary URL string as given: no path building, no auth query, no missing-URL
	 * check. It returns null on a cache hit or a malformed URL, and the started task otherwise.
	 */
	@Override
	public ImageLoadTask2 createStringLoader(final String urlString, final UpdateListener imageView, final boolean highPrio) {
		if (logger.debugOn) {
			logger.debug("loadImageUrl: url: " + urlString);
		}
		ImageLoadTask2 task = null;
		try {
			final URL url = new URL(urlString);
			final Bitmap cachedImageOrNull = ImageLoadTask2.getCachedImage(url);
			if (cachedImageOrNull != null) {
				if (logger.debugOn) {
					logger.debug("loadImageUrl: urlStr: " + urlString
							+ " from getCachedImageOrNull");
				}
				imageView.setImageBitmap(cachedImageOrNull);
			} else {
				task = new ImageLoadTask2(false) {

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						imageView.onDataChanged();
					}
				};
				if (!highPrio) {
					task.setDefaultImageId(-1);
				}
				task.executeWith(new ImageLoadTask(task, imageView, url));
			}
		} catch (final MalformedURLException e1) {
			logger.fatalException("loadImageUrl: faild for urlStr: "
					+ urlString, logger.debugOn ? e1 : null);
		}

		return task;
	}

}

/*
 * Final registration step, where the user picks a profile picture and then registers and logs in.
 * The bitmap lives in a PropertyHolder. ImagePropertyChangeListener watches it, sets
 * profileImageChanged and updates the view, while the save button binding follows the same
 * property. onRegisterAndLoginUserRequest creates image data only for a changed image, and both
 * paths reach onComplete, which sends RegisterUserViaCodeRequest. ProfileSavedListener then opens
 * the main activity. Picking goes through ProfileImagePicker, which receives the property and is
 * handed activity results.
 */
package de.velmevel.toy.activity.irl;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import de.velmevel.toy.R;
import de.velmevel.toy.domain.ToyUser;
import de.velmevel.toy.ui.view.LoadingImageViewContainer;

import java.io.File;

import unnamed.AppPropertyListener;
import unnamed.CachedImageView;
import unnamed.ErrorHandlingListener;
import unnamed.ImageLoadListener;
import unnamed.ImageLoadResult;
import unnamed.ImageProvider;
import unnamed.ImageUploadTask;
import unnamed.ProfileImagePicker;
import unnamed.PropertyHolder;
import unnamed.RegisterUserViaCodeRequest;
import unnamed.ViewEnabledBinding;
import unnamed.WelcomeActivity;

public class RegisterUploadProfilePicActivity extends WelcomeActivity {

	protected ProfileImagePicker pImagePicker;
	protected RegisterUserViaCodeRequest uploadTask;

	protected PropertyHolder<Bitmap> profileImageBitmap;
	protected ViewEnabledBinding<Bitmap, Button> saveButton;
	protected LoadingImageViewContainer profileImageView;

	/**
	 * Set only by the image listener when a non-null bitmap arrives. It decides whether image data
	 * is created and is passed to the registration request.
	 */
	protected boolean profileImageChanged = false;

	protected AppPropertyListener profileImageChangedListener = new ImagePropertyChangeListener(
			this);
	@SuppressLint("InlinedApi")
	protected ErrorHandlingListener<ToyUser> profileUpdatedOrRegistered = new ProfileSavedListener(
			this);

	private File tempImageFile = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkNotLoggedIn();
		if (setContentViewFinishOnError(R.layout.activity_register_upload_profilepic)) {

			profileImageView = (LoadingImageViewContainer) findViewById(R.id.imageProfile);

			// The layout's image may have no drawable, in which case the property starts as null.
			BitmapDrawable bd = (BitmapDrawable) profileImageView
					.getImageView().getDrawable();
			final Bitmap bitmap = bd == null ? null : bd.getBitmap();

			profileImageBitmap = new PropertyHolder<Bitmap>("Image", bitmap,
					getPropertyChangeSupport());
			profileImageBitmap.addListener(profileImageChangedListener);

			Button saveButton = (Button) findViewById(R.id.imageSaveProfile);
			this.saveButton = new ViewEnabledBinding<Bitmap, Button>(guiHandler,
					saveButton, profileImageBitmap);

			// Loads the current user's stored image. The identity check shows it only while the
			// property still holds the initial bitmap, so a picture picked before loading finishes
			// is not overwritten. The loaded image goes only to the view, never into the property.
			ImageProvider.getInstance().createUserLoader(ToyUser.getI(),
					new CachedImageView(profileImageView) {

						@Override
						public void setImageBitmap(Bitmap loadedBitmap) {
							// only show the loaded image while no other image was picked
							if (profileImageBitmap.getValue() == bitmap) {
								super.setImageBitmap(loadedBitmap);
							}
						}

					});

			showGreeting(R.string.app_action_register_profile);
		}
	}

	public void onCloseRequest(View v) {
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Disposes the picker, detaches the image listener and cancels a running registration
		// request.
		if (this.pImagePicker != null) {
			this.pImagePicker.dispose();
			this.pImagePicker = null;
		}
		if (this.profileImageBitmap != null) {
			profileImageBitmap.removeListener(profileImageChangedListener);
			profileImageChangedListener = null;
		}
		if (this.uploadTask != null) {
			this.uploadTask.cancel(true);
			this.uploadTask = null;
		}
	}

	/**
	 * upload the profile image if it changed, then register the user
	 * 
	 * @param v
	 *            the clicked view
	 */
	public void onRegisterAndLoginUserRequest(View v) {
		if (log.debugEnabled)
			log.debug("onRegisterAndLoginUserRequest: enter");

		// Callers must only trigger registration once the property holds an image; otherwise this
		// throws.
		if (this.profileImageBitmap.getValue() == null) {
			throw new IllegalStateException("image must not be null");
		}

		// Only onComplete continues the flow. On failure or cancellation of image creation the
		// other callbacks just log, so no registration is sent.
		final ImageLoadListener loadImageListener = new ImageLoadListener() {

			@Override
			public void onStart(ImageUploadTask t) {
				if (log.debugEnabled)
					log.debug("onRegisterAndLoginUserRequest$started: enter");
			}

			@Override
			public void onComplete(ImageUploadTask t, ImageLoadResult result) {
				if (log.debugEnabled)
					log.debug("onRegisterAndLoginUserRequest$success: enter");
				String DEVICE_ID = getResources().getString(R.string.device_id);

				// A previous registration request is cancelled before a new one is created.
				if (uploadTask != null) {
					uploadTask.cancel(true);
					uploadTask = null;
				}
				// The result of the request goes to ProfileSavedListener.
				uploadTask = new RegisterUserViaCodeRequest(DEVICE_ID,
						profileImageChanged, profileUpdatedOrRegistered);
				// Send failures are logged, with the exception attached only in debug mode. The
				// user is not told and nothing is retried.
				try {
					uploadTask.send();
				} catch (Exception e) {
					log.fatalException("onNextRequest: faild executeForRegister: "
							+ e.getMessage(), log.debugEnabled ? e : null);
				}
			}

			@Override
			public void onDownloadStarted(ImageUploadTask t, ImageLoadResult le) {
				if (log.debugEnabled)
					log.debug("onRegisterAndLoginUserRequest$error: enter");
			}

			@Override
			public void onDownloadProgress(ImageUploadTask t, ImageLoadResult le) {
				if (log.debugEnabled)
					log.debug("onRegisterAndLoginUserRequest$cancelled: enter");
			}

			@Override
			public void onDownloadFinished(ImageUploadTask t, ImageLoadResult le) {
				if (log.debugEnabled)
					log.debug("onRegisterAndLoginUserRequest$createThumbnail: enter");

			}

			@Override
			public void onDecodeStarted(ImageUploadTask t, ImageLoadResult le) {
				if (log.debugEnabled)
					log.debug("onRegisterAndLoginUserRequest$saveTumbnail: enter");
			}

			@Override
			public void onDecodeFinished(ImageUploadTask t, ImageLoadResult le) {
				if (log.debugEnabled)
					log.debug("onRegisterAndLoginUserRequest$uploadTumbnail: enter");

			}

			@Override
			public void onLoadFailed(ImageUploadTask t, ImageLoadResult le) {
				if (log.debugEnabled)
					log.debug("onRegisterAndLoginUserRequest$ saveImage: enter");

			}

			@Override
			public void onLoadCancelled(ImageUploadTask t, ImageLoadResult le) {
				if (log.debugEnabled)
					log.debug("onRegisterAndLoginUserRequest$uploadImage: enter");

			}
		};

		// An unchanged image skips image creation and calls onComplete directly; the null
		// arguments are never read there.
		if (this.profileImageChanged) {
			ImageProvider.getInstance()
					.createImageData(profileImageBitmap.getValue(),
							loadImageListener);
		} else {
			loadImageListener.onComplete(null, null);
		}
	}

	/**
	 * get an Image from the system
	 * 
	 * @param v
	 *            the clicked view
	 */
	public void onImageRequest(View v) {
		if (log.debugEnabled)
			log.debug("onImageRequest: enter");
		// A new picker replaces any earlier one, which is disposed first.
		if (this.pImagePicker != null) {
			this.pImagePicker.dispose();
			this.pImagePicker = null;
		}
		this.pImagePicker = new ProfileImagePicker(this, this.profileImageBitmap);
		this.pImagePicker.showImageSourceSelector();
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			final Intent returnedIntent) {
		super.onActivityResult(requestCode, resultCode, returnedIntent);

		if (log.debugEnabled)
			log.debug("onActivityResult: requestCode: " + requestCode
					+ " returnedIntent: " + returnedIntent);

		// Results are handed to the current picker and ignored when there is none.
		if (this.pImagePicker != null) {
			this.pImagePicker.onActivityResult(requestCode, resultCode,
					returnedIntent);
		}
	}
}

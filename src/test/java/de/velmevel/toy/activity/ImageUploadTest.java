package de.velmevel.toy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import de.velmevel.toy.AppStarter;
import de.velmevel.toy.R;
import de.velmevel.toy.ToyApplication;
import de.velmevel.toy.domain.ToyUser;
import de.velmevel.toy.ui.view.LoadingImageViewContainer;

import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;
import unnamed.AsyncImageLoader;

/** A profile image picked in the settings is uploaded to the server's S3 store, then downloaded and shown again. */
@RunWith(RobolectricTestRunner.class)
public class ImageUploadTest {

	StubServer server;

	@Before
	public void startServer() throws Exception {
		server = AppStarter.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** the colour in the middle of the image the view shows, or 0 while it shows none or isn't there yet */
	static int shownColor(LoadingImageViewContainer view) {
		Drawable d = view == null ? null : view.getImageView().getDrawable();
		Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
		return b == null ? 0 : b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	static boolean isRed(int color) {
		return Color.red(color) > 240 && Color.green(color) < 16 && Color.blue(color) < 16;
	}

	@Test
	public void uploadedProfileImageIsDownloadedAndShownAgain() throws Exception {
		AppStarter.loginNewUser(server, "004915100000001", "Anna");
		AppStarter.launch();
		ActivityController<ToyUserSettingsActivity> settings = AppStarter.shown(Robolectric.buildActivity(ToyUserSettingsActivity.class).setup());
		Bitmap red = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		// what the image picker hands the screen after camera and crop
		settings.get().imageProperty.setValue(red);
		// the screen clears the picked image once it is uploaded
		assertTrue(AppStarter.waitFor(() -> settings.get().imageProperty.getValue() == null));
		settings.pause().stop().destroy();

		// the local copies go (as on another device); the image must come from the server
		for (String dir : new String[] { "profile-images/", "profile-thumbnails/" })
			AsyncImageLoader.deleteImage(new URL(ToyApplication.getI().createUrl("toy/s/r/img/" + dir + ToyUser.getI().getUserID() + ".jpg")));
		LoadingImageViewContainer view = (LoadingImageViewContainer) Robolectric.setupActivity(ToyUserSettingsActivity.class).findViewById(R.id.pu_image);
		assertTrue(AppStarter.waitFor(() -> isRed(shownColor(view))));
	}
}

/*
 * Robolectric test showing that an intro step screen loads its pictures by URL from the stub
 * server, shows them and keeps them cached. A ViewControllerDoc whose class name carries
 * parameters for two background pictures, two step pictures and button positions is handed to
 * DocManager, which makes the intro start the step activity. After the pictures appear, the cache
 * is checked under the request URL, and the same step is then opened again with the server
 * stopped, so only the cache can supply them.
 */
package de.velmevel.toy.activity.irl;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import de.velmevel.toy.AppStarter;
import de.velmevel.toy.R;
import de.velmevel.toy.domain.ViewControllerDoc;

import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import unnamed.AsyncImageLoader;
import unnamed.BitmapUtils;
import unnamed.DocManager;

@RunWith(RobolectricTestRunner.class)
public class IntroStepImagesTest {

	StubServer server;

	@Before
	public void startServer() throws Exception {
		server = AppStarter.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void theStepsImagesAreLoadedByUrlShownAndCached() throws Exception {
		IntroActivity intro = (IntroActivity) AppStarter.launch().get();
		// the intro step doc as the layout names it, with the step pictures of the stand-in server
		String art = "http://127.0.0.1:" + server.getPort() + "/media/art/";
		DocManager.getInstance().showDoc(intro, new ViewControllerDoc(21L, IntroStepActivity.class.getName()
				+ "?stepsImgBg=" + art + "1/320x480.jpg," + art + "2/320x480.jpg"
				+ "&stepsImg=" + art + "3/320x200.jpg," + art + "4/320x200.jpg&stepsBtnPos=0,0"));
		// The step intent that showDoc started from the intro is reused for both screens below.
		Intent step = shadowOf(intro).getNextStartedActivity();

		IntroStepActivity first = AppStarter.shown(Robolectric.buildActivity(IntroStepActivity.class, step).setup()).get();
		// The top container becomes visible only once its picture has loaded, and the bottom one
		// must have a background set.
		assertTrue(AppStarter.waitFor(() -> first.findViewById(R.id.imageTopContainer).getVisibility() == View.VISIBLE));
		assertNotNull(first.findViewById(R.id.imageBottomContainer).getBackground());
		// The cache key is the request URL built by BitmapUtils.buildRequestUrl, not the raw
		// picture URL.
		assertNotNull(AsyncImageLoader.getCachedImage(new URL(BitmapUtils.buildRequestUrl(art + "3/320x200.jpg"))));

		server.stop(); // the same step again is shown from the cache
		IntroStepActivity again = AppStarter.shown(Robolectric.buildActivity(IntroStepActivity.class, step).setup()).get();
		// With the server down, the top container can only become visible from cached pictures.
		assertTrue(AppStarter.waitFor(() -> again.findViewById(R.id.imageTopContainer).getVisibility() == View.VISIBLE));
	}
}

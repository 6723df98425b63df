package de.velmevel.toy;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The app's start (README): starts the stand-in server, launches the app, prints what its first screen shows and
 * saves a picture of it to target/start.png. Run by `mvn -q test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// the app sends System.out to its log, so the screen is printed to the process's own output
		PrintStream console = new PrintStream(new FileOutputStream(FileDescriptor.out), true);
		// the stand-in server, on the port that the manifest's portal settings name
		StubServer server = StubServer.start(18080);
		Activity activity = AppStarter.launch().get();
		View root = activity.getWindow().getDecorView();
		console.println("== " + activity.getClass().getName());
		console.print(AppStarter.describe(root));
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		console.println("== picture: target/start.png");
		server.stop();
	}
}

/*
 * Checks that Logger sends each log line as a UDP datagram to a console on localhost port 1901
 * when the app starts with the REMOTE_CONSOLE flag on, and sends nothing when it starts with it
 * off. startApp writes the flag into the application's meta-data through the Robolectric package
 * manager shadow and runs onCreate again, so the app reads the new value. remoteOutputOff clears
 * the static Logger flag after the test.
 */
package unnamed;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteConsoleTest {

	@After
	public void remoteOutputOff() {
		// A static flag that lives on for the rest of the JVM, so it is cleared after the test.
		Logger.remoteOutput = false;
	}

	@Test
	public void theConsoleReceivesTheAppsLogLinesWhenRemoteOutputIsOnAndNothingWhenOff() throws Exception {
		// Bound before the app starts, so the lines the app sends while starting can be received.
		try (DatagramSocket console = new DatagramSocket(1901, InetAddress.getByName("localhost"))) {
			console.setSoTimeout(5000);
			Logger log = Logger.getLogger(RemoteConsoleTest.class);

			startApp(true);
			log.info("remote line one");
			// the app's start logs lines of its own (the GUI server's port) before it
			String line = receive(console);
			while (!line.contains("remote line one"))
				line = receive(console);
			// A line carries its level and the logger's simple class name in brackets.
			assertTrue(line, line.contains("INFO [RemoteConsoleTest]"));

			startApp(false);
			log.info("remote line two");
			// Any datagram within one second fails the test; the timeout is the expected outcome.
			console.setSoTimeout(1000);
			try {
				fail("sent while off: " + receive(console));
			} catch (SocketTimeoutException expected) {
			}
		}
	}

	/** The app started with the manifest's REMOTE_CONSOLE flag */
	static void startApp(boolean remoteConsole) {
		Bundle metaData = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData;
		// The flag is written before onCreate reads it.
		metaData.putBoolean("REMOTE_CONSOLE", remoteConsole);
		RuntimeEnvironment.getApplication().onCreate();
	}

	static String receive(DatagramSocket console) throws Exception {
		// A datagram longer than 2048 bytes is cut to the buffer's size.
		DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
		console.receive(packet);
		return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
	}
}

/*
 * Drives the app's embedded GUI server end to end. After launch, a text field widget is created
 * through HtmlUIManager and the root page is fetched. A raw socket then upgrades to a WebSocket on
 * GuiStateHandler and exchanges JSON frames in both directions, and finally IconHandler and
 * unknown paths are checked for their status codes. The static helpers speak the protocol by hand.
 * readHeader consumes the handshake answer, next skips frames until it finds the wanted widget's
 * property, and send writes a masked client frame.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.velmevel.toy.AppStarter;
import de.velmevel.toy.R;
import de.velmevel.toy.ToyApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HtmlGuiServerTest {

	@Test
	public void theGuiServerServesThePageTheWidgetsStateBothWaysIconsAndErrors() throws Exception {
		AppStarter.launch();
		HtmlUIManager ui = ToyApplication.getUIManager();
		// The port is read from the running server, so the test does not depend on a fixed number.
		int port = ui.webServer.getPort();
		// The widget appears in frames under the instance id TextFieldWidget$textfield$greeting
		// and starts with the text "hello".
		TextFieldWidget greeting = (TextFieldWidget) ui.createWidget("textfield", "hello", "greeting", "main", null, null, null);

		// get() has already asserted a 200 answer; the page must name GuiStateHandler.
		assertTrue(get(port, "/").contains("GuiStateHandler"));
		// Listener counts taken before the connection, so that after it closes the test can check
		// that exactly what it added was removed.
		int events = ui.eventBus.getPropertyChangeListeners().length;
		int lists = greeting.getProperties().getChangeSupport().getPropertyChangeListeners("properties").length;

		try (Socket socket = new Socket("127.0.0.1", port)) {
			// A missing frame ends the read with a timeout after 10 s instead of blocking forever.
			socket.setSoTimeout(10000);
			OutputStream out = socket.getOutputStream();
			InputStream in = socket.getInputStream();
			out.write(("GET /de.velmevel.is.ui.gui.html.req.GuiStateHandler HTTP/1.1\r\nHost: 127.0.0.1\r\nUpgrade: websocket\r\n"
					+ "Connection: Upgrade\r\nSec-WebSocket-Key: dGhlIHNhbXBsZSBub25jZQ==\r\nSec-WebSocket-Version: 13\r\n\r\n")
					.getBytes(StandardCharsets.US_ASCII));
			// The answer must carry the accept value that the standard WebSocket handshake derives
			// from the Sec-WebSocket-Key sent above, which shows the upgrade was accepted.
			assertTrue(readHeader(in).contains("s3pPLMBiTxaQ9kYGzzhZRbK+xOo="));

			// the widgets' state when the page opens
			assertEquals("hello", next(in, "TextFieldWidget$textfield$greeting", "text"));
			// a change in the page reaches the widget's property
			send(out, "{\"name\":\"greeting\",\"event\":\"keyup\",\"value\":\"typed\"}");
			// The property is polled through waitFor rather than checked once. The next frame
			// shows that the server sends the new text back as well.
			assertTrue(AppStarter.waitFor(() -> "typed".equals(greeting.getProperty("text"))));
			assertEquals("typed", next(in, "TextFieldWidget$textfield$greeting", "text"));
			// a change in the app reaches the page
			greeting.setText("from the app");
			assertEquals("from the app", next(in, "TextFieldWidget$textfield$greeting", "text"));
		}
		// once the socket is closed, the listeners the connection added are gone again
		assertTrue(AppStarter.waitFor(() -> ui.eventBus.getPropertyChangeListeners().length == events
				&& greeting.getProperties().getChangeSupport().getPropertyChangeListeners("properties").length == lists));

		// The icon is named by a drawable resource id plus ".png" and is served with 200 and
		// image/png.
		HttpURLConnection icon = open(port, "/de.velmevel.is.ui.gui.html.req.IconHandler?icon=" + R.drawable.add_button + ".png");
		assertEquals(200, icon.getResponseCode());
		assertEquals("image/png", icon.getContentType());
		// An icon name that matches no resource gives 404, as does an unknown page.
		assertEquals(404, open(port, "/de.velmevel.is.ui.gui.html.req.IconHandler?icon=nosuch_widget.png").getResponseCode());
		assertEquals(404, open(port, "/nosuch.html").getResponseCode());
	}

	/**
	 * openConnection does not connect; the request is sent when the caller first asks for the
	 * response code or the body.
	 */
	static HttpURLConnection open(int port, String path) throws Exception {
		return (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
	}

	static String get(int port, String path) throws Exception {
		HttpURLConnection con = open(port, path);
		assertEquals(200, con.getResponseCode());
		try (InputStream in = con.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static String readHeader(InputStream in) throws Exception {
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		// Reads one byte at a time up to the blank line that ends the header, so no byte of the
		// first frame that follows is taken.
		while (!header.toString("US-ASCII").endsWith("\r\n\r\n"))
			header.write(in.read());
		return header.toString("US-ASCII");
	}

	/** The value of the property in the next message about the widget that has it */
	static Object next(InputStream in, String instanceId, String property) throws Exception {
		// Frames about other widgets, or without the property, are skipped; the loop ends only on
		// a match or when the read throws, for example on the socket timeout.
		while (true) {
			JSONObject message = new JSONObject(new String(FrameUtil.read(in).getPayload(), StandardCharsets.UTF_8));
			if (message.has(property) && message.optJSONObject("source") != null
					&& instanceId.equals(message.getJSONObject("source").optString("instanceId")))
				return message.get(property);
		}
	}

	/** A text frame as a browser sends it: masked */
	static void send(OutputStream out, String text) throws Exception {
		byte[] payload = text.getBytes(StandardCharsets.UTF_8);
		byte[] mask = { 1, 2, 3, 4 };
		// 0x81 sets the final-frame bit and opcode 1, a text frame.
		out.write(0x81);
		// 0x80 is the mask bit; the length goes in the remaining seven bits, so the text must be
		// at most 125 bytes, as the short JSON sent here is.
		out.write(0x80 | payload.length);
		out.write(mask);
		for (int i = 0; i < payload.length; i++)
			out.write(payload[i] ^ mask[i % 4]);
		out.flush();
	}
}

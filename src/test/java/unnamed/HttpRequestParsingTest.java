/*
 * Feeds raw requests to RequestHandler.readRequest over in-memory streams and checks what it
 * parses. The path becomes the handler name, with its query parameters taken out. Header names are
 * stored upper-cased. A POST body is read and form-decoded. Unsupported methods, bodies without a
 * length and headers cut off early each get an error code. read() builds the handler for every
 * case, so each test only supplies request text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestParsingTest {

	@Test
	public void aGetGivesTheHandlerNameTheQueryParametersAndTheUpperCasedHeaders() throws Exception {
		// The leading slash and the query are stripped from the path to give requestUri.
		RequestHandler get = read("GET /de.velmevel.is.ui.gui.html.req.IconHandler?icon=ab.png&idName=x HTTP/1.1\r\n"
				+ "Host: 127.0.0.1:9000\r\nUpgrade: websocket\r\n\r\n");
		assertEquals("de.velmevel.is.ui.gui.html.req.IconHandler", get.requestUri);
		assertEquals("ab.png", GetPostElement.findValue(get.params, "icon"));
		assertEquals("x", GetPostElement.findValue(get.params, "idName"));
		// "Host" is looked up as "HOST": header names are stored upper-cased.
		assertEquals("127.0.0.1:9000", get.getRequestHeader().get("HOST"));
		assertEquals("websocket", get.getRequestHeader().get("UPGRADE"));
		// HEADER_PATH keeps the raw path together with its query.
		assertEquals("/de.velmevel.is.ui.gui.html.req.IconHandler?icon=ab.png&idName=x", get.getRequestHeader().get(HttpMessage.HEADER_PATH));

		// The bare root path maps to index.html.
		assertEquals("index.html", read("GET / HTTP/1.0\r\n\r\n").requestUri);
		// without a query the path itself is decoded
		assertEquals("a b.html", read("GET /a%20b.html HTTP/1.0\r\n\r\n").requestUri);
	}

	@Test
	public void aPostIsReadUpToItsContentLengthAndItsFormIsDecoded() throws Exception {
		RequestHandler post = read("POST /form HTTP/1.0\r\nContent-Length: 17\r\n\r\nname=J%C3%BCrgen+K");
		assertEquals("form", post.requestUri);
		ExtendedList form = post.parseQuery(post.postData);
		// Percent escapes are decoded as UTF-8 bytes and + as a space, as the expected value
		// shows.
		assertEquals("J\u00fcrgen K", GetPostElement.findValue(form, "name"));
		// A DELETE gets 415 and a POST body without Content-Length gets 400.
		assertEquals(415, read("DELETE /x HTTP/1.0\r\n\r\n").responseCode);
		assertEquals(400, read("POST /x HTTP/1.0\r\n\r\nabc").responseCode);
	}

	@Test
	public void aRequestCutOffBeforeItsHeadersEndIsRefused() throws Exception {
		// read on a thread of its own, so that a reader waiting for the rest forever fails the test instead of hanging it
		FutureTask<RequestHandler> cut = new FutureTask<>(() -> read("GET / HTTP/1.0\r\nHost: 127.0.0.1"));
		Thread reader = new Thread(cut);
		// A daemon thread, so a reader that never returns does not keep the JVM alive.
		reader.setDaemon(true);
		reader.start();
		assertEquals(400, cut.get(10, TimeUnit.SECONDS).responseCode);
	}

	static RequestHandler read(String request) throws Exception {
		// The request arrives as UTF-8 bytes; the answer goes into a buffer nobody reads.
		RequestHandler handler = new RequestHandler(new ByteArrayInputStream(request.getBytes(StandardCharsets.UTF_8)),
				new ByteArrayOutputStream(), new HttpServer(), null, "127.0.0.1", 4711);
		// Preset to 500, so any other value seen afterwards was set by readRequest.
		handler.responseCode = 500;
		handler.readRequest();
		return handler;
	}
}

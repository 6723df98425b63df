package unnamed;

import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Base of the request handlers the HTTP server looks up by class name. A GET that asks for a
 * WebSocket upgrade is answered with the handshake when the handler accepts WebSockets; then the
 * connection stays open and each incoming frame goes to onFrame until it is closed.
 */
public abstract class BaseHandler implements RequestProcessor {

	private static final String WEBSOCKET_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

	protected final Logger log = Logger.getLogger(getClass());

	protected RequestHandler requestHandler;

	protected OutputStream outputStream;

	public abstract int handleGet(ExtendedList list);

	public abstract void handlePost(ExtendedList formParams);

	protected boolean acceptsWebSocket() {
		return false;
	}

	protected void onOpen(WebSocket openedWebSocket) {
	}

	/**
	 * inPayloadOrNull holds the text of a text frame, else null.
	 */
	protected void onFrame(String inPayloadOrNull, WebSocketFrame inFrame, WebSocket webSocket) throws IOException {
	}

	@Override
	public void setRequestHandler(RequestHandler requestHandler) {
		this.requestHandler = requestHandler;
	}

	@Override
	public void setOutputStream(OutputStream outputStream) {
		this.outputStream = outputStream;
	}

	public RequestHandler getRequest() {
		return requestHandler;
	}

	@Override
	public int processGet(ExtendedList params) throws IOException {
		HttpMessage header = requestHandler.getRequestHeader();
		if (acceptsWebSocket() && header != null && "websocket".equalsIgnoreCase((String) header.get("UPGRADE"))) {
			return runWebSocket(header);
		}
		return handleGet(params);
	}

	@Override
	public void processPost(ExtendedList params) {
		handlePost(params);
	}

	protected String getParam(ExtendedList list, String name) {
		return GetPostElement.findValue(list, name);
	}

	/**
	 * Sends the stream as the response body, typed by the file name's extension.
	 */
	protected int writeResponse(InputStream inputStream, String fileName) throws IOException {
		return requestHandler.sendFile(inputStream, fileName);
	}

	protected int runWebSocket(HttpMessage header) throws IOException {
		String accept;
		try {
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			byte[] digest = sha1.digest((header.get("SEC-WEBSOCKET-KEY") + WEBSOCKET_GUID).getBytes("UTF-8"));
			accept = Base64.encodeToString(digest, Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e.getMessage());
		}
		HttpMessage response = new HttpMessage().setProtocolPath(HttpMessage.RESPONSE_101_SWITCHING);
		response.put("Upgrade", "websocket");
		response.put("Connection", "Upgrade");
		response.put("Sec-WebSocket-Accept", accept);
		outputStream.write(response.toBytes());
		outputStream.flush();

		WebSocket webSocket = new WebSocket(this, outputStream);
		try {
			onOpen(webSocket);
			InputStream in = requestHandler.getInputStream();
			while (!webSocket.isClosed()) {
				WebSocketFrame frame = FrameUtil.read(in);
				if (frame == null || frame.getOpcode() == FrameUtil.OPCODE_CLOSE) {
					break;
				}
				String payload = FrameUtil.isTextOpcode(frame.getOpcode()) ? new String(frame.getPayload(), "UTF-8") : null;
				onFrame(payload, frame, webSocket);
			}
		} finally {
			webSocket.close();
			// give the sender a moment to write the close frame before the socket is closed
			for (int i = 0; i < 100 && !webSocket.isClosed(); i++) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		return 200;
	}
}

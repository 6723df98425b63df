package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The server side of one WebSocket connection. Frames are written by a sender thread, so send
 * may be called from any thread (e.g. the UI thread). getState() holds true once the connection
 * is closed.
 */
public class WebSocket {

	protected final BaseHandler session;
	protected final OutputStream outputStream;
	protected final MessageThread<WebSocketFrame> sender;

	public WebSocket(BaseHandler session, OutputStream outputStream) {
		this.session = session;
		this.outputStream = outputStream;
		sender = new MessageThread<WebSocketFrame>("WebSocketSender", new Property<Boolean>("closed", false)) {
			@Override
			protected void handle(WebSocketFrame frame) throws IOException {
				FrameUtil.write(WebSocket.this.outputStream, frame);
				// after the close frame nothing more is sent
				if (frame.getOpcode() == FrameUtil.OPCODE_CLOSE) {
					getListener().setValue(true);
				}
			}

			@Override
			protected void onError(WebSocketFrame frame, Exception ex) {
				getListener().setValue(true);
			}

			@Override
			protected boolean isAsync() {
				return true;
			}
		};
		sender.start();
	}

	/**
	 * The handler that accepted this connection.
	 */
	public BaseHandler getSession() {
		return session;
	}

	public Callback<Boolean> getState() {
		return sender.getListener();
	}

	public boolean isClosed() {
		return Boolean.TRUE.equals(getState().getValue());
	}

	public void send(WebSocketFrame frame) {
		if (!isClosed()) {
			sender.send(frame);
		}
	}

	/**
	 * Sends a close frame; the state turns true once it is written.
	 */
	public void close() {
		send(new WebSocketFrame(FrameUtil.OPCODE_CLOSE, true, new byte[0]));
	}
}

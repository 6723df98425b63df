package unnamed;

/**
 * One WebSocket frame (RFC 6455): opcode, FIN flag and the unmasked payload.
 */
public class WebSocketFrame {

	protected final byte opcode;
	protected final boolean fin;
	protected final byte[] payload;

	public WebSocketFrame(byte opcode, boolean fin, byte[] payload) {
		this.opcode = opcode;
		this.fin = fin;
		this.payload = payload == null ? new byte[0] : payload;
	}

	public byte getOpcode() {
		return opcode;
	}

	public boolean isFin() {
		return fin;
	}

	public byte[] getPayload() {
		return payload;
	}
}

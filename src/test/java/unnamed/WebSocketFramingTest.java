/*
 * Checks FrameUtil against the WebSocket framing of RFC 6455. Frames written by FrameUtil.write
 * carry no mask and use the shortest length form. FrameUtil.read must give the same fin flag,
 * opcode and payload back. A masked client frame is unmasked on read, and a close frame keeps its
 * opcode. An empty stream gives null, while a stream that ends inside a frame throws EOFException.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class WebSocketFramingTest {

	@Test
	public void framesOfEachLengthFormGoOutUnmaskedAndComeBackWhole() throws Exception {
		// These lengths sit on the edges of the three length forms: 125 is the largest 7-bit
		// length, 126 and 65535 take the 16-bit form, and 65536 is the first that needs the 64-bit
		// form.
		for (int length : new int[] { 0, 125, 126, 65535, 65536 }) {
			byte[] payload = new byte[length];
			// Byte values wrap every 256 positions, so a payload cut short or put together in the
			// wrong order fails the array check.
			for (int i = 0; i < length; i++)
				payload[i] = (byte) i;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			FrameUtil.write(out, new WebSocketFrame(FrameUtil.OPCODE_TEXT, true, payload));
			byte[] wire = out.toByteArray();
			// 0x81 is the fin bit plus opcode 1 (text).
			assertEquals((byte) 0x81, wire[0]);
			// Header sizes are 2, 2+2 or 2+8 bytes, for example 65536 gives 10. A mask key would
			// add 4 more, so this also checks that no mask is written.
			assertEquals("header of " + length, length < 126 ? 2 : length <= 0xFFFF ? 4 : 10, wire.length - length);
			// A clear top bit in the second byte means no mask. Its 7 low bits hold the length
			// itself, or the marker 126 or 127 for the longer forms.
			assertEquals(length < 126 ? length : length <= 0xFFFF ? 126 : 127, wire[1] & 0xFF);
			WebSocketFrame back = FrameUtil.read(new ByteArrayInputStream(wire));
			assertTrue(back.isFin());
			assertTrue(FrameUtil.isTextOpcode(back.getOpcode()));
			assertArrayEquals(payload, back.getPayload());
		}
	}

	@Test
	public void aMaskedClientFrameIsUnmaskedAndAnEndedStreamGivesNoFrame() throws Exception {
		// RFC 6455 example: a masked "Hello" from the client
		byte[] hello = { (byte) 0x81, (byte) 0x85, 0x37, (byte) 0xfa, 0x21, 0x3d, 0x7f, (byte) 0x9f, 0x4d, 0x51, 0x58 };
		// 0x85 is the mask bit plus length 5. The next four bytes are the key that read must XOR
		// over the five payload bytes.
		assertEquals("Hello", new String(FrameUtil.read(new ByteArrayInputStream(hello)).getPayload(), StandardCharsets.UTF_8));
		// 0x88 is the fin bit plus opcode 8 (close), with an empty payload.
		byte[] close = { (byte) 0x88, 0x00 };
		assertEquals(FrameUtil.OPCODE_CLOSE, FrameUtil.read(new ByteArrayInputStream(close)).getOpcode());
		assertNull(FrameUtil.read(new ByteArrayInputStream(new byte[0])));
		try {
			// The header claims 5 payload bytes but only one follows. A stream that ends there
			// must throw, unlike the empty stream above, which gives null.
			FrameUtil.read(new ByteArrayInputStream(new byte[] { (byte) 0x81, 0x05, 'H' }));
			throw new AssertionError("a cut frame must not be read");
		} catch (EOFException expected) {
		}
	}
}

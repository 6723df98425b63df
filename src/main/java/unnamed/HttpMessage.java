/*
 * An HTTP message kept as a header table plus a start line. Parsing a raw header block stores its
 * first line as the start line, the text between that line's first and last spaces as PATH, and
 * each later "Name: value" line under its upper-cased name. The response helpers replace the start
 * line and return this, so calls can be chained. toString writes the start line, then every entry
 * as "key: value" plus CRLF, then a blank line; because a Hashtable is unordered, the headers are
 * not written in insertion order.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public class HttpMessage extends Hashtable {

	private static Logger log = Logger.getLogger(HttpMessage.class);

	public static String HTTP_1_1 = "HTTP/1.1";
	public static String HTTP_1_0 = "HTTP/1.0";

	public static String CRLF = "\r\n";

	/**
	 * Each status constant already ends in CRLF, so toString can append header lines directly
	 * after it.
	 */
	public static String RESPONSE_200_OK = HTTP_1_1 + " 200 OK" + CRLF;
	public static String RESPONSE_204_NO_CONTENT = HTTP_1_1 + " 204 No Content" + CRLF;
	public static String RESPONSE_101_SWITCHING = HTTP_1_1 + " 101 Switching Protocols" + CRLF;
	public static String RESPONSE_500 = HTTP_1_1 + " 500 Internal Server Error" + CRLF;
	public static String RESPONSE_503 = HTTP_1_1 + " 503 Service Unavailable" + CRLF;
	public static String RESPONSE_404 = HTTP_1_1 + " 404 Not Found" + CRLF;
	public static String RESPONSE_400 = HTTP_1_1 + " 400 Bad Request" + CRLF;

	public static String HEADER_CONTENT_LENGTH = "CONTENT-LENGTH";
	public static String UPNP_SERVER = "DemoHost UPnP/1.0 UPnP-Device-Host/1.0";

	public static String METHOD_POST = "POST";
	public static String METHOD_GET = "GET";

	public static String METHOD_SUBSCRIBE = "SUBSCRIBE";
	public static String METHOD_UNSUBSCRIBE = "UNSUBSCRIBE";
	public static String METHOD_NOTIFY = "NOTIFY";

	public static String HEADER_PATH = "PATH";

	/**
	 * toString throws while this is null.
	 */
	private String protocollPath = null;

	public HttpMessage() {
		super();
	}

	public HttpMessage(String header) {
		super();
		parseHeaders(header);
	}

	private void parseHeaders(String header) {
		String[] lines = StringSplitter.split(header, CRLF);
		for (int i = 0; i < lines.length; i++) {
			if (i == 0) {
				protocollPath = lines[0];
				// For "GET /index.html HTTP/1.1" the first space is at 3 and the last at 15, so
				// PATH becomes "/index.html". With one space or none, substring's start passes its
				// end and throws; the failure is logged and PATH stays unset.
				int firstIndexOf = protocollPath.indexOf(' ');
				int lastIndexOf = lines[0].lastIndexOf(' ');
				try {
					String path = lines[i].substring(firstIndexOf + 1, lastIndexOf);
					put(HEADER_PATH, path);
				} catch (StringIndexOutOfBoundsException e) {
					if (log.debugOn) {
						log.debug("init: error getting PATH from protocollPath: '" + protocollPath + "' content: \n" + header);
					}
				}
			} else {
				// The value starts two characters after the colon, which assumes exactly one
				// space: "Host: a" stores HOST as "a". "X: " gives an empty value, while "X:"
				// throws and the line is skipped. A repeated name overwrites the earlier value.
				int firstIndexOf = lines[i].indexOf(':');
				if (firstIndexOf != -1) {
					try {
						put(lines[i].substring(0, firstIndexOf).toUpperCase(), lines[i].substring(firstIndexOf + 2, lines[i].length()));
					} catch (StringIndexOutOfBoundsException e) {
						// maybe key-value is not seperated via :, so if :
						// found, but not in splittable format, continue
					}
				}
			}
		}
	}

	@Override
	public String toString() {
		if (protocollPath == null) {
			throw new IllegalStateException("ProtocollPath must be set.");
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append(protocollPath);
		Enumeration keys = keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			buffer.append(key + ": " + get(key) + HttpMessage.CRLF);

		}
		buffer.append(HttpMessage.CRLF);
		return buffer.toString();
	}

	public HttpMessage okResponse() {
		setProtocolPath(HttpMessage.RESPONSE_200_OK);
		return this;
	}

	public HttpMessage serverErrorResponse() {
		setProtocolPath(HttpMessage.RESPONSE_500);
		return this;
	}

	public HttpMessage badRequestResponse() {
		setProtocolPath(HttpMessage.RESPONSE_400);
		return this;
	}

	public HttpMessage setContentLength(int length) {
		return putIntHeader(HEADER_CONTENT_LENGTH, length);
	}

	public HttpMessage putIntHeader(String key, int i) {
		// The value is stored as an Integer and printed through string concatenation, so
		// setContentLength(42) writes "CONTENT-LENGTH: 42".
		put(key, new Integer(i));
		return this;
	}

	public byte[] toBytes() {
		// getBytes without an argument uses the platform default charset.
		return toString().getBytes();
	}

	/**
	 * @param protocollPath
	 *            the protocollPath to set
	 */
	public HttpMessage setProtocolPath(String protocollPath) {
		this.protocollPath = protocollPath;
		return this;
	}

}

package unnamed;

public abstract class ServerBase {

	public static String MIME_BMP = "image/bmp";

	/**
	 * Response fragments pre-encoded once, with the platform default charset, when the class
	 * loads.
	 */
	static final byte[] BYTES_H1_CLOSE = "</h1>\r\n".getBytes();
	static final byte[] BYTES_BODY_CLOSE = "</body>\r\n".getBytes();
	static final byte[] BYTES_NOT_FOUND = "Error, file not found:".getBytes();
	static final byte[] BYTES_HTTP_10 = "HTTP/1.0 ".getBytes();
	static final byte[] BYTES_CONTENT_TYPE = "Content-Type: ".getBytes();
	static final byte[] BYTES_DATE_SERVER = "Date: 00000000\r\nServer: Java/0.0\r\nContent-type: ".getBytes();
	static final byte[] BYTES_CONTENT_LENGTH = "Content-length: ".getBytes();
	static final byte[] BYTES_BODY_OPEN = "<body>\r\n<h1>".getBytes();

	/** served on this (local) port. */
	protected int port;

	public int socketTimeout = 10000;

	/** root directory of the served files */
	private String webRoot = "/webroot/";

	protected boolean keepAlive = true;

	private boolean running = false;

	private String defaultPage =  "index.html";

	/**
	 * Returns the web server port.
	 *
	 * @return the web server port
	 */
	abstract public int getPort();

	/**
	 * Gets the webRoot.
	 *
	 * @return currently set webRoot
	 */
	public String getWebRoot() {
		return webRoot;
	}

	/**
	 * Gets the defaultPage.
	 *
	 * @return currently set defaultPage
	 */
	public String getDefaultPage() {
		return defaultPage;
	}

	/**
	 * sets the webRoot, appending a trailing slash if missing.
	 *
	 * @param webRoot
	 *            the new webRoot to set
	 */
	public void setWebRoot(String webRoot) {
		// "/www" becomes "/www/". An empty string throws StringIndexOutOfBoundsException; null
		// throws NullPointerException.
		if (webRoot.charAt(webRoot.length() - 1) != '/') {
			webRoot += "/";
		}
		this.webRoot = webRoot;
	}

	/**
	 * Sets the defaultPage
	 *
	 * @param defaultPage
	 *            The defaultPage to set.
	 */
	public void setDefaultPage(String defaultPage) {
		this.defaultPage = defaultPage;
	}

	/** The UI served here is keyed by the port (see HtmlUIManager.getInstance). */
	public int getUiId() {
		return getPort();
	}

	public boolean isRunning() {
		return running;
	}

}

package unnamed;

/**
 * An HttpServer that runs on its own thread: create() starts it, and getPort() reports -1 until
 * it listens. When the port is taken it listens on a free port the system picks.
 */
public class HttpServer2 extends HttpServer implements Runnable {

	private static Logger log = Logger.getLogger(HttpServer2.class);

	protected final int requestedPort;

	protected HttpServer2(int port, boolean debugOn) {
		super(debugOn);
		requestedPort = port;
	}

	public static HttpServer2 create(int port, boolean debugOn) {
		HttpServer2 server = new HttpServer2(port, debugOn);
		Thread thread = new Thread(server, "HttpServer2_" + port);
		thread.setDaemon(true);
		thread.start();
		return server;
	}

	@Override
	public void run() {
		try {
			listen(requestedPort);
		} catch (PortInUseException e) {
			log.info("port " + requestedPort + " in use, listening on a free port");
			listen(0);
		}
		while (!serverSocket.isClosed()) {
			acceptConnection(null);
		}
	}

	public void setDocumentRoot(String documentRoot) {
		setWebRoot(documentRoot);
	}

	public void setIndexPage(String indexPage) {
		setDefaultPage(indexPage);
	}
}

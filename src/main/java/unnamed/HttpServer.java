/*
 * A loopback-only HTTP listener that starts one worker thread per accepted connection. listen
 * binds the server socket, closing any previous one, and must run before acceptConnection. Each
 * acceptConnection call blocks for one client and runs a RequestHandler from createWorker, which
 * gets the client's streams, this server, the caller's context and the peer address. Workers are
 * tracked in a list that is pruned once it grows past 300. clientSocket holds only the latest
 * connection, and closeSockets closes it together with the listener.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

public class HttpServer extends ServerBase {

	private static Logger log = Logger.getLogger(HttpServer.class);

	protected ServerSocket serverSocket;

	protected Socket clientSocket;

	public HttpServer() {
		this(false);
	}

	public HttpServer(boolean debugOn) {
		super();
		// The logger is static, so this flag applies to every HttpServer; true turns on both debug
		// and info logging, while false leaves info logging as it was.
		log.debugOn = debugOn;
		if (debugOn) {
			log.infoOn = debugOn;
		}
	}

	/**
	 * Subclasses can override this to supply another handler; the result is run on its own Thread.
	 */
	protected RequestHandler createWorker(InputStream clientInput, OutputStream clientOutput, ServerBase httpServer, Object context, String remoteHost, int remotePort) {
		return new RequestHandler(clientInput, clientOutput, httpServer, context, remoteHost, remotePort);
	}

	/**
	 * Accepts one connection and hands it to a new worker thread; once more than 300 workers
	 * are tracked, older ones are stopped.
	 */
	public int acceptConnection(Object context) {

		try {

			clientSocket = serverSocket.accept();

			if (log.debugOn) {
				log.debug("getRemoteSocketAddress: " + SocketUtils.getRemoteAddress(clientSocket));
			}

			Thread thread;
			thread = new Thread(createWorker(clientSocket.getInputStream(), clientSocket.getOutputStream(), HttpServer.this, context,
					clientSocket.getInetAddress().getHostAddress(), clientSocket.getPort()));
			// The name uses the list size before the new thread is added, so after pruning the
			// same numbers occur again.
			thread.setName("hTTPWorkerThread_" + workerThreads.size());
			thread.start();

			workerThreads.add(thread);
			// When the 301st thread is added, count is 291, so the thread at index 0 is stopped
			// and removed 291 times, leaving the 10 newest.
			if (workerThreads.size() > 300) {
				int count = workerThreads.size() - 10;
				for (int i = 0; i < count; i++) {
					try {
						thread = (Thread) workerThreads.get(0);
						thread.stop();
						log.info("stopped thread_" + i);
						workerThreads.remove(thread);
					} catch (IndexOutOfBoundsException e) {
						break;
					}
				}
			}
		} catch (IOException e) {
			// Accept failures are swallowed, including the one thrown when closeSockets closes the
			// listener during accept; the method returns 0 in every case.
			if (HttpServer.log.debugOn) {
				HttpServer.log.debug("ServerSocket accept failure" + e.getMessage());
			}
		}

		return 0;
	}

	private ExtendedList workerThreads = new ExtendedList();

	public void listen(int port) throws PortInUseException {
		this.port = port;
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
			// Backlog 50 and bound to the loopback address, so only clients on the same device can
			// connect; port 0 lets the system pick a port, which getPort then reports.
			serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		} catch (BindException e) {
			// A failed bind becomes the checked PortInUseException; any other I/O failure becomes
			// the unchecked HttpException.
			throw new PortInUseException(e.getMessage());
		} catch (IOException e) {
			throw new HttpException("Failed to create a ServerSocket -> " + e.getMessage(), e);
		}

	}

	@Override
	public int getPort() {
		// Returns -1 before listen; afterwards it returns the port actually bound, which matters
		// when listen was given 0.
		return serverSocket == null ? -1 : serverSocket.getLocalPort();
	}

	public String getLocalAddress() throws SocketException, UnknownHostException {
		if (log.debugOn) {
			Enumeration<NetworkInterface> interfacesEnum = NetworkInterface.getNetworkInterfaces();
			while (interfacesEnum.hasMoreElements()) {
				NetworkInterface nextElement = interfacesEnum.nextElement();
				log.debug("get infos for NetworkInterface: " + nextElement);
			}
		}

		// Returns the first address without a colon that is not loopback, so in practice the first
		// IPv4 address in interface order; if there is none, it falls back to the local host's
		// address.
		Enumeration<NetworkInterface> interfacesEnum = NetworkInterface.getNetworkInterfaces();
		while (interfacesEnum.hasMoreElements()) {
			NetworkInterface nextElement = interfacesEnum.nextElement();
			Enumeration<InetAddress> inetAddresses = nextElement.getInetAddresses();
			while (inetAddresses.hasMoreElements()) {
				InetAddress address = inetAddresses.nextElement();
				String hostAddress = address.getHostAddress();
				if (!address.isLoopbackAddress() && hostAddress != null && !hostAddress.equals("127.0.0.1") && !hostAddress.contains(":")) {
					// in normal cases theses check provide an ipv4 adress of the
					// device (not localhost, not a ipv6)
					return hostAddress;
				}
			}
		}

		// else / other case
		return InetAddress.getLocalHost().getHostAddress();
	}

	public void closeSockets() {
		if (clientSocket != null) {
			try {
				clientSocket.close();
			} catch (IOException e) {
				log.fatalException("error closing httpServerImpl", e);
			}
		}
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e) {
				log.fatalException("error closing httpServerImpl", e);
			}
		}
	}

}

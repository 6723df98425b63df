package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A handler class named by the request URI. RequestHandler creates one per request with the
 * no-arg constructor, hands it the request and the client output, and lets it answer.
 */
public interface RequestProcessor {

	void setRequestHandler(RequestHandler requestHandler);

	void setOutputStream(OutputStream outputStream);

	/**
	 * Answers a GET and returns the HTTP status; RequestHandler writes an error page for
	 * anything but 200.
	 */
	int processGet(ExtendedList params) throws IOException;

	void processPost(ExtendedList params) throws IOException;
}

package unnamed;

/**
 * Thrown by HttpServer.listen when the port is already bound.
 */
public class PortInUseException extends HttpException {

	public PortInUseException(String message) {
		super(message);
	}
}

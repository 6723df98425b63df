/*
 * Unchecked server error. The text-and-cause constructor adds the cause's message to the text but
 * does not keep the cause itself.
 */
package unnamed;

public class ServerException extends RuntimeException {

	public ServerException() {
		super();
	}

	public ServerException(String text, Throwable e) {
		super(text + " cause: " + e.getMessage());
	}

	public ServerException(String string) {
		super(string);
	}

}

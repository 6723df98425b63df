/*
 * Unchecked exception for HTTP failures; the public errorCode stays -1 unless a caller sets it.
 */
package unnamed;

/**
 * Http exceptions
 */
public class HttpException extends RuntimeException {

	public int errorCode = -1;

	public HttpException() {
		super();
	}

	public HttpException(String string) {
		super(string);
	}

	public HttpException(String message, Exception e) {
		super(message, e);
	}
}

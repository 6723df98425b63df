/*
 * Checked exception that carries an OutOfMemoryError as its cause.
 */
package unnamed;

public class ServerMemoryException extends Exception {

	public ServerMemoryException(OutOfMemoryError e) {
		super(e);
	}

}

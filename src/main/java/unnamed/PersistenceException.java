package unnamed;

/**
 * Thrown when a value cannot be read from or written to the persistent storage.
 */
public class PersistenceException extends Exception {

    public PersistenceException(String message) {
        super(message);
    }

    public PersistenceException(String message, Throwable cause) {
        super(message, cause);
    }
}

package unnamed;

/**
 * An Interface for handling failure information.
 */
public interface ErrorHandler {


    /**
     * Handle an error.
     *
     * @param err {@link java.lang.Throwable} which occurred.
     */
    public void onError(Throwable err);


}

package unnamed;

/**
 * Encapsulates the result of a HTTP request.
 *
 * @param <RESULT> Object class the result will be parsed into
 */
public class NetworkingResult<RESULT> {
    /**
     * This object will contain the parsed result if any
     */
    public RESULT result;
    /**
     * The server side error information if any.
     */
    public ErrorInfo error;
    /**
     * The HTTP status code from the response (e.g. 200, 404) or 0.
     */
    public int httpStatusCode;
    /**
     * An exception raised by the request (e.g. connection error)
     */
    public Exception exception;
    /**
     * The Path the HTTP request was sent to.
     */
    public String resPath;


    /**
     * Creates a NetworkingResult for the given request path.
     * @param resPath the path the request was sent to
     */
    public NetworkingResult(String resPath){
        this.resPath=resPath;
    }


    /**
     * Creates a NetworkingResult holding the given exception.
     * @param exception the exception raised by the request
     */
    public NetworkingResult(Exception exception){
        // Only the exception is set; resPath, result and error stay null and httpStatusCode stays
        // 0.
        this.exception=exception;
    }

    /**
     * Lets callers get a result typed to their own RESULT without naming the type argument, for
     * example in a catch block.
     */
    public static <T> NetworkingResult<T> fromException(Exception exception){
        return new NetworkingResult<T>(exception);
    }

    /**
     * A human readable presentation of this NetworkingResult.
     */
    @Override
    public String toString() {
        // Prints every field, including null ones, so a failed request still shows its path and
        // exception together.
        return "NetworkingResult ["
                + "resPath=" + resPath
                + ", result=" + result
                + ", error=" + error
                + ", exception=" + exception
                + ", httpStatusCode=" + httpStatusCode
                + "]";
    }

}

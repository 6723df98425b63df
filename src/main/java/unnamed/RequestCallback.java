package unnamed;

/**
 * Listener used by the callers of the request services: the error handling of
 * ErrorHandlingListener (forced logout on session errors) plus its one-argument hooks to override.
 * The spice-side callback that used to carry this name is SpiceRequestCallback.
 */
public class RequestCallback<RESULT> extends ErrorHandlingListener<RESULT> {
}

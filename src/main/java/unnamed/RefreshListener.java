/*
 * Wraps the callbacks of a refresh request so the shared refresh state on the manager stays
 * consistent. Each of cancelled, success and error first clears the manager's refreshing flag
 * while holding that flag's lock, then forwards to the wrapped listener if one was given,
 * otherwise to the inherited error-handling behaviour. Success also records a refresh timestamp
 * and passes the response to the manager; four credential and session errors reset that timestamp
 * to zero.
 */
package unnamed;

import de.velmevel.is.gui.toy.ToyServerException;
import de.velmevel.toy.bl.req.GetRefresh;

public class RefreshListener extends ErrorHandlingListener<GetRefresh> {

    final ServerRefreshManager service;

    /**
     * Only consulted when there is no wrapped listener and the inherited error handler returns
     * false.
     */
    boolean suppressErrors = false;

    /**
     * When null, every callback falls back to the inherited ErrorHandlingListener behaviour.
     */
    RequestListener2<GetRefresh> originalListener;

    RefreshListener(final ServerRefreshManager service,
                    boolean suppressErrors,
                    RequestListener2<GetRefresh> originalListener) {
        this.service = service;
        this.suppressErrors = suppressErrors;
        this.originalListener = originalListener;
    } // constructor

    @Override
    public boolean cancelled(RequestDescriptor<GetRefresh> requestDescriptor, NetworkingResult<GetRefresh> result) {
        // Synchronizing on the flag object makes the reset mutually exclusive with any other code
        // that locks the same object.
        synchronized (service.refreshing) {
            service.refreshing.setValue(false);
        }
        return originalListener == null ? super.cancelled(requestDescriptor, result) : originalListener.cancelled(requestDescriptor, result);
    }

    @Override
    public boolean success(RequestDescriptor<GetRefresh> requestDescriptor, NetworkingResult<GetRefresh> result) {

        // Stores a time five seconds before now, e.g. a response at 100000 ms stores 95000.
        service.lastRefreshedFromServerTS.set(System.currentTimeMillis() - 5000L);

        synchronized (service.refreshing) {
            service.refreshing.setValue(false);
        }

        // The flag is cleared before the manager handles the response.
        service.handleNewGetRefresh(result.result);

        return originalListener == null ? super.success(requestDescriptor, result) : originalListener.success(requestDescriptor, result);
    }

    @Override
    public boolean error(RequestDescriptor<GetRefresh> requestDescriptor, String errorType, NetworkingResult<GetRefresh> result) {

        boolean result2 = true;

        if (log.debugEnabled) {
            log.verbose("error: result: " + result + " orgListener: " + originalListener);
        }

        synchronized (service.refreshing) {
            service.refreshing.setValue(false);
        }

        // Only server exceptions are inspected; network failures or a null result leave the
        // timestamp untouched.
        if (result != null && result.error != null && (result.error instanceof ToyServerException)) {
            ToyServerException srver = (ToyServerException) result.error;

            // Any of these four codes sets the timestamp to 0.
            if ((srver.getErrorCode() == ToyError.TOY_INVALID_CREDENTIALS.code)
                    || (srver.getErrorCode() == ToyError.TOY_EXPIRED_SESSION.code)
                    || (srver.getErrorCode() == ToyError.TOY_INVALID_EMAIL.code)
                    || (srver.getErrorCode() == ToyError.TOY_NO_SUCH_USER.code)) {

                service.lastRefreshedFromServerTS.set(0L);
            }

        }


        // Returns the wrapped listener's answer as is; otherwise true when the inherited handler
        // returns true, and when it returns false, the value is false with suppressErrors set and
        // true without.
        if (originalListener != null) {
            result2 = originalListener.error(requestDescriptor, errorType, result);
        } else {
            if (!super.error(requestDescriptor, errorType, result)) {
                result2 = !suppressErrors;
            }
        }

        return result2;
    }

    @Override
    public boolean started(RequestDescriptor<GetRefresh> requestDescriptor) {
        // Start is forwarded only; the refreshing flag is not touched here.
        return originalListener != null ? originalListener.started(requestDescriptor) : super.started(requestDescriptor);
    }
}

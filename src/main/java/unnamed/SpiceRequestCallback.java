/*
 * Bridges RoboSpice callbacks to a NetworkRequest, keeping its running, progress and status
 * properties current and passing each outcome to its requestListener. A successful result goes
 * through handleSuccess, which tells the listener cancelled, success or error. If no listener
 * handles an error, it shows a dialog. After a cancelled or successful delivery, the request drops
 * its cancellation, progress and request listeners. A SpiceException becomes a NetworkingResult
 * holding only that exception, and it reaches listener.error without any dialog.
 */
package unnamed;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestCancellationListener;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;
import com.octo.android.robospice.request.listener.RequestStatus;

import de.velmevel.is.ISApplication;

/**
 * Impl for spice. Never overwrite this!
 */
public final class SpiceRequestCallback
        implements RequestCancellationListener, RequestListener, RequestProgressListener {

    final NetworkRequest request;

    public SpiceRequestCallback(NetworkRequest request){
        this.request = request;
    }

    @Override
    public void onRequestSuccess(Object result2) {
        // The cast requires the spice request to produce a NetworkingResult; any other result type
        // throws ClassCastException here.
        NetworkingResult<?> result = (NetworkingResult<?>) result2;
        handleSuccess(result);
    }

    @Override
    public void onRequestFailure(SpiceException exdomain) {
        // no backend specific error, but a complete failure like network error
        final NetworkingResult<?> result = new NetworkingResult<>(request.resourcePath);
        result.exception = exdomain;
        request.runningProperty.setValue(false);
        if (request.requestListener != null) {
            request.requestListener.error(request, request.errorTitle, result);
        }
    }

    /**
     * Here is how to handle success event
     */
    public void handleSuccess(NetworkingResult result) {
        // Running is cleared before any listener call, so every listener path sees the request as
        // finished.
        request.runningProperty.setValue(false);

        // A request cancelled while it ran still arrives here with its result, but it is reported
        // as cancelled, never as success.
        if (request.isCancelled()) {
            // onCancelled
            if (request.logger.debugOn) request.logger.debug("onRequestSuccess: isCancelled for resPath: " + request.resourcePath);
            if (request.requestListener != null) {
                request.requestListener.cancelled(request, result);
            }
            request.setRequestCancellationListener(null);
            request.setRequestProgressListener(null);
            request.requestListener = null;
        } else {
            // Success needs both a missing backend error and a missing exception; either one sends
            // the result down the error path.
            if (result.error == null && result.exception == null) {
                try {
                    if (request.requestListener != null) {
                        request.requestListener.success(request, result);
                    }
                    request.setRequestCancellationListener(null);
                    request.setRequestProgressListener(null);
                    request.requestListener = null;
                    // Returning skips the error handling, and this point is reached only when
                    // success did not throw.
                    return;
                } catch (Exception ex) {
                    // an exception thrown by the listener is handled as an error below
                    result.exception = ex;

                    request.logger.fatalException("onRequestSuccess: resPath: " + request.resourcePath + " requestListener.success threw ex: " + ex.getMessage(),
                              request.logger.debugOn ? ex : null);
                }
            }

            // onError
            final String error = result.error != null ? result.error.message : result.exception.getLocalizedMessage();

            // error returns whether the listener handled the failure; true suppresses the dialog,
            // while false or no listener shows it.
            if (request.requestListener == null || !request.requestListener.error(request, request.errorTitle, result)) {
                String message = null;
                if (result.error == null) {
                    message = result.exception.getLocalizedMessage();
                } else {
                    message = request.getErrorMessage(result.error);
                }

                // Fallback chain for the text: localized message, then plain message, then the
                // class name, so a message-less NullPointerException shows "NullPointerException".
                if (message == null && result.exception != null) message = result.exception.getMessage();
                if (message == null && result.exception != null) message = result.exception.getClass().getSimpleName();
                // A title that is the literal text "null" counts as missing, like a null title,
                // and falls back to the resource text, defaulting to "Error".
                final String title = request.errorTitle != null && !request.errorTitle.equals("null") ? request.errorTitle :
                        ISApplication.getRessourceText("error_dialog_title", "Error");
                try {
                    DialogHelper.getInstance()
                            .showDialog(title, message, new AlertOptions() {
                                @Override
                                public String getPositiveButtonText() {
                                    return "OK";
                                }
                            });
                } catch (NotificationException e) {
                    // A dialog that cannot be shown is only printed; the callback still returns
                    // normally.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onRequestCancelled() {
        request.runningProperty.setValue(false);

        NetworkingResult result = new NetworkingResult<>(request.resourcePath);
        if (request.requestListener != null) {
            request.requestListener.cancelled(request, result);
        }
    }

    @Override
    public void onRequestProgressUpdate(final RequestProgress progress) {
        RequestStatus requestStatus = progress.getStatus();
        switch (requestStatus) {
            case READING_FROM_CACHE: {
                if(!(Boolean) request.runningProperty.getValue())
                    request.runningProperty.setValue(true);

                if (request.requestListener != null && request.statusProperty.getValue() == RequestStatus.PENDING)
                    request.requestListener.started(request);
            }
            break;
            case LOADING_FROM_NETWORK: {
                if(!(Boolean) request.runningProperty.getValue())
                    request.runningProperty.setValue(true);

                if (request.requestListener != null && request.statusProperty.getValue() == RequestStatus.PENDING)
                    request.requestListener.started(request);
            }
            break;
            // COMPLETE ends the running state; any status not listed here, in the default branch,
            // marks the request running.
            case COMPLETE:
                request.runningProperty.setValue(false);
                break;
            default:
                if(!(Boolean) request.runningProperty.getValue()) {
                    request.runningProperty.setValue(true);
                }
                break;
        }
        // Progress and status are stored after the switch, so the PENDING checks above compare
        // against the previous update's status.
        request.progressProperty.setValue(progress.getProgress());
        request.statusProperty.setValue(progress.getStatus());
    }
}

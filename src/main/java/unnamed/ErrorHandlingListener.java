/*
 * Extends the loading listener with handling for server errors that mean the user's session or
 * registration is no longer valid. An error goes to the base listener first. Only when it is not
 * handled there, and the result is an HTTP 400 that carries a ToyServerException, is the exception
 * localised and checked against a set of login-related error codes. For those codes the device is
 * unregistered, either at once or after the user confirms a foreground message.
 */
package unnamed;

import de.velmevel.is.ARemoteAppPortalISApplication;
import de.velmevel.is.ISApplication;
import de.velmevel.is.gui.toy.ToyServerException;
import de.velmevel.toy.ToyApplication;

public class ErrorHandlingListener<RESULT> extends LoadingRequestListener<RESULT> {

	public ErrorHandlingListener(String progressMessage) {
		super(progressMessage);
	}

	public ErrorHandlingListener() {
		super();
	}

	/**
	 * Uses the request description when it is non-null and not empty; otherwise builds the
	 * localised "Error" text, ": " and the remote app name, so a null descriptor or an empty
	 * description both give the generic title.
	 */
	protected String getErrorMsgTitle(RequestDescriptor<RESULT> requestDesc) {
		return requestDesc != null && requestDesc.getDescription() != null && requestDesc.getDescription().length() > 0 ? requestDesc.getDescription() : ISApplication
				.getRessourceText("error_dialog_title", "Error")
				+ ": "
				+ ARemoteAppPortalISApplication.getRemoteAppPortalApp().getRemoteAppName();
	}

	/**
	 * Returns true only when a foreground message was possible, whether it was suppressed or
	 * shown. It returns false for codes outside the login set, when no foreground message is
	 * possible, and when showing the message fails.
	 */
	public boolean error(NetworkingResult<RESULT> result, String errorMsg, ToyServerException serverException) throws NotificationException {
		boolean result2 = false;

		if (serverException.getErrorCode() == ToyError.TOY_INVALID_CREDENTIALS.code
				|| serverException.getErrorCode() == ToyError.TOY_EXPIRED_SESSION.code
				|| serverException.getErrorCode() == ToyError.TOY_EXPIRED_SESSION.code
				|| serverException.getErrorCode() == ToyError.TOY_NOT_REGISTERED.code
				|| serverException.getErrorCode() == ToyError.TOY_NOT_LOGGED_IN.code
				|| serverException.getErrorCode() == ToyError.TOY_NO_SUCH_USER.code) {
			String detail = ISApplication.getRessourceText("error_msg_user_must_login_again", "You must login again.");
			try {
				if (DialogHelper.getInstance().isUserForegroundMessagePossible()) {
					if (DialogHelper.getInstance().isForegroundMessageSuppressed()) {
						// While messages are suppressed, the device is unregistered silently, and
						// only if an auth token is set.
						if (ToyApplication.getI().isUserAuthTokenSet()) {
							ToyApplication.getI().unregisterDevice(null, serverException.getErrorDesc());
						}
					} else {
						// Unregistering waits until the user presses OK on the message.
						DialogHelper.getInstance().showUserForegroundMessage(errorMsg, detail, new AlertOptions() {

							@Override
							public String getButtonText() {
								return "OK";
							}

							@Override
							public void onConfirm() {
								ToyApplication.getI().unregisterDevice(null, serverException.getErrorDesc());
							}

						}, false);

						if (log.debugOn) {
							log.debug("error: after showUserForegroundMessage. will return true");
						}
					}
					result2 = true;
				} else {
					if (log.debugOn) {
						log.debug("error: !isUserForegroundMessagePossible. unregister device without user notification ");
					}
					// With no way to reach the user in the foreground, the device is unregistered
					// straight away.
					ToyApplication.getI().unregisterDevice(null, serverException.getErrorDesc());
				}
			} catch (NotificationException e) {
				log.fatal("error: Could not showUserForegroundMessage. unregister device without user notification ");

				ToyApplication.getI().unregisterDevice(null, serverException.getErrorDesc());
			}

		}
		return result2;
	}

	@Override
	public boolean error(RequestDescriptor<RESULT> requestDesc, String errorMsg, NetworkingResult<RESULT> result) {
		boolean result2;

		// The base listener gets the first chance, and a true from it ends handling here.
		if (super.error(requestDesc, errorMsg, result)) {
			result2 = true;
		} else {

			if (result.httpStatusCode == 400 && result.error != null && result.error instanceof ToyServerException) {
				ToyServerException serverException = (ToyServerException) result.error;
				// The exception is localised before its description is used for the message or for
				// unregistering.
				i18n(serverException);
				try {
					return error(result, getErrorMsgTitle(requestDesc), serverException);

				} catch (NotificationException ex) {
					// On a notification failure the method falls through and reports the error as
					// not handled.
					log.fatalException("error: Could not handle error", log.debugOn ? ex : null);

				}
			}
			result2 = false;
		}
		return result2;

	}

	public void i18n(ToyServerException serverException) {
		ToyApplication.i18n(serverException);
	}

}

/*
 * Handles the server's answer to a code request. It hides the keyboard from the phone field, then
 * shows a dialog that either says no account exists for the number or welcomes the existing user
 * back by first name.
 */
package de.velmevel.toy.activity.irl;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import de.velmevel.toy.R;
import de.velmevel.toy.bl.req.EmptyResultOrToyUser;
import de.velmevel.toy.domain.ToyUser;

import unnamed.AlertOptions;
import unnamed.DialogHelper;
import unnamed.ErrorHandlingListener;
import unnamed.NetworkingResult;

class RequestCodeResultListener extends
		ErrorHandlingListener<EmptyResultOrToyUser> {
	final RegisterRequestCodeActivity activity;

	RequestCodeResultListener(RegisterRequestCodeActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean success(NetworkingResult<EmptyResultOrToyUser> result) {
		final InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(
				activity.phoneInput.getView().getWindowToken(), 0);

		// A result without a user means the number is unknown. The greeting takes the first name
		// from ToyUser.getI(), not from the returned user.
		final boolean userNotFound = (result.result.getUser() == null);
		String message = userNotFound ? activity.getResources().getString(
				R.string.app_enter_code_usernotfound)
				: String.format(
						activity.getResources().getString(
								R.string.app_enter_code_welcomeback_account),
						ToyUser.getI().getFirstname());
		try {
			DialogHelper.getInstance().showMessage(
					activity.getResources().getString(R.string.app_please_now),
					message, new AlertOptions() {
						@Override
						public String getConfirmText() {
							return activity.getResources().getString(
									R.string.app_action_continue);
						}

						@Override
						public void onConfirm() {
							// For a known user, confirming calls checkNotLoggedIn; for a new user
							// the dialog simply closes.
							if (!userNotFound)
								activity.checkNotLoggedIn();
						}
					}, false);

		} catch (Exception e) {
			// Dialog failures are only logged as warnings, and the method returns true either way.
			log.warn("error display user alert: " + e.getMessage(),
					log.debugEnabled ? e : null);
		}
		return true;
	}
}

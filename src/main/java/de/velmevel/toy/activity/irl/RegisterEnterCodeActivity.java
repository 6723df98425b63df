package de.velmevel.toy.activity.irl;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fasterxml.jackson.core.type.TypeReference;

import de.velmevel.is.gui.toy.ToyServerException;
import de.velmevel.toy.R;
import de.velmevel.toy.domain.ToyUser;

import unnamed.AlertOptions;
import unnamed.BoundProperty;
import unnamed.DialogHelper;
import unnamed.ErrorHandlingListener;
import unnamed.NetworkingResult;
import unnamed.NotificationException;
import unnamed.ProfileByCodeRequest;
import unnamed.Property;
import unnamed.StringViewEnabledBinding;
import unnamed.ToyError;
import unnamed.ValidatingTextBinder;
import unnamed.WelcomeActivity;

/**
 * This activity allows the user to enter the registration code. The code may also be passed as the "rc" query
 * parameter of the intent data.
 * <p> The application retrieves the user profile with this registration code. If the returned user has a phone
 * number the {@link RegisterEnterFirstnameActivity} is started, otherwise the {@link RegisterRequestCodeActivity}.
 * If no such user exists an alert dialog is shown. </p>
 *
 * @see ProfileByCodeRequest
 */
public class RegisterEnterCodeActivity extends WelcomeActivity {

	/**
	 * Binder for the code property at the activity.
	 */
	protected ValidatingTextBinder<EditText> codeInput;

	/**
	 * Binder for the submit button with the {@linkplain #codeInput code property}
	 * to enable:disable the usability of this button; codes shorter than 6 characters are treated as empty.
	 *
	 * @see #codeInput
	 */
	protected StringViewEnabledBinding<Button> submitButton;

	/**
	 * An asynchronous task that requests the user profile by the registration code.
	 */
	protected ProfileByCodeRequest<ToyUser> codeTask;

	/**
	 * Callback listener for getting the user profile from the response of the given profile task.
	 */
	protected ErrorHandlingListener<ToyUser> profileCallback = new ErrorHandlingListener<ToyUser>() {

		@Override
		public boolean success(final NetworkingResult<ToyUser> reqResult) {
			if (log.debugEnabled) log.debug("RegisterEnterCodeActivity$success: user: " + reqResult.result);
			Intent intent = null;
			// A user without a phone number must first request a code. The entered code and the
			// intent data are cleared so that onStart does not put the code back when the user
			// returns to this activity.
			if (reqResult.result.getPhone() == null || "".equals(reqResult.result.getPhone())) {
				intent = new Intent(RegisterEnterCodeActivity.this, RegisterRequestCodeActivity.class);
				codeInput.getProperty().setValue("");
				codeInput.getView().setText("");
				Intent i = getIntent();
				i.setData(null);
				setIntent(i);
			} else {
				intent = new Intent(RegisterEnterCodeActivity.this, RegisterEnterFirstnameActivity.class);
			}
			if (intent != null) {
				startActivity(intent);
			}
			return super.success(reqResult);
		}

		@Override
		public boolean error(final NetworkingResult<ToyUser> reqResult, String message, ToyServerException tse) throws NotificationException {
			boolean result;
			// Only an unknown-user error gets this dialog, and only when a dialog can be shown.
			// Confirming it finishes the activity, and returning true marks the error as handled.
			// All other errors go to the default handling.
			if (tse.getErrorCode() == ToyError.TOY_NO_SUCH_USER.code && DialogHelper.getInstance().isAvailable()) {
				String text = RegisterEnterCodeActivity.this.getString(R.string.register_enter_code_invalid_title);
				DialogHelper.getInstance().showDialog(message, text, new AlertOptions() {

					@Override
					public void onPositiveButton() {
						RegisterEnterCodeActivity.this.finish();
					}
				}, false);
				result = true;
			} else {
				result= super.error(reqResult, message, tse);
			}
			return result;
		}

		@Override
		public boolean error(NetworkingResult<ToyUser> reqResult) {
			// On failure the code stored at the user is cleared, so a later onCreate does not
			// prefill the rejected code.
			ToyUser.getI().setCode("");
			return super.error(reqResult);
		}
	};

	/**
	 * Checks that the user is not logged in and binds the code input and the submit button to the views of the layout.
	 *
	 * @param savedInstanceState Unused.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		checkNotLoggedIn();

		if (setContentViewFinishOnError(R.layout.activity_register_enter_registration_code)) {
			EditText codeEditText = (EditText) findViewById(R.id.activity_register_enter_registration_code_edittext);
			// A code stored at the user by an earlier onNextRequest is preferred over the layout's
			// initial text.
			String code = (ToyUser.getI().getCode() != null && ToyUser.getI().getCode() != "" ? ToyUser.getI().getCode() : codeEditText.getText().toString());
			Property<String> codeProperty = new Property<String>("Phone", code, this.getPropertyChangeSupport());
			codeInput = new ValidatingTextBinder<EditText>(getGuiHandler(), codeEditText, codeProperty);

			Button submitButtonView = (Button) findViewById(R.id.activity_register_request_code_submit_button);
			submitButton = new StringViewEnabledBinding<Button>(this.guiHandler, submitButtonView, codeProperty) {

				@Override
				public boolean isEmptyValue(BoundProperty<String> property, String value) {
					// The button stays disabled below 6 characters; for example, "12345" counts as
					// empty.
					return super.isEmptyValue(property, value) || value == null || value.length() < 6;
				}
			};
			showGreeting(R.string.toy_enter_code_greeting);
		}
	}

	/**
	 * Reads the registration code from the "rc" query parameter of the intent data, if present, and sets it
	 * to the code input.
	 */
	@Override
	public void onStart() {
		super.onStart();
		Uri intentData = getIntent() == null ? null : getIntent().getData();
		if (intentData == null) {
			if (log.debugEnabled) log.debug("onStart: intent uri: " + intentData);
		} else {
			String id = intentData.getQueryParameter("rc");
			if (id == null) {
				if (log.debugEnabled) log.debug("onStart: intent unknown uri: " + intentData);
			} else {
				// onStart runs after onCreate, so a code from the intent data replaces the stored
				// or typed code.
				codeInput.getProperty().setValue(id);
				if (log.debugEnabled) log.debug("onStart intent uri: " + intentData + " path: " + intentData.getPath() + " id: " + id);
			}
		}
	}

	/**
	 * Click event to close the registration activity.
	 *
	 * @param view The button that triggers the finishing method.
	 */
	public void onCloseRequest(View view) {
		finish();
	}

	/**
	 * The activity's life cycle destruction method. Also releases the binding on view and the request code task.
	 *
	 * @see WelcomeActivity#onDestroy
	 * @see #codeInput
	 * @see #submitButton
	 * @see #codeTask
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (codeInput != null) {
			codeInput.unregisterListener();
			codeInput = null;
		}

		if (submitButton != null) {
			submitButton.unregisterListener();
			submitButton = null;
		}

		if (codeTask != null) {
			codeTask.cancel(true);
			codeTask = null;
		}
	}

	/**
	 * Click event for the next button. Stores the entered code at the user and starts the profile request
	 * by this code, cancelling a running one.
	 * @param view The button that triggers the next requested method.
	 */
	public void onNextRequest(View view) {
		if (log.debugEnabled) log.debug("btnRegCodeRequest: enter");
		String resourceString = getResources().getString(R.string.register_enter_code_submission_doing_title);
		String code = (String) codeInput.getProperty().getValue();
		// The code is stored at the user before the request so a recreated activity can prefill
		// it. The error callback clears it again.
		ToyUser.getI().setCode(code);
		// A running request is cancelled so that an earlier callback cannot start a second
		// follow-up activity.
		if (codeTask != null) {
			codeTask.cancel(true);
			codeTask = null;
		}
		codeTask = new ProfileByCodeRequest<ToyUser>(code, resourceString, new TypeReference<ToyUser>() { }, profileCallback);
		codeTask.executeRequest();
	}

	/**
	 * Finishes the activity with a fade out transition.
	 */
	@Override
	public void finish() {
		super.finish();

		// This is called after super.finish so that it applies to this exit. The 0 means no enter
		// animation for the activity shown next.
		overridePendingTransition(0, R.anim.exit_to_fade);
	}

}

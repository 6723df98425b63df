package de.velmevel.toy.activity.irl;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;

import de.velmevel.toy.R;
import de.velmevel.toy.bl.req.GetRefresh;
import de.velmevel.toy.bl.req.MergeUserAccount;
import de.velmevel.toy.domain.User;

import unnamed.AbstractRefreshable;
import unnamed.AlertOptions;
import unnamed.DialogHelper;
import unnamed.ErrorHandlingListener;
import unnamed.MergeUserAccountRequest;
import unnamed.NetworkingResult;
import unnamed.NotificationException;
import unnamed.ProfileByCodeRequest;
import unnamed.Property;
import unnamed.PropertyViewBinder;
import unnamed.TextViewBinding;
import unnamed.ViewEnabledBinding;
import unnamed.WelcomeActivity;

/**
 * This activity merges another user account into the logged in one. The registration code is read from the
 * "rc" query parameter of the intent data. The other user's profile is requested from the server with this code
 * and its contact details are shown to the user. Clicking the next button starts the merging of both accounts.
 * @see MergeUserAccountRequest
 */
public class MergeUserAccountActivity extends WelcomeActivity {

	/**
	 * Binder for the code property at the activity.
	 */
	protected TextViewBinding<TextView> codeInput;

	/**
	 * Binder for the {@linkplain #otherUserProperty other user} property. The mobile phone number or, if not set,
	 * the e-mail address of the other user is displayed at the corresponding textview in the activity's layout.
	 */
	protected PropertyViewBinder<TextView, User> userContactView;

	/**
	 * Binder for the merge button with the {@linkplain #otherUserProperty user property}
	 * to enable:disable the usability of this button depending on the given user property.
	 *
	 * @see #otherUserProperty
	 */
	protected ViewEnabledBinding<User, Button> mergeButtonTask;

	/**
	 * Asynchronous task for requesting the other user's profile by the registration code.
	 */
	protected ProfileByCodeRequest<User> profileTask;

	/**
	 * Asynchronous task for merging an old user account to the logged in one.
	 */
	protected MergeUserAccountRequest mergeTask;

	/**
	 * Property holding the other user returned by the {@linkplain #profileTask profile task}.
	 *
	 * @see Property
	 * @see #profileCallback
	 */
	protected Property<User> otherUserProperty = new Property<User>("otherUser", null, this.getPropertyChangeSupport());

	/**
	 * Callback listener for the {@linkplain #profileTask}.
	 */
	protected ErrorHandlingListener<User> profileCallback = new ErrorHandlingListener<User>() {

		@Override
		public boolean success(final NetworkingResult<User> reqResult) {
			if (log.debugEnabled) log.debug("MergeUserAccountActivity$success: user: " + reqResult.result);
			// Setting the other user drives both bindings on this property: the contact view shows
			// the user and the merge button's enabled state follows it. onNextRequest also checks
			// this value, so once it is set the next button merges instead of re-requesting the
			// profile.
			otherUserProperty.setValue(reqResult.result);
			return super.success(reqResult);
		}
	};

	/**
	 * Property holding the result of the {@linkplain #mergeTask merge task}.
	 *
	 * @see #mergeCallback
	 */
	protected Property<MergeUserAccount> mergeUserAccountProperty = new Property<MergeUserAccount>("MergeUserAccount", null, this.getPropertyChangeSupport());

	/**
	 * Callback listener for the {@linkplain #mergeTask}. On success a dialog is shown; confirming it requests a
	 * refresh and finishes the activity once the refresh succeeded.
	 */
	protected ErrorHandlingListener<MergeUserAccount> mergeCallback = new ErrorHandlingListener<MergeUserAccount>() {

		@Override
		public boolean success(final NetworkingResult<MergeUserAccount> reqResult) {
			if (log.debugEnabled) log.debug("MergeUserAccountActivity$success: MergeUserAccount: " + reqResult.result);
			// The merge result is kept in a property so that observers of the property change
			// support are notified.
			mergeUserAccountProperty.setValue(reqResult.result);

			try {
				final DialogHelper dh = DialogHelper.getInstance();
				// The concatenation turns the CharSequence title into the String the dialog
				// expects.
				dh.showDialog("" + getTitle(), getString(R.string.menu_dialog_merge_accounts_msg_merged), new AlertOptions() {

					@Override
					public String getPositiveButtonText() {
						return getResources().getString(R.string.menu_dialog_refresh_positive_text);
					}

					@Override
					public void onPositiveButton() {
						super.onPositiveButton();
						// The activity finishes only when the refresh succeeds, not when the
						// dialog is confirmed. If the refresh fails, the activity stays open.
						AbstractRefreshable.getInstance().requestRefresh(true, new ErrorHandlingListener<GetRefresh>() {

							@Override
							public boolean success(NetworkingResult<GetRefresh> reqResult) {
								MergeUserAccountActivity.this.finish();
								return super.success(reqResult);
							}
						});
					}
				});
			} catch (NotificationException e) {
				log.error("listenerMergeUserAccountTask$success: NotificationManagerException");
			}

			return super.success(reqResult);
		}
	};

	/**
	 * Checks that the user is logged in and binds the code, the other user's contact details and the merge button
	 * to the views of the layout.
	 *
	 * @param savedInstanceState Unused.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A merge needs a logged-in account to merge the other account into.
		checkLoggedIn();

		if (setContentViewFinishOnError(R.layout.activity_finish_register_merge_accounts)) {

			TextView codeTextView = (TextView) findViewById(R.id.activity_finish_register_merge_accounts_code_edittext);
			// The code starts empty and is filled from the intent data in onStart.
			Property<String> codeProperty = new Property<String>("code", "", this.getPropertyChangeSupport());
			codeInput = new TextViewBinding<TextView>(guiHandler, codeTextView, codeProperty);

			TextView userContactTextView = (TextView) findViewById(R.id.activity_finish_register_merge_accounts_other_user_contact_textview);
			userContactView = new PropertyViewBinder<TextView, User>(guiHandler, userContactTextView, otherUserProperty) {

				@Override
				protected void applyValue(User user) {
					// The phone number is preferred over the e-mail address, and empty strings
					// count as unset. If a user has neither, the text view keeps its previous
					// text.
					if (user == null) {
						((TextView) view).setText("");
					} else if (user.getPhone() != null && !"".equals(user.getPhone())) {
						((TextView) view).setText(user.getPhone());
					} else if (user.getEmail() != null && !"".equals(user.getEmail())) {
						((TextView) view).setText(user.getEmail());
					}
				}
			};

			Button mergeButtonView = (Button) findViewById(R.id.activity_register_request_code_submit_button);
			mergeButtonTask = new ViewEnabledBinding<User, Button>(guiHandler, mergeButtonView, otherUserProperty) {
			};

			showGreeting(R.string.toy_merge_accounts_info);
		}
	}

	/**
	 * Reads the registration code from the "rc" query parameter of the intent data and starts requesting the other
	 * user's profile. Without intent data or code the activity is finished.
	 */
	@Override
	public void onStart() {
		super.onStart();

		// onStart runs again each time the activity comes back to the foreground, so the profile
		// is requested again and any running request is cancelled first.
		Uri intentData = getIntent() == null ? null : getIntent().getData();
		if (intentData == null) {
			log.error("onStart: intent uri: " + intentData);
			finish();
			return;
		}
		String code = intentData.getQueryParameter("rc");
		// An empty "rc=" value is not null and passes this check.
		if (code == null) {
			log.error("onStart: intent uri: " + intentData + " code: " + code);
			finish();
			return;
		}
		// This must be set before executeGetProfileByCode, because that method reads the code from
		// this property.
		codeInput.getProperty().setValue(code);

		if (log.debugEnabled) log.debug("onStart intent uri: " + intentData + " path: " + intentData.getPath() + " code: " + code);

		executeGetProfileByCode();
	}

	/**
	 * Click event. Destroys the activity.
	 *
	 * @param view The button that triggers the finishing method.
	 */
	public void onCloseRequest(View view) {
		finish();
	}

	/**
	 * The activity's lifecycle destroy event. Unregisters the view binders, and clear references also
	 * to the asynchronous profile task.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (codeInput != null) {
			codeInput.unregisterListener();
			codeInput = null;
		}

		if (userContactView != null) {
			userContactView.unregisterListener();
			userContactView = null;
		}

		if (mergeButtonTask != null) {
			mergeButtonTask.unregisterListener();
			mergeButtonTask = null;
		}

		// Only the profile task is cancelled here; a running merge task is not.
		if (profileTask != null) {
			profileTask.cancel(true);
			profileTask = null;
		}
	}

	/**
	 * Click event for the next button. If the other user is not loaded yet the profile task is started,
	 * otherwise the accounts are merged.
	 *
	 * @param view The button view.
	 */
	public void onNextRequest(View view) {
		if (log.debugEnabled) log.debug("btnRegCodeRequest: enter");
		// If the profile is not loaded yet, for example after a failed request, the profile
		// request is retried instead of merging.
		if (userContactView.getProperty().getValue() == null) {
			executeGetProfileByCode();
		} else {
			executeMergeUserAccount();
		}
	}

	/**
	 * Starts the {@link #profileTask} with the registration code, cancelling a running one.
	 */
	private void executeGetProfileByCode() {
		if (codeInput.getProperty().getValue() == null) {
			log.error("executeNewGetProfileByCodeTask: code must be set");
		} else {
			// Only the latest request may set the other user, so a running one is cancelled first.
			if (profileTask != null) {
				profileTask.cancel(true);
				profileTask = null;
			}

			String resourceString = getResources().getString(R.string.toy_merge_accounts_code_verification_message);
			String code = (String) codeInput.getProperty().getValue();
			profileTask = new ProfileByCodeRequest<User>(code, resourceString, new TypeReference<User>() { }, profileCallback);
			profileTask.executeRequest();
		}
	}

	/**
	 * Starts the {@link #mergeTask} with the registration code, cancelling a running one.
	 */
	private void executeMergeUserAccount() {
		if (codeInput.getProperty().getValue() == null) {
			log.error("executeNewMergeUserAccountTask: code must be set");
		} else {
			// Only one merge request runs at a time; a running one is cancelled first.
			if (mergeTask != null) {
				mergeTask.cancel(true);
				mergeTask = null;
			}
			String resourceString = getResources().getString(R.string.toy_merge_accounts_merging_accounts_message);
			String code = (String) codeInput.getProperty().getValue();
			mergeTask = new MergeUserAccountRequest(code, resourceString, mergeCallback);
			mergeTask.executeRequest();
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

}

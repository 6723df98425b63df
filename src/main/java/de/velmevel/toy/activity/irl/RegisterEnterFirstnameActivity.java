package de.velmevel.toy.activity.irl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import de.velmevel.toy.R;
import de.velmevel.toy.domain.ToyUser;

import unnamed.BoundProperty;
import unnamed.Callback;
import unnamed.ObservableProperty;
import unnamed.Property;
import unnamed.StringViewEnabledBinding;
import unnamed.ValidatingTextBinder;
import unnamed.WelcomeActivity;

/**
 * This activity allows the user to enter the first name during the registration.
 */
public class RegisterEnterFirstnameActivity extends WelcomeActivity {

	/**
	 * Binder for the {@linkplain de.velmevel.toy.domain.ToyUser#setFirstName(String) Firstname property}
	 * at the activity.
	 *
	 * @see de.velmevel.toy.domain.ToyUser
	 */
	protected ValidatingTextBinder<EditText> firstnameInput;

	/**
	 * Binder for the {@linkplain #nextButton next view button} with the {@linkplain de.velmevel.toy.domain.ToyUser#getFirstnameProperty firstname property}
	 * to enable:disable the usability of this button; first names shorter than 2 characters are treated as empty.
	 */
	protected StringViewEnabledBinding<Button> nextButton;

	/**
	 * Checks that the user is not logged in and binds the first name input and the next button to the views of the
	 * layout. The user's first name property is used if present, otherwise a new one is created.
	 *
	 * @param savedInstanceState Unused.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registration steps are only allowed while no user is logged in.
		checkNotLoggedIn();

		if (setContentViewFinishOnError(R.layout.activity_register_enter_firstname)) {
			EditText firstnameEditText = (EditText) findViewById(R.id.activity_register_enter_firstname_edittext);
			// Reusing the user's own property keeps the input bound to the user. Otherwise a new
			// property is created, preloaded with the stored first name or, if none is stored, the
			// layout's initial text.
			Callback<String> firstnameProperty = ToyUser.getI().getFirstnameProperty();
			if (firstnameProperty == null) {
				String firstname = (ToyUser.getI().getFirstname() == null ? firstnameEditText.getText().toString() : ToyUser.getI().getFirstname());
				firstnameProperty = new Property<String>("firstname", firstname, this.getPropertyChangeSupport());
			}
			firstnameInput = new ValidatingTextBinder<EditText>(guiHandler, firstnameEditText, firstnameProperty);


			Button nextButtonView = (Button) findViewById(R.id.activity_register_request_code_submit_button);
			nextButton = new StringViewEnabledBinding<Button>(this.guiHandler, nextButtonView, firstnameProperty) {

				@Override
				public boolean isEmptyValue(BoundProperty<String> property, String value) {
					// The button stays disabled below 2 characters; for example, "A" counts as
					// empty.
					return super.isEmptyValue(property, value) || value == null || value.length() < 2;
				}
			};

			showGreeting(R.string.toy_enter_firstname_greeting);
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
	 * The activity's life cycle destruction method. Also releases the binding on view.
	 *
	 * @see WelcomeActivity#onDestroy
	 * @see #firstnameInput
	 * @see #nextButton
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (firstnameInput != null) {
			firstnameInput.unregisterListener();
			firstnameInput = null;
		}

		if (nextButton != null) {
			nextButton.unregisterListener();
			nextButton = null;
		}
	}

	/**
	 * Click event for the next button.<br>
	 * Stores the entered first name at the user and starts the {@link RegisterUploadProfilePicActivity}.
	 *
	 * @param view The button that triggers the next requested method.
	 */
	public void onNextRequest(View view) {
		if (log.debugEnabled) log.debug("onNextRequest: enter");
		// The first name is copied to the user explicitly, because a property created in
		// onCreate's fallback is not connected to the user.
		ToyUser.getI().setFirstName((String) firstnameInput.getProperty().getValue());
		startActivity(new Intent(this, RegisterUploadProfilePicActivity.class));
	}

}

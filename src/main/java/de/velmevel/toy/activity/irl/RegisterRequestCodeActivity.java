/*
 * Lets a new user choose a country and enter a phone number, then asks the server for a
 * registration code. The country spinner shows display names and maps them back to region codes.
 * The chosen region drives the phone validator, the displayed calling code and formatPhoneNumber.
 * onRegCodeRequest formats the number and sends a SendUserCodeRequest whose answer goes to
 * RequestCodeResultListener, and onEnterRegCodeRequest moves on to the code entry screen.
 * setupCountrySpinner runs before the phone binding is built, so regionCode already holds the
 * locale's country when the first validator is created.
 */
package de.velmevel.toy.activity.irl;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import de.velmevel.toy.R;
import de.velmevel.toy.bl.req.EmptyResultOrToyUser;
import de.velmevel.toy.domain.ToyUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import unnamed.BitmapUtils;
import unnamed.ErrorHandlingListener;
import unnamed.GooglePhoneValidator;
import unnamed.Logger;
import unnamed.PropertyHolder;
import unnamed.SendUserCodeRequest;
import unnamed.StringViewEnabledBinding;
import unnamed.ValidatingTextBinder;
import unnamed.Validator;
import unnamed.WelcomeActivity;

public class RegisterRequestCodeActivity extends WelcomeActivity implements
		AdapterView.OnItemSelectedListener {

	protected SendUserCodeRequest requestTask;
	protected StringViewEnabledBinding<Button> requestCodeButton;
	protected StringViewEnabledBinding<Button> secondaryButton;
	protected ValidatingTextBinder<EditText> phoneInput;
	protected String regionCode = null;
	protected Spinner countrySpinner = null;
	protected ArrayList<String> countryNames = null;
	protected Map<String, String> regionCodesByCountry = null;

	/**
	 * The listener keeps a reference back to this activity and reads phoneInput from it to hide
	 * the keyboard.
	 */
	protected ErrorHandlingListener<EmptyResultOrToyUser> requestCodeCallback = new RequestCodeResultListener(
			this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkNotLoggedIn();
		// When this returns false, none of the bindings below are created, which is why onDestroy
		// and onItemSelected null-check them.
		if (setContentViewFinishOnError(R.layout.activity_register_request_code)) {

			setupCountrySpinner();

			EditText phoneEditText = (EditText) findViewById(R.id.imageEmail);
			// The property starts with the field's current text and is shared by the validating
			// binder and the button binding, so both observe the same phone value.
			PropertyHolder<String> phone = new PropertyHolder<String>("Phone",
					phoneEditText.getText().toString(),
					getPropertyChangeSupport());
			phoneInput = new ValidatingTextBinder<EditText>(guiHandler,
					phoneEditText, phone);

			phoneInput.setValidators(new Validator[] { (new GooglePhoneValidator(
					regionCode)).setRequired(true) });

			Button requestCode = (Button) findViewById(R.id.imageRequestCode);
			requestCodeButton = new StringViewEnabledBinding<Button>(guiHandler,
					requestCode, phone);

			showGreeting(R.string.app_action_welcome_register);
		}

	}

	@SuppressLint("NewApi")
	protected void setupCountrySpinner() {
		regionCode = getResources().getConfiguration().locale.getCountry();
		countryNames = new ArrayList<String>();
		regionCodesByCountry = new HashMap<String, String>();

		countrySpinner = (Spinner) findViewById(R.id.registerPhoneCountry);

		// Each region is turned into its display name in the default locale, and the
		// name-to-region map lets onItemSelected recover the code from the selected name.
		for (String region : PhoneNumberUtil.getInstance()
				.getSupportedRegions()) {
			Locale loc = new Locale("", region);
			String countryName = loc.getDisplayCountry();
			countryNames.add(countryName);
			regionCodesByCountry.put(countryName, region);
		}

		// sort it by alphabet
		Collections.sort(countryNames);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_dropdown_item);

		// ArrayAdapter.addAll exists only from Honeycomb on, hence the NewApi suppression; older
		// systems add the names one at a time.
		if (BitmapUtils.hasHoneycomb()) {
			adapter.addAll(countryNames);
		} else {
			for (String name : countryNames) {
				adapter.add(name);
			}
		}

		countrySpinner.setAdapter(adapter);
		countrySpinner.setOnItemSelectedListener(this);
		// Preselects the entry for the locale's country, found by rebuilding the same display name
		// that was put into the list.
		countrySpinner.setSelection(countryNames.indexOf((new Locale("",
				regionCode)).getDisplayCountry()), true);

		// Shows the calling code for the locale region right away, for example "+49" for "DE".
		showCountryCallingCode();
	}

	protected void showCountryCallingCode() {
		TextView phoneCountyCode = (TextView) findViewById(R.id.registerPhoneCountryCode);
		phoneCountyCode.setText("+"
				+ PhoneNumberUtil.getInstance().getCountryCodeForRegion(
						regionCode));

	}

	/**
	 * Returns null when the number fails validation or parsing. Otherwise it returns E.164 with
	 * the leading "+" replaced by "00", so a number that parses to +49301234567 becomes
	 * 0049301234567.
	 */
	public static String formatPhoneNumber(String phone, String countryCode) {
		String validatedFinalPhone;
		GooglePhoneValidator phoneValidator = new GooglePhoneValidator(
				countryCode);
		phoneValidator.setRequired(true);
		if (phoneValidator.validate(phone)) {
			try {
				final PhoneNumber phoneNumber = PhoneNumberUtil.getInstance()
						.parse(phone, countryCode);
				validatedFinalPhone = PhoneNumberUtil
						.getInstance()
						.format(phoneNumber,
								PhoneNumberUtil.PhoneNumberFormat.E164)
						.replace("+", "00");
			} catch (final NumberParseException e) {
				// A parse failure after validation has passed is logged and also yields null.
				Logger.getLogger(RegisterRequestCodeActivity.class).error("Error parsing phone number!");
				e.printStackTrace();
				validatedFinalPhone = null;
			}
		} else {
			validatedFinalPhone = null;
		}
		return validatedFinalPhone;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, final int pos,
			long id) {
		regionCode = (String) parent.getItemAtPosition(pos);
		// Spinner items are display names, so the map turns the selected name back into its region
		// code, for example the name shown for "FR" back to "FR".
		regionCode = regionCodesByCountry.get((String) parent
				.getItemAtPosition(pos));

		// phoneInput is null before onCreate has built it or after onDestroy has cleared it.
		// Otherwise its validator is replaced so the number is checked against the new region.
		if (phoneInput != null) {
			phoneInput.setStrictValidators((new GooglePhoneValidator(
					this.regionCode)).setRequired(true));
		}

		showCountryCallingCode();
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	/**
	 * Closes this Activity
	 * 
	 * @param v
	 *            the clicked View.
	 */
	public void onCloseRequest(View v) {
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each binding unregisters its listener and is cleared, and a pending code request is
		// cancelled.
		if (phoneInput != null) {
			phoneInput.unregisterListener();
			phoneInput = null;
		}
		if (this.requestCodeButton != null) {
			this.requestCodeButton.unregisterListener();
			this.requestCodeButton = null;
		}
		if (this.secondaryButton != null) {
			this.secondaryButton.unregisterListener();
			this.secondaryButton = null;
		}
		if (requestTask != null) {
			requestTask.cancel(true);
			requestTask = null;
		}
	}

	/**
	 * send the request to get a registration code for the entered phone
	 * number
	 * 
	 * @param v
	 *            the clicked view
	 */
	public void onRegCodeRequest(View v) {
		if (log.debugEnabled)
			log.debug("btnRegCodeRequest: enter");
		String DEVICE_ID = getResources().getString(R.string.device_id);

		// The number is read from the bound property, not directly from the EditText.
		String numberStr = (String) phoneInput.getProperty().getValue();
		String finalPhone = formatPhoneNumber(numberStr, regionCode);

		// An invalid number is only logged: nothing is sent and the user gets no message.
		if (finalPhone == null) {
			log.error("onRegCodeRequest: error getting final phone number");
			return;
		}

		// Any earlier request is cancelled first, so this activity holds at most one code request.
		if (requestTask != null) {
			requestTask.cancel(true);
			requestTask = null;
		}
		requestTask = new SendUserCodeRequest(finalPhone, DEVICE_ID);
		requestTask.sendWithCallback(requestCodeCallback);

	}

	/**
	 * open the activity to enter the code
	 * 
	 * @param v
	 *            the clicked view
	 */
	public void onEnterRegCodeRequest(View v) {
		if (log.debugEnabled)
			log.debug("onEnterCodeRequest: enter");
		// Clears any previously stored code before the code entry screen opens.
		ToyUser.getI().setCode("");
		Intent intent = new Intent(RegisterRequestCodeActivity.this,
				RegisterEnterCodeActivity.class);
		// Forwards the data URI this activity was started with to the code entry screen.
		if (getIntent().getData() != null) {
			intent.setData(getIntent().getData());
		}

		startActivity(intent);
		overridePendingTransition(R.anim.right_from_activity, 0);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.to_right_from_activity);
	}
}

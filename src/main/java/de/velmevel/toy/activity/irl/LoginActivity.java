/*
 * Logs a user in with an email or phone number and a password. onCreate builds the country spinner
 * first, so that countryCode is set before the phone validator is created. It then binds both text
 * fields to properties with validators and ties the login button to those properties and their
 * validity flags. Choosing a country swaps in a phone validator for that region. onLoginRequest
 * turns input that validates as a phone number into international form with a 00 prefix and sends
 * the login; success hides the keyboard and repeats checkNotLoggedIn, and chosen HTTP 400 server
 * errors show dialogs.
 */
package de.velmevel.toy.activity.irl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import de.velmevel.is.ARemoteAppPortalISApplication;
import de.velmevel.is.gui.toy.ToyServerException;
import de.velmevel.toy.R;
import de.velmevel.toy.ToyApplication;
import de.velmevel.toy.activity.AToyActivity;
import de.velmevel.toy.domain.ToyUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import unnamed.AlertOptions;
import unnamed.BitmapUtils;
import unnamed.DialogHelper;
import unnamed.ErrorHandlingListener;
import unnamed.GooglePhoneValidator;
import unnamed.MinLengthValidator;
import unnamed.NotEmptyValidator;
import unnamed.NotificationException;
import unnamed.RequestDescriptor;
import unnamed.NetworkingResult;
import unnamed.ResourceLookup;
import unnamed.ToyError;
import unnamed.UserParcelConverter;
import unnamed.ValidatingTextBinder;
import unnamed.ViewEnabledBinding;
import unnamed.PropertyHolder;

/**
 * Login activity for the application
 */
public class LoginActivity extends AToyActivity implements AdapterView.OnItemSelectedListener {
	
	/**
	 * Each binder pairs an input view with a named property and exposes a validity property, which
	 * the login button binding watches.
	 */
	protected ValidatingTextBinder<EditText> emailOrPhoneField;
	protected ValidatingTextBinder<EditText> passwordField;
	protected ViewEnabledBinding loginButtonHelper;
	protected TextView passForgottenLink;
	
	/**
	 * ISO region code used by the phone validators; it starts from the configuration locale and is
	 * replaced on every spinner selection.
	 */
	protected String countryCode = null;
	protected Spinner countrySpinner = null; 
	protected ArrayList<String> countryNames = null;
	/**
	 * Maps each displayed country name back to its ISO region code, because the spinner only holds
	 * names.
	 */
	protected Map<String,String> countryCodesByName = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if(log.infoEnabled)
			log.info("onCreate called");
		super.onCreate(savedInstanceState);
		
		checkNotLoggedIn();
		
		if(!setContentViewFinishOnError(R.layout.activity_login))
			return;
		
		// Must run before the validators below, since GooglePhoneValidator is built from
		// countryCode.
		initCountrySpinner();
		
		EditText editable = (EditText) findViewById(R.id.et_emailOrPhone);
		PropertyHolder p = new PropertyHolder<String>("MailOrPhone", editable.getText().toString(), getPropertyChangeSupport());
		emailOrPhoneField = new ValidatingTextBinder<EditText>(guiHandler, editable, p);
		// Registers a non-empty check plus a phone check for the current region; onItemSelected
		// registers a new pair whenever the country changes.
		emailOrPhoneField.setStrictValidators(
				NotEmptyValidator.getInstance().setRequired(true),
				new GooglePhoneValidator(countryCode).setRequired(true)
				);

		editable = (EditText) findViewById(R.id.et_password);
		PropertyHolder passwordProperty = new PropertyHolder<String>("Password", editable.getText().toString(), getPropertyChangeSupport());
		passwordField = new ValidatingTextBinder<EditText>(guiHandler, editable, passwordProperty);
		// A password with fewer than 6 characters counts as invalid.
		passwordField.setValidators(MinLengthValidator.create(6).setRequired(true));
		
		Button loginButton = (Button) findViewById(R.id.loginButton);
		// The button is bound to both value properties and both validity properties, so its
		// enabled state follows all four.
		loginButtonHelper = new ViewEnabledBinding(guiHandler, loginButton,
				p, passwordProperty,
				emailOrPhoneField.getValidProperty(), passwordField.getValidProperty());

		passForgottenLink = (TextView) findViewById(R.id.tv_passForgotten);
		passForgottenLink.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LoginActivity.this.onPassForgottenRequest(v);
			}
		});
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	protected void initCountrySpinner() {
		// Region of the resource configuration locale, e.g. "DE" for a German device setup.
		countryCode = getResources().getConfiguration().locale.getCountry();
		countryNames = new ArrayList<String>();
		countryCodesByName = new HashMap<String, String>();
		countrySpinner = (Spinner) findViewById(R.id.spi_country);
		// One entry for each region the phone number library supports, named in the default
		// locale's language.
		for(String iso : PhoneNumberUtil.getInstance().getSupportedRegions()) {
			String name = new Locale("", iso).getDisplayCountry();
			countryNames.add(name);
			countryCodesByName.put(name, iso);
		}
		Collections.sort(countryNames);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_country);
		
		// ArrayAdapter.addAll exists only from Honeycomb (API 11); older versions add the names
		// one at a time.
		if(BitmapUtils.hasHoneycomb())
			spinnerArrayAdapter.addAll(countryNames); //Api11
		else
			for(String name: countryNames)
				spinnerArrayAdapter.add(name); //Api7
		countrySpinner.setAdapter(spinnerArrayAdapter);
		countrySpinner.setOnItemSelectedListener(this);
		// Preselects the device's country. The listener is already set, so onItemSelected may run
		// here before the field binders exist; that is why it checks emailOrPhoneField for null.
		countrySpinner.setSelection(countryNames.indexOf(new Locale("", countryCode).getDisplayCountry()),true);
	}

	/**
	 * Returns the number in E.164 form with "+" replaced by "00", or null when validation or
	 * parsing fails. The validator uses the countryCode field while parsing uses the parameter,
	 * and the only call passes countryCode for both.
	 */
	protected String getFinalPhonenumber(String phoneNumber, String defaultCountryCode){
		String validatedPhoneNumber = null;
		GooglePhoneValidator googleValidator = (GooglePhoneValidator) new GooglePhoneValidator(countryCode).setRequired(true);
		if (googleValidator.validate(phoneNumber)) {
			try {
				PhoneNumber numberProto = PhoneNumberUtil.getInstance().parse(phoneNumber,defaultCountryCode);
				
				// E.g. "+49301234567" becomes "0049301234567" on the next line.
				validatedPhoneNumber = PhoneNumberUtil.getInstance().format(numberProto, PhoneNumberUtil.PhoneNumberFormat.E164);
				validatedPhoneNumber=validatedPhoneNumber.replace("+", "00");
				
				log.info("getFinalPhonenumber: "+validatedPhoneNumber);
			} catch (NumberParseException e) {
				log.error ("Error parsing phone number!");
				e.printStackTrace();
			}
		}
		return validatedPhoneNumber;	
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Looks up the selected display name to get the ISO code back.
		countryCode = countryCodesByName.get((String) parent.getItemAtPosition(position));
		// Null while initCountrySpinner runs, because onCreate creates the binders only after the
		// spinner is set up.
		if(emailOrPhoneField != null)
			emailOrPhoneField.setStrictValidators(
					NotEmptyValidator.getInstance().setRequired(true),
					new GooglePhoneValidator(countryCode).setRequired(true)
					);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Closes the activity.
	 * 
	 * @param view the view that triggered this action.
	 */
	public void onCloseRequest(View view) {
		finish();
	}
	
	/**
	 * Login with the credentials for the given email/pass. This will
	 * also load the current user and all related data objects.
	 * 
	 * @param view the view that triggered this action.
	 */
	public void onLoginRequest(View view) {
		if(log.debugEnabled) log.debugFormat("onLoginRequest: %s - %s", emailOrPhoneField.getProperty().getValue(), "***");

		log.infoFormat("onLoginRequest: %s - %s", emailOrPhoneField.getProperty().getValue(), "***");

		String emailOrPhone = (String) emailOrPhoneField.getProperty().getValue();
		// Input is rewritten only when it passes the phone check for the selected region; an email
		// address is sent unchanged.
		if(new GooglePhoneValidator(countryCode).setRequired(true).validate(emailOrPhone)){
			emailOrPhone = getFinalPhonenumber(emailOrPhone, countryCode);
			// The login is dropped with only a log entry when a valid-looking number cannot be
			// converted.
			if(emailOrPhone==null){
				log.error("onLoginRequest : Error trying to get final phone numer");
				return;
			}
		}
		if(log.infoEnabled) {
			log.info("onLoginRequest phone number parsed: "+ emailOrPhone);
		}
		UserParcelConverter.getInstance().login(emailOrPhone, (String) passwordField.getProperty().getValue(), ResourceLookup.getLocalizedText("Anmeldung fehlgeschlagen"),
			new ErrorHandlingListener<ToyUser>() {
				@Override
				public boolean success(RequestDescriptor<ToyUser> requestInfo, NetworkingResult<ToyUser> response) {
					onLoginRequestResult(response.result);
					return super.success(requestInfo, response);
				}
				
				@Override
				public boolean error(RequestDescriptor<ToyUser> requestInfo, String $message, NetworkingResult<ToyUser> response) {
					
					// Only HTTP 400 responses that carry a ToyServerException get special
					// handling; every other failure falls through to super.error.
					if (response.httpStatusCode == 400 && response.error != null
							&& response.error instanceof ToyServerException) {							
						ToyServerException serverEx = (ToyServerException) response.error;
						i18n(serverEx);
						// the user has not completed the verification yet
						if(serverEx.getErrorCode() == ToyError.TOY_NOT_VERIFIED.code ||
								serverEx.getErrorCode() == ToyError.TOY_NOT_VERIFIED_NO_FIRSTNAME.code ||
								serverEx.getErrorCode() == ToyError.TOY_NOT_VERIFIED_NO_PHONE.code ){
							// Resources.getString with extra arguments treats the German text as a
							// format argument for the resource string.
							String msgText = getResources().getString(R.string.toy_login_not_registered, "Bitte registriere dich vor der Anmeldung.");
							String msgTitle = getResources().getString(R.string.error, "Fehler") + ": "
									+ (ARemoteAppPortalISApplication.getRemoteAppPortalApp().getRemoteAppName());
							
							try {								
								if(log.debugEnabled) log.debug("error: after showUserForegroundMessage. will return true");
								// Confirming the dialog opens the registration flow and closes the
								// login screen.
								AlertOptions alertOptions= new AlertOptions() {
								
	                                	@Override
	                            		public String getButtonText() {
	                            			return "OK";
	                            		}
	                                	
										@Override
										public void onClick() {    
											Intent intent = new Intent(LoginActivity.this,RegisterRequestCodeActivity.class);
											startActivity(intent);
											finish();									
										}
								};
								
								DialogHelper.getInstance().showMessage(msgTitle, msgText, alertOptions, false);
								
								// Returning true skips super.error, so the default error handling
								// does not also run for this case.
								return true;
							} catch (NotificationException ex) {
									// If the dialog cannot be shown, control falls through to
									// super.error.
									log.error("error: Could not showUserForegroundMessage. unregister device without user notification ");
							}
							
						} else if(serverEx.getErrorCode() == ToyError.TOY_NOT_REGISTERED.code ||
								serverEx.getErrorCode() == ToyError.TOY_INVALID_CREDENTIALS.code  ){
							
							String msgText = getResources().getString(R.string.toy_login_wrong_user_data,
									"Wrong data entered");
							String msgTitle = getResources().getString(R.string.error, "Fehler")
									+ ": " + (ARemoteAppPortalISApplication.getRemoteAppPortalApp().getRemoteAppName());
							
							try {								
								if(log.debugEnabled) log.debug("error: after showUserForegroundMessage. will return true");
								// Confirming only closes the dialog, so the user stays on the
								// login form to try again.
								AlertOptions alertOptions= new AlertOptions() {
									
	                                	@Override
	                            		public String getButtonText() {
	                            			return "OK";
	                            		}
	                                	
										@Override
										public void onClick() {                                      
											
										}
								};
								
								DialogHelper.getInstance().showMessage(msgTitle, msgText, alertOptions, false);
								
								return true;
							} catch (NotificationException ex) {
									log.error("error: Could not showUserForegroundMessage. unregister device without user notification ");
							}
						}
					}
					return super.error(requestInfo, $message, response);
				}
		});
	}
	
	/**
	 * Called after a successful login. It hides the soft keyboard and repeats the check done in
	 * onCreate now that the server has answered, and it always returns true.
	 */
	public boolean onLoginRequestResult(ToyUser toyUser) {
		if(log.debugEnabled) log.debugFormat("onLoginRequestResult: %s - %s toyUser.token: %s", emailOrPhoneField.getProperty().getValue(), "***", "***");

		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		inputManager.hideSoftInputFromWindow(emailOrPhoneField.getView().getWindowToken(), 0); 

		checkNotLoggedIn();
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// The null checks cover the case where onCreate returned before the binders were created;
		// clearing the fields makes a second pass a no-op.
		if(emailOrPhoneField != null) {
			emailOrPhoneField.unregisterListener();
			emailOrPhoneField = null;
		}
		if(passwordField != null) {
			passwordField.unregisterListener();
			passwordField = null;
		}
		if(loginButtonHelper != null) {
			loginButtonHelper.unregisterListener();
			loginButtonHelper = null;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// The exit slides out to the right, matching the slide_in_right used when login screens
		// are opened.
		overridePendingTransition(0, R.anim.slide_out_right);
	}
	
	/**
	 * Opens the page to request a password-reset-email.
	 * 
	 * @param view the view that triggered this action.
	 */
	public void onPassForgottenRequest(View view) {
		if(log.debugEnabled) log.debugFormat("onPassForgottenRequest: enter");
		// The path is appended directly, so the base URL must end with a slash.
		String passResetUrl = ToyApplication.getI().getPortalBaseUrl();
		passResetUrl += "tc/passReset.jsp";
		
		// The reset page opens in whichever app handles ACTION_VIEW for that URL.
		Intent myIntent = new Intent(Intent.ACTION_VIEW);
		myIntent.setData(Uri.parse(passResetUrl));
		startActivity(myIntent);
	}
}

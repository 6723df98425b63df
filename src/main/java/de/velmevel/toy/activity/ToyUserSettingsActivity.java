/*
 * Shows and edits the signed-in user's profile: name, email, city, birthday, a phone number with
 * its country, notification channels and profile picture, plus password change, logout and a full
 * local reset. Input fields are bound to properties of the ToyUser singleton or to local holders,
 * and valueChangedListener records the name of each edited property in changedProperties and
 * raises toyUserChanged. Nothing is sent while editing: onPause calls saveToyUser, which turns
 * each recorded name into a server key with getServerName and a value with getValueForProperty and
 * posts them in one updateProfile request, uploading a newly picked image first when there is one.
 * onStart reloads the user from the server, and the fields stay disabled while that load runs;
 * onDestroy detaches the listeners from the long-lived ToyUser properties.
 */
package de.velmevel.toy.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;

import de.velmevel.toy.R;
import de.velmevel.toy.ToyApplication;
import de.velmevel.toy.bl.req.AuthedJSONObject;
import de.velmevel.toy.bl.req.EmptyResult;
import de.velmevel.toy.domain.ToyUser;
import de.velmevel.toy.domain.ToyUser.ThoughtsVia;
import de.velmevel.toy.domain.User;
import de.velmevel.toy.ui.ListPopupWindow;
import de.velmevel.toy.ui.view.LoadingImageViewContainer;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.entity.StringEntity;

import unnamed.AbstractRefreshable;
import unnamed.AppPropertyListener;
import unnamed.AsyncImageLoader;
import unnamed.BitmapUtils;
import unnamed.Callback;
import unnamed.CheckBoxBinder;
import unnamed.DaoAccess;
import unnamed.DatabaseException;
import unnamed.EmailValidator;
import unnamed.ErrorHandlingListener;
import unnamed.GooglePhoneValidator;
import unnamed.ImageLoadResult;
import unnamed.ImageProvider;
import unnamed.ImageUploadTask;
import unnamed.InverseProperty;
import unnamed.JsonTask;
import unnamed.NotificationActivity2;
import unnamed.ProfileImagePicker;
import unnamed.PropertyBroadcaster;
import unnamed.PropertyChangeListener2;
import unnamed.PropertyChangeRecord;
import unnamed.PropertyHolder;
import unnamed.RequestDescriptor;
import unnamed.NetworkingResult;
import unnamed.SpiceJsonTask;
import unnamed.TextBinder;
import unnamed.UploadErrorHandler;
import unnamed.UserParcelConverter;
import unnamed.ValidatingTextBinder;
import unnamed.Validator;

/**
 * Acts as the listener for the buttons of both dialogs, the country list clicks, the date picker
 * and the popup dismissal, so onClick must tell the birthday and password dialogs apart by
 * comparing against the birthdayDialog and passwordDialog fields.
 */
public class ToyUserSettingsActivity extends NotificationActivity2 implements DialogInterface.OnClickListener,
        AdapterView.OnItemClickListener, DatePicker.OnDateChangedListener, PopupWindow.OnDismissListener {

    /**
     * Created anew on each image request; it writes the picked bitmap into imageProperty and also
     * receives forwarded activity results.
     */
    protected ProfileImagePicker imageUploader;

    LoadingImageViewContainer profileImageView;

    protected ValidatingTextBinder<EditText> firstNameField;

    protected ValidatingTextBinder<EditText> lastNameField;

    protected TextBinder<EditText> phoneField;

    protected ValidatingTextBinder<EditText> emailField;

    protected ValidatingTextBinder<EditText> cityField;

    protected ValidatingTextBinder<EditText> birthdayField;

    protected CheckBoxBinder pushCheckBox;

    protected CheckBoxBinder mailCheckBox;

    /**
     * Holds a freshly picked bitmap until its upload completes, then goes back to null; a non-null
     * value is what makes saveToyUser upload instead of posting JSON.
     */
    protected PropertyHolder<Bitmap> imageProperty;

    /**
     * Set by updatePasswordButton only while the dialog input passes validation, and reset to null
     * as soon as it fails again.
     */
    protected String newPassword = null;

    /**
     * Names of edited properties in first-edit order with no duplicates; kept across failed saves
     * and cleared only after the server accepts an update.
     */
    protected ArrayList<String> changedProperties = new ArrayList<String>();

    /**
     * Gate for saveToyUser: it stays false until some edit arrives, so an unchanged profile never
     * triggers a request.
     */
    protected PropertyHolder<Boolean> toyUserChanged = new PropertyHolder<Boolean>("toyUserWasChanged", false, getPropertyChangeSupport());

    /**
     * Starts as the device language code; it is sent only if its name appears in
     * changedProperties.
     */
    protected PropertyHolder<String> languageProperty = new PropertyHolder<String>("language", Locale.getDefault().getLanguage(), getPropertyChangeSupport());

    /**
     * Its loading property drives the enabled state of every field through InverseProperty, so
     * inputs are locked while the user reload is in flight.
     */
    protected ErrorHandlingListener<User> userLoader = new ErrorHandlingListener<User>();

    /**
     * Working date for the birthday picker; onDateChanged keeps it in step with the picker and the
     * OK button reads it.
     */
    protected Calendar calendar = null;

    /**
     * Region code used to parse, validate and prefix the phone number; set from the device locale,
     * then from the stored number, then by the country list.
     */
    protected String countryCode = null;

    /**
     * Built on the first country request and reused for later ones.
     */
    protected ListPopupWindow countryPopup = null;

    /**
     * Sorted display names of every region the phone library supports; countryCodesByName maps
     * each name back to its region code.
     */
    protected ArrayList<String> countryNames = null;

    protected Map<String, String> countryCodesByName = null;

    /**
     * Non-null only while a birthday dialog exists; onClick sets it back to null so the next tap
     * builds a fresh dialog.
     */
    protected AlertDialog birthdayDialog = null;

    protected AlertDialog passwordDialog = null;

    /**
     * Holds only the national digits of the phone number, which the field shows next to a separate
     * country prefix; its name is what getServerName maps to "phone".
     */
    protected PropertyHolder<String> phoneProxy = new PropertyHolder<String>(getClass().getSimpleName() + "_phoneProxy", "", new PropertyBroadcaster(this));

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The whole setup runs only if the layout could be set; otherwise the helper's own error
        // path applies and none of the fields below exist.
        if (setContentViewFinishOnError(R.layout.activity_toy_user_settings)) {
            if (!ToyApplication.release) {
                findViewById(R.id.btn_cleandb).setVisibility(View.VISIBLE);
            }

            // Must run before the phone field is created, because the field and its validator take
            // countryCode and the proxy value it fills.
            initCountry();

            profileImageView = (LoadingImageViewContainer) findViewById(R.id.pu_image);
            ImageProvider.getInstance().createUserLoader(ToyUser.getI().getUser(), profileImageView);

            imageProperty = new PropertyHolder<Bitmap>("Image", null, getPropertyChangeSupport());
            imageProperty.addListener(imageChangeListener);

            // Each binder ties an EditText to a property and enables the field only while the user
            // is not loading; the added listener records edits for saving.
            firstNameField = ValidatingTextBinder.create(R.id.pu_firstname, ToyUser.getI().getFirstnameProperty(),
                    new InverseProperty(userLoader.getLoadingProperty()));
            firstNameField.getProperty().addListener(valueChangedListener);

            lastNameField = ValidatingTextBinder.create(R.id.pu_lastname, ToyUser.getI().getLastNameProperty(),
                    new InverseProperty(userLoader.getLoadingProperty()));
            lastNameField.getProperty().addListener(valueChangedListener);

            // Bound to phoneProxy rather than to the ToyUser phone property, so the field works on
            // national digits while saveToyUser later writes the full number back.
            phoneField = TextBinder.create(R.id.pu_phone, phoneProxy, new InverseProperty(userLoader.getLoadingProperty()), countryCode);
            // An empty phone number counts as valid, so only a non-empty entry that does not fit
            // the selected region blocks saving.
            phoneField.setValidators(new Validator[] { new GooglePhoneValidator(countryCode).setRequired(false) });
            phoneField.getProperty().addListener(valueChangedListener);

            emailField = ValidatingTextBinder.create(R.id.pu_email, ToyUser.getI().getEmailProperty(),
                    new InverseProperty(userLoader.getLoadingProperty()));

            // This required validator decides only whether mail notifications can be enabled; the
            // field's own validator is built separately.
            final EmailValidator emailValidator = EmailValidator.create();
            emailValidator.setRequired(true);
            // The email may stay empty here; only the mail notifications need a valid one.
            emailField.setValidators(new Validator[] { EmailValidator.create() });
            emailField.getProperty().addListener(valueChangedListener);

            cityField = ValidatingTextBinder.create(R.id.pu_city, ToyUser.getI().getCityProperty(),
                    new InverseProperty(userLoader.getLoadingProperty()));
            cityField.getProperty().addListener(valueChangedListener);

            // Gets a local string holder named like the ToyUser birthday property, so text edits
            // and date changes are recorded under one name and map to the same server key.
            birthdayField = ValidatingTextBinder.create(R.id.pu_birthday,
                    new PropertyHolder<String>(ToyUser.getI().getBirthdayProperty().getName(), null, getPropertyChangeSupport()),
                    new InverseProperty(userLoader.getLoadingProperty()));
            birthdayField.getProperty().addListener(birthdayListener);
            // A null event makes birthdayListener take its fill branch, which copies the stored
            // birthday into the still empty text field.
            birthdayListener.propertyChange(null);
            birthdayField.getProperty().addListener(valueChangedListener);

            // Lets server reloads of the birthday refill the field when it is empty.
            ToyUser.getI().getBirthdayProperty().addListener(birthdayListener);

            // Keeps the two checkboxes in step with the stored channel value and records changes
            // to it for saving.
            ToyUser.getI().getGetNewThoughtsViaProperty().addListener(thoughtsListener);
            ToyUser.getI().getGetNewThoughtsViaProperty().addListener(valueChangedListener);

            pushCheckBox = CheckBoxBinder.create(R.id.pu_cb_notification_push, new PropertyHolder<Boolean>("cbNotificationPush", false,
                    getPropertyChangeSupport()), new InverseProperty(userLoader.getLoadingProperty()));
            pushCheckBox.getProperty().addListener(thoughtsCheckListener);

            // mail notifications are only enabled while not loading and with a valid email address
            mailCheckBox = CheckBoxBinder.create(R.id.pu_cb_notification_mail, new PropertyHolder<Boolean>("cbNotificationMail", false,
                    getPropertyChangeSupport()), new InverseProperty(userLoader.getLoadingProperty()) {

                // Also listens to the email property so the enabled state is recomputed on every
                // email edit, not just when loading toggles.
                @Override
                public void listen() {
                    super.listen();
                    emailField.getProperty().addListener(this);
                }

                // source is the loading property: the box is enabled only when not loading and the
                // email passes the required validator, so an empty email disables it.
                @Override
                public void propertyChange(PropertyChangeRecord evt) {
                    setValue(!source.getValue() && emailValidator.validate((String) emailField.getProperty().getValue()));
                }

                @Override
                public void stopListening() {
                    if (emailField.getProperty() != null) {
                        emailField.getProperty().removeListener(this);
                    }
                    super.stopListening();
                };
            });
            mailCheckBox.getProperty().addListener(thoughtsCheckListener);

            // Sets the initial checkbox state from the stored channel: BOTH checks both boxes,
            // EMAIL only mail, PUSH only push, anything else neither.
            Integer getNewThoughtsVia = ToyUser.getI().getGetNewThoughtsVia();
            if (getNewThoughtsVia != null) {
                ThoughtsVia via = ThoughtsVia.valueOf(getNewThoughtsVia);
                mailCheckBox.getProperty().setValue(via == ThoughtsVia.BOTH || via == ThoughtsVia.EMAIL ? true : false);
                pushCheckBox.getProperty().setValue(via == ThoughtsVia.BOTH || via == ThoughtsVia.PUSH ? true : false);
            }

            ToyUser.getI().getProfileImageLastChangeProperty().addListener(valueChangedListener);

            setupActionBar();

            // Holds the current time when the screen opens, which is also the latest date the
            // picker allows on its first opening.
            calendar = Calendar.getInstance();
            EditText birthday = (EditText) findViewById(R.id.pu_birthday);
            // The birthday field is never focusable, so no keyboard appears; a finished touch
            // opens the date dialog instead.
            birthday.setFocusableInTouchMode(false);
            birthday.setFocusable(false);
            birthday.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_UP:
                            showBirthdayDialog();
                            break;
                    }
                    // Returning false leaves the event to the view's own handling after the dialog
                    // request.
                    return false;
                }
            });

            TextView version = (TextView) findViewById(R.id.pu_version);
            version.setText(String.format("v%s", ToyApplication.getAppVersion()));
        }
    }

    /**
     * Works out the region for the phone number and fills phoneProxy with its national digits,
     * then builds the sorted country list and shows the calling prefix.
     */
    protected void initCountry() {

        // Region code of the device locale, used whenever the stored number gives no region.
        countryCode = getResources().getConfiguration().locale.getCountry();

        String phoneNr = ToyUser.getI().getPhoneProperty().getValue();
        PhoneNumber number = null;
        if (phoneNr != null) {
            try {
                if (log.debugEnabled) {
                    log.debug("initCountry : number from db : " + phoneNr);
                }
                // Turns the first "00" into "+", so a stored "0044123456" becomes "+44123456",
                // which parses with an empty default region because it carries its country code.
                String numberFixed = phoneNr.replaceFirst("00", "+");
                number = PhoneNumberUtil.getInstance().parse(numberFixed, "");
            }
            catch (NumberParseException e) {
                log.warn("Could not parse number from DB! Trying again using system locale", e);
                try {
                    // Without a leading "+" the parse above fails, so the second attempt treats
                    // the text as a national number of the locale's region.
                    number = PhoneNumberUtil.getInstance().parse(phoneNr, countryCode);
                }
                catch (Exception retryEx) {
                    log.warn("Could not parse number from DB!", retryEx);
                }
            }
        }

        // When a number was parsed, its own region replaces the locale region unless the library
        // cannot name one; if both parses failed, phoneProxy keeps its empty default.
        if (number != null) {
            if (!countryCode.equals(PhoneNumberUtil.getInstance().getRegionCodeForNumber(number))) {
                String codeFromNumber = PhoneNumberUtil.getInstance().getRegionCodeForNumber(number);
                if (codeFromNumber != null) {
                    countryCode = codeFromNumber;
                }
            }
            // Keeps only the national part, e.g. a parsed "+44123456" yields "123456", because the
            // country prefix is shown apart in its own view.
            String nrString = String.valueOf(number.getNationalNumber()).replaceAll("\\s", "");
            if (log.debugEnabled) {
                log.debug("initCountry : number parsed to " + nrString);
            }
            phoneProxy.setValue(nrString);
        }

        // Display names are in the default locale's language, and countryCodesByName lets a
        // clicked name be turned back into its region code.
        countryNames = new ArrayList<String>();
        countryCodesByName = new HashMap<String, String>();
        for (String code : PhoneNumberUtil.getInstance().getSupportedRegions()) {
            Locale countryLocale = new Locale("", code);
            String countryName = countryLocale.getDisplayCountry();
            countryNames.add(countryName);
            countryCodesByName.put(countryName, code);
        }

        Collections.sort(countryNames);

        showCountryCode();
    }

    /**
     * Shows the calling code of the current region, e.g. region "DE" gives "+49".
     */
    protected void showCountryCode() {
        ((TextView) findViewById(R.id.pu_country_code)).setText("+" + PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryCode));
    }

    /**
     * Opens the country list as a popup anchored at the tapped view; a second tap while it is
     * showing does nothing.
     */
    @SuppressLint("NewApi")
    public void onSelectCountryRequest(View aView) {
        if (countryPopup == null || !countryPopup.isShowing()) {
            // Adapter, listeners and initial selection are set only once, when the popup is first
            // built; later calls just size and show it again.
            if (countryPopup == null) {
                countryPopup = new ListPopupWindow(this);

                countryPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

                countryPopup.setAnchorView(aView);

                ArrayAdapter<String> countryPopupAdapter = new ArrayAdapter<String>(this, R.layout.country_list_item);
                if (BitmapUtils.hasHoneycomb()) {
                    countryPopupAdapter.addAll(countryNames);
                }
                else {
                    for (String code : countryNames) {
                        countryPopupAdapter.add(code);
                    }
                }

                // Preselects the current region by its display name; indexOf gives -1 when the
                // name is not in the list.
                int selectedIndex = countryNames.indexOf(new Locale("", countryCode).getDisplayCountry());

                countryPopup.setAdapter(countryPopupAdapter);
                countryPopup.setOnItemClickListener(this);
                countryPopup.setOnDismissListener(this);

                countryPopup.setSelection(selectedIndex);
            }

            countryPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            countryPopup.show();
        }
    }

    /**
     * Maps the clicked display name back to a region code and rebuilds the phone validation for
     * it.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String old = countryCode;
        countryCode = (String) parent.getItemAtPosition(position);
        // This second assignment decides the value: the clicked item is a display name, and the
        // map turns it into the region code.
        countryCode = countryCodesByName.get((String) parent.getItemAtPosition(position));

        // A new region changes the saved number even when its digits stay the same, so the phone
        // is marked as edited here by hand.
        if (old != null && !old.equals(countryCode)) {
            if (!changedProperties.contains(phoneProxy.getName())) {
                changedProperties.add(phoneProxy.getName());
            }
            toyUserChanged.setValue(true);
        }

        // The field and its validator take the new region, so the current digits are checked
        // against it at once.
        phoneField.setDefaultText(countryCode);
        phoneField.setValidators(new GooglePhoneValidator(countryCode).setRequired(false));

        showCountryCode();

        countryPopup.dismiss();
    }

    /**
     * Called when the popup closes; it dismisses the popup only if it still reports itself as
     * showing.
     */
    @Override
    public void onDismiss() {
        if (countryPopup.isShowing()) {
            countryPopup.dismiss();
        }
    }

    /**
     * Builds and shows the birthday date picker; while one exists, further taps do nothing.
     */
    @SuppressLint("NewApi")
    protected void showBirthdayDialog() {
        if (birthdayDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.dialog_button_ok, this);
            builder.setNegativeButton(R.string.dialog_button_cancel, this);

            View picker = getLayoutInflater().inflate(R.layout.datepicker_dialog, null);

            DatePicker dp = (DatePicker) picker.findViewById(R.id.datepicker);
            // The picker's upper limit is set only on Honeycomb and later.
            if (!BitmapUtils.isPreHoneycomb()) {
                dp.setMaxDate(calendar.getTimeInMillis());
            }

            // Moves calendar to the stored birthday so the picker opens on it; with no stored
            // birthday it opens on the date calendar already holds.
            Date date = ToyUser.getI().getBirthday();
            if (date != null) {
                calendar.setTime(date);
            }

            // Registers this activity for date changes, so each scroll updates calendar through
            // onDateChanged.
            dp.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), this);

            builder.setView(picker);

            birthdayDialog = builder.create();
            birthdayDialog.show();
        }
    }

    /**
     * Reloads the user on each start; userLoader's loading flag disables the fields until the load
     * ends.
     */
    @Override
    public void onStart() {
        super.onStart();
        ToyUser.getI().refreshFromServer(true, userLoader);
    }

    /**
     * Detaches listeners from the ToyUser singleton, which outlives this activity; each anonymous
     * listener refers to this activity, so leaving one attached would keep it reachable.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (imageUploader != null) {
            imageUploader.dispose();
            imageUploader = null;
        }

        if (imageProperty != null) {
            imageProperty.removeListener(imageChangeListener);
            imageChangeListener = null;
        }

        // The enabled properties listen to the loading flag (and, for mail, to the email field)
        // until stopListening is called.
        if (pushCheckBox != null) {
            ((InverseProperty) pushCheckBox.getEnabledProperty()).stopListening();
            pushCheckBox.unbindProperty();
            pushCheckBox.getProperty().removeListener(thoughtsCheckListener);
            pushCheckBox.getProperty().removeListener(valueChangedListener);
            pushCheckBox = null;
        }
        if (mailCheckBox != null) {
            ((InverseProperty) mailCheckBox.getEnabledProperty()).stopListening();
            mailCheckBox.unbindProperty();
            mailCheckBox.getProperty().removeListener(thoughtsCheckListener);
            mailCheckBox.getProperty().removeListener(valueChangedListener);
            mailCheckBox = null;
        }
        if (firstNameField != null) {
            firstNameField.unbindProperty();
            firstNameField.getProperty().removeListener(valueChangedListener);
            firstNameField = null;
        }
        if (lastNameField != null) {
            lastNameField.unbindProperty();
            lastNameField.getProperty().removeListener(valueChangedListener);
            lastNameField = null;
        }
        if (phoneField != null) {
            phoneField.unbindProperty();
            phoneField.getProperty().removeListener(valueChangedListener);
            // Besides the field's own holder, the ToyUser phone property gets valueChangedListener
            // in saveToyUser, so it is removed here too.
            ToyUser.getI().getPhoneProperty().removeListener(valueChangedListener);
            phoneField = null;
        }
        if (emailField != null) {
            emailField.unbindProperty();
            emailField.getProperty().removeListener(valueChangedListener);
            emailField = null;
        }
        if (cityField != null) {
            cityField.unbindProperty();
            cityField.getProperty().removeListener(valueChangedListener);
            cityField = null;
        }
        if (birthdayField != null) {
            birthdayField.unbindProperty();
            birthdayField.getProperty().removeListener(valueChangedListener);
            birthdayField = null;
        }
        // The null checks guard each ToyUser property separately before a listener is removed.
        if (ToyUser.getI().getBirthdayProperty() != null) {
            ToyUser.getI().getBirthdayProperty().removeListener(birthdayListener);
        }
        if (ToyUser.getI().getGetNewThoughtsViaProperty() != null) {
            ToyUser.getI().getGetNewThoughtsViaProperty().removeListener(thoughtsListener);
            ToyUser.getI().getGetNewThoughtsViaProperty().removeListener(valueChangedListener);
        }
        if (ToyUser.getI().getBirthdayProperty() != null) {
            ToyUser.getI().getBirthdayProperty().removeListener(valueChangedListener);
        }
        if (ToyUser.getI().getProfileImageLastChangeProperty() != null) {
            ToyUser.getI().getProfileImageLastChangeProperty().removeListener(valueChangedListener);
        }
    }

    /**
     * Saving on pause sends edits whenever the user leaves the screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveToyUser();
    }

    /**
     * Sends all recorded edits in one request, or, when a new image is waiting, uploads it first;
     * the upload callback calls this method again.
     */
    protected void saveToyUser() {
        if (log.debugOn) {
            log.verbose("saveToyUser:");
        }

        // Nothing is sent without a login token, without any edit, or while email or phone input
        // is invalid; the edits then stay recorded for the next pause.
        if (!ToyApplication.getI().isUserAuthTokenSet() || !toyUserChanged.getValue()
                || (emailField != null && !emailField.isValid())
                || (phoneField != null && !phoneField.isValid())) {
            return;
        }

        // A waiting image takes priority: the field edits go out only on the call made after the
        // upload completes.
        if (imageProperty.getValue() != null) {
            uploadImage();
        }
        else {
            // Built before the JSON so the same task is run with the collected payload below.
            SpiceJsonTask<EmptyResult> requestTask = new SpiceJsonTask<EmptyResult>(new TypeReference<EmptyResult>() {
            }, "toy/33/user/updateProfile", null);

            try {
                AuthedJSONObject json = new AuthedJSONObject();

                // Only inspects and logs whether valueChangedListener is still on the ToyUser
                // phone property.
                PropertyChangeListener[] changeListeners = ToyUser.getI().getPhoneProperty().getChangeSupport()
                        .getPropertyChangeListeners(ToyUser.getI().getPhoneProperty().getName());
                for (PropertyChangeListener c : changeListeners) {
                    if (c.equals(valueChangedListener)) {
                        if (log.debugOn) {
                            log.verbose(" valuechanged listener still registered on phone prop ");
                        }
                    }
                }

                // Both phone holders are rewritten inside the loop; with the listener attached, a
                // change event could add a name to changedProperties while the for-each walks it,
                // which ArrayList answers with ConcurrentModificationException.
                ToyUser.getI().getPhoneProperty().removeListener(valueChangedListener);
                phoneField.getProperty().removeListener(valueChangedListener);

                // Names that getServerName cannot map, such as checkbox holders, are skipped with
                // a debug log.
                for (String propertyName : changedProperties) {
                    String language = getServerName(propertyName);

                    if (language == null) {
                        if (log.debugEnabled) {
                            log.debug("onStop: no server request name for propertyName: " + propertyName);
                        }
                        continue;
                    }

                    if (language == getServerName(phoneField.getProperty().getName())) {
                        try {
                            // The national digits are parsed against countryCode and written back
                            // in full, e.g. "+441234567890" in E.164 becomes "00441234567890",
                            // which initCountry later turns back into "+".
                            PhoneNumber parsed = PhoneNumberUtil.getInstance().parse((String) phoneField.getProperty().getValue(), countryCode);
                            String phoneNr =
                                    PhoneNumberUtil.getInstance().format(parsed, PhoneNumberFormat.E164).replace("+", "00");
                            if (log.debugEnabled) {
                                log.debug("saveToyUser save phone : " + phoneNr);
                            }
                            ToyUser.getI().getPhoneProperty().setValue(phoneNr);
                            phoneField.getProperty().setValue(phoneNr);
                        }
                        catch (NumberParseException e) {
                            // On a parse failure both holders keep their old values, and the phone
                            // key still gets the raw field value below.
                            log.error("Error parsing phone number!");
                            e.printStackTrace();
                        }
                    }

                    // Each property adds one key; a later name with the same server key overwrites
                    // the earlier value.
                    json.put(language, getValueForProperty(propertyName));
                }

                // Re-attached so edits made after this save are recorded again.
                ToyUser.getI().getPhoneProperty().addListener(valueChangedListener);
                phoneField.getProperty().addListener(valueChangedListener);

                // If this check fails, no request is sent and toyUserChanged stays true, so the
                // same edits are tried again on the next save.
                if (json.length() > 2) {
                    if (log.debugOn) {
                        log.verbose("saveToyUser: json: " + json);
                    }
                    requestTask.execute(new ErrorHandlingListener<EmptyResult>() {
                        @Override
                        public boolean error(RequestDescriptor<EmptyResult> aRequest, String anError, NetworkingResult<EmptyResult> aResponse) {
                            // On failure the local user is refreshed while changedProperties is
                            // kept, so the edits are sent again on a later save.
                            ToyUser.getI().getUser().refresh();
                            return super.error(aRequest, anError, aResponse);
                        }

                        @Override
                        public boolean success(NetworkingResult<EmptyResult> aResponse) {
                            if (log.debugOn) {
                                log.verbose("saveToyUser: ToyRequestListener success");
                            }

                            // Only a successful request clears the edit flag and the list of
                            // changed names.
                            ToyUser.getI().update();
                            toyUserChanged.setValue(false);
                            changedProperties.clear();

                            return super.success(aResponse);

                        }
                    }, new StringEntity(json.toString(), "UTF-8"));
                }
            }
            catch (Exception e) {
                log.warn("saveToyUser: ex: " + e.getMessage(), !log.debugEnabled ? null : e);
            }
        }
    }

    /**
     * Uploads the bitmap in imageProperty and, once done, sends the remaining profile edits.
     */
    protected void uploadImage() {
        ImageProvider.getInstance().createImageData(imageProperty.getValue(), new UploadErrorHandler() {
            @Override
            public void onComplete(ImageUploadTask anUpload, ImageLoadResult aCallerData) {

                if (log.debugEnabled) {
                    log.debug("uploadImage$success: enter");
                }

                // Clearing the image first makes the saveToyUser call below take the JSON branch
                // instead of uploading again; imageChangeListener ignores a null value.
                imageProperty.setValue((Bitmap) null);

                saveToyUser();

                // Stamping a new change date lets listeners of that property, including
                // valueChangedListener, see the image update.
                ToyUser.getI().getProfileImageLastChangeProperty().setValue(new Date());

            }
        });
    }

    /**
     * Gives the value to send for a recorded property name, matched against the same names
     * getServerName knows; unknown names give null.
     */
    private Object getValueForProperty(String aProperty) {
        if (aProperty.equals(firstNameField.getProperty().getName())) {
            return firstNameField.getProperty().getValue();
        }
        else if (aProperty.equals(lastNameField.getProperty().getName())) {
            return lastNameField.getProperty().getValue();
        }
        else if (aProperty.equals(cityField.getProperty().getName())) {
            return cityField.getProperty().getValue();
        }
        else if (aProperty.equals(phoneField.getProperty().getName())) {
            return phoneField.getProperty().getValue();
        }
        else if (aProperty.equals(emailField.getProperty().getName())) {
            return emailField.getProperty().getValue();
        }
        else if (aProperty.equals(birthdayField.getProperty().getName())) {
            // The birthday is sent as milliseconds since 1970, read from the ToyUser Date and not
            // from the text field.
            return ((Date) ToyUser.getI().getBirthdayProperty().getValue()).getTime();
        }
        else if (aProperty.equals(languageProperty.getName())) {
            return languageProperty.getValue();
        }
        else if (aProperty.equals(ToyUser.getI().getGetNewThoughtsViaProperty().getName())) {
            return ToyUser.getI().getGetNewThoughtsViaProperty().getValue();
        }
        else if (aProperty.equals(ToyUser.getI().getProfileImageLastChangeProperty().getName())) {
            // For the image only a fixed 1 is sent as a flag, since the picture itself goes
            // through the upload.
            return 1;
        }

        return null;
    }

    /**
     * Maps a local property name to its server JSON key; for unknown names, such as the checkbox
     * holders, the result stays null and saveToyUser skips them.
     */
    private String getServerName(String aPropertyName) {
        String result = null;
        if (aPropertyName.equals(firstNameField.getProperty().getName())) {
            result = "firstName";
        }
        else if (aPropertyName.equals(lastNameField.getProperty().getName())) {
            result = "lastName";
        }
        else if (aPropertyName.equals(cityField.getProperty().getName())) {
            result = "city";
        }
        else if (aPropertyName.equals(phoneField.getProperty().getName())) {
            result = "phone";
        }
        else if (aPropertyName.equals(emailField.getProperty().getName())) {
            result = "email";
        }
        else if (aPropertyName.equals(birthdayField.getProperty().getName())) {
            result = "birthday";
        }
        else if (aPropertyName.equals(languageProperty.getName())) {
            result = "language";
        }
        else if (aPropertyName.equals(ToyUser.getI().getProfileImageLastChangeProperty().getName())) {
            result = "imageHasChanged";
        }
        else if (aPropertyName.equals(ToyUser.getI().getGetNewThoughtsViaProperty().getName())) {
            result = "getNewThoughtsVia";
        }
        return result;
    }

    /**
     * Throws away any earlier picker before starting a new one, so only one picker writes into
     * imageProperty and receives results.
     */
    public void onImageRequest(View aTarget) {
        if (log.debugEnabled) {
            log.debug("onImageRequest: enter");
        }

        if (imageUploader != null) {
            imageUploader.dispose();
            imageUploader = null;
        }

        imageUploader = new ProfileImagePicker(this, imageProperty);
        imageUploader.showImageSourceSelector();
    }

    /**
     * Logs out through UserParcelConverter with a progress message and closes this screen once the
     * server confirms.
     */
    public void onLogoutRequest(View aTarget) {
        if (log.debugEnabled) {
            log.debug("onLogoutRequest  called");
        }

        String msg = getResources().getString(R.string.progress_logging_out);

        UserParcelConverter.getInstance().logout(msg, new ErrorHandlingListener<EmptyResult>() {

            @Override
            public boolean success(NetworkingResult<EmptyResult> aResponse) {
                if (log.debugEnabled) {
                    log.debug("onLogoutRequest successful");
                }

                // finish triggers onPause, which tries to save pending edits; without a login
                // token saveToyUser returns at once.
                finish();

                return super.success(aResponse);
            }
        });
    }

    /**
     * Results of activities started by the picker are handed on to it when one exists.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent aData) {
        super.onActivityResult(requestCode, resultCode, aData);

        if (imageUploader != null) {
            imageUploader.onActivityResult(requestCode, resultCode, aData);
        }
    }

    /**
     * Only updates calendar; nothing is saved until the dialog's OK button.
     */
    @Override
    public void onDateChanged(DatePicker aView, int aYear, int aMonthOfYear, int aDayOfMonth) {
        calendar.set(Calendar.DAY_OF_MONTH, aDayOfMonth);
        calendar.set(Calendar.MONTH, aMonthOfYear);
        calendar.set(Calendar.YEAR, aYear);
    }

    /**
     * Shared handler for both dialogs; the field comparison decides which dialog fired, and either
     * way the field is cleared so the dialog is built anew next time.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog.equals(birthdayDialog)) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                EditText birthday = (EditText) findViewById(R.id.pu_birthday);
                // Shows the date in the device's short date format and stores the Date on the
                // ToyUser property, which valueChangedListener records under the birthday name.
                birthday.setText(DateFormat.getDateFormat(this).format(calendar.getTime()));

                ToyUser.getI().getBirthdayProperty().setValue(calendar.getTime());
            }
            birthdayDialog = null;
        }
        else if (dialog.equals(passwordDialog)) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // newPassword is non-null here only when the last input passed validation, because
                // the OK button stays disabled otherwise.
                changePassword(newPassword);
            }
            passwordDialog = null;
        }
    }

    /**
     * Clears every image cache, cancels a running refresh and deletes the local database, then
     * reloads the user and only afterwards requests a full refresh.
     */
    public void onCompleteRefreshRequest(View aTarget) {

        AsyncImageLoader.clearDiskCache();
        AsyncImageLoader.clearCache();
        AsyncImageLoader.clearGlobalCache();

        AbstractRefreshable.getInstance().cancelRefresh();

        try {
            DaoAccess.getManager().deleteDb();
        }
        catch (DatabaseException e) {
            log.warn("onCompleteRefreshRequest: deleteDB ex: " + e.getMessage(), !log.debugEnabled ? null : e);
        }

        // Added before the reload starts, so the loading flag's drop back to false is not missed;
        // the listener removes itself on that drop, so the refresh is requested only once.
        userLoader.getLoadingProperty().addListener(new AppPropertyListener() {

            @Override
            public void propertyChange(PropertyChangeRecord evt) {
                if (!(Boolean) userLoader.getLoadingProperty().getValue()) {

                    userLoader.getLoadingProperty().removeListener(this);

                    AbstractRefreshable.getInstance().requestRefresh(true, null);
                }
            }
        });

        // Forced reload into the emptied database; its end triggers the listener above.
        ToyUser.getI().refreshFromServer(true, userLoader);

    }

    /**
     * Builds and shows the password dialog; while one exists, further taps do nothing.
     */
    public void onChangePasswordRequest(View v) {
        if (passwordDialog == null) {
            View layout = getLayoutInflater().inflate(R.layout.change_password_dialog, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.dialog_button_ok, this);
            builder.setNegativeButton(R.string.dialog_button_cancel, this);

            final EditText newpass = (EditText) layout.findViewById(R.id.et_newpassword);
            final EditText newpassConfirm = (EditText) layout.findViewById(R.id.et_newpassword_confirm);
            final TextView error1 = (TextView) layout.findViewById(R.id.tv_error_length);
            final TextView error2 = (TextView) layout.findViewById(R.id.tv_error_equals);

            // text listener
            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    validatePasswordInput(newpass, newpassConfirm, error1, error2);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };

            // Both fields share one watcher, so an edit in either one re-runs the full check,
            // including the match between them.
            newpassConfirm.addTextChangedListener(textWatcher);
            newpass.addTextChangedListener(textWatcher);

            builder.setTitle(R.string.title_activity_change_password);
            builder.setView(layout);

            passwordDialog = builder.create();
            passwordDialog.show();
            // The OK button can be fetched only after show, and it starts disabled until valid
            // input arrives.
            updatePasswordButton(null);
        }
    }

    /**
     * Posts the encoded new password to the profile endpoint and reports success or the server
     * error in a simple dialog.
     */
    protected void changePassword(String newPassword) {
        JsonTask<EmptyResult> requestTask = new JsonTask<EmptyResult>(new TypeReference<EmptyResult>() {
        }, "toy/33/user/updateProfile", null, true);

        try {
            AuthedJSONObject json = new AuthedJSONObject();

            // Only the encoded form of the password goes into the JSON.
            json.put("newPassword", UserParcelConverter.getInstance().encodePassword(newPassword));
            requestTask.start(new ErrorHandlingListener<EmptyResult>() {
                @Override
                public boolean error(RequestDescriptor<EmptyResult> aRequest, String anError, NetworkingResult<EmptyResult> aResponse) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ToyUserSettingsActivity.this);
                    builder.setMessage(anError);
                    builder.setNeutralButton(getResources().getString(R.string.dialog_button_close), null);
                    builder.show();

                    return super.error(aRequest, anError, aResponse);
                }

                @Override
                public boolean success(NetworkingResult<EmptyResult> aResponse) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ToyUserSettingsActivity.this);
                    builder.setMessage(R.string.password_change_success);
                    builder.setNeutralButton(getResources().getString(R.string.dialog_button_close), null);
                    builder.show();

                    return super.success(aResponse);
                }
            }, new StringEntity(json.toString(), "UTF-8"));

        }
        catch (Exception e) {
            log.warn("logout: ex: " + e.getMessage(), !log.debugEnabled ? null : e);
        }
    }

    /**
     * Runs both checks every time so both error labels update together, and enables OK with the
     * password only when both pass.
     */
    protected boolean validatePasswordInput(final EditText newpass, final EditText newpassConfirm, final TextView error1, final TextView error2) {
        log.verbose("validatePassword: newpass length " + newpass.length());
        log.verbose("validatePassword: newpassConfirm length " + newpassConfirm.length());
        // must be 6..14 characters long and consist of at least one small, one big character and one number
        boolean isValid = true;
        // Also rejects any whitespace: "Abc123" matches, "abc123" lacks a capital, "Abc 123" has a
        // space and "Ab1" is too short.
        Pattern pattern = Pattern.compile("^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=\\S+$).{6,14}$");
        Matcher m = pattern.matcher(newpass.getText());
        if (!m.matches()) {
            updatePasswordButton(null);
            isValid = false;
            // wrong pattern
            if (error1.getVisibility() != TextView.VISIBLE) {
                error1.setVisibility(TextView.VISIBLE);
            }
        }
        else {
            if (error1.getVisibility() != TextView.GONE) {
                error1.setVisibility(TextView.GONE);
            }
        }
        // password strings must be identical
        if (!newpass.getText().toString().equals(newpassConfirm.getText().toString())) {
            isValid = false;
            updatePasswordButton(null);
            // strings do not match
            if (error2.getVisibility() != TextView.VISIBLE) {
                error2.setVisibility(TextView.VISIBLE);
            }
        }
        else {
            if (error2.getVisibility() != TextView.GONE) {
                error2.setVisibility(TextView.GONE);
            }
        }

        // newPassword is set only here; each failed check above has already cleared it with the
        // button.
        if (isValid) {
            updatePasswordButton(newpass.getText().toString());
        }

        return isValid;
    }

    /**
     * Enables OK only for a non-null password and stores it, so a null both disables the button
     * and clears newPassword.
     */
    protected void updatePasswordButton(String password) {
        if (password == null) {
            passwordDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        }
        else {
            passwordDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
        }
        newPassword = password;
    }

    // Listeners
    protected AppPropertyListener imageChangeListener = new PropertyChangeListener2() {
        // Reacts to a newly picked bitmap: stamps the image change date, shows the picture and
        // starts the upload; the null set after an upload is ignored.
        @Override
        public void propertyChange(PropertyChangeRecord evt) {
            if (imageProperty.getValue() != null) {
                ToyUser.getI().getProfileImageLastChangeProperty().setValue(new Date());

                // Views may be touched only on the UI thread, so a change reported from a
                // background thread is posted there first.
                if (BitmapUtils.isBackgroundThread()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            profileImageView.setImageBitmap(imageProperty.getValue());
                            uploadImage();
                        }
                    });
                }
                else {
                    profileImageView.setImageBitmap(imageProperty.getValue());
                    uploadImage();
                }
            }
        };
    };

    /**
     * Shared by every edited property: records the event's property name once and marks the user
     * as changed, which is all saveToyUser needs to build its request.
     */
    protected AppPropertyListener valueChangedListener = new PropertyChangeListener2() {
        @Override
        public void propertyChange(PropertyChangeRecord evt) {
            if (log.debugOn) {
                log.verbose("valueChangedChangeListener propertyChange : property name " + evt.getPropertyName() + " source: " + evt.getSource());
            }

            if (!changedProperties.contains(evt.getPropertyName())) {
                changedProperties.add(evt.getPropertyName());
            }

            // mark data as changed
            toyUserChanged.setValue(true);
        }
    };

    /**
     * Turns a checkbox toggle into the combined channel value, e.g. current EMAIL plus push
     * checked gives BOTH, BOTH with mail unchecked gives PUSH, and NONE or SMS plus mail checked
     * gives EMAIL.
     */
    protected AppPropertyListener thoughtsCheckListener = new PropertyChangeListener2() {
        @Override
        public void propertyChange(PropertyChangeRecord evt) {
            Callback<Integer> getNewThoughtsViaProperty = ToyUser.getI().getGetNewThoughtsViaProperty();

            ThoughtsVia currentVia = ThoughtsVia.valueOf(getNewThoughtsViaProperty.getValue());
            // The event source tells which box changed; values not covered by a branch, such as
            // SMS when a box is unchecked, leave the channel as it is.
            if (evt.getSource() == pushCheckBox.getProperty()) {
                if ((Boolean) pushCheckBox.getProperty().getValue()) {
                    if (currentVia == ThoughtsVia.EMAIL) {
                        getNewThoughtsViaProperty.setValue(ThoughtsVia.BOTH.code);
                    }
                    else if (currentVia == ThoughtsVia.NONE || currentVia == ThoughtsVia.SMS) {
                        getNewThoughtsViaProperty.setValue(ThoughtsVia.PUSH.code);
                    }
                }
                else {
                    if (currentVia == ThoughtsVia.PUSH) {
                        getNewThoughtsViaProperty.setValue(ThoughtsVia.NONE.code);
                    }
                    else if (currentVia == ThoughtsVia.BOTH) {
                        getNewThoughtsViaProperty.setValue(ThoughtsVia.EMAIL.code);
                    }
                }
            }
            else if (evt.getSource() == mailCheckBox.getProperty()) {
                if ((Boolean) mailCheckBox.getProperty().getValue()) {
                    if (currentVia == ThoughtsVia.PUSH) {
                        getNewThoughtsViaProperty.setValue(ThoughtsVia.BOTH.code);
                    }
                    else if (currentVia == ThoughtsVia.NONE || currentVia == ThoughtsVia.SMS) {
                        getNewThoughtsViaProperty.setValue(ThoughtsVia.EMAIL.code);
                    }
                }
                else {
                    if (currentVia == ThoughtsVia.EMAIL) {
                        getNewThoughtsViaProperty.setValue(ThoughtsVia.NONE.code);
                    }
                    else if (currentVia == ThoughtsVia.BOTH) {
                        getNewThoughtsViaProperty.setValue(ThoughtsVia.PUSH.code);
                    }
                }
            }
        }
    };
    /**
     * Mirrors the stored channel value into both checkboxes; a null value leaves them unchanged.
     */
    private AppPropertyListener thoughtsListener = new PropertyChangeListener2() {
        @Override
        public void propertyChange(PropertyChangeRecord evt) {
            Integer getNewThoughtsVia = ToyUser.getI().getGetNewThoughtsVia();
            if (getNewThoughtsVia != null) {
                ThoughtsVia via = ThoughtsVia.valueOf(getNewThoughtsVia);
                pushCheckBox.getProperty().setValue(via == ThoughtsVia.BOTH || via == ThoughtsVia.PUSH ? true : false);
                mailCheckBox.getProperty().setValue(via == ThoughtsVia.BOTH || via == ThoughtsVia.EMAIL ? true : false);
            }
        }
    };

    /**
     * Handles both directions between the birthday text and the stored Date, depending on the
     * event.
     */
    private AppPropertyListener birthdayListener = new PropertyChangeListener2() {
        @Override
        public void propertyChange(PropertyChangeRecord evt) {
            try {
                // An event not coming from the user object means the text was edited: the text is
                // parsed in the device date format and stored as the new birthday.
                if (evt != null && evt.getSource() != ToyUser.getI().getUser()) {
                    java.text.DateFormat format = DateFormat.getDateFormat(ToyUserSettingsActivity.this);
                    Date bd = format.parse((String) birthdayField.getProperty().getValue());
                    // Only dates after 1 January 1970 and before now are accepted; any other
                    // parsed date leaves the stored birthday unchanged.
                    if (bd.after(new Date(0)) && bd.before(new Date())) {
                        ToyUser.getI().getBirthdayProperty().setValue(bd);
                    }
                }
                else {
                    // For the initial null call or a user reload, the text is filled from the
                    // stored date only when empty, so typed text is never overwritten; a parse
                    // failure or missing date ends the listener without changes.
                    if (birthdayField.getProperty().getValue() == null || ((String) birthdayField.getProperty().getValue()).equals("")) {
                        String birthday = DateFormat.getDateFormat(ToyUserSettingsActivity.this).format((Date) ToyUser.getI().getBirthdayProperty().getValue());
                        birthdayField.getProperty().setValue(birthday);
                    }
                }
            }
            catch (Exception e) {
            }
        }
    };
}

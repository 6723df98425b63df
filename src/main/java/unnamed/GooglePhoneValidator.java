package unnamed;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import de.velmevel.is.ISApplication;

import java.util.Locale;

/**
 * Checks numbers with libphonenumber against a region code such as "DE", rather than with the
 * inherited pattern.
 */
public class GooglePhoneValidator extends PhoneValidator {
    protected static Logger logger = Logger.getLogger(GooglePhoneValidator.class);

    protected String locale = null;

    /**
     * No region is set here, so validate() returns false for every input.
     */
    public GooglePhoneValidator() {
        this.pattern = "[0-9]{8,14}"; // basic digit filter
    }

    public GooglePhoneValidator(String locale) {
        if (logger.debugOn) logger.debug("GooglePhoneValidator constructor");
        // An unsupported region leaves locale null, so every later validate() call returns false.
        if (!PhoneNumberUtil.getInstance().getSupportedRegions().contains(locale)){
            logger.fatal("GooglePhoneValidator: locale is not in the list of supported Regions!");
            return;
        }
        this.pattern = "[0-9]{8,14}"; // basic digit filter
        this.locale = locale;
    }

    public boolean validate(String phoneNumber) {
        if (locale == null){
            logger.fatal("validate : Locale is null!");
            return false;
        }
        if (!required && (phoneNumber == null || phoneNumber.equals("")))
            return true;

        return isValidNumber2(phoneNumber, locale);
    }

    @Override
    public String getErrorMessage() {
        // A Locale with an empty language yields the region's country name, e.g. "DE" gives
        // "Germany" in English.
        return ISApplication.getRessourceText("error_validation_phonenumber_google", "Not a valid phonenumber for", new Locale("", locale == null ? "" : locale).getDisplayCountry());
    }

    /**
     * Verifies with the google library a present number or, if it can't be parsed as an international
     * number, as a national number of the given locale
     *
     * @param numberToCheck
     *            the number to verify
     *
     * @param locale
     *            the region used for national numbers
     *
     * @return true if the number is a valid phone number, false otherwise.
     */
    public static boolean isValidNumber2(String numberToCheck, String locale) {
        PhoneNumber number;
        try{
            // Without a default region, only numbers in international form starting with '+'
            // parse. Others fall back to the given region.
            number = PhoneNumberUtil.getInstance().parse(numberToCheck, null);
        } catch (NumberParseException pe) {
            try{
                number = PhoneNumberUtil.getInstance().parse(numberToCheck, locale);
            } catch (Exception e) {
                if (logger.debugOn)
                    logger.debug("isValidNumber: Error parsing phone number for locale : " + locale + " : " + e.getMessage());
                number = null;
            }
        }

        boolean result = false;
        if (number != null) {
            // Any error from isValidNumber counts as invalid.
            try {
                result = PhoneNumberUtil.getInstance().isValidNumber(number);
            } catch (Exception e) {
                result = false;
            }
        }
        return result;
    }


}

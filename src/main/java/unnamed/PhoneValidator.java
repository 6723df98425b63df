/*
 * Accepts 00 followed by a nonzero digit, with five to fifteen digits after the 00 in total, e.g.
 * "0049123".
 */
package unnamed;

import de.velmevel.is.ISApplication;

public class PhoneValidator extends RegexValidator {
    public PhoneValidator() {
        super("00(?:[1-9])[0-9]{4,14}");
    }

    @Override
    public String getErrorMessage() {
        return ISApplication.getRessourceText("error_validation_phonenumber", "not a valid phonenumber (must start with '00CountryCode' e.g. '0049')");
    }
}

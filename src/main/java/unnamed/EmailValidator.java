package unnamed;

import de.velmevel.is.ISApplication;

public class EmailValidator extends RegexValidator {

    public EmailValidator() {
        // local part, "@", domain with at least one dot, e.g. "anna@example.org"
        super("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
    }

    public static EmailValidator create() {
        return new EmailValidator();
    }

    @Override
    public String getErrorMessage() {
        return ISApplication.getRessourceText("error_validation_email", "not a valid email address");
    }
}

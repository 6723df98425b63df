/*
 * Validator shared as one lazily created instance that rejects null and whitespace-only text: "  "
 * trims to length 0 and fails, while " a " passes.
 */
package unnamed;

import de.velmevel.is.ISApplication;

/**
 * Accepts text that is not null and not blank.
 */
public class NotEmptyValidator extends AbstractValidator<String> {

    private static NotEmptyValidator instance;

    public static NotEmptyValidator getInstance() {
        if (instance == null)
            instance = new NotEmptyValidator();
        return instance;
    }

    @Override
    public boolean validate(String input) {
        return input != null && input.trim().length() > 0;
    }

    @Override
    public String getErrorMessage() {
        // The text is looked up under a resource key, with a default string passed alongside.
        return ISApplication.getRessourceText("error_validation_not_empty", "must not be empty");
    }
}

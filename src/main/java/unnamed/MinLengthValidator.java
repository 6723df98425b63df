/*
 * Checks that a string has at least minLength characters. The error text is looked up by resource
 * id when one is set, otherwise by a key, with a default English message as fallback.
 */
package unnamed;

import de.velmevel.is.ISApplication;

public class MinLengthValidator extends AbstractValidator<String> {

    protected int minLength;
    protected int resourceId = -1;
    protected String message, messageKey;

    public MinLengthValidator(int minLength) {
        this.minLength = minLength;
        messageKey = "error_validation_stringlength_X";
        message = "Enter min. " + minLength + " letters";
    }

    @Override
    public boolean validate(String input) {
        // Null or empty input passes unless required; e.g. with minLength 3 and not required, ""
        // passes and "ab" fails, while a required null fails.
        if (required || (input != null && !input.equals("")))
            if (input == null)
                return false;
            else if (input.length() < minLength)
                return false;
        return true;
    }

    @Override
    public String getErrorMessage() {
        // resourceId stays -1 unless changed after construction, so the key lookup is the usual
        // path.
        if (resourceId != -1)
            return ISApplication.getRessourceText(resourceId, message, minLength);
        else
            return ISApplication.getRessourceText(messageKey, message, minLength);
    }

    /**
     * Creates a MinLengthValidator for the given minimum length
     */
    public static MinLengthValidator create(int minLength) {
        return new MinLengthValidator(minLength);
    }
}

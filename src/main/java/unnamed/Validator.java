package unnamed;

/**
 * Validates a value of a type
 */
public interface Validator<T> {
    /**
     * @param value The given value
     * @return true if the value is valid according to the Validators settings
     */
    boolean validate(T value);

    /**
     * @return The error message for this validator
     */
    String getErrorMessage();
}

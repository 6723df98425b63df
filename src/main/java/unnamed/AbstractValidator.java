/*
 * Holds the required flag shared by the validators; setRequired returns this for chaining.
 */
package unnamed;

/**
 * Validator for a generic type
 */
public abstract class AbstractValidator<T> implements Validator<T> {
    protected boolean required;

    public AbstractValidator<T> setRequired(boolean isRequired) {
        required = isRequired;
        return this;
    }
}

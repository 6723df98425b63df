package unnamed;

/**
 * A named value that can be read, written and observed.
 */
public interface Callback<T> extends BoundProperty<T> {

    public void setValue(T value);

    /**
     * Sets the value without informing the listeners (e.g. when read from the database).
     */
    public void setInitialValue(T value);

    /**
     * Same as getName().
     */
    public String getKey();

    /**
     * The property itself, for listener registration.
     */
    public Callback<T> getProperty();

    /**
     * Registers listener for changes of this value.
     */
    public void bind(AppPropertyListener listener);

    public void unbind(AppPropertyListener listener);
}

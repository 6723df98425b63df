package unnamed;

/**
 * Settings of the AppLog output.
 */
public interface LogSettings {

    /**
     * Lowest android.util.Log level that is printed.
     */
    public void setLevel(int level);
}

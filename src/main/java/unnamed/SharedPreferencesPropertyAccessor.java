package unnamed;

import android.content.SharedPreferences;

/**
 * {@link PropertyAccessor} that keeps the settings in SharedPreferences, one entry per property
 * name.
 */
public class SharedPreferencesPropertyAccessor extends PersistenceManagerProvider {

    protected final SharedPreferences preferences;

    public SharedPreferencesPropertyAccessor(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> void restoreProperty(ValueDescriptor<T> property, T defaultValue) throws PersistenceException {
        String key = property.getName();
        if (preferences.contains(key)) {
            Object stored = preferences.getAll().get(key);
            try {
                property.restoredValue((T) convert(stored, defaultValue != null ? defaultValue : property.value));
            } catch (RuntimeException e) {
                throw new PersistenceException("could not read " + key, e);
            }
        } else {
            // the default (e.g. the manifest's value) is not stored, so an explicit restore with
            // the manifest's value still wins over an earlier lazy restore with the class default
            property.restoredValue(defaultValue);
        }
    }

    /**
     * Stored values come back as the type they were written with; an Integer property may have
     * been stored as Long and the other way round.
     */
    protected Object convert(Object stored, Object sample) {
        if (stored == null || sample == null || sample.getClass().isInstance(stored))
            return stored;
        if (sample instanceof Long && stored instanceof Number)
            return ((Number) stored).longValue();
        if (sample instanceof Integer && stored instanceof Number)
            return ((Number) stored).intValue();
        if (sample instanceof Float && stored instanceof Number)
            return ((Number) stored).floatValue();
        if (sample instanceof String)
            return stored.toString();
        return stored;
    }

    @Override
    public <T> void storeProperty(ValueDescriptor<T> property) throws PersistenceException {
        String key = property.getName();
        Object value = property.value;
        SharedPreferences.Editor editor = preferences.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else {
            throw new PersistenceException("unsupported type " + value.getClass() + " of " + key);
        }
        editor.apply();
    }
}

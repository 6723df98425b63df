package unnamed;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.Date;

/**
 * A property for having a String property with a date format (dates are converted via DateFormat class)
 */
public class DateStringProperty extends Property<String> implements AppPropertyListener {
    protected WeakReference<Callback<Date>> dateRef; // holds the reference to the Callback<Date>

    public DateStringProperty(String name, String value) {
        super(name, value);
    }

    /**
     * Creates a new DateStringProperty that automatically binds itself to the Property<Date>
     * The name will be the same as the date, with "_DateStringProperty" appended.
     * The start value is the localized date string
     * The Property must not be null!
     */
    public static DateStringProperty create(Callback<Date> dateRef) {
        // The name is the date's name plus "_DateStringProperty". The value starts null until
        // updateFromDate runs.
        DateStringProperty property = new DateStringProperty(dateRef.getPropertyName() + "_" + DateStringProperty.class.getSimpleName(), null);
        // A weak reference, so this property does not keep the date property reachable.
        property.dateRef = new WeakReference<Callback<Date>>(dateRef);
        property.updateFromDate(); // Updates the value if the date was not null
        dateRef.bind(property); // Updates from date changes
        return property;
    }

    public void setValue(String newValue) {
        String oldValue = this.value;
        super.setValue(newValue);
        // Only a real change is parsed back into a Date. Parse errors are printed and leave the
        // date untouched.
        if (valueChanged(oldValue, value)) {
            try {
                Date d = DateFormat.getDateInstance().parse(value);
                dateRef.get().setValue(d);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected boolean valueChanged(String oldValue, String newValue) {
        boolean changed = false;
        // True only when the bound date is null while newValue is not, or when it formats
        // differently from newValue. Strings
        // produced by updateFromDate are therefore never written back, which avoids a loop.
        if (super.valueChanged(oldValue, newValue) && (newValue == null || !newValue.equals(oldValue))) {
            if (dateRef.get() != null) {
                Date d = dateRef.get().getValue();
                // change value only if different
                if (d != null)
                    changed = !DateFormat.getDateInstance().format(d).equals(newValue);
                else
                    changed = newValue != null;
            }
        }
        return changed;
    }


    public void propertyChange(PropertyChangeRecord event) {
        // Reacts only to events coming from the bound date property.
        if (event.getSource() == dateRef.get())
            updateFromDate();
    }

    protected void updateFromDate() {
        if (dateRef.get() != null) {
            Date d = dateRef.get().getValue();
            if (d != null)
                setValue(DateFormat.getDateInstance().format(d));
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // After the first call dateRef is null, so later calls only run super.dispose().
        if (dateRef != null) {
            try {
                if (dateRef.get() != null)
                    dateRef.get().unbind(this);
                dateRef.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
            dateRef = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.finalize();
    }
}

package unnamed;

import android.widget.TextView;

import de.velmevel.toy.activity.AToyActivity;
import de.velmevel.toy.domain.ToyUser;

public class PersonalizedToyActivity extends AToyActivity {
    public PersonalizedToyActivity() {}

    public PersonalizedToyActivity(boolean flag) {
        super(flag);
    }

    /**
     * Fills the text view with the given string resource, formatted with the
     * user's first name or a fallback string if none is set.
     */
    protected void showPersonalizedText(int stringResId) {
        TextView view = (TextView) findViewById(2131361963);
        String firstname = ToyUser.getI().getFirstname();
        String name = firstname == null ? getResources().getString(2131427496) : firstname;
        // The resource must be a format string; the name fills its first argument.
        String text = getResources().getString(stringResId, name);
        if (text != null) {
            view.setText(text);
        }
    }
}

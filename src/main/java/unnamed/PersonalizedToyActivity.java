package unnamed;

import android.widget.TextView;

import de.velmevel.toy.R;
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
        TextView view = (TextView) findViewById(R.id.greeting_text);
        String firstname = ToyUser.getI().getFirstname();
        String name = firstname == null ? getResources().getString(R.string.personalized_default_name) : firstname;
        // The resource must be a format string; the name fills its first argument.
        String text = getResources().getString(stringResId, name);
        if (text != null) {
            view.setText(text);
        }
    }
}

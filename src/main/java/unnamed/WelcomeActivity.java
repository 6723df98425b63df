package unnamed;

/**
 * Base of the registration and merge screens: a personalized activity that greets the user.
 */
public class WelcomeActivity extends PersonalizedToyActivity {

    /**
     * Public, so the registration listeners of the screens can call it.
     */
    @Override
    public void checkNotLoggedIn() {
        super.checkNotLoggedIn();
    }

    /**
     * Shows the given greeting string resource, formatted with the user's first name.
     */
    protected void showGreeting(int stringResId) {
        showPersonalizedText(stringResId);
    }
}

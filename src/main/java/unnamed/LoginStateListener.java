/*
 * Re-runs the activity's login check on every property change it receives, whatever the event
 * holds.
 */
package unnamed;

class LoginStateListener implements AppPropertyListener {
    final NotificationActivity2 activity;

    LoginStateListener(NotificationActivity2 aActivity) {
        activity = aActivity;
    }

    @Override
    public void propertyChange(PropertyChangeRecord event) {
        activity.checkLoggedIn();
    }
}

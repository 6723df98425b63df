/*
 * Starts the fetch of non-TOY users once a running refresh has finished.
 * FriendsSyncManager.fetchNoneTOYUsers registers it, and from a background thread it hands the
 * fetch to FetchOnUiThread.
 */
package unnamed;

import android.content.ContentResolver;

import de.velmevel.is.facility.AAndroidResManager;
import de.velmevel.toy.ToyApplication;

class AuthTokenListener implements PropertyChangeListener2 {
    final FriendsSyncManager manager;
    private final ContentResolver resolver;

    AuthTokenListener(FriendsSyncManager manager, ContentResolver resolver) {
        this.manager = manager;
        this.resolver = resolver;
    }

    @Override
    public void propertyChange(PropertyChangeRecord propertyChangeRecord) {
        // Removing itself first makes each registration fire only once, so a later refresh does
        // not start another fetch.
        RefreshManager.getInstance().observeRefresh().removeListener(this);
        if (ToyApplication.getI().isUserAuthTokenSet())
            if (BitmapUtils.isBackgroundThread())
                AAndroidResManager.getI().getCurrentActivity().runOnUiThread(new FetchOnUiThread(this, resolver));
            else
                manager.fetchNoneTOYUsers(resolver);
    }
}

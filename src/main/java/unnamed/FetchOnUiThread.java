/*
 * Runnable posted to the UI thread by AuthTokenListener that runs the manager's non-TOY user fetch
 * with the captured content resolver.
 */
package unnamed;

import android.content.ContentResolver;

class FetchOnUiThread implements Runnable {
    final AuthTokenListener listener;
    private final ContentResolver resolver;

    FetchOnUiThread(AuthTokenListener listener, ContentResolver resolver) {
        this.listener = listener;
        this.resolver = resolver;
    }

    @Override
    public void run() {
        listener.manager.fetchNoneTOYUsers(resolver);
    }
}

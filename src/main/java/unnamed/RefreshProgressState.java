/*
 * Loading dialog for a server refresh, built by ServerRefreshManager.createRefreshTask, with title
 * and message taken from string resources.
 */
package unnamed;

import de.velmevel.toy.R;
import de.velmevel.is.ISApplication;

public class RefreshProgressState extends LoadingDialogController {
    final ServerRefreshManager refreshManager;
    /**
     * Set only by the four-argument constructor, which gets the request's own progress and running
     * properties; only then does cancelling the dialog cancel the request.
     */
    boolean cancelRequestOnCancel = false;

    public RefreshProgressState(ServerRefreshManager refreshManager, BoundProperty<Boolean> dati, BoundProperty<Boolean> progressable) {
        super(true, dati, progressable);
        this.refreshManager = refreshManager;
    }

    public RefreshProgressState(ServerRefreshManager refreshManager, BoundProperty<Boolean> dati, BoundProperty<? extends Number> progressable, BoundProperty<Boolean> cancellable) {
        super(true, dati, progressable, cancellable);
        this.refreshManager = refreshManager;
        cancelRequestOnCancel = true;
    }

    @Override
    public String getTitle() {
        return ISApplication.getAppContext().getString(R.string.dialog_loader_synchronize_title);
    }

    @Override
    public String getMessage() {
        return ISApplication.getAppContext().getString(R.string.dialog_loader_synchronize_message);
    }

    @Override
    protected void onCancel() {
        super.onCancel();
        // The three-argument constructor, used while refreshRequest is still null, leaves the flag
        // false, so cancel is never called on a missing request.
        if (cancelRequestOnCancel)
            refreshManager.refreshRequest.cancel();
    }
}

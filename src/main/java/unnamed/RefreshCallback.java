/*
 * Refresh callback that makes its activity reload content when the refresh succeeds. Success and
 * cancellation both return false, and errors fall through to the base callback.
 */
package unnamed;

import de.velmevel.toy.bl.req.GetRefresh;

class RefreshCallback extends
RequestCallback<GetRefresh> {
    final BaseThoughtListActivity activity;

    RefreshCallback(BaseThoughtListActivity thoughtListActivity) {
        activity = thoughtListActivity;
    }

    @Override
    public boolean success(
            NetworkingResult<GetRefresh> response) {
        activity
                .reloadContent();
        return false;
    }

    @Override
    public boolean cancelled(
            NetworkingResult<GetRefresh> response) {
        return false;
    }
}

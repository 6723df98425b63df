/*
 * Declares control of a refresh cycle: checking whether one runs or may start, starting it with an
 * optional progress dialog, resetting or cancelling it, and observing it as a BoundProperty.
 */
package unnamed;

import de.velmevel.toy.bl.req.GetRefresh;

public interface RefreshApi {


	boolean isRefreshing();

	boolean canRefresh();

	boolean tryRefresh(boolean showProgressDialog, RequestListener2<GetRefresh> requestListener);

	void requestRefresh(boolean showProgressDialog, RequestListener2<GetRefresh> listener);

	void requestRefreshFull(boolean fullRefresh, boolean showProgressDialog, final RequestListener2<GetRefresh> listener);

	void resetRefresh();

	void cancelRefresh();

	Long getLastRefreshTime();

	BoundProperty<Boolean> observeRefresh();

}

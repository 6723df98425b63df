/*
 * Decides when to ask the server for a refresh and starts it. Two persisted timestamps drive
 * tryRefresh: the last refresh time, sent as sinceTimestamp, and a request stamp that resetRefresh
 * moves forward to force the next refresh. requestRefreshFull sets the shared refreshing flag and
 * starts a RefreshRequest. createRefreshTask builds the progress dialog bound to the current
 * request, and handleNewGetRefresh passes a server user message to the application.
 */
package unnamed;

import de.velmevel.toy.ToyApplication;
import de.velmevel.toy.bl.req.GetRefresh;
import de.velmevel.toy.bl.req.UserMsg;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerRefreshManager extends RefreshManager {

    /**
     * Sent to the server as sinceTimestamp; it is 0 at first and after cancelRefresh.
     */
    protected ValueDescriptor<Long> lastRefreshedFromServerTS = new ValueDescriptor<Long>(
            "lastRefreshedFromServerTSProperty", 0L, getDispatcher());

    /**
     * Set to the current time by resetRefresh; while it is newer than the last refresh time,
     * tryRefresh always refreshes.
     */
    protected ValueDescriptor<Long> lastRefreshRequestTS = new ValueDescriptor<Long>(
            "lastRefreshRequestTSProperty", 0L, getDispatcher());

    /**
     * The request started last; null until requestRefreshFull first runs.
     */
    DbSpiceTask<GetRefresh> refreshRequest;

    public ServerRefreshManager() {
        try {
            // Both stamps are restored with a default of 0; if restoring throws, only the refresh
            // time is set back to 0.
            PersistenceManagerProvider.requireManager().restoreProperty(lastRefreshedFromServerTS, 0L);
            PersistenceManagerProvider.requireManager().restoreProperty(lastRefreshRequestTS, 0L);
        } catch (Exception e) {
            if (logger.debugOn)
                logger.debugException("Could not load persitent value for lastRefreshedFromServerTSProperty", e);
            lastRefreshedFromServerTS.setValue(0L);
        }
    }

    @Override
    public synchronized boolean tryRefresh(boolean showDialog, RequestListener2<GetRefresh> listener) {
        boolean requestStarted = false;
        // While a refresh runs no new request starts; at most a dialog for the running one is
        // shown, and false is returned.
        if (isRefreshing()) {
            if (showDialog) {
                LoadingDialogController dialogController = createRefreshTask();
                if (dialogController != null)
                    dialogController.setShowDialog(showDialog).show();
            }
        } else {
            // 86400000 ms is 24 hours. The refresh is skipped only when the last one is less than
            // a day old and newer than the last reset, e.g. refreshed at T and reset at T plus one
            // hour: the reset stamp is newer, so a refresh starts.
            if (lastRefreshedFromServerTS.getValue() + 86400000L > System.currentTimeMillis()
                    && lastRefreshedFromServerTS.getValue() > lastRefreshRequestTS.getValue()) {
                // no need to refresh
            } else {
                requestStarted = true;
                // Force is false here, but isRefreshing was already checked under this method's
                // lock.
                requestRefreshFull(false, showDialog, listener);
            }
        }
        return requestStarted;
    }

    @Override
    public synchronized void requestRefresh(boolean showProgressDialog, RequestListener2<GetRefresh> listener) {
        // The dialog flag also serves as the force flag, so asking for a dialog starts a new
        // request even while one is running.
        requestRefreshFull(showProgressDialog, showProgressDialog, listener);
    }

    @Override
    public synchronized void requestRefreshFull(final boolean forceAlreadyRunning, final boolean showDialog, final RequestListener2<GetRefresh> listener) {
        BitmapUtils.assertMainThread();
        if (forceAlreadyRunning || !isRefreshing()) {
            synchronized (refreshing) {
                refreshing.setValue(true);
            }

            RefreshListener refreshListener = new RefreshListener(this, showDialog, listener);

            // The server gets the last refresh time and the device's current time, e.g.
            // sinceTimestamp=0 after cancelRefresh.
            long lastRefreshTS = lastRefreshedFromServerTS.getValue();
            BasicNameValuePair tsValptr = new BasicNameValuePair("sinceTimestamp", lastRefreshTS + "");
            BasicNameValuePair localTsValptr = new BasicNameValuePair("localTs", System.currentTimeMillis() + "");
            ToyAuthRequest<GetRefresh> refreshRequ = new ToyAuthRequest<GetRefresh>(tsValptr, localTsValptr);

            refreshRequest = new RefreshRequest(this, refreshRequ);

            refreshRequest.execute(refreshListener);
            if (showDialog) {
                // The controller is built after refreshRequest has been replaced, so it binds to
                // the new request's progress and running properties; it is only configured here,
                // not shown.
                createRefreshTask().setShowDialog(showDialog);
            }
        }
    }

    public LoadingDialogController createRefreshTask() {
        LoadingDialogController controller = refreshRequest == null ? new RefreshProgressState(this, refreshing, refreshing)
                : new RefreshProgressState(this, refreshing, refreshRequest.getProgressProperty(), refreshRequest.getRunningProperty());
        return controller;
    }

    public void handleNewGetRefresh(GetRefresh refresh) {
        try {
            UserMsg umsg = refresh.getUsermsg();
            if (umsg != null && umsg.getAlert() != null) {
                if (logger.debugOn)
                    logger.debug("handleNewGetRefesh: usermsg: " + umsg + " cmd: " + umsg.getCmd() + " msg: " + umsg.getAlert() + " link: " + umsg.getLink());
                // Without a link data stays null; if putting the link fails, an empty object is
                // passed instead.
                JSONObject data = null;
                try {
                    if (umsg.getLink() != null) {
                        data = new JSONObject();
                        data.put("link", umsg.getLink());
                    }
                } catch (JSONException e) {
                    // skip json exception
                }
                ToyApplication.getI().handleMessageData(umsg.getCmd(), data, null, umsg.getAlert());
            }
        } catch (Exception e) {
            // Any failure, a null refresh included, is logged as a warning and not thrown.
            logger.warn("handleNewGetRefesh: could not create usermsg notification: " + (refresh == null ? "null" : refresh.getUsermsg()),
                    logger.debugOn ? e : null);
        }
    }

    @Override
    public void cancelRefresh() {
        if (logger.debugOn)
            logger.debug(
                    "reset: lastRefreshedFromServerTSProperty from: "
                            + lastRefreshedFromServerTS.getValue() + " to 0L");
        // With both stamps at 0, the next tryRefresh starts a refresh that sends sinceTimestamp 0,
        // since 0 plus a day is long past.
        lastRefreshedFromServerTS.setValue(0L);

        if (logger.debugOn)
            logger.debug(
                    "reset: lastRefreshRequestTSProperty from: "
                            + lastRefreshRequestTS.getValue() + " to 0L");
        lastRefreshRequestTS.setValue(0L);
    }

    @Override
    public void resetRefresh() {
        // Makes the request stamp newer than the last refresh, so the next tryRefresh refreshes
        // even within the day.
        lastRefreshRequestTS.setValue(System.currentTimeMillis());
    }

    @Override
    public Long getLastRefreshTime() {
        Long lastRefreshTS = lastRefreshedFromServerTS.getValue();
        return lastRefreshTS;
    }
}

/*
 * Wraps an optional caller listener around one profile fetch started by
 * FriendsSyncManager.fetchProfileForProfileUid. The base handling always runs, and when a caller
 * listener is given, its return value replaces the base result. Errors and cancellations put the
 * user ID back into the manager's outdatedUserIds under the list's lock, so the next
 * updateOutdatedUserProfiles fetches it again.
 */
package unnamed;

import de.velmevel.toy.domain.User;

class ProfileFetchListener extends ErrorHandlingListener<User> {

    final FriendsSyncManager manager;
    private final RequestListener2<User> requestListener;
    private final Long userID;
    private final boolean highPrio;

    ProfileFetchListener(FriendsSyncManager manager, RequestListener2<User> requestListener, Long userID, boolean highPrio) {
        this.manager = manager;
        this.requestListener = requestListener;
        this.userID = userID;
        this.highPrio = highPrio;
    }

    @Override
    public boolean success(RequestDescriptor<User> request,
                           NetworkingResult<User> result) {
        boolean success;
        // With a caller listener the base result is discarded and the caller's answer is returned;
        // without one the base result is returned.
        if (requestListener != null) {
            super.success(request, result);
            success = requestListener.success(request, result);
        } else {
            success = super.success(request, result);
        }
        return success;
    }

    @Override
    public boolean error(RequestDescriptor<User> request,
                         String errorMsg, NetworkingResult<User> networkingResult) {
        super.error(request, errorMsg, networkingResult);
        if (log.debugOn)
            log.debug("fetchProfileForProfileUid$error: add profile userID: " + userID);
        synchronized (manager.outdatedUserIds) {
            manager.outdatedUserIds.add(userID);
        }
        if (requestListener != null) {
            requestListener.error(request, errorMsg, networkingResult);
        }
        // The caller's error answer is ignored: high-priority fetches return false and all others
        // return true, e.g. the background fetches from updateOutdatedUserProfiles pass false and
        // so return true.
        return !highPrio;
    }

    @Override
    public boolean started(RequestDescriptor<User> request) {
        boolean started;
        if (requestListener != null) {
            super.started(request);
            started = requestListener.started(request);
        } else {
            started = super.started(request);
        }
        return started;
    }

    @Override
    public boolean cancelled(RequestDescriptor<User> request,
                             NetworkingResult<User> result) {
        if (log.debugOn)
            log.debug("fetchProfileForProfileUid$cancelled: add profile userID: "
                    + userID);
        // The ID is queued again before the base and caller callbacks run, so they already see it
        // in outdatedUserIds.
        synchronized (manager.outdatedUserIds) {
            manager.outdatedUserIds.add(userID);
        }
        boolean cancelled;
        if (requestListener != null) {
            super.cancelled(request, result);
            cancelled = requestListener.cancelled(request, result);
        } else {
            cancelled = super.cancelled(request, result);
        }
        return cancelled;
    }
}

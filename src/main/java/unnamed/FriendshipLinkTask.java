/*
 * Runs inside a database transaction started by FriendsSyncManager.propertyChange and links users
 * that lack a friendship to the friendship whose FriendUid equals their user ID.
 */
package unnamed;

import de.velmevel.toy.domain.Friendship;
import de.velmevel.toy.domain.FriendshipDao;
import de.velmevel.toy.domain.User;

import java.util.List;

class FriendshipLinkTask implements Runnable {
    final FriendsSyncManager manager;
    private final List<User> userNeedsLinkCheck;

    FriendshipLinkTask(FriendsSyncManager manager, List<User> userNeedsLinkCheck) {
        this.manager = manager;
        this.userNeedsLinkCheck = userNeedsLinkCheck;
    }

    @Override
    public void run() {
        if (manager.log.debugOn)
            manager.log.debug("propertyChange: checking user friendships for " + userNeedsLinkCheck.size() + " users");
        // check if we have a friendship for this user
        for (User user : userNeedsLinkCheck) {
            // Two rows at most are enough to tell exactly one match from none or several without
            // loading every match.
            List<Friendship> friendships = DaoManager.getInstance().getDaoSession().getFriendshipDao().queryBuilder()
                    .where(FriendshipDao.Properties.FriendUid.eq(user.getUserID())).limit(2).list();

            // Only a single unambiguous match is linked; with zero or several friendships the user
            // stays unchanged and a debug line is written.
            if (friendships == null || friendships.size() != 1) {
                if (manager.log.debugOn)
                    manager.log.debug(
                            "mapResponseErrorCheckDone: no freindship found for userID: "
                                    + user.getUserID());
            } else {
                Friendship dirtyFrienship = friendships.get(0);
                // The link is written only when the friendship's UID differs from the user's
                // stored friendship ID. Users queued by propertyChange have none stored, so each
                // single match is linked and saved.
                if (!dirtyFrienship.getFriendshipUID()
                        .equals(user.getFriendshipId())) {
                    if (manager.log.debugOn)
                        manager.log.debug(
                                "mapResponseErrorCheckDone: manually setting User->Friendship for UserID: "
                                        + user.getUserID());
                    user.setFriendship(dirtyFrienship);
                    user.update();
                }
            }
        }
    }
}

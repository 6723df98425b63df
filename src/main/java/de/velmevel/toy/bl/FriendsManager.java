/*
 * Keeps one shared IFriendsManager in a static field; getI creates a FriendsSyncManager on the
 * first call when none is set, then keeps returning that same instance.
 */
package de.velmevel.toy.bl;

import unnamed.Logger;
import unnamed.FriendsSyncManager;

/**
 * Basic implementation of IFriendsManager, providing the shared instance.
 */
public abstract class FriendsManager implements IFriendsManager {
    protected static IFriendsManager instance;
    public final Logger log = Logger.getLogger(getClass());

    public static IFriendsManager getI() {
        if (instance == null) {
            instance = new FriendsSyncManager();
        }
        return instance;
    }
}

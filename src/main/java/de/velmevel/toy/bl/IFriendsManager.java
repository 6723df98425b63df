package de.velmevel.toy.bl;

import android.content.ContentResolver;

import de.velmevel.toy.domain.Friendship;
import de.velmevel.toy.domain.IFriendship;
import de.velmevel.toy.domain.User;

import java.beans.PropertyChangeListener;
import java.util.List;

import org.json.JSONObject;

import unnamed.RequestListener2;
import unnamed.ErrorHandlingListener;
import de.greenrobot.dao.query.QueryBuilder;

/**
 *
 * The Interface IFriendsManager Defines how to access and manage a user friendships.
 *
 */
public interface IFriendsManager extends PropertyChangeListener{


	/**
	 * Fetch users with first- or lastName like name.
	 *
	 * @param name    the name
	 * @param refresh Refresh the result via server request.
	 * @return the QueryBuilder
	 */
	QueryBuilder<User> fetchUsersWithName(String name, boolean refresh);

    /**
     * Fetch a people profile for a profile_uid.
     * @param getFromServer true - get from server - else try to get from internal db first
     * @param friendUIDOnTOYIfAvailable - if known
     * @param profile_uid - users profile_uid
     * @param listener - requestListener
     */
    public abstract void fetchProfileForProfileUid(boolean getFromServer, Long friendUIDOnTOYIfAvailable,
                                          String profile_uid, final RequestListener2<User> listener);

	/**
	 * Gets the friend count.
	 *
	 * @return the friend count
	 */
	int getFriendsCount();

	/**
	 * Fetch friends info and save to db.
	 *
	 * @param resolver the content resolver
	 */
	void fetchNoneTOYUsers(ContentResolver resolver);

	/**
     * Send request to inform the server about a read friendship state, if needed.
	 *
	 * @param friendship the friendship
	 * @param listener the listener
	 */
	void sendFriendshipStateReadIfNeeded(IFriendship friendship,
                                         ErrorHandlingListener<JSONObject> listener);

	void flushDbNoneTOYUsersIfFetching();

	/**
	 * GetRefresh.updateFriendships sets the birthday state to false for each friend named in a
	 * refresh's birthdays before saving.
	 */
	List<Friendship> getFriendshipsWithUnreadBirthdayState();

}

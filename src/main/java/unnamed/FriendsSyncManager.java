/*
 * Keeps local users and friendships in step with the server, driven by database change events. New
 * or changed friendships whose user is missing queue that user ID in outdatedUserIds.
 * updateOutdatedUserProfiles then fetches each queued profile through fetchProfileForProfileUid,
 * whose ProfileFetchListener puts the ID back on error or cancel. Changed users without a
 * friendship link are relinked by FriendshipLinkTask inside a transaction. The class also starts
 * the address-book fetch of non-TOY users, deferring it through AuthTokenListener while a refresh
 * runs, and answers raw SQL queries for friend counts, unread birthdays and name search.
 */
package unnamed;

import android.content.ContentResolver;
import android.database.Cursor;

import de.velmevel.toy.ToyApplication;
import de.velmevel.toy.bl.FriendsManager;
import de.velmevel.toy.bl.req.AuthedJSONObject;
import de.velmevel.toy.domain.DaoSession;
import de.velmevel.toy.domain.Friendship;
import de.velmevel.toy.domain.FriendshipDao;
import de.velmevel.toy.domain.IFriendship;
import de.velmevel.toy.domain.ThoughtDao;
import de.velmevel.toy.domain.ThoughtRecipientDao;
import de.velmevel.toy.domain.ToyUser;
import de.velmevel.toy.domain.User;
import de.velmevel.toy.domain.UserDao;

import java.beans.PropertyChangeEvent;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

public class FriendsSyncManager extends FriendsManager {

    /**
     * Broadcaster through which the fetching flag reports its changes.
     */
    protected PropertyBroadcaster changeSupport = new PropertyBroadcaster(this);

    /**
     * Set to true when a non-TOY user fetch starts. It stops a second fetch from starting and
     * gates flushDbNoneTOYUsersIfFetching; the same property object is handed to
     * AddressBookUserSync.
     */
    protected Callback<Boolean> fetchingNoneTOYUsers = new Property<Boolean>("fetchingNoneTOYUsersProperty", false,
            changeSupport);

    /**
     * User IDs whose profile still has to be loaded from the server, shared with
     * ProfileFetchListener. Every access locks the list itself, so compound steps such as
     * copy-then-iterate see a consistent state. Adds do not check for an existing entry, so the
     * same ID can appear more than once.
     */
    protected List<Long> outdatedUserIds = Collections
            .synchronizedList(new ArrayList<Long>());

    /**
     * The address-book sync started last by fetchNoneTOYUsers; each new start replaces it.
     */
    protected AddressBookUserSync fetchTask;

    @Override
    public void fetchProfileForProfileUid(final boolean highPrio,
                                          final Long userID, String errorMsg,
                                          final RequestListener2<User> requestListener) {
        if (log.debugOn)
            log.debug("fetchProfileForProfileUid: Updating outdated profile userID: " + userID);

        // Without an auth token nothing is sent, and the ID stays in outdatedUserIds for a later
        // attempt.
        if (ToyApplication.getI().isUserAuthTokenSet()) {
            // The ID is sent as text, e.g. 42L becomes "42".
            final BasicNameValuePair uidParam = new BasicNameValuePair(
                    "userUid", userID + "");
            ToyAuthRequest<User> requ = new UserProfileRequest(uidParam);
            // When no message key is given, a default text with the uid appended is looked up, so
            // that key differs per user.
            final DbJsonTask<User> profileTask = new DbJsonTask<User>(
                    new UserTypeReference(), "toy/33/user/getProfile",
                    errorMsg != null ? ResourceLookup.getLocalizedText(errorMsg) : ResourceLookup.getLocalizedText("Konnte das Profil für den Benutzer nicht laden. uid: " +
                            userID), false, requ);

            // The listener adds the ID back on error or cancel, so removing it before the start
            // does not lose a failed fetch.
            RequestListener2<User> profileUpdateListener = new ProfileFetchListener(this, requestListener, userID, highPrio);
            if (log.debugOn)
                log.debug("fetchProfileForProfileUid: remove profile userID: " + userID);
            synchronized (outdatedUserIds) {
                // List.remove(Object) drops only the first matching entry, so a duplicate ID stays
                // queued.
                outdatedUserIds.remove(userID);
            }
            profileTask.start(profileUpdateListener);
        } else {
            if (log.debugOn)
                log.debug("fetchProfileForProfileUid: !isUserAuthTokenSet abroting");
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {

        if (log.debugOn)
            log.debug("propertyChange: event.pn: " + event.getPropertyName()
                    + " event.nv: " + event.getNewValue());

        final String pn = event.getPropertyName();

        // Events are told apart by their source, compared by identity with the session's current
        // DAO instances.
        if (event.getSource() == DaoManager.getInstance().getDaoSession()
                .getFriendshipDao()) {
            // Only batch inserts and updates are handled; other property names are ignored.
            if ("INSERT_LIST".equals(pn)
                    || "UPDATE_LIST".equals(pn)) {
                // A friendship with no friend uid, or whose user count query yields more than 0,
                // or that already has a user attached, is skipped. Later friendships in the batch
                // are still queued.
                for (Friendship f : ((List<Friendship>) event.getNewValue())) {
                    if (f.getFriendUid() == null) {
                        continue;
                    }
                    // A count above zero means the user row is already stored locally, so no fetch
                    // is needed.
                    if (DaoManager.getInstance().getDaoSession()
                            .getUserDao().queryBuilder()
                            .where(UserDao.Properties.UserID.eq(f.getFriendUid()))
                            .count() > 0
                            || f.getUser() != null) {
                        continue;
                    }
                    markUserProfileOutdated(f);
                }
                // This runs even when the batch queued nothing, so IDs left by earlier failed
                // fetches get another try.
                updateOutdatedUserProfiles();
            }
        } else if (event.getSource() == DaoManager.getInstance().getDaoSession()
                .getUserDao()) {
            if ("INSERT_LIST".equals(pn)
                    || "UPDATE_LIST".equals(pn)) {
                // check if we miss friendship link
                final List<User> usersChanged = (List<User>) event.getNewValue();
                final List<User> userNeedsLinkCheck = new ArrayList<User>();
                for (User u : usersChanged) {
                    //user has no friendship
                    if (u.getFriendshipId() == null) {
                        // The own user never gets a friendship, and a user without an ID cannot be
                        // matched to a FriendUid.
                        if (u.getUserID() != null && !ToyUser.isMe(u)) {
                            userNeedsLinkCheck.add(u);
                        }
                    }
                }
                if (userNeedsLinkCheck.size() != 0) {
                    // The check runs inside one database transaction over the collected users
                    // only; when none were collected, no transaction is opened.
                    DaoManager.getInstance().getDaoSession().runInTx(new FriendshipLinkTask(this, userNeedsLinkCheck));
                }
            }

        }


    }

    /**
     * Marks a user as to be fetched from the server
     */
    protected void markUserProfileOutdated(Object user) {
        // Accepts a Long ID, a User or a Friendship; null or any other type is an argument error.
        if (user == null)
            throw new IllegalArgumentException(
                    "user must not be null. Must be of type NSNumber, User or Friendship!");

        Long userID = null;
        if (user instanceof Long) {
            userID = (Long) user;
        } else if (user instanceof User) {
            userID = ((User) user).getUserID();
        } else if (user instanceof Friendship) {
            // For a Friendship the attached user's ID wins, and the friend uid is the fallback
            // when no user is attached.
            Friendship f = ((Friendship) user);
            User u = f.getUser();
            if (u == null) {
                userID = f.getFriendUid();
            } else {
                userID = u.getUserID();
            }
        } else {
            throw new IllegalArgumentException(
                    " must be of type NSNumber, User or Friendship! clazz: " + user.getClass());
        }
        // A missing ID is only logged, so a caller looping over a batch is not stopped.
        if (userID == null) {
            log.error("markUserProfileOutdated: could not get userID for user: " + user);
        } else {
            synchronized (outdatedUserIds) {
                outdatedUserIds.add(userID);
            }
        }
    }

    /**
     * Fetches user profiles, which got triggered because of friendships.
     */
    protected void updateOutdatedUserProfiles() {
        if (log.debugOn)
            log.debug("updateOutdatedUserProfiles: enter");
        synchronized (outdatedUserIds) {
            if (outdatedUserIds == null || outdatedUserIds.size() == 0)
                return;

            // fetchProfileForProfileUid removes each ID from outdatedUserIds while the loop runs,
            // so iterating the live list would throw ConcurrentModificationException; the copy is
            // iterated instead. The nested synchronized block on the same list is reentrant and
            // does not block. Each entry, duplicates included, starts its own fetch.
            CopyOnWriteArrayList<Long> outdatedUserIdsSnapshot = new CopyOnWriteArrayList<Long>(
                    outdatedUserIds);
            for (Long userID : outdatedUserIdsSnapshot) {
                // There is no message key and no caller listener, so a failure only queues the ID
                // again; with low priority, ProfileFetchListener.error returns true.
                fetchProfileForProfileUid(false, userID, null, null);
            }
        }
    }

    public boolean isFetchingNoneTOYUsers() {
        return fetchingNoneTOYUsers.getValue();
    }

    @Override
    public void flushDbNoneTOYUsersIfFetching() {
        // Flushing applies only during a non-TOY user fetch, which is expected to run inside an
        // open session transaction.
        if (!isFetchingNoneTOYUsers()) {
            if (log.debugOn)
                log.verbose("flushDbNoneTOYUsersIfFetching: can not flush, since !fetching");
            return;
        }

        DaoSession session = DaoManager.getInstance().getDaoSession();
        session.getDatabase();
        if (!session.inTransaction()) {
            if (log.debugOn)
                log.verbose("flushDbNoneTOYUsersIfFetching: can not flush, since !inTransaction");
            return;
        }
        if (!session.inTransaction()) {
            if (log.debugOn)
                log.verbose("flushDbNoneTOYUsersIfFetching: will not flush, since no new user entries");
            return;
        }
        if (log.debugOn) {
            log.verbose("flushDbNoneTOYUsersIfFetching: EntitiesInsertInSessionTx.size + "
                    + session.getUserDao().getEntitiesInsertInSessionTx()
                    .size());
        }

        // Marking the open transaction successful, ending it and beginning a new one stores the
        // rows written so far, while a transaction stays open for the rest of the fetch. The three
        // calls must keep this order.
        synchronized (session) {
            if (log.debugOn)
                log.verbose("flushDbNoneTOYUsersIfFetching: will setTransactionSuccessful");
            session.setTransactionSuccessful();
            session.endTransaction();
            session.beginTransaction();
            if (log.debugOn)
                log.verbose("flushDbNoneTOYUsersIfFetching: done setTransactionSuccessful");
        }
    }

    @Override
    public void fetchNoneTOYUsers(final ContentResolver cr) {
        if (log.debugOn)
            log.debug("fetchNoneTOYUsers: cr: " + cr
                    + " fetchingNoneTOYUsersProperty: "
                    + fetchingNoneTOYUsers
                    + " RefreshManager.isRefreshing: "
                    + (RefreshManager.getInstance().isRefreshing()));

        // While a fetch is in progress, repeated calls do nothing.
        if (fetchingNoneTOYUsers.getValue())
            return;
        if (RefreshManager.getInstance().isRefreshing()) {
            // retry once the running refresh has finished
            RefreshManager.getInstance().observeRefresh()
                    .addListener(new AuthTokenListener(this, cr));
        } else {
            // Set before startSync so any further call returns early. If startSync throws, a
            // warning is logged and the flag is cleared again.
            fetchingNoneTOYUsers.setValue(true);

            fetchTask = new AddressBookUserSync(cr, null, fetchingNoneTOYUsers);
            try {
                fetchTask.startSync();
            } catch (Exception e) {
                // The exception itself goes to the log only when debug logging is on.
                log.warn("fetchNoneTOYUsers: Could not execute fetchNoneTOYUsersTask",
                        log.debugOn ? e : null);
                fetchingNoneTOYUsers.setValue(false);
            }
        }
    }

    @Override
    public List<Friendship> getFriendshipsWithUnreadBirthdayState() {
        FriendshipDao dao = DaoManager.getInstance().getDaoSession()
                .getFriendshipDao();
        final String tt = "FRIENDSHIP";
        // Selects friendships whose birthday state is still 0 and that are not cancelled.
        String c = "SELECT " + tt + ".* FROM " + tt + " WHERE  " + tt + "."
                + FriendshipDao.Properties.BirthdayState.columnName + " = 0" + " AND " + tt
                + "." + FriendshipDao.Properties.Cancelled.columnName + " =  0";

        Cursor cursor = dao.getDatabase().rawQuery(c, null);
        // The list reads entities from the still open cursor, which is not closed here, so the
        // caller has to close the returned list.
        CloseableList<Friendship> l = new CloseableList<Friendship>(
                new EntityCursorReader<Friendship>(dao), cursor, true);
        return l;
    }

    @Override
    public QueryBuilder<User> fetchUsersWithName(
            String nameOrCompany, boolean inferSortData) {
        DaoSession session = DaoManager.getInstance().getDaoSession();
        // The query is only built, not run; the caller executes it and gets its own user filtered
        // out.
        QueryBuilder<User> query = session.getUserDao().queryBuilder();

        // filter own user
        query.where(UserDao.Properties.UserID.notEq(ToyUser.getI().getUserID()));

        if (nameOrCompany != null && !nameOrCompany.equals("")) {
            final String asterisk = "%";
            WhereCondition searchCriteriaFirst = null;
            // With a space, e.g. "Anna Berlin", the first word is matched as a first-name prefix
            // and the second as a last-name or city prefix; words after the second are ignored.
            // Input such as "Anna " splits into one word, so the whole text, space included, goes
            // to the fallback below.
            if (nameOrCompany.contains(" ")) {
                final String[] split = nameOrCompany.split(" ");
                if (split != null && split.length > 1) {
                    searchCriteriaFirst = query.or(
                            UserDao.Properties.FirstName.like(split[0] + asterisk),
                            UserDao.Properties.LastName.like(split[1] + asterisk),
                            UserDao.Properties.City.like(split[1] + asterisk)
                    );
                }
            }
            if (searchCriteriaFirst == null) {
                // The fallback matches the whole input as a prefix of first name, last name or
                // city, as a substring of email or phone, or as a nickname prefix through a raw
                // FRIENDSHIP subquery on alias T. The input is inlined only in that subquery, so
                // only there are quotes escaped.
                searchCriteriaFirst = query.or(
                        UserDao.Properties.FirstName.like(nameOrCompany + asterisk),
                        UserDao.Properties.LastName.like(nameOrCompany + asterisk),
                        UserDao.Properties.City.like(nameOrCompany + asterisk),
                        UserDao.Properties.Email.like(asterisk + nameOrCompany + asterisk),
                        UserDao.Properties.Phone.like(asterisk + nameOrCompany + asterisk),
                        new WhereCondition.StringCondition("T."
                                + UserDao.Properties.UserID.columnName
                                + " IN (SELECT "
                                + FriendshipDao.Properties.FriendUid.columnName
                                + " FROM FRIENDSHIP WHERE "
                                + FriendshipDao.Properties.Nickname.columnName
                                + " LIKE '"
                                // quotes are doubled so the input stays inside the SQL literal
                                + nameOrCompany.replace("'", "''") + asterisk + "')")
                );
            }
            query.where(
                    searchCriteriaFirst
            );
        }

        if (inferSortData) {
            final String tableName = "T"; // the table alias of greenDAO's QueryBuilder

            final String firstName = tableName + ".'"
                    + UserDao.Properties.FirstName.columnName + "'";

            final String lastName = tableName + ".'"
                    + UserDao.Properties.LastName.columnName + "'";

            final String email = tableName + ".'"
                    + UserDao.Properties.Email.columnName + "'";

            final String phone = tableName + ".'"
                    + UserDao.Properties.Phone.columnName + "'";

            // The CASE key puts rows with a null first name after all others (Integer.MAX_VALUE
            // versus 0); within each group rows sort by first name, ignoring case.
            final String nullsLastFirstName = "CASE WHEN " + firstName
                    + " IS NULL THEN " + Integer.MAX_VALUE + " ELSE 0 END, ";
            query.orderRaw(nullsLastFirstName + firstName + " COLLATE NOCASE");
        }
        return query;
    }

    @Override
    public void sendFriendshipStateReadIfNeeded(final IFriendship friendship, ErrorHandlingListener<JSONObject> listener) {
        JsonTask<JSONObject> setBirthdayState = new BirthdayStateTask(new JsonTypeReference(),
                "toy/33/friend/setBirthdayState", "", false,
                new DefaultDomainsRequest(), friendship);

        try {

            JSONObject data = new AuthedJSONObject();
            JSONArray friendUidArray = new JSONArray();
            // The body is {"friendUids":[uid],"state":1} plus whatever AuthedJSONObject adds; on
            // success BirthdayStateTask sets the local state to true.
            friendUidArray.put(friendship.getFriendUid());
            data.put("friendUids", friendUidArray);
            data.put("state", 1);

            if (log.debugOn)
                log.debug(
                        "sendFriendshipStateReadIfNeeded: toy/33/friend/setBirthdayState json: "
                                + data);

            setBirthdayState.start(listener, new StringEntity(
                    data.toString(), "UTF-8"));
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            // On a JSON or charset error the stack trace is printed and the request is never
            // started, so the listener gets no callback.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public int getFriendsCount() {
        long startTimeMs = System.currentTimeMillis();
        FriendshipDao dao = DaoManager.getInstance().getDaoSession()
                .getFriendshipDao();

        String tt = "FRIENDSHIP";
        String friendUid = tt + "." + FriendshipDao.Properties.FriendUid.columnName;
        String cancelledProp = tt + "." + FriendshipDao.Properties.Cancelled.columnName;
        String recipientTable = "THOUGHT_RECIPIENT";
        String recipientUid = recipientTable + "."
                + ThoughtRecipientDao.Properties.RecipientUid.columnName;
        String thoughtTable = "THOUGHT";
        String senderUid = thoughtTable + "." + ThoughtDao.Properties.SenderUid.columnName;

        // Counts non-cancelled friendships whose friend uid appears as the sender or a recipient
        // of any thought; friends with no thought in either table are not counted. The UNION
        // merges duplicate uids in the subquery.
        String c = "SELECT " + tt + ".* FROM " + tt + " WHERE " + cancelledProp
                + " != 1 AND " + friendUid + " IN( SELECT " + senderUid
                + " FROM " + thoughtTable + " UNION SELECT " + recipientUid
                + " FROM " + recipientTable + " )";

        Cursor cursor = dao.getDatabase().rawQuery(c, null);
        // The count is the cursor's row count, so every matching row is read; the cursor is closed
        // before the count is returned.
        int count = cursor.getCount();

        if (log.debugOn)
            log.debug("getFriendsCount: time for friendcount retrieval: "
                    + (System.currentTimeMillis() - startTimeMs));
        cursor.close();
        return count;
    }

}

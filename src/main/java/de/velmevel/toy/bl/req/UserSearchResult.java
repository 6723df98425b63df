/*
 * Jackson builds each search hit through create, which returns the stored User for the uid or
 * first stores a new search-sourced User.
 */
package de.velmevel.toy.bl.req;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.velmevel.toy.domain.User;
import de.velmevel.toy.domain.UserDao;

import unnamed.DaoManager;

public class UserSearchResult {
    protected
    User user;

    @JsonCreator
    public static UserSearchResult create(@JsonProperty("uid")Long uid,
                                          @JsonProperty("firstName")String firstName,
                                          @JsonProperty("lastName")String lastName,
                                          @JsonProperty("city")String city) {
        // A hit without uid throws IllegalArgumentException, which aborts deserializing it.
        if (uid == null) {
            throw new IllegalArgumentException("id must not be null");
        }
        UserSearchResult result = new UserSearchResult();
        //is user already in DB?
        User user;
        // Example: stored first name Ann and hit Anna replaces the row; a hit with null firstName
        // keeps the stored user as is, city and last name included.
        user = DaoManager.getInstance().getDaoSession().getUserDao().load(uid);
        // A stored user is reused unless the hit brings another first name.
        if ( user == null ||  (firstName!=null && !firstName.equals(user.getFirstName())) ) {
            user = User.create(uid, null, null);
            //only basic data for service
            user.setUserSource(User.SRC_SEARCHRESULT);
            // The source id is the uid as decimal text, so 42 becomes "42".
            user.setUserSourceId("" + uid);
            user.setCity(city);
            user.setFirstName(firstName);
            user.setLastName(lastName);
            //save to DB
            UserDao userDao = DaoManager.getInstance().getDaoSession().getUserDao();
            // Locking the shared UserDao serializes this write with other code that locks the same
            // instance.
            synchronized (userDao) {
                userDao.insertOrReplaceInTx(user);
            }
        }
        result.setUser(user);

        return result;
    }


    protected void setUser(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}

/*
 * Holds one ToyUser, which stays null until setUser is called.
 */
package de.velmevel.toy.bl.req;

import de.velmevel.toy.domain.ToyUser;

public class EmptyResultOrToyUser {

    protected ToyUser user;


    public void setUser(ToyUser user) {
        this.user = user;
    }

    public ToyUser getUser() {
        return user;
    }
}

/*
 * Wraps the list of search hits under profiles; the list stays null until set.
 */
package de.velmevel.toy.bl.req;

import java.util.List;

public class UserSearchResults {

    List<UserSearchResult> profiles;

    public List<UserSearchResult> getProfiles() {
        return profiles;
    }

    public void setProfiles(List<UserSearchResult> profiles) {
        this.profiles = profiles;
    }
}

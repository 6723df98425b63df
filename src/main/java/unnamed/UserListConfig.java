/*
 * Describes a users list made of three sections plus header and footer flags, all fixed at
 * construction. The two sort queries are not stored; they are read from the list view on each
 * call, so they follow its current state.
 */
package unnamed;

import de.velmevel.toy.domain.User;
import de.velmevel.toy.ui.view.AllUsersListView;

public class UserListConfig {

    protected LazyEntryList<User> secondList;

    protected LazyEntryList<User> thirdList;

    protected LazyEntryList<User> firstList;

    protected boolean showHeader;

    protected boolean showFooter;

    final AllUsersListView listView;

    /**
     * The section lists arrive untyped and are stored as lists of User without a check.
     */
    public UserListConfig(AllUsersListView listView, boolean showHeader, boolean showFooter, LazyEntryList firstList, LazyEntryList secondList, LazyEntryList thirdList)
    {
        this.listView = listView;
        this.firstList = firstList;
        this.secondList = secondList;
        this.thirdList = thirdList;
        this.showHeader = showHeader;
        this.showFooter = showFooter;
    }


    public LazyEntryList<User> getFirstSection() {
        return firstList;
    }

    public LazyEntryList<User> getSecondSection() {
        return secondList;
    }

    public LazyEntryList<User> getThirdSection() {
        return thirdList;
    }

    public boolean isShowHeader() {
        return showHeader;
    }

    public boolean isShowFooter() {
        return showFooter;
    }

    /**
     * The first section's header switches its sort order when the list view allows it.
     */
    public boolean isSortable() {
        return listView.isChangeSortFriendsByInteractionCountBySectionClick();
    }

    /**
     * Reports whether the list view currently sorts by interaction count.
     */
    public boolean isSortedBySize() {
        return listView.isSortedByInteractionCount();
    }
}

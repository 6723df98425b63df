package unnamed;

import de.velmevel.toy.domain.User;
import de.velmevel.toy.ui.view.AllUsersListView;

/**
 * Holds the three user lists and the header and footer flags for an AllUsersListView.
 */
public class UserListConfig {

    protected LazyEntryList<User> secondList;

    protected LazyEntryList<User> thirdList;

    protected LazyEntryList<User> firstList;

    protected boolean showHeader;

    protected boolean showFooter;

    final AllUsersListView listView;

    /**
     * Arguments are stored as given, without null checks or copies.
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


    public LazyEntryList<User> getFirstList() {
        return firstList;
    }

    public LazyEntryList<User> getSecondList() {
        return secondList;
    }

    public LazyEntryList<User> getThirdList() {
        return thirdList;
    }

    public boolean isShowHeader() {
        return showHeader;
    }

    public boolean isShowFooter() {
        return showFooter;
    }
}

/*
 * Connects a user search request to the users list view. When the request starts, it cancels any
 * load still running. On success it reloads the list with the search string, which must be set
 * through setSearchString beforehand, and then clears the view's search task.
 */
package unnamed;

import de.velmevel.toy.bl.req.UserSearchResults;
import de.velmevel.toy.ui.view.AllUsersListView;

public class UserSearchCallback extends ErrorHandlingListener<UserSearchResults>
{


    final AllUsersListView listView;

    public UserSearchCallback(AllUsersListView aul)
    {
        listView = aul;
    }

    @Override
    public boolean started()
    {
        if(listView.loading)
        {
            listView.cancelLoading();
        }
        return super.started();
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    protected String searchString;

    @Override
    public boolean success(NetworkingResult<UserSearchResults> requestResponse)
    {
        if(log.debugOn) log.debug("success: searchString: " + searchString);
        listView.loadUsers(searchString, false);
        listView.searchTask = null;
        return super.success(requestResponse);
    }

    @Override
    public boolean error(NetworkingResult<UserSearchResults> requestResponse)
    {
        // Errors go through the base handling and are then always reported as handled.
        super.error(requestResponse);
        return true;
    }
}

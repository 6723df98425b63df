package de.velmevel.toy.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;

import de.velmevel.toy.bl.FriendsManager;
import de.velmevel.toy.domain.FriendshipDao;
import de.velmevel.toy.domain.IUser;
import de.velmevel.toy.domain.User;
import de.velmevel.toy.domain.UserDao;

import unnamed.ContactSectionsAdapter;
import unnamed.LazyEntryList;
import unnamed.Logger;
import de.greenrobot.dao.query.QueryBuilder;
import unnamed.UserListConfig;
import unnamed.UserSearchCallback;
import unnamed.UserSearchRequest;

/**
 * The list of all known users in three sections: friends, other TOY users and address book
 * contacts, filtered by the query (typed into the search input, if one is set). A non-empty query
 * also asks the server for matching users and reloads when they have arrived. Clicking the first
 * section's header switches the friends between interaction order and name order, if enabled.
 * Clicks on users go to the activity when it is an item (long) click listener.
 */
public class AllUsersListView
    extends FriendshipListView
{

    protected Logger log = Logger.getLogger(getClass());

    /** true while a server search runs */
    public boolean loading = false;

    /** the running server search, if any */
    public UserSearchRequest searchTask;

    protected boolean changeSortFriendsByInteractionCountBySectionClick = false;
    protected boolean sortedByInteractionCount = true;

    protected String query = "";
    protected EditText inputSearch;
    protected ProgressBar loadingProgress;

    protected ContactSectionsAdapter adapter;

    public AllUsersListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (!(adapter.getItem(position) instanceof IUser))
                {
                    // a section header
                    if (position == 0 && changeSortFriendsByInteractionCountBySectionClick)
                    {
                        sortedByInteractionCount = !sortedByInteractionCount;
                        loadUsers(query, false);
                    }
                }
                else if (getActivity() instanceof OnItemClickListener)
                {
                    ((OnItemClickListener) getActivity()).onItemClick(parent, view, position, id);
                }
            }
        });
        setOnItemLongClickListener(new OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                return adapter.getItem(position) instanceof IUser && getActivity() instanceof OnItemLongClickListener
                    && ((OnItemLongClickListener) getActivity()).onItemLongClick(parent, view, position, id);
            }
        });
    }

    /**
     * The lists are first filled when the view is shown.
     */
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        if (adapter == null)
        {
            loadUsers(query, false);
        }
    }

    public boolean isChangeSortFriendsByInteractionCountBySectionClick()
    {
        return changeSortFriendsByInteractionCountBySectionClick;
    }

    public void setChangeSortFriendsByInteractionCountBySectionClick(boolean change)
    {
        changeSortFriendsByInteractionCountBySectionClick = change;
    }

    public boolean isSortedByInteractionCount()
    {
        return sortedByInteractionCount;
    }

    /**
     * Typing into the input filters the list and searches the server.
     */
    public void setInputSearch(EditText input)
    {
        inputSearch = input;
        input.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                setQuery(s.toString());
                refresh();
            }
        });
    }

    public void setLoadingProgress(ProgressBar progress)
    {
        loadingProgress = progress;
        progress.setVisibility(loading ? VISIBLE : GONE);
    }

    public ContactSectionsAdapter getAllUsersListAdapter()
    {
        if (adapter == null)
        {
            loadUsers(query, false);
        }
        return adapter;
    }

    public void setQuery(String query)
    {
        this.query = query == null ? "" : query.trim();
    }

    /**
     * Reloads the lists for the current query and searches the server for it.
     */
    public void refresh()
    {
        loadUsers(query, true);
    }

    /**
     * Stops a running server search.
     */
    public void cancelLoading()
    {
        if (searchTask != null)
        {
            searchTask.cancel(true);
            searchTask = null;
        }
        setLoading(false);
    }

    protected void setLoading(boolean loading)
    {
        this.loading = loading;
        if (loadingProgress != null)
        {
            loadingProgress.setVisibility(loading ? VISIBLE : GONE);
        }
    }

    /**
     * Fills the three sections with the users matching search; with searchServer and a non-empty
     * search the server is asked as well.
     */
    public void loadUsers(String search, boolean searchServer)
    {
        if (log.debugOn)
            log.debug("loadUsers: search: " + search + " searchServer: " + searchServer);

        QueryBuilder<User> friends = FriendsManager.getI().fetchUsersWithName(search, !sortedByInteractionCount)
            .where(UserDao.Properties.FriendshipId.isNotNull());
        if (sortedByInteractionCount)
        {
            friends.orderRaw("(SELECT F." + FriendshipDao.Properties.OrderIndex.columnName + " FROM "
                + FriendshipDao.TABLENAME + " F WHERE F." + FriendshipDao.Properties.FriendshipUID.columnName
                + " = T." + UserDao.Properties.FriendshipId.columnName + ")");
        }
        QueryBuilder<User> others = FriendsManager.getI().fetchUsersWithName(search, true)
            .where(UserDao.Properties.FriendshipId.isNull())
            .whereOr(UserDao.Properties.NotAToyUser.isNull(), UserDao.Properties.NotAToyUser.eq(false));
        QueryBuilder<User> contacts = FriendsManager.getI().fetchUsersWithName(search, true)
            .where(UserDao.Properties.FriendshipId.isNull(),
                UserDao.Properties.NotAToyUser.eq(true));

        UserListConfig config = new UserListConfig(this, true, false, new LazyEntryList(friends.build()),
            new LazyEntryList(others.build()), new LazyEntryList(contacts.build()));
        if (adapter == null)
        {
            adapter = new ContactSectionsAdapter(getActivity(), config);
            adapter.setShowHeader(config.isShowHeader());
            setAdapter(adapter);
        }
        else
        {
            adapter.updateData(config);
        }

        if (searchServer && search != null && search.length() > 0)
        {
            cancelLoading();
            UserSearchCallback callback = new UserSearchCallback(this);
            callback.setSearchString(search);
            UserSearchRequest request = new UserSearchRequest(search, callback);
            searchTask = request;
            request.send();
            // the callback clears searchTask when the answer has already arrived
            if (searchTask == request)
            {
                setLoading(true);
            }
        }
        else
        {
            setLoading(false);
        }
    }
}

/*
 * Shows one diary as a stack of flippable entry pages, loaded from the local database, with a
 * timeline seek bar, an options menu and server requests built around it. updateViews finds the
 * diary from diaryId or the duid parameter of the intent data. It then builds a DiaryEntryAdapter2
 * over a lazy entry query and hands it to entriesView. diaryEntryId and commentId are one-shot
 * targets that updateViews or checkExtras use and then clear. Page flips arrive in
 * onFlippedToPage, which marks entries and comments read, and vertical drags seen in
 * dispatchTouchEvent slide the timeline in or out.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.TaskStackBuilder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.SearchView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import de.velmevel.is.Util;
import de.velmevel.is.gui.ReqResult;
import de.velmevel.toy.R;
import de.velmevel.toy.ToyApplication;
import de.velmevel.toy.activity.CreateCommentActivity_;
import de.velmevel.toy.activity.DiaryCreateOrUpdateEntryActivity_;
import de.velmevel.toy.activity.DiaryProfileActivity_;
import de.velmevel.toy.activity.FriendsMenuActivity;
import de.velmevel.toy.activity.MainActivity;
import de.velmevel.toy.activity.irl.MergeUserAccountActivity;
import de.velmevel.toy.bl.req.GetRefresh;
import de.velmevel.toy.domain.Comment;
import de.velmevel.toy.domain.CommentDao;
import de.velmevel.toy.domain.ContentEntry;
import de.velmevel.toy.domain.Diary;
import de.velmevel.toy.domain.DiaryDao;
import de.velmevel.toy.domain.DiaryEntry;
import de.velmevel.toy.domain.DiaryEntryDao;
import de.velmevel.toy.domain.DiaryRecipient;
import de.velmevel.toy.domain.IUser;
import de.velmevel.toy.domain.ToyUser;
import de.velmevel.toy.domain.User;
import de.velmevel.toy.domain.UserDao;
import de.velmevel.toy.ui.view.DynamicFlipView;
import de.velmevel.toy.ui.view.FlipEndlessView;
import de.velmevel.toy.ui.view.LoadingImageViewContainer;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.flipview.FlipView;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

/**
 * Implements both the notification hook and the page-flip callback. The same instance is set as
 * the flip listener on entriesView and on each inner DynamicFlipView reached in onFlippedToPage,
 * so one callback serves both page levels.
 */
public class DiaryActivity extends BaseThoughtListActivity implements NotificationHandler, OnPageFlippedListener {
    /**
     * Uid of the entry to open. updateViews or checkExtras uses it and then sets it to null, so it
     * takes effect only once.
     */
    protected Long diaryEntryId;
    /**
     * Uid of the comment to show. updateViews passes it to the adapter and clears it; checkExtras
     * uses it to flip the inner view to that comment.
     */
    protected Long commentId;
    protected DiaryEntryAdapter2 entryAdapter;
    /**
     * Current diary. It is null until updateViews loads one that is not hidden, and it is created
     * with the activity's property change support under the name diary.
     */
    protected PropertyHolder<Diary> diaryHolder = new PropertyHolder<Diary>("diary", null, getPropertyChangeSupport());
    /**
     * Uid of the diary to load. If it is null when updateViews runs, it is parsed from the duid
     * query parameter of the intent data.
     */
    protected Long diaryId;
    protected DiaryEntryDao diaryEntryDao;
    protected DiaryDao diaryDao;

    protected TextView titleView;

    protected LoadingImageViewContainer userImage;
    protected TextView userNameView;
    protected LoadingImageViewContainer diaryImage;

    protected ViewGroup meEmptyView;
    protected ViewGroup otherEmptyView;

    /**
     * Outer page view with one page per diary entry. Its page index equals the adapter index,
     * which the seek bar progress mirrors.
     */
    protected FlipEndlessView entriesView;

    /**
     * Range is 0 to the entry count minus one, so a progress value maps directly to an entry page.
     */
    protected SeekBar timeLineSeekBar;
    protected ImageButton timeLineButton;

    /**
     * Non-null while a slide of the seek bar is running. animateTimeLine refuses to start another
     * slide until TimeLineAnimatorEndListener clears it.
     */
    ObjectAnimator timeLineAnimator;

    /**
     * Set to true when the user drags the seek bar.
     */
    boolean userSeeking = false;

    /**
     * Position of the last ACTION_DOWN, which dispatchTouchEvent uses to measure how far a drag
     * has moved.
     */
    protected float touchStartX, touchStartY;
    /**
     * A value of -1 means the slop has not been read yet; getTouchSlop fills it in on first use.
     */
    int touchSlop = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (log.debugEnabled) {
            log.debug("onCreate: intent: " + getIntent() + " diaryEntryId: " + diaryEntryId);
        }
        // Slides in from the right unless the starting intent asks to skip the opening animation.
        // finish plays the mirrored slide when the screen closes.
        if (getIntent() == null || !getIntent().getBooleanExtra("EXTRA_NO_ANIMATION_ONCREATE", false)) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Does nothing before updateViews has loaded a diary. A diary that has become hidden
        // closes the screen; otherwise any pending entry or comment target is applied through
        // checkExtras.
        if (diaryHolder.get() != null) {
            if (diaryHolder.get().getHidden()) {
                finish();
            } else {
                checkExtras();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Clears the flip listener before teardown so that no flip callback reaches this activity
        // after it is destroyed.
        if (entriesView != null) {
            entriesView.setOnFlipListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the closing transition slides the page out to the right, the
        // reverse of the onCreate slide.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    protected void reloadContent() {
    }

    /**
     * Builds the whole screen from the diary: it loads the diary if needed, fills the header,
     * replaces the entry adapter, moves to any pending entry, picks the empty view and refreshes
     * the controls. It returns early when no auth token is set or no diary can be found. It also
     * returns early when the diary is hidden; the holder is then reset to null, so onResume and
     * the menu treat the screen as having no diary.
     */
    protected void updateViews() {
        if (!ToyApplication.getI().isUserAuthTokenSet()) {
            if (log.debugEnabled) {
                log.debug("updateViews: !isUserAuthTokenSet. intent: " + getIntent() + " diaryEntryId: " + diaryEntryId);
            }
            return;
        }
        if (log.debugEnabled) {
            log.debug("updateViews: intent: " + getIntent() + " diaryEntryId: " + diaryEntryId);
        }

        // Lookup order is an already held diary, then diaryId, then the duid query parameter. For
        // example, a data uri with duid=42 sets diaryId to 42. A missing or non-numeric duid is
        // logged and leaves diaryId null.
        if (diaryHolder.get() == null) {
            if (diaryId == null) {
                try {
                    Uri data = getIntent().getData();
                    if (data != null) {
                        diaryId = Long.parseLong(data.getQueryParameter("duid"));
                    }
                } catch (Exception ex) {
                    log.error("updateViews: error getting duid from intent.data. ex: " + ex.getMessage(), !log.debugEnabled ? null : ex);
                }
            }
            if (diaryId != null) {
                diaryHolder.set(diaryDao.load(diaryId));
                // A hidden diary is treated like a missing one, so no header or entries are shown
                // for it.
                if (diaryHolder.get() != null && diaryHolder.get().getHidden()) {
                    diaryHolder.set((Diary) null);
                    return;
                }
                // The diary is not stored locally. If the intent data carries an rc parameter, a
                // back stack of MainActivity followed by MergeUserAccountActivity (with the same
                // data) is started and this screen finishes; otherwise the screen stays empty.
                if (diaryHolder.get() == null) {
                    try {
                        Uri data = getIntent().getData();
                        if (log.debugEnabled) {
                            log.debug("updateViews: Thought is null for data: " + data + " diaryId: " + diaryId);
                        }
                        if (data != null && data.getQueryParameter("rc") != null) {
                            TaskStackBuilder stackBuilder = TaskStackBuilder.from(this);
                            stackBuilder.addNextIntent(new Intent(this, MainActivity.class));
                            stackBuilder.addNextIntent(new Intent(this, MergeUserAccountActivity.class).setData(data));
                            stackBuilder.startActivities();
                            finish();
                        }
                    } catch (Exception ex) {
                        if (log.debugEnabled) {
                            log.trace("updateViews: could not get regCode from intent.data: " + (getIntent() == null ? null : getIntent().getData()), ex);
                        }
                    }
                    return;
                }
            }
        }

        if (diaryHolder.get() == null) {
            return;
        }
        titleView.setText(diaryHolder.get().getTitle());
        // Each image's tag records what it was last loaded for, so repeated calls skip reloading.
        // The diary image is tagged with the holder object and the user image with the user
        // object, and both are compared by reference.
        if (diaryImage.getTag() != diaryHolder) {
            ImageProvider.getInstance().createDiaryThumbnailLoader(diaryHolder.get(),
                    diaryImage, true);
            diaryImage.setTag(diaryHolder);
        }
        if (userImage.getTag() != diaryHolder.get().getUser()) {
            ImageProvider.getInstance().createUserThumbnailLoader(diaryHolder.get().getUser(), userImage);
            userImage.setTag(diaryHolder.get().getUser());
        }
        userNameView.setText(User.getDisplayNameLong(diaryHolder.get().getUser()));

        // Any existing adapter is closed with close2 before it is replaced. Its presence also
        // triggers requestLayout further down, so the view measures again with the new adapter.
        boolean hadAdapter = entryAdapter != null ? true : false;
        if (hadAdapter) {
            entryAdapter.close2();
            entryAdapter = null;
        }
        // With no search text, queryEntries gives this diary's visible entries, newest first.
        entryAdapter = new DiaryEntryAdapter2(this, new LazyEntryList<DiaryEntry>(queryEntries(null)));
        if (commentId != null) {
            entryAdapter.setPendingCommentUid(commentId);
            commentId = null;
        }
        // Searches the new adapter for the pending entry by uid. If found, the adapter is
        // installed directly at that page; for example, a match at index 3 opens page 3. If not,
        // it is installed normally. The uid is also handed to the adapter and then cleared.
        if (diaryEntryId != null) {
            int diaryEntryIdIndex = -1;
            for (int i = 0; i < entryAdapter.getCount(); i++) {
                if (entryAdapter.getItem(i).getDiaryEntryUid().equals(diaryEntryId)) {
                    diaryEntryIdIndex = i;
                    break;
                }
            }
            entryAdapter.setPendingDiaryEntryUid(diaryEntryId);
            if (diaryEntryIdIndex != -1) {
                entriesView.setAdapterAtPage(entryAdapter, diaryEntryIdIndex);
            } else {
                entriesView.setAdapter(entryAdapter);
            }
            diaryEntryId = null;
        } else {
            entriesView.setAdapter(entryAdapter);
        }
        entriesView.setOnFlipListener(this);

        // The diary's owner sees a different empty view from other readers.
        ViewGroup emptyView = ToyUser.isMe(diaryHolder.get().getUser()) ? meEmptyView : otherEmptyView;
        entriesView.setEmptyView(emptyView);
        if (hadAdapter) {
            entriesView.requestLayout();
        }
        // The menu is rebuilt as well, because its items depend on ownership and on the entry
        // count.
        updateControls(false, true);

        // The state is compared with the ordinal of StatusUnread. An unread diary is queued to be
        // marked read on every updateViews call that finds it unread.
        if (diaryHolder.get().getState().equals(ContentEntry.ContentEntryStatus.StatusUnread.ordinal())) {
            RequestManager.getInstance().enqueue(MarkDiaryReadRequest.create(diaryHolder.get().getDiaryUid()));
        }
    }

    /**
     * Syncs the seek bar and the timeline button with the adapter's entry count. It can notify the
     * adapter first and rebuild the menu afterwards. The maximum is the count minus one so that
     * progress equals the page index: 5 entries give a maximum of 4, and no adapter gives 0.
     */
    protected void updateControls(boolean dataChanged, boolean optionsMenu) {
        if (dataChanged) {
            if (entryAdapter != null) {
                entryAdapter.notifyDataSetChanged();
            }
        }

        int entriesCount = entryAdapter == null ? 0 : entryAdapter.getCount();
        timeLineSeekBar.setMax(entryAdapter == null ? 0 : entriesCount - 1);
        // With one entry or none the seek bar is hidden. The button's bottom margin is then set
        // back to its left margin, undoing the lift that animateTimeLine applies when it shows the
        // bar; for example, left 16 and bottom 64 become bottom 16.
        boolean showTimeLineSB = entriesCount > 1;
        Util.setVisibility(timeLineSeekBar, showTimeLineSB);
        if (!showTimeLineSB) {
            RelativeLayout.LayoutParams tlBtnLay = (RelativeLayout.LayoutParams) timeLineButton.getLayoutParams();
            if (tlBtnLay.leftMargin != tlBtnLay.bottomMargin) {
                tlBtnLay.bottomMargin = tlBtnLay.leftMargin;
                timeLineButton.setLayoutParams(tlBtnLay);
            }
        }
        // The button stays visible even with a single entry; only an empty adapter hides it.
        Util.setVisibility(timeLineButton, entriesCount > 0);

        if (optionsMenu) {
            refreshOptionsMenu();
        }
    }

    /**
     * Applies a pending entry and comment target to a screen that is already built, as onResume
     * does once a diary is loaded. If the view, diary, entry uid or adapter is missing, nothing
     * happens and the targets stay pending for a later call.
     */
    void checkExtras() {
        if (entriesView != null && diaryHolder.get() != null && diaryEntryId != null && entryAdapter != null) {
            DiaryEntry diaryEntry = null;
            int diaryEntryIdIndex = -1;
            for (int i = 0; i < entryAdapter.getCount(); i++) {
                // On a match, diaryEntry holds the matched entry; the comment search below runs
                // only after a match.
                if ((diaryEntry = entryAdapter.getItem(i)).getDiaryEntryUid().equals(diaryEntryId)) {
                    diaryEntryIdIndex = i;
                    break;
                }
            }
            if (diaryEntryIdIndex != -1) {
                if (entriesView.getCurrentPage() != diaryEntryIdIndex) {
                    entriesView.flipToPage(diaryEntryIdIndex);
                }
                // The inner flip view is moved to the comment's list index plus one. For example,
                // the comment at index 2 moves it to adapter index 3.
                int showLastCommentIndex = -1;
                if (commentId != null && diaryEntry != null) {
                    List<Comment> comments = diaryEntry.getComments();
                    for (int i = 0; i < comments.size(); i++) {
                        if (comments.get(i).getCommentUid().equals(commentId)) {
                            showLastCommentIndex = i;
                            break;
                        }
                    }
                }
                if (showLastCommentIndex != -1) {
                    entriesView.getCurrentDynamicFlipView().flipToAdapterIndex(showLastCommentIndex + 1);
                }
                if (log.debugEnabled) {
                    log.debug("checkExtras: diaryEntryIdIndex: " + diaryEntryIdIndex + " showLastCommentIndex: " + showLastCommentIndex + " lDiaryRoot.currentPage: " + entriesView.getCurrentPage());
                }
            } else {
                // If the entry is not in the adapter, for example because it is hidden or filtered
                // out, the outer view is reset instead of staying where it was.
                entriesView.resetPage(true);
            }
            // Both targets are cleared whether or not they matched, so each one is tried only
            // once.
            diaryEntryId = null;
            commentId = null;
        }
    }

    /**
     * Opens the friend picker filled with the diary's current recipients and with a save button
     * title. The result comes back in onActivityResult under request code 4.
     */
    public void onShareDiaryRequest() {
        if (log.debugEnabled) {
            log.debug("onShareDiaryRequest: enter");
        }

        List<DiaryRecipient> diaryRecipients = diaryHolder.get().getRecipients();

        Intent intent = new Intent(this, FriendsMenuActivity.class);

        // Recipients without a loaded user are skipped, and the array is trimmed to the number
        // actually filled. For example, 3 recipients with one missing user give a 2-element array.
        Parcelable[] parcelables = new Parcelable[diaryRecipients.size()];
        int i = 0;
        for (DiaryRecipient dr : diaryRecipients) {
            User user = dr.getUser();
            if (user != null) {
                parcelables[i++] = SyncManager.getInstance().toParcelable(user);
            }
        }
        if (i < parcelables.length) {
            parcelables = Arrays.copyOf(parcelables, i);
        }
        intent.putExtra("USER_PARCELABLE_ARRAY", parcelables);
        intent.putExtra("EXTRA_OK_BTN_TITLE", getString(R.string.diary_menu_save));
        intent.putExtra("EXTRA_RETURN_RESULT_AFTER_CLICK_USER", false);

        startActivityForResult(intent, 4);
    }

    /**
     * The comment is added to the entry on the outer page currently shown.
     */
    public void onNewCommentRequest(View v) {
        int currentPos = entriesView.getCurrentPage();
        DiaryEntry diaryEntry = entryAdapter.getItem(currentPos);
        CreateCommentActivity_.intent(this).setDiaryEntry(diaryEntry).start();
    }

    /**
     * Asks for confirmation, then deletes the entry on the current outer page on the server. The
     * entry is captured before the dialog opens, so flipping pages while it is open does not
     * change which entry is deleted.
     */
    public void onDiaryEntryDelete() {
        int currentPos = entriesView.getCurrentPage();
        final DiaryEntry diaryEntry = entryAdapter.getItem(currentPos);

        LayoutInflater inflater = getLayoutInflater();

        // Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LinearLayout dialogView = (LinearLayout) inflater.inflate(R.layout.diary_activity_delete_dialog, null);
        builder.setView(dialogView);

        // Views
        ListView listView = (ListView) dialogView.findViewById(R.id.id_deleted_objects);
        TextView textView = (TextView) dialogView.findViewById(R.id.id_message);

        // makes the list visible
        listView.setVisibility(View.VISIBLE);

        textView.setText(R.string.diary_entry_delete_message);

        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int item) {
                        if (log.debugEnabled) {
                            log.debug("onDiaryEntryDelete$onClick: diaryEntry: " + diaryEntry);
                        }
                        // The casts are needed because the chained setters return a more general
                        // request type.
                        DeleteDiaryEntryRequest deleteDiaryEntryRequest = (DeleteDiaryEntryRequest) DeleteDiaryEntryRequest.create(diaryEntry.getDiaryEntryUid()).setSortAscending(true);
                        deleteDiaryEntryRequest = (DeleteDiaryEntryRequest) deleteDiaryEntryRequest.setIncludeDeleted(true);
                        RequestManager.getInstance().execute(deleteDiaryEntryRequest,
                                new RequestCallback<ReqResult<Boolean>>() {
                                    @Override
                                    public void doInBackgroundSuccess(NetworkingResult<ReqResult<Boolean>> info) {
                                        // After the server confirms, the entry is hidden locally
                                        // in the background step, and later queries from
                                        // queryEntries, which keep only Hidden = 0, leave it out.
                                        // The success step on the UI side then notifies the
                                        // adapter and rebuilds the menu.
                                        if (info.result.getResult()) {
                                            diaryEntry.setHidden(true);
                                            diaryEntry.update();
                                        }
                                        super.doInBackgroundSuccess(info);
                                    }

                                    @Override
                                    public boolean success(NetworkingResult<ReqResult<Boolean>> info) {
                                        updateControls(true, true);

                                        return super.success(info);
                                    }

                                });
                    }

                });
        // Cancel only closes the dialog.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface d, int item) {
            }

        });
        builder.create().show();
    }

    public void onDiaryAddEntry() {
        DiaryCreateOrUpdateEntryActivity_.intent(this).setDiary(diaryHolder.get()).start();
    }

    public void onDiaryShowProfile() {
        DiaryProfileActivity_.intent(this).withDiary(diaryHolder.get()).start();
    }

    /**
     * Assigned again on each onPrepareOptionsMenu call, when the menu is rebuilt.
     */
    MenuItem addEntryMenuItem, settingsMenuItem, shareMenuItem, deleteEntryMenuItem;
    SubMenu moreSubMenu;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (log.debugEnabled) {
            log.debug("onCreateOptionsMenu: enter");
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Once the target menu holds at least two items, further items go into a More submenu shown as
     * an overflow icon. Passing the submenu itself returns it unchanged. Because of that, the flow
     * in onPrepareOptionsMenu creates the submenu at most once per pass.
     */
    Menu addMoreSubMenu(Menu menu) {
        if (menu.size() >= 2 && menu != moreSubMenu) {
            moreSubMenu = menu.addSubMenu(R.string.diary_more);
            moreSubMenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            moreSubMenu.getItem().setIcon(R.drawable.ic_menu_moreoverflow_normal_holo_dark);
            return moreSubMenu;
        }
        return menu;
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (log.debugEnabled) {
            log.debug("onPrepareOptionsMenu: enter");
        }

        menu.clear();
        if (diaryHolder.get() == null || diaryHolder.get().getHidden()) {
            return super.onCreateOptionsMenu(menu);
        }
        boolean me = ToyUser.isMe(diaryHolder.get().getUser());
        int entriesCount = entryAdapter == null ? 0 : entryAdapter.getCount();

        if (me) {
            addEntryMenuItem = menu.add(Menu.NONE, R.id.id_add_entry, Menu.NONE, R.string.diary_add_entry);
            addEntryMenuItem.setIcon(android.R.drawable.ic_menu_add);
            addEntryMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        // 5 or more entries: show search
        Menu usedMenu = menu;
        if (entriesCount > 4) {
            searchMenuItem = menu.add(Menu.NONE, R.id.id_search, Menu.NONE, R.string.diary_search);
            searchMenuItem.setIcon(android.R.drawable.ic_menu_search);
            searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
            searchMenuItem.setActionView(searchView);
            usedMenu = addMoreSubMenu(menu);
        }
        // Worked placements: an owner with 6 entries gets add and search in the bar, with share,
        // settings and delete under More. An owner with 2 entries gets add and share in the bar,
        // with settings and delete under More. An owner with no entries gets add, share and
        // settings in the bar and no delete item. Another user with 5 entries gets search and
        // settings in the bar and no submenu.
        if (me) {
            shareMenuItem = usedMenu.add(Menu.NONE, R.id.id_share, Menu.NONE, R.string.diary_share);
            shareMenuItem.setIcon(android.R.drawable.ic_menu_share);
            shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            if (entriesCount > 0)
                usedMenu = addMoreSubMenu(usedMenu);
        }

        settingsMenuItem = usedMenu.add(Menu.NONE, R.id.id_settings, Menu.NONE, R.string.diary_settings);
        settingsMenuItem.setIcon(android.R.drawable.ic_menu_preferences);
        settingsMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        if (me && entriesCount > 0) {
            deleteEntryMenuItem = usedMenu.add(Menu.NONE, R.id.id_delete, Menu.NONE, R.string.diary_delete_entry);
            deleteEntryMenuItem.setIcon(android.R.drawable.ic_menu_delete);
            deleteEntryMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @SuppressLint("NewApi")
    protected void refreshOptionsMenu() {
        // invalidateOptionsMenu exists only from API 11, so on older platforms the menu is rebuilt
        // only when the platform itself calls onPrepareOptionsMenu before showing it.
        if (Util.isMinAPI11()) {
            invalidateOptionsMenu();
        }
    }

    /**
     * Swaps the adapter's query for a filtered one instead of building a new adapter. It then
     * updates the seek bar and button but leaves the menu as it is.
     */
    @Override
    protected void filterThoughts(String searchText) {
        Query<DiaryEntry> diaryList = queryEntries(searchText);
        entryAdapter.setQuery(new LazyEntryList<DiaryEntry>(diaryList));

        updateControls(true, false);

    }

    /**
     * Only the visibility of the seek bar and button follows the count here. Both need more than
     * one entry, unlike updateControls, which also shows the button for a single entry and sets
     * the maximum.
     */
    public void onDiaryDaoUpdated(PropertyChangeEvent evt) {
        if (log.debugEnabled) {
            String txt = evt == null ? "null" : " pn: " + evt.getPropertyName() + " src: " + evt.getSource().getClass().getSimpleName() + " nv: " + evt.getNewValue() + " ov: " + evt.getOldValue();
            log.debug("onDiaryDaoUpdated: event: " + txt);
        }

        int entriesCount = entryAdapter == null ? 0 : entryAdapter.getCount();
        Util.setVisibility(timeLineSeekBar, entriesCount > 1);
        Util.setVisibility(timeLineButton, entriesCount > 1);

        refreshOptionsMenu();
    }

    /**
     * Requires a loaded diary. The base query keeps this diary's entries with Hidden = 0, sorted
     * by Created with the newest first. Non-empty search text adds an OR of an entry text LIKE
     * match and a subquery over comments that are not hidden, with T being the alias the query
     * builder gives the entry table. For example, the search rain keeps entries whose text
     * contains rain or that have a visible comment containing rain.
     */
    protected Query<DiaryEntry> queryEntries(String search) {
        boolean useFilter = search != null && !"".equals(search);
        QueryBuilder<DiaryEntry> qb = diaryEntryDao.queryBuilder()
                .where(DiaryEntryDao.Properties.DiaryUid.eq(diaryHolder.get().getDiaryUid()),
                        new WhereCondition[]{DiaryEntryDao.Properties.Hidden.eq(0)}).orderDesc(DiaryEntryDao.Properties.Created);
        if (useFilter) {
            // entry text or any visible comment text matches
            qb.whereOr(
                    DiaryEntryDao.Properties.Text.like("%" + search + "%"),
                    new WhereCondition.StringCondition("T." + DiaryEntryDao.Properties.DiaryEntryUid.columnName + " IN" +
                            " ( SELECT " + CommentDao.Properties.DiaryEntryUid.columnName +
                            " FROM COMMENT" +
                            " WHERE " + CommentDao.Properties.Text.columnName +
                            " LIKE ? AND " +
                            CommentDao.Properties.Hidden.columnName +
                            " = 0  )", "%" + search + "%"),
                    new WhereCondition[0]);
        }

        Query<DiaryEntry> diaryList = qb.build();
        return diaryList;
    }

    /**
     * Watches every touch before the child views see it and never consumes it. A move that goes
     * beyond the touch slop vertically while staying inside it horizontally slides the timeline: a
     * downward move shows the bar and an upward move hides it. For example, with a slop of 16, a
     * move of 5 across and 40 down shows the bar. This repeats on each move event, and
     * animateTimeLine ignores calls while a slide is running.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // hide time line seek bar on scroll down
        if (entriesView == null) {
            return super.dispatchTouchEvent(ev);
        }
        if (timeLineSeekBar.getVisibility() == View.GONE) {
            return super.dispatchTouchEvent(ev);
        }

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                touchStartX = ev.getX();
                touchStartY = ev.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float byX = Math.abs(ev.getX() - touchStartX);
                float byY = Math.abs(ev.getY() - touchStartY);
                if (byX < getTouchSlop() && byY > getTouchSlop()) {
                    animateTimeLine(ev.getY() - touchStartY > 0);
                }
                break;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    private float getTouchSlop() {
        // Read once from ViewConfiguration, already scaled for screen density, and cached in
        // touchSlop.
        return touchSlop != -1 ? touchSlop : (touchSlop = ViewConfiguration.get(this).getScaledTouchSlop());
    }

    /**
     * Called for both the outer entry view and an inner DynamicFlipView. For an inner view, the
     * entry is item 0 of its adapter and position is the inner page. For the outer view, position
     * is the entry index: the seek bar follows it, and the inner view and its current page are
     * found through the entry's DiaryEntryShowAdapter. An unread entry is queued to be marked
     * read. Then each unread comment that is not hidden and is laid out on the current inner page
     * is queued as a PageRequest, with the entry uid as its offset.
     */
    @Override
    public void onFlippedToPage(FlipView v, int position, long id) {
        DiaryEntry diaryEntry;

        DynamicFlipView dynamicFlipView;
        int dynamicFlipViewPosition;
        if (v instanceof DynamicFlipView) {
            dynamicFlipView = (DynamicFlipView) v;
            diaryEntry = (DiaryEntry) dynamicFlipView.getAdapter().getItem(0);
            dynamicFlipViewPosition = position;
        } else {
            timeLineSeekBar.setProgress(position);
            diaryEntry = entryAdapter.getItem(position);

            DiaryEntryShowAdapter diaryEntryShowAdapter = entryAdapter.findAdapter(diaryEntry);
            if (diaryEntryShowAdapter == null) {
                log.warn("onFlippedToPage(" + v.getClass().getSimpleName() + "): " + diaryEntry.getText() +
                        " position: " + position + " diaryEntry: " + diaryEntry + " no DiaryEntryShowAdapter");
                return;
            }
            dynamicFlipView = diaryEntryShowAdapter.getFlipView();
            // A value of -1 means the entry's inner view does not exist yet. Processing stops
            // below after the read request and before any comments are checked.
            dynamicFlipViewPosition = dynamicFlipView == null ? -1 : dynamicFlipView.getCurrentPage();
        }

        if (diaryEntry.isUnread()) {
            log.warn("onFlippedToPage(" + v.getClass().getSimpleName() + "): " + diaryEntry.getText() +
                    " position: " + position + " dynamicFlipViewPosition: " +
                    dynamicFlipViewPosition + " diaryEntry unread");
            RequestManager.getInstance().enqueue(MarkDiaryEntryReadRequest.create(diaryEntry.getDiaryUid(), diaryEntry.getDiaryEntryUid()));
        }

        if (dynamicFlipView == null) {
            log.warn("onFlippedToPage(" + v.getClass().getSimpleName() + "): " + diaryEntry.getText() +
                    " position: " + position + " diaryEntry: " + diaryEntry + " no dynamicFlipView");
            return;
        }

        // Registering on each flip sends the inner view's page changes back here too, so comments
        // are requested as the user pages through them.
        dynamicFlipView.setOnFlipListener(this);

        if (dynamicFlipViewPosition == -1) {
            log.warn("onFlippedToPage(" + v.getClass().getSimpleName() + "): " + diaryEntry.getText() +
                    " position: " + position + " diaryEntry: " + diaryEntry + " no dynamicFlipViewPosition");
            return;
        }

        DynamicFlipView.DynamicLayout layout = dynamicFlipView.getOrCreateLayout(dynamicFlipViewPosition, -1);
        if (layout == null) {
            if (!ToyApplication.production) {
                log.warn("onFlippedToPage(" + v.getClass().getSimpleName() + "): " + diaryEntry.getText() +
                        " position: " + position + " dynamicFlipViewPosition: " + dynamicFlipViewPosition + " layout: " + layout + " childCount: " + dynamicFlipView.getChildCount());
            }
            return;
        }
        final int childCount = layout.getChildCount();
        List<Comment> unreadStateComments = new ArrayList<>();
        // Only children whose tag names Comment.class are checked. Each comment is loaded again by
        // uid so that its current state and hidden flag are read.
        for (int i = 0; i < childCount; i++) {
            View childAt = layout.getChildAt(i);
            EntryViewTag tag = (EntryViewTag) childAt.getTag();
            if (tag.entryClass == Comment.class) {
                Comment comment = DaoManager.getInstance().load2(Comment.class, tag.entryUid);
                if (comment.getState() == ContentEntry.ContentEntryStatus.StatusUnread.ordinal() &&
                        !comment.getHidden()) {
                    unreadStateComments.add(comment);
                    RequestManager.getInstance().enqueue(PageRequest.create(diaryEntry.getDiaryUid(), comment.getCommentUid())
                            .setOffset(diaryEntry.getDiaryEntryUid()));
                }
            }
        }
        log.warn("onFlippedToPage(" + v.getClass().getSimpleName() + "): " + diaryEntry.getText() +
                " position: " + position + " dynamicFlipViewPosition: " +
                dynamicFlipViewPosition + " unreadStateComments: " + unreadStateComments);
    }

    /**
     * Slides the seek bar to translation 0 to show it, or down by its own height to hide it. At
     * the same time the button's bottom margin is animated so the button rides above the bar.
     * Nothing happens while a slide is running or when the bar is already at its target. For
     * example, with a bar height of 48 and a left margin of 16, showing moves the margin from 16
     * to 64 and hiding moves it from the current bottom margin to 16, each over 300 ms.
     */
    protected void animateTimeLine(boolean show) {
        if (log.debugEnabled) {
            log.debug("showHideSbTimeLine: height: " + timeLineSeekBar.getHeight() +
                    " TranslationY: " + ViewHelper.getTranslationY(timeLineSeekBar) +
                    " sbTimeLineAnimator: " + timeLineAnimator + " show: " + show);
        }
        if (timeLineAnimator != null || (show && ViewHelper.getTranslationY(timeLineSeekBar) == 0f) ||
                (!show && ViewHelper.getTranslationY(timeLineSeekBar) == timeLineSeekBar.getHeight())) {
            return;
        }
        if (log.debugEnabled) {
            log.debug("showHideSbTimeLine: height: " + timeLineSeekBar.getHeight() +
                    " TranslationY: " + ViewHelper.getTranslationY(timeLineSeekBar) +
                    " sbTimeLineAnimator: " + timeLineAnimator + " show: " + show + " START ani");
        }
        timeLineAnimator = ObjectAnimator.ofFloat(timeLineSeekBar, "translationY", !show ? timeLineSeekBar.getHeight() : 0).setDuration(300);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) timeLineButton.getLayoutParams();
        ValueAnimator resize = ValueAnimator.ofInt(show ? layoutParams.leftMargin : layoutParams.bottomMargin,
                show ? timeLineSeekBar.getHeight() + layoutParams.leftMargin : layoutParams.leftMargin);
        resize.addUpdateListener(new TimeLineAnimatorUpdateListener(layoutParams));
        resize.setDuration(300);
        timeLineAnimator.addListener(new TimeLineAnimatorEndListener());

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(timeLineAnimator, resize);
        animatorSet.start();
    }

    /**
     * Only user drags flip the pages. setProgress from onFlippedToPage reports fromUser as false,
     * which keeps the seek bar and the page view from driving each other in a loop.
     */
    public void onTimeLineProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (log.debugEnabled) {
            log.debug("onProgressChangeOnSbTimeLine: sbTimeLine.progress: " + progress + "seekBar.max: " + seekBar.getMax() + " fromUser: " + fromUser);
        }
        if (fromUser) {
            userSeeking = true;
            entriesView.flipToPage(progress);
        }
    }

    public void diaryTitleChanged(String newTitle) {
        // A null title leaves the current title unchanged.
        if (newTitle != null) {
            setTitle(newTitle);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (log.debugEnabled) {
            log.debug("onNewIntent: intent: " + intent + " diaryEntryId: " + diaryEntryId);
        }
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls, such as the duid lookup in
        // updateViews, see the new one.
        setIntent(intent);
    }

    @Override
    public boolean handleNotification(Intent intent, String from) {
        if (log.debugEnabled) {
            log.debug("handleNotification: extra: " + Util.toString(intent.getExtras()));
        }
        boolean handleNotification = false;
        Diary diary = diaryHolder.get();
        if (diary != null && intent != null) {
            String cmd = intent.getStringExtra("cmd");
            if (cmd == null) {
                return super.handleNotification(intent, from);
            } else if (cmd.contains("diaryEntry/create") ||
                    cmd.contains("diaryEntry/addComment")) {
                boolean hasDiaryId = intent.hasExtra("diaryId");
                boolean hasDiaryUid = intent.hasExtra("diaryUid");
                if (hasDiaryId) {
                    if (!diary.getDiaryUid().equals(intent.getLongExtra("diaryId", -1))) {
                        return super.handleNotification(intent, from);
                    }
                } else if (hasDiaryUid) {
                    if (!diary.getDiaryUid().equals(intent.getLongExtra("diaryUid", -1))) {
                        return super.handleNotification(intent, from);
                    }
                }

                handleNotification = hasDiaryId || hasDiaryUid;

                if (handleNotification && intent.hasExtra("diaryEntryId")) {
                    long diaryEntryId = intent.getLongExtra("diaryEntryId", -1);
                    // The current page is checked against the adapter bounds before its item is
                    // read. For example, page -1 on an empty view leaves the notification
                    // unhandled.
                    int currentPage = entriesView.getCurrentPage();
                    handleNotification = currentPage >= 0 && currentPage < entryAdapter.getCount()
                            && entryAdapter.getItem(currentPage).getDiaryEntryUid().equals(diaryEntryId);
                    if (!handleNotification) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    }
                }
            } else {
                handleNotification = super.handleNotification(intent, from);
            }
        } else {
            handleNotification = super.handleNotification(intent, from);
        }

        return handleNotification;
    }

    public Diary getDiary() {
        return diaryHolder.get();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (log.debugEnabled) {
            log.debug("onActivityResult: enter");
        }

        switch (requestCode) {
            case 4: {
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();

                    Parcelable[] parcelableUsers = bundle.getParcelableArray("USER_PARCELABLE_ARRAY");

                    List<IUser> iUsers = SyncManager.getInstance().fromParcelables(parcelableUsers);

                    JSONArray jsonArray = new JSONArray();
                    try {
                        for (IUser iUser : iUsers) {
                            if (iUser.getNotAToyUser()) {
                                jsonArray.put(iUser.toJson(new JSONObject()));
                            } else {
                                jsonArray.put(iUser.getUserID());
                            }
                        }
                    } catch (JSONException ex) {
                        log.error("onActivityResult: error create recipients JSONArray. e: " + ex.getMessage(), !log.debugEnabled ? null : ex);
                        return;
                    }

                    RequestManager.getInstance().execute(
                            (ShareDiaryRequest) ((ShareDiaryRequest) ShareDiaryRequest.create(diaryHolder.get().getDiaryUid(), jsonArray)
                                    .setSortAscending(true)).setIncludeDeleted(true),
                            new RequestCallback<ReqResult<Diary>>() {
                                @Override
                                public boolean success(NetworkingResult<ReqResult<Diary>> info) {
                                    // Checks each returned recipient uid against the local user
                                    // table. The first recipient that is unknown or has no
                                    // friendship starts a friends refresh whose success refreshes
                                    // the controls. At that point success returns false instead of
                                    // the base result.
                                    UserDao userDao = DaoManager.getInstance().getDaoSession().getUserDao();
                                    long[] recipientUids = info.result.getResult().getRecipientUids();
                                    for (int i = 0; i < recipientUids.length; i++) {
                                        QueryBuilder<User> builder = userDao.queryBuilder()
                                                .where(UserDao.Properties.UserID.eq(recipientUids[i]), new WhereCondition[0])
                                                .limit(1);
                                        // unknown recipient or no friendship yet: refresh friends first
                                        if (builder.count() == 0 || builder.build().list().get(0).getFriendship() == null) {
                                            AbstractRefreshable.getInstance().requestRefresh(true, new RequestCallback<GetRefresh>() {
                                                @Override
                                                public boolean success(RequestDescriptor<GetRefresh> info, NetworkingResult<GetRefresh> response) {
                                                    boolean success = super.success(info, response);
                                                    updateControls(true, true);
                                                    return success;
                                                }
                                            });
                                            return false;
                                        }
                                    }

                                    return super.success(info);
                                }
                            });
                }
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Clears timeLineAnimator when the slide ends so animateTimeLine accepts the next one. It is
     * attached to the translation animator, which has the same 300 ms duration as the margin
     * animator.
     */
    private class TimeLineAnimatorEndListener extends AnimatorListenerAdapter2 {

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            timeLineAnimator = null;
        }
    }

    /**
     * Writes each animated value into the button's bottom margin. This is the same params object
     * the button holds, so requesting layout moves the button frame by frame.
     */
    private class TimeLineAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private final RelativeLayout.LayoutParams layoutParams;

        public TimeLineAnimatorUpdateListener(RelativeLayout.LayoutParams layoutParam) {
            layoutParams = layoutParam;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            layoutParams.bottomMargin = (Integer) animation.getAnimatedValue();
            timeLineButton.requestLayout();
        }
    }
}

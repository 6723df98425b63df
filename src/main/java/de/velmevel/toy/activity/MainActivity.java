/*
 * Runs the main screen, which shows the user's thoughts as a paged deck of cards, with a thought
 * search, a profile menu sliding in from one side and a friends list from the other. onCreate only
 * lets the screen open when an auth token is set and the app version matches, and then wires the
 * views. onResume loads thoughts and subscribes to the thought, doc and comment DAOs, and onPause
 * unsubscribes. A DAO change event either re-runs checkAppLayout, which may hand the screen over
 * to another doc and finish this one, or reloads thoughts and refreshes the cards. The card deck
 * gets its content through the Pager methods, which map currentPage and a slot index onto the
 * shared thoughts list, while searchMode and the deck's keyboard-driven search flag together drive
 * the search animation.
 */
package de.velmevel.toy.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import de.velmevel.toy.R;
import de.velmevel.toy.ToyApplication;
import de.velmevel.toy.bl.FriendsManager;
import de.velmevel.toy.domain.Doc;
import de.velmevel.toy.domain.DocDao;
import de.velmevel.toy.domain.Friendship;
import de.velmevel.toy.domain.HelpViewDoc;
import de.velmevel.toy.domain.IUser;
import de.velmevel.toy.domain.Thought;
import de.velmevel.toy.domain.ToyUser;
import de.velmevel.toy.domain.User;
import de.velmevel.toy.domain.ViewControllerDoc;
import de.velmevel.toy.ui.layout.DeckLayout;
import de.velmevel.toy.ui.view.AllUsersListView;
import de.velmevel.toy.ui.view.FoldButton;
import de.velmevel.toy.ui.view.MenuListView;
import de.velmevel.toy.ui.view.ThoughtCardView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.AbstractDataRequest;
import unnamed.AbstractRefreshable;
import unnamed.AddressBookUserSync;
import unnamed.AnimatorListenerAdapter2;
import unnamed.AppPropertyListener;
import unnamed.BitmapUtils;
import unnamed.BoundProperty;
import unnamed.DaoManager;
import unnamed.DisplayMode;
import unnamed.DocManager;
import unnamed.FoldState;
import unnamed.FriendsContactsObserver;
import unnamed.FriendsSyncManager;
import unnamed.HelpSection;
import de.greenrobot.dao.query.LazyList;
import unnamed.LifecycleState;
import unnamed.NotificationActivity2;
import unnamed.Pager;
import unnamed.PropertyChangeRecord;
import unnamed.PropertyHolder;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;
import unnamed.RequestManager;
import unnamed.SearchAnimationPhase;
import unnamed.SearchAnimator;
import unnamed.ThoughtService;
import unnamed.UserParcelConverter;

/**
 * Acts as the click, item-click and long-click listener for its own views and lists, listens to
 * its deck's search flag and to DAO change events, and serves as the deck's Pager.
 */
public class MainActivity extends NotificationActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AppPropertyListener, PropertyChangeListener, Pager {
   protected ViewGroup contentContainer;
   protected FriendsContactsObserver contentObserver;
   /**
    * Zero-based page of the card deck; page 0 holds the first thoughts, goToPrevPage moves to
    * higher page numbers and goToNextPage moves back toward 0.
    */
   protected int currentPage;
   protected DeckLayout deckLayout;
   protected View deckStackView;
   View decorView;
   /**
    * Makes the fetch of non-app contacts in onResume happen once per activity instance.
    */
   private boolean friendsFetched;
   protected View friendsMenuView;
   protected FoldButton foldButton;
   protected TextView displayNameView;
   protected AllUsersListView allUsersListView;
   protected Button actionButton;
   protected ImageButton searchButton;
   protected EditText searchEditText;
   protected ViewGroup searchResultsView;
   /**
    * Bound property that fires change events through the activity's property change support; the
    * deck reads it through getSearchAnimationPhase.
    */
   protected PropertyHolder<SearchAnimationPhase> searchAnimationPhase;
   /**
    * Time of the last checkAppLayout run that handed over to a doc; any run within 200 ms after it
    * returns early.
    */
   protected Long lastCheckAppLayoutTs;
   /**
    * NONE when not searching; toogleSearchingForThought steps it to TYPE and SHOW, and only
    * onSearchRequest sets it back to NONE.
    */
   protected DisplayMode searchMode;
   protected MenuListView menuListView;
   protected SlidingMenu slidingMenu;
   /**
    * Result of the last query, possibly a LazyList that setThoughts closes before replacing; it is
    * null until the first load, and getThoughts hides that behind an empty list.
    */
   protected List<Thought> thoughts;
   protected ViewGroup mainContentView;
   private View cardDeckView;
   protected Button primaryButton;

   public MainActivity() {
      currentPage = 0;
      primaryButton = null;
      searchButton = null;
      searchMode = DisplayMode.NONE;
      lastCheckAppLayoutTs = 0L;
      // The property name comes from the runtime class name, e.g.
      // MainActivity_searchAnimationPhase, so a subclass gets its own name.
      searchAnimationPhase = new PropertyHolder<SearchAnimationPhase>(getClass().getSimpleName() + "_searchAnimationPhase", SearchAnimationPhase.NONE, getPropertyChangeSupport());
      friendsFetched = false;
   }

   private AbstractDataRequest<Void> searchTextWatcher;

   /**
    * Reacts to edits of the search field: when the text differs from the last one it reloads
    * thoughts for the new text, then animates the deck with the result.
    */
   private class SearchTextWatcher extends AbstractDataRequest<Void> {

      public SearchTextWatcher() {
         super();
      }

      @Override
      protected Void doSearch(final String search) {
         MainActivity.this.reloadThoughts();

         return null;
      }

      @Override
      protected boolean isTextChanged(final String text) {
         // A null last text counts as changed, so the first text seen triggers a search.
         return lastText == null || !lastText.equals(text);
      }

      @Override
      protected void onResult(final Void result) {
         MainActivity.this.updateThoughtCards(true);
      }
   }

   @Override
   @SuppressLint("NewApi")
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Without an auth token the screen closes at once and nothing below is set up, so the view
      // fields stay null.
      if (!ToyApplication.getI().isUserAuthTokenSet()) {
         finish();
      } else if (!ToyApplication.getAppVersion().equals(ToyApplication.getI().getLastInstalledAppVersion().replaceAll("\\.", "_"))) {
         startActivity(new Intent(this, UpdatesForNewAppVersionActivity.class));
         finish();
      } else if (setContentViewFinishOnError(R.layout.main_activity)) {
         this.decorView = getWindow().getDecorView();
         // Watches every layout pass of the window to infer whether the soft keyboard is open and
         // mirrors that into the deck's search flag.
         this.decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
               Rect r = new Rect();
               MainActivity.this.decorView.getWindowVisibleDisplayFrame(r);
               int screenHeight = MainActivity.this.getScreenSize().y;
               // r.bottom is the position above soft keypad or device button.
               // if keypad is shown, the r.bottom is smaller than that before.
               int keypadHeight = screenHeight - (r.bottom - r.top);
               // A keyboard is assumed when more than a third of the screen is covered; e.g. a
               // 1920 px screen with a visible frame from 0 to 1100 gives 820 > 640, so visible,
               // while with no keyboard the frame spans 1920 and the gap is 0.
               boolean softKeyboardVisible = (keypadHeight > screenHeight / 3);
               // The flag is set only when it differs, so its listeners fire once per keyboard
               // transition rather than on every layout pass.
               if (MainActivity.this.deckLayout.getSearchMode()
                     .getValue() != softKeyboardVisible) {
                  if (log.debugOn)
                     log.debug("onGlobalLayout: changed keyboard visible: " + softKeyboardVisible);

                  MainActivity.this.deckLayout.getSearchMode()
                        .setValue(softKeyboardVisible);
               }
            }
         });

         this.contentContainer = (ViewGroup) this.findViewById(R.id.MainActivity_contentContainer_rl);
         this.deckLayout = (DeckLayout) this.findViewById(R.id.MainActivity_contentDeckLayout);
         // The activity is the deck's Pager, supplying page state and the thought for each card.
         this.deckLayout.setDataSource(this);
         // Registered here and removed in onDestroy; updateViewSearchMode also detaches it for the
         // length of each search animation.
         this.deckLayout.getSearchMode()
               .addListener(this);
         this.foldButton = (FoldButton) this.findViewById(R.id.MainActivity_contentFoldButton);
         this.deckStackView = this.findViewById(R.id.MainActivity_cardDeck_ll);
         // On small screens the fold button starts out showing its unfolded image.
         if (BitmapUtils.isSmallScreen(this)) {
            this.foldButton.setFoldImage(FoldState.ViewStateUnFolded);
         }
         this.primaryButton = (Button) this.findViewById(R.id.MainActivity_primaryButton);
         this.mainContentView = (ViewGroup) this.findViewById(R.id.MainActivity_content_rl);
         this.cardDeckView = this.findViewById(R.id.MainActivity_cardDeck_view);
         this.searchButton = (ImageButton) this.findViewById(R.id.MainActivity_searchButton_ib);
         this.actionButton = (Button) this.findViewById(R.id.MainActivity_actionButton);

         this.searchTextWatcher = new SearchTextWatcher();
         this.searchEditText = (EditText) this.findViewById(R.id.MainActivity_searchThought_et);

         // The watcher reloads and animates the deck as the user types in the search field.
         this.searchEditText.addTextChangedListener(this.searchTextWatcher);
         // Focus is cleared before the focus listener is attached, so this step does not switch on
         // search mode.
         this.searchEditText.clearFocus();
         this.searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
               InputMethodManager inputMethodManager = (InputMethodManager) MainActivity.this
                     .getSystemService(Context.INPUT_METHOD_SERVICE);

               // Gaining focus forces the deck's search flag on and opens the keyboard; losing
               // focus only hides the keyboard, after which the layout listener clears the flag.
               if (hasFocus) {
                  MainActivity.this.deckLayout.getSearchMode()
                        .setValue(true);
                  inputMethodManager.showSoftInput(MainActivity.this.searchEditText, 1);
               } else {
                  inputMethodManager.hideSoftInputFromWindow(MainActivity.this.searchEditText.getWindowToken(), 0);
               }
            }
         });

         this.slidingMenu = new SlidingMenu(this);
         this.slidingMenu.setMode(2);
         this.slidingMenu.setTouchModeAbove(2);
         final ImageButton settingButtonIb = (ImageButton) this.findViewById(R.id.MainActivity_setting_ib);
         final Drawable settingButtonIbBackground = settingButtonIb.getDrawable();
         final int ibWidth = settingButtonIbBackground.getIntrinsicWidth();
         // The open menu leaves as much content visible as the settings button's drawable is wide.
         this.slidingMenu.setBehindOffset(ibWidth);
         this.slidingMenu.setFadeDegree(0.35F);
         this.slidingMenu.attachToActivity(this, 0);
         // The profile frame becomes the primary menu and the friends frame the secondary one;
         // onSettingsRequest and onFriendlistRequest open them.
         final View slidingMenuProfile = this.getLayoutInflater()
               .inflate(R.layout.menu_frame, null);
         this.slidingMenu.setMenu(slidingMenuProfile);
         this.displayNameView = (TextView) slidingMenuProfile.findViewById(R.id.MenuFrame_displayName_tv);
         this.displayNameView.setVisibility(View.VISIBLE);
         this.menuListView = (MenuListView) slidingMenuProfile.findViewById(R.id.MenuList_lv);
         this.friendsMenuView = this.getLayoutInflater()
               .inflate(R.layout.friends_frame, null);
         this.allUsersListView = (AllUsersListView) this.friendsMenuView.findViewById(R.id.FriendsList_lv);
         this.allUsersListView.setChangeSortFriendsByInteractionCountBySectionClick(true);
         // The friends list filters by the search field and reports loading in the progress bar,
         // both taken from the friends frame.
         final EditText inputSearchET = (EditText) this.friendsMenuView.findViewById(R.id.InputSearch_et);
         this.allUsersListView.setInputSearch(inputSearchET);
         final ProgressBar loadingProgressBar = (ProgressBar) this.friendsMenuView.findViewById(R.id.LoadingProgressBar_pb);
         this.allUsersListView.setLoadingProgress(loadingProgressBar);
         this.slidingMenu.setSecondaryMenu(this.friendsMenuView);

         this.searchResultsView = (ViewGroup) this.findViewById(R.id.MainActivity_searchResult_rl);
         // Posted so it runs after layout, once the results view has a measured height; the view
         // is then parked its own height above the top, that start offset is kept in its tag, and
         // the view is hidden.
         this.searchResultsView.post(new Runnable() {
            @Override
            public void run() {
               final float r = -MainActivity.this.searchResultsView.getHeight();
               ViewHelper.setY(MainActivity.this.searchResultsView, r);
               MainActivity.this.searchResultsView.setTag(r);

               MainActivity.this.searchResultsView.setVisibility(View.GONE);

               // On pre-Honeycomb devices its child views are also disabled while it is parked.
               if (BitmapUtils.isPreHoneycomb()) {
                  BitmapUtils.setEnabledRecursive(MainActivity.this.searchResultsView, false);
               }
            }
         });

         // The observer posts to the GUI handler and watches the address-book data URI including
         // descendants; onDestroy unregisters it.
         this.contentObserver = new FriendsContactsObserver(this.getGuiHandler());
         this.getContentResolver()
               .registerContentObserver(AddressBookUserSync.getDataContentUri(), true, this.contentObserver);
      }
   }

   @Override
   public void onStart() {
      super.onStart();

      // Runs on every start, so the screen can be swapped for another doc before it is shown.
      this.checkAppLayout();

      getWindow().setBackgroundDrawableResource(android.R.color.black);
   }

   @Override
   public void onResume() {
      super.onResume();

      // Null when onCreate ended early.
      if (this.displayNameView != null)
         this.displayNameView.setText(User.getDisplayNameLong(ToyUser.getI()));

      this.updateForThoughtsChange(true);

      // Each listener registered here is removed again in onPause, so DAO events reach this screen
      // only while it is resumed.
      DaoManager.getInstance()
            .getDaoSession()
            .getThoughtDao()
            .addPropertyChangeListenerStdProperties(this);

      DaoManager.getInstance()
            .getDaoSession()
            .getDocDao()
            .addPropertyChangeListenerStdProperties(this);

      DaoManager.getInstance()
            .getDaoSession()
            .getCommentDao()
            .addPropertyChangeListenerStdProperties(this);

      this.updateViewVisibility();
      this.checkBirthdayState();

      // Each resume asks for a refresh with true, while incoming notifications use false.
      AbstractRefreshable.getInstance()
            .tryRefresh(true, null);

      if (!friendsFetched) {
         friendsFetched = true;
         FriendsManager.getI()
               .fetchNoneTOYUsers(getContentResolver());
      }
   }

   @Override
   public void onPause() {
      super.onPause();

      DaoManager.getInstance()
            .getDaoSession()
            .getThoughtDao()
            .removePropertyChangeListenerStdProperties(this);

      DaoManager.getInstance()
            .getDaoSession()
            .getDocDao()
            .removePropertyChangeListenerStdProperties(this);

      DaoManager.getInstance()
            .getDaoSession()
            .getCommentDao()
            .removePropertyChangeListenerStdProperties(this);
   }

   @Override
   public void onDestroy() {
      super.onDestroy();

      // Closes the last LazyList, if any, by replacing it with null.
      setThoughts(null);

      if (this.deckLayout != null)
         this.deckLayout.getSearchMode()
               .removeListener(this);

      if (this.contentObserver != null)
         getContentResolver().unregisterContentObserver(this.contentObserver);
   }

   @Override
   public boolean handleNotification(final Intent intent, final String alertMsg) {
      // Notifications for these commands, including the user/birthday one raised by
      // checkBirthdayState, return without refreshing; any other command, or a null intent,
      // triggers a refresh with false. Either way false is returned.
      if (intent != null) {
         String cmd = intent.getStringExtra("cmd");
         if (cmd != null && (cmd.equals("user/birthday") || cmd.contains("diaryEntry/create") || cmd.contains("diary/addComment") || cmd
               .contains("diaryEntry/addComment") || cmd.contains("diary/share")))
            return false;
      }

      AbstractRefreshable.getInstance()
            .tryRefresh(false, null);
      return false;
   }

   /**
    * Checks doc 20 to decide whether this activity should stay on screen. Returns true when it
    * stays or nothing needs doing, which covers the throttled, wrong-state, background-thread,
    * missing-doc and no-children cases. Returns false after finishing in favour of a doc that is
    * not a view controller for this class, and also when no child doc matches. When a child doc
    * matches, the first one is shown and true is returned.
    */
   protected synchronized boolean checkAppLayout() {
      if (log.debugOn)
         log.debug("checkAppLayout: enter. state: " + this.state);

      // Example: a doc was shown at t=1000 ms; a call at 1150 returns at once, while one at 1250
      // goes on.
      if (System.currentTimeMillis() - lastCheckAppLayoutTs < 200L) {
         if (log.debugOn)
            log.debug("checkAppLayout: lastCheckAppLayoutTs. state: " + this.state);

         return true;
      }

      // this.state comes from the base class; only the created, started and resumed states
      // proceed.
      if (this.state != LifecycleState.CREATE && this.state != LifecycleState.RESUME && this.state != LifecycleState.START) {
         if (log.debugOn)
            log.debug("checkAppLayout: return !state. state: " + this.state);

         return true;
      }

      // DAO events may arrive off the UI thread; the check is re-posted to the UI thread and this
      // call returns true.
      if (BitmapUtils.isBackgroundThread()) {
         this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               MainActivity.this.checkAppLayout();
            }
         });
         return true;
      }

      Doc mainActivityDoc = DaoManager.getInstance()
            .getDaoSession()
            .getDocDao()
            .load(20L);
      if (mainActivityDoc == null) {
         if (log.debugOn)
            log.debug("checkAppLayout: mainActivityDoc == null. state: " + this.state);

         return true;
      }

      if (!(mainActivityDoc instanceof ViewControllerDoc)) {
         if (log.debugOn)
            log.debug("checkAppLayout: !mainActivityDoc instanceof ViewControllerDoc. state: " + this.state);

         // Stamping before the hand-off makes any further call in the next 200 ms return early
         // while the screen finishes.
         lastCheckAppLayoutTs = System.currentTimeMillis();

         DocManager.getInstance()
               .showDoc(this, mainActivityDoc);
         this.finish();
         return false;
      }

      ViewControllerDoc mainActivityVCDoc = (ViewControllerDoc) mainActivityDoc;
      // The doc must name exactly this runtime class; any other class name, a subclass included,
      // sends the screen to that doc.
      if (!mainActivityVCDoc.getViewControllerClassName()
            .equals(this.getClass()
                  .getName())) {
         if (log.debugOn)
            log.debug("checkAppLayout: !mainActivityVCDoc ! " + this.getClass()
                  .getName() + ". state: " + this.state);

         lastCheckAppLayoutTs = System.currentTimeMillis();

         DocManager.getInstance()
               .showDoc(this, mainActivityDoc);
         this.finish();
         return false;
      }

      List<Doc> mainActivityChildren = mainActivityVCDoc.getChildren();
      if (mainActivityChildren == null || mainActivityChildren.size() == 0) {
         if (log.debugOn)
            log.debug("checkAppLayout: return. no children. state: " + this.state);

         return true;
      }

      QueryBuilder<Doc> qb = DaoManager.getInstance()
            .getDaoSession()
            .getDocDao()
            .queryBuilder();
      // The children of doc id 20 other than its help docs (HelpViewDoc's simple name), narrowed
      // then by DocManager's filter.
      qb.where(DocDao.Properties.ParentUid.eq(Long.valueOf(20L)), new WhereCondition[] { DocDao.Properties.DocClass.notEq(HelpViewDoc.class.getSimpleName()) });
      DocManager.getInstance()
            .applyFilter(qb);
      List<Doc> list = qb.build()
            .list();
      // Only the first matching child is shown, and unlike the finish branches the stamp is taken
      // after the call.
      if (list != null && list.size() > 0) {
         if (log.debugOn)
            log.debug("checkAppLayout: show: list.get(0) " + list.get(0) + ". state: " + this.state);

         DocManager.getInstance()
               .showDoc(this, list.get(0));
         lastCheckAppLayoutTs = System.currentTimeMillis();
         return true;
      }

      // Reached when the filtered query is empty even though the doc has children.
      return false;
   }

   /**
    * Raises at most one birthday message per call: only the first friendship with an unread
    * birthday becomes a user/birthday message with the friend's uid under uuid. Any exception,
    * whether from JSON or from the managers, is logged and not propagated.
    */
   protected void checkBirthdayState() {
      try {
         List friendships = FriendsSyncManager.getI()
               .getFriendshipsWithUnreadBirthdayState();
         if (friendships != null && friendships.size() > 0) {
            final Friendship friendship = (Friendship) friendships.get(0);

            final JSONObject data = new JSONObject();
            data.put("uuid", friendship.getFriendUid());

            final String alertMsg = getString(R.string.friendship_birthday_dialog_message, User.getDisplayNameShort(friendship.getUser()));

            if (log.debugOn)
               log.debug("checkBirthdayState: alert: " + alertMsg + " friendship: " + friendship);

            ToyApplication.getI().handleMessageData("user/birthday", data, null, alertMsg);
         } else {
            if (log.debugOn)
               log.debug("checkBirthdayState: friendships == 0 but birthdays.FriendUids not.");
         }
      } catch (Exception e) {
         log.fatalException("checkBirthdayState: could not handle birthday read check. e: " + e.getMessage(), (log.debugOn ? e : null));
      }
   }

   /**
    * When refreshing has not been stopped, this re-applies visibility and birthday checks and
    * tries the intent's data URI; the URI is removed from the intent only if handleMessageData
    * reports it handled, so an unhandled link is tried again on the next session change.
    */
   @Override
   public void refreshOnSessionChange(boolean stopRefresh) {
      super.refreshOnSessionChange(stopRefresh);

      if (!stopRefresh) {
         this.updateViewVisibility();
         this.checkBirthdayState();

         Uri myURI = getIntent().getData();
         if (myURI != null) {
            if (log.debugOn)
               log.debug("onRefreshManagersRefreshingChange: " + stopRefresh + " intent myURI: " + myURI);

            if (ToyApplication.getI().handleMessageData(myURI, null)) {
               Intent intent = getIntent();
               intent.setData(null);
               setIntent(intent);
            }
         }
      }
   }

   /**
    * Sets control visibility from the friend and thought counts, offers help that fits the state,
    * and shows cardDeckView while requests are pending. Each setVisibility is skipped when the
    * view already has the target state.
    */
   protected void updateViewVisibility() {
      int friends = FriendsManager.getI().getFriendsCount();
      // With no friends, the search and action controls hide and the add-favorites help is
      // offered.
      if (friends < 1) {
         if (this.searchButton.getVisibility() != 8)
            this.searchButton.setVisibility(View.GONE);

         if (this.searchEditText.getVisibility() != 8)
            this.searchEditText.setVisibility(View.GONE);

         if (this.actionButton.getVisibility() != 8)
            this.actionButton.setVisibility(View.GONE);

         this.showHelp(HelpSection.ADDFAVORITES, R.id.MainActivity_helpAnchor);
      } else if (friends > 0) {
         if (this.searchButton.getVisibility() != 0)
            this.searchButton.setVisibility(View.VISIBLE);

         if (this.searchEditText.getVisibility() != View.VISIBLE)
            this.searchEditText.setVisibility(View.VISIBLE);

         if (this.actionButton.getVisibility() != 0)
            this.actionButton.setVisibility(View.VISIBLE);
      }

      // getThoughts never returns null, so an unloaded list counts as 0.
      int thoughts = this.getThoughts().size();

      // The stack view needs at least two thoughts: 1 thought hides it and offers the send-thought
      // help, while 6 show it and also offer the scroll help.
      if (thoughts < 2) {
         if (this.deckStackView.getVisibility() != 8)
            this.deckStackView.setVisibility(View.GONE);

         this.showHelp(HelpSection.SENDTHOUGHT, R.id.MainActivity_helpAnchor);
      } else if (thoughts > 1) {
         if (this.deckStackView.getVisibility() != 0)
            this.deckStackView.setVisibility(View.VISIBLE);

         if (this.getThoughts()
               .size() > 5)
            this.showHelp(HelpSection.SCROLLSTACK, -1);

         // The stack-button help is not offered on small screens.
         if (!BitmapUtils.isSmallScreen(this))
            this.showHelp(HelpSection.STACKBUTTON, R.id.MainActivity_cardDeck_ll);
      }

      boolean hasPendingRequests = RequestManager.getInstance()
            .hasPendingRequests();
      BitmapUtils.setVisibility(this.cardDeckView, hasPendingRequests);

      this.updateSessionState();
   }

   /**
    * Help is suppressed while either side menu is open or a search is active.
    */
   @Override
   public void showHelp(final HelpSection helpSection, final int anchorId) {
      if (!this.slidingMenu.isMenuShowing() && !this.slidingMenu.isSecondaryMenuShowing() && !this.isSearchingForThought())
         super.showHelp(helpSection, anchorId);
   }

   /**
    * Uses the same guards as showHelp and is also skipped while the thoughts field is null.
    */
   @Override
   public void updateSessionState() {
      if (!this.slidingMenu.isMenuShowing() && !this.slidingMenu.isSecondaryMenuShowing() && !this.isSearchingForThought() && this.thoughts != null)
         super.updateSessionState();
   }

   /**
    * Called when the deck's search flag changes. When it turns off during a search, e.g. because
    * the keyboard closed, the mode steps from TYPE to SHOW or from SHOW to TYPE and the views
    * re-animate; the search itself stays open.
    */
   @Override
   public void propertyChange(final PropertyChangeRecord propertyChangeRecord) {
      if (propertyChangeRecord.getPropertyName()
            .equals(this.deckLayout.getSearchMode()
                  .getName())) {
         if (this.isSearchingForThought() && !this.deckLayout.getSearchMode()
               .getValue()) {
            this.toogleSearchingForThought();

            this.updateViewSearchMode();
         }
      }
   }

   /**
    * Doc DAO events re-check the layout, which moves itself to the UI thread when needed; thought
    * and comment events reload the cards on the UI thread. Events from other sources are only
    * logged.
    */
   @Override
   public void propertyChange(final PropertyChangeEvent event) {
      if (log.debugOn)
         log.debug("propertyChange: src: " + event.getSource() + " name: " + event.getPropertyName() + " nv: " + event
               .getNewValue() + " ov: " + event.getOldValue());

      if (DaoManager.getInstance()
            .getDaoSession()
            .getDocDao() == event.getSource()) {
         this.checkAppLayout();
      }
      else if (DaoManager.getInstance()
            .getDaoSession()
            .getThoughtDao() == event.getSource() || DaoManager.getInstance()
            .getDaoSession()
            .getCommentDao() == event.getSource()) {
         this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               MainActivity.this.updateForThoughtsChange(true);
            }
         });
      }
   }

   /**
    * Reloads with the current search text and rebinds the cards without animation; any failure is
    * logged rather than propagated to the DAO event or lifecycle caller.
    */
   protected void updateForThoughtsChange(final boolean reload) {
      if (log.debugOn)
         log.debug("updateForThoughtsChange: enter");

      try {
         this.reloadThoughts();
         this.updateThoughtCards(false);
      } catch (Exception e) {
         log.fatalException("updateForThoughtsChange faild: " + e, (log.debugOn ? e : null));
      }
   }

   /**
    * A missing search field means a null search text.
    */
   protected void reloadThoughts() {
      this.setThoughts(ThoughtService.getInstance()
            .findThoughts(this.searchEditText == null ? null : this.searchEditText.getText()
                  .toString()));
   }

   /**
    * With animate, the deck runs its own card animation. Otherwise each card slot gets this
    * activity as click listener, a layer type on Honeycomb and later, and the thought for its slot
    * on the current page. Both paths then point the fold button at the first thought of the whole
    * list and refresh visibility.
    */
   @SuppressLint("NewApi")
   protected void updateThoughtCards(final boolean animate) {
      if (animate) {
         this.deckLayout.animateCards(true);
      } else {
         for (int i = 0; i < this.deckLayout.getThoughtCardViewCount(); ++i) {
            final int viewId = DeckLayout.viewIdForIndex(i);
            final ThoughtCardView v = (ThoughtCardView) this.deckLayout.findViewById(viewId);
            v.setOnClickListener(this);

            if (BitmapUtils.hasHoneycomb()) {
               v.setLayerType(1, null);
            }

            this.updateViewForCurrentPage(i, (View) v);
         }
      }

      if (this.getThoughts() != null && this.getThoughts()
            .size() != 0)
         this.foldButton.setFirstThought(this.getThoughts()
               .get(0));

      this.updateViewVisibility();
   }

   /**
    * Swaps the main content and the search results with a SearchAnimator, fading the search button
    * out when searching and back in otherwise.
    */
   public void updateViewSearchMode() {
      if (log.debugOn)
         log.debug("updateViewSearchMode: enter");

      // The deck's search listener is detached here and re-attached when the in-animation ends, so
      // keyboard changes during the animation cannot toggle the mode again.
      this.deckLayout.getSearchMode()
            .removeListener(this);

      final boolean searchingForThought = this.isSearchingForThought();

      final SearchAnimator animator = new SearchAnimator(this);
      final float dst;
      if (searchingForThought) {
         animator.setInViews(this.searchResultsView);
         animator.setOutViews(this.mainContentView);
         dst = 0.0f;
      } else {
         animator.setInViews(this.mainContentView);
         animator.setOutViews(this.searchResultsView);
         dst = 1.0f;
      }

      // The alpha animator is added only when the alpha differs from the target.
      if (ViewHelper.getAlpha(this.searchButton) != dst) {
         final ObjectAnimator searchButtonAnim = ObjectAnimator.ofFloat(this.searchButton, "alpha", new float[] { dst });
         if (searchingForThought)
            animator.addOutAnimator(searchButtonAnim);
         else
            animator.addInAnimator(searchButtonAnim);
      }

      animator.setInListener(new AnimatorListenerAdapter2() {
         @Override
         public void onAnimationStart(final Animator animation) {
            if (searchingForThought) {
               // The fullscreen flag is set as the in-animation starts when entering search, and
               // cleared only when it ends after leaving search.
               MainActivity.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            }
         }

         @Override
         public void onAnimationEnd(final Animator animation) {
            if (!searchingForThought) {
               MainActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            MainActivity.this.deckLayout.getSearchMode()
                  .addListener(MainActivity.this);
         }
      });
      animator.animateOut();

      // Focusing the field sets the deck's search flag and opens the keyboard through the focus
      // listener.
      if (searchingForThought) {
         if (!this.searchEditText.isFocused())
            this.searchEditText.requestFocus();
      } else {
         if (this.searchEditText.isFocused())
            this.searchEditText.clearFocus();
      }
   }

   /**
    * Steps NONE to TYPE and then alternates between TYPE and SHOW; it never sets NONE.
    */
   public DisplayMode toogleSearchingForThought() {
      switch (this.searchMode) {
         case NONE:
            this.searchMode = DisplayMode.TYPE;
            break;
         case TYPE:
            this.searchMode = DisplayMode.SHOW;
            break;
         case SHOW:
            this.searchMode = DisplayMode.TYPE;
            break;
         default:
            break;
      }
      return this.searchMode;
   }

   public boolean isSearchingForThought() {
      return this.searchMode != DisplayMode.NONE;
   }

   public void setSearchAnimationPhase(final SearchAnimationPhase searchAnimationPhase) {
      this.searchAnimationPhase.setValue(searchAnimationPhase);
   }

   /**
    * Asks for a refresh with true.
    */
   public void onRefreshRequest(final View view) {
      AbstractRefreshable.getInstance()
            .requestRefresh(true, null);
   }

   public void onToogleCardDeckRequest(final View view) {
      this.deckLayout.toggleCardDeck(true);
   }

   /**
    * Acts as a toggle: leaving search resets the mode to NONE and clears the text, which the text
    * watcher sees as an edit; entering steps the mode from NONE to TYPE.
    */
   public void onSearchRequest(final View view) {
      if (this.isSearchingForThought()) {
         this.searchMode = DisplayMode.NONE;
         this.searchEditText.setText("");
      } else {
         this.toogleSearchingForThought();
      }
      this.updateViewSearchMode();
   }

   /**
    * A card click opens that thought's thread by its uid; a click on any other view is logged as
    * fatal.
    */
   @Override
   public void onClick(final View view) {
      if (view instanceof ThoughtCardView) {
         final ThoughtCardView tcv = (ThoughtCardView) view;
         final Thought thought = tcv.getThoughtProp()
               .getValue();
         if (log.debugOn)
            log.debug("onClick: thought.uid: " + thought.getThoughtUid() + " thought.text: " + thought
                  .getText() + " view id : " + view.getId() + " index : " + DeckLayout.getCardIndex(tcv));

         ThoughtThreadActivity_.intent(this)
               .thoughtUid(thought.getThoughtUid())
               .start();
      } else {
         log.fatal("onClick unknown view: " + view);
      }
   }

   @Override
   public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
      if (log.debugOn)
         log.debug("onItemClick: " + parent + " position: " + position + " id: " + id);

      if (parent == this.menuListView) {
         final Doc doc = this.menuListView.getDoc(position);
         if (!DocManager.getInstance()
               .showDoc(this, doc)) {
            log.fatal("onItemClick: no intent for doc: " + doc + " parent: " + parent + " position: " + position + " id: " + id);
         }
      } else if (parent == this.allUsersListView) {
         final IUser selectedUser = this.allUsersListView.getAllUsersListAdapter()
               .getUser(position);
         final Intent intent = new Intent(this, CreateThoughtActivity.class);
         intent.putExtra("USER_PARCELABLE", UserParcelConverter.getInstance()
               .toParcelable(selectedUser));
         this.startActivity(intent);
      }
   }

   @Override
   public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
      // Consumes the long click only for the friends list.
      boolean ret = false;
      if (parent == this.allUsersListView) {
         final IUser selectedUser = this.allUsersListView.getAllUsersListAdapter()
               .getUser(position);
         final Intent intent = new Intent(this, UserActivity.class);
         intent.putExtra("USER_PARCELABLE", UserParcelConverter.getInstance()
               .toParcelable(selectedUser));
         this.startActivity(intent);
         ret = true;
      }
      return ret;
   }

   public void onDiaryWallRequest(final View view) {
      if (log.debugOn)
         log.debug("onDiaryWallRequest: enter");

      this.startActivity(new Intent(this, DiaryWallActivity_.class));

      if (log.debugOn)
         log.debug("onDiaryWallRequest: return");
   }

   public void onMessengerHomeRequest(final View view) {
      if (log.debugOn)
         log.debug("onMessengerHomeRequest: enter");

      // Starts a new instance of this same activity.
      this.startActivity(new Intent(this, MainActivity.class));

      if (log.debugOn)
         log.debug("onMessengerHomeRequest: return");
   }

   public void onSettingsRequest(final View view) {
      this.slidingMenu.showMenu(true);
   }

   public void onFriendlistRequest(final View view) {
      this.slidingMenu.showSecondaryMenu(true);
   }

   @Override
   protected float getStatusBarOffset() {
      return 0;
   }

   /**
    * Back closes an open side menu first, then leaves search, and only then falls back to the
    * default behaviour.
    */
   @Override
   public void onBackPressed() {
      if (this.slidingMenu.isSecondaryMenuShowing()) {
         this.slidingMenu.showContent(true);
      } else if (this.slidingMenu.isMenuShowing()) {
         this.slidingMenu.showContent(true);
      } else if (this.isSearchingForThought()) {
         this.onSearchRequest(null);
      } else {
         super.onBackPressed();
      }
   }

   @Override
   protected ViewGroup getDecorView2() {
      // Uses the content frame rather than the window decor.
      return (ViewGroup)this.findViewById(android.R.id.content);
   }


   /* ActionBar - SlidingPanes from Left Right icon on actionBar */

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean retval = true;

      switch (item.getItemId()) {
         case R.id.MainActivity_menu_profile:
            this.onSettingsRequest(null);
            break;
         case R.id.MainActivity_menu_friends:
            this.onFriendlistRequest(null);
            break;
         default:
            retval = super.onOptionsItemSelected(item);
            break;
      }

      return retval;
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {

      getSupportMenuInflater().inflate(R.menu.main_actionbar, menu);
      return true;
   }


   /* Pager */

   @Override
   public BoundProperty<SearchAnimationPhase> getSearchAnimationPhase() {
      return this.searchAnimationPhase;
   }


   /**
    * Next moves toward page 0, so there is a next page whenever currentPage is above 0.
    */
   @Override
   public boolean hasNextPage() {
      if (log.debugOn)
         log.debug("hasPrevPage: thoughtCount: " + this.getThoughts()
               .size() + " currentThoughtCardPage: " + this.currentPage);

      return this.currentPage > 0;
   }

   @Override
   public void updateViewForCurrentPage(final int index, final View view) {
      if (!(view instanceof ThoughtCardView))
         throw new IllegalArgumentException("view must be a ThoughtCardView. view: " + view);

      final ThoughtCardView card = (ThoughtCardView) view;
      // The slot index maps to the list index; e.g. with 4 cards on page 2, slot 1 gives 2*4+1 =
      // 9. Past the end of the list the thought is null, which empties the card.
      final int i = this.currentPage * this.deckLayout.getThoughtCardViewCount() + index;
      Thought thought = null;
      if (this.getThoughts()
            .size() > i)
         thought = this.getThoughts()
               .get(i);

      if (log.debugOn)
         log.debug("updateViewForCurrentPage: page: " + this.currentPage + " index: " + index + " i: " + i + " thought: " + thought);

      // setThought runs only when the slot empties, the card is blank or the uid differs, so cards
      // that already show the right thought are not rebound.
      if (thought == null || card.getThoughtProp()
            .getValue() == null || !thought.getThoughtUid()
            .equals(card.getThoughtProp()
                  .getValue()
                  .getThoughtUid()))
         card.setThought(thought);
   }

   @Override
   public void goToFirstPage() {
      // Reloads only when the page actually changes.
      if (this.currentPage != 0) {
         this.currentPage = 0;
         this.updateForThoughtsChange(true);
      }
   }

   @Override
   public void goToNextPage() {
      if (!this.hasNextPage())
         throw new IllegalArgumentException("no next page available: " + this.currentPage);

      currentPage--;
   }

   @Override
   public void goToPrevPage() {
      // Previous pages lie further into the list, at higher page numbers.
      if (!this.hasPrevPage())
         throw new IllegalArgumentException("no prev page available: " + this.currentPage);

      currentPage++;
   }

   @Override
   public boolean hasPrevPage() {
      // Pages 0 to p cover (p+1)*cards thoughts; e.g. with 10 thoughts and 4 cards, pages 0 and 1
      // have more thoughts beyond them, but page 2, reaching up to index 11, does not.
      final int thoughtCountCurrentPage = (this.currentPage + 1) * this.deckLayout.getThoughtCardViewCount();
      if (log.debugOn)
         log.debug("hasPrevPage: thoughtCount: " + this.getThoughts()
               .size() + " currentThoughtCardPage: " + this.currentPage + " thoughtCountCurrentPage: " + thoughtCountCurrentPage);

      return this.getThoughts()
            .size() > thoughtCountCurrentPage;
   }

   /* Thoughts */
   public List<Thought> getThoughts() {
      // Never null; the fallback is a new empty list that is not stored.
      return (this.thoughts == null ? new ArrayList<Thought>() : this.thoughts);
   }

   public void setThoughts(final List<Thought> thoughts) {
      // A LazyList from the previous query is closed before it is dropped; any other list is
      // simply replaced.
      if (this.thoughts != null && this.thoughts instanceof LazyList)
         ((LazyList<Thought>) this.thoughts).close();
      this.thoughts = thoughts;
   }

}

/*
 * Shows one thought and its visible comments in a list, and lets the user compose a comment from
 * text plus an optional picked image, YouTube video or iTunes track. onAfterViews takes the
 * thought id from the field or from a tuid deep-link parameter, loads the thought from the local
 * database and calls initData, which builds the list adapter. When the thought is missing or a
 * notification command asks for it, a backend refresh runs and RefreshFinishedListener completes
 * the load. Composer state lives in contentType, attachedImage, youtubeMeta, musicMeta and
 * editText: updateView derives visibility from it, onSendRequest turns it into a comment and
 * clearComposer resets it once sending succeeds. The scrollRestoreDisabled flag, shared with the
 * base class, drives auto-scrolling to the newest comment.
 */
package unnamed;

import de.velmevel.toy.R;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.support.v4.app.TaskStackBuilder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;

import de.velmevel.is.gui.toy.ToyServerException;
import de.velmevel.toy.ToyApplication;
import de.velmevel.toy.activity.MainActivity;
import de.velmevel.toy.activity.irl.MergeUserAccountActivity;
import de.velmevel.toy.domain.Comment;
import de.velmevel.toy.domain.CommentDao;
import de.velmevel.toy.domain.ContentEntry;
import de.velmevel.toy.domain.ContentType;
import de.velmevel.toy.domain.Thought;
import de.velmevel.toy.domain.ThoughtDao;
import de.velmevel.toy.domain.ToyUser;
import de.velmevel.toy.ui.view.EditTextBackEvent;
import de.velmevel.toy.ui.view.LoadingImageViewContainer;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import de.greenrobot.dao.query.QueryBuilder;

/**
 * a thought with comments
 */
public class ThoughtActivity extends BaseThoughtListActivity
{

	/**
	 * Created in initData, so it is null until a thought has been found; reloadContent checks for
	 * that, while loadComments calls it without a check.
	 */
	protected ContentEntryAdapter2 adapter;
	protected EditTextBackEvent editText;
	protected ImageButton sendButton;
	protected ImageButton clearButton;
	protected LoadingImageViewContainer attachmentView;
	/**
	 * Package-private so CommentSendListener can pass it to sendTextAsComment and clearComposer;
	 * null while the id has no local row.
	 */
	Thought thought;
	protected Long thoughtId;
	protected ThoughtDao thoughtDao;
	protected Long sentCommentId;
	protected Long lastCommentId;
	protected Bitmap attachedImage;
	protected TextView titleView;
	protected String command;
	protected JSONObject youtubeMeta;
	protected JSONObject musicMeta;
	/**
	 * Pixel size cached by getProfileSize; -1 until first computed.
	 */
	protected int profileSize = -1;
	/**
	 * Set to true only at the end of initData when a thought was found. RefreshFinishedListener reads it
	 * to choose between a full initData and a details-only reload.
	 */
	protected boolean dataLoaded = false;
	/**
	 * Kind of content waiting in the composer; Unknown means nothing to send, and onSendRequest
	 * ignores the button then.
	 */
	protected ContentType contentType = ContentType.Unknown;



	protected void onAfterViews() {
		if (log.debugEnabled) log.debug("onAfterViews: enter");
		// Without a user auth token nothing is set up, not even the list view.
		if (ToyApplication.getI().isUserAuthTokenSet()) {

			editText.setOnEditTextBackListener(new ClearFocusOnBackListener(this));

			listView = (ListView) findViewById(R.id.main_lv);
			listView.setOnTouchListener(new StopAutoScrollTouchListener(this));

			// Becomes true only when the id came from a parsed tuid query parameter, marking a
			// deep link.
			boolean hasDataUri = false;
			if (thoughtId == null) {
				try {
					Uri data = getIntent().getData();
					if (data != null) {
						String tuid = data.getQueryParameter("tuid");
						// parseLong throws on a missing or non-numeric tuid; the catch logs it and
						// thoughtId stays null, so the check below throws.
						thoughtId = Long.parseLong(tuid);
						hasDataUri = thoughtId != null;
					}
				} catch (Exception ex) {
					log.error("afterInject: errro getting thoughtId from intent.data. ex: " + ex.getMessage(), ! log.debugEnabled ? null : ex);
				}
			}
			if (thoughtId == null) {
				throw new IllegalArgumentException("extras must be set since THOUGHT_ID must be set or intent.data must be set");
			}

			// A thought not yet in the local database leaves thought null and initData unrun here;
			// the backend refresh below then finishes the load.
			thought = thoughtDao.load(thoughtId);
			if (thought != null) {
				initData();
			}
			// A notification command for a new comment or thought is re-checked in
			// handleNotification before refreshing, while a plain deep link refreshes directly.
			if (command != null && (command.contains("addComment") || command.contains("thought/create")))
			{
				handleNotification(getIntent(), "");
			} else if (hasDataUri) {
				// we have a deep link, get thought details
				refreshWithBackend();
			}
		}
	}


	@Override
	public void prepareShowHelp(HelpSection section, View anchor, View rootView) {
		super.prepareShowHelp(section, anchor, rootView);
		if (section.equals(HelpSection.THOUGHT_PROFILEIMAGE)) {
			// Scrolls so that row 1 sits one anchor height below the top while the profile image
			// help is shown.
			listView.setSelectionFromTop(1, anchor.getHeight());
		}
	}


	/**
	 * scroll to end if true
	 *
	 * @param scrollToEndEnabled
	 */
	protected void setAutoScrollToEnd(boolean scrollToEndEnabled) {
		// scrollRestoreDisabled also acts as the auto-scroll flag. While it is true,
		// ScrollToEndObserver scrolls to the end on every data change, and any touch on the list
		// clears it.
		if (scrollToEndEnabled) {
			if (! scrollRestoreDisabled) {
				scrollRestoreDisabled = true;
			}
			// scroll to last element
			int itemCount = adapter == null ? 0 : adapter.getCount() - 1;
			// Example: 5 adapter rows and no footers select row 4; with no adapter the index is 0
			// minus the footer count.
			listView.setSelectionFromTop(itemCount - listView.getFooterViewsCount(), 0);
		} else if (scrollRestoreDisabled) {
			scrollRestoreDisabled = false;
		}
	}


	public int getProfileSize(View itemLayout) {
		int profileSize;
		// Only a positive cached value is reused, so a result of zero or below is computed again
		// on each call.
		if (this.profileSize > 0) {
			// already defined for this activity run
			profileSize = this.profileSize;
		} else {
			final int px = getResources().getDimensionPixelSize(R.dimen.txt_size);
			View headerFrame = itemLayout.findViewById(R.id.item_thought_header_frame);
			if (headerFrame == null) headerFrame = itemLayout;
			int nineXMargin = 0;
			if (headerFrame.getBackground() instanceof NinePatchDrawable) {
				Rect rect = new Rect();
				((NinePatchDrawable) headerFrame.getBackground()).getPadding(rect);
				if (rect != null) {
					nineXMargin = rect.left + rect.right;
				}
			}
			// Six columns share the screen width after twelve text-size margins and the nine-patch
			// side padding. Example: width 720, txt_size 10 and padding 20 give (720 - 120 - 20) /
			// 6 = 96 after integer division.
			profileSize = (getScreenSize().x - (px * 6 * 2) - nineXMargin) / 6;
			this.profileSize = profileSize;
		}
		return profileSize;
	}


	protected void loadComments(String filterText) {
		// A null or empty filter loads every comment; only non-empty text adds the LIKE clause.
		boolean hasFilterText = filterText != null && ! "".equals(filterText); // open searchview with text, "" is allso an empty text
		// Same thought and comment queries as initData, so an unfiltered call shows the same rows:
		// the thought ordered by last change and its non-hidden comments ordered by creation time.
		final QueryBuilder<Thought> thoughtQuery = DaoManager.getInstance().getDaoSession().getThoughtDao()
		   .queryBuilder().orderAsc(ThoughtDao.Properties.LastChangedTimestamp)
		   .where(ThoughtDao.Properties.ThoughtUid.eq(thought.getThoughtUid()));
		final QueryBuilder<de.velmevel.toy.domain.Comment> commentQuery = DaoManager.getInstance().getDaoSession().getCommentDao()
		   .queryBuilder().orderAsc(CommentDao.Properties.CreationTimestamp)
		   .where(CommentDao.Properties.ThoughtUid.eq(thought.getThoughtUid()), CommentDao.Properties.Hidden.eq(false));
		if (hasFilterText) {
			commentQuery.where(CommentDao.Properties.Text.like("%" + filterText + "%"));
		}
		TimelineListProvider timelineListProvider = new TimelineListProvider(thoughtQuery.build(), commentQuery.build());
		// Swaps the data source of the existing adapter instead of building a new one, so the
		// observer and list settings from initData stay in place.
		adapter.setQuery(timelineListProvider);
		adapter.notifyDataSetChanged();
	}

	protected void initData() {
		if (log.debugEnabled) log.debug("initData: enter");

		// Reloads when called from RefreshFinishedListener after a refresh may have written the
		// thought locally.
		if (thought == null && thoughtId != null) {
			thought = thoughtDao.load(thoughtId);
		}
		if (thought != null) {

			// hide for deleted thoughts for which full meta data has already been downloaded
			if (thought.getHidden() || thought.getState().intValue() == ContentEntry.ContentEntryStatus.StatusHidden.ordinal()) {
				finish();
			}

			final QueryBuilder<Thought> thoughtQuery = thoughtDao
			   .queryBuilder().orderAsc(ThoughtDao.Properties.LastChangedTimestamp)
			   .where(ThoughtDao.Properties.ThoughtUid.eq(thought.getThoughtUid()));

			CommentDao commentDao = DaoManager.getInstance().getDaoSession().getCommentDao();

			final QueryBuilder<de.velmevel.toy.domain.Comment> commentQuery = commentDao
			   .queryBuilder().orderAsc(CommentDao.Properties.CreationTimestamp)
			   .where(CommentDao.Properties.ThoughtUid.eq(thought.getThoughtUid()), CommentDao.Properties.Hidden.eq(false));
			// Takes both DAOs for the adapter, while the provider below supplies the ordered rows.
			CommentLoader thoughtAdapter = new CommentLoader<>(thoughtDao, commentDao);

			TimelineListProvider timelineListProvider = new TimelineListProvider(thoughtQuery.build(), commentQuery.build());
			adapter = new ContentEntryAdapter2(this, R.layout.item_thought, thoughtAdapter, timelineListProvider);
			listView.setAdapter(adapter);
			listView.setDivider(null);
			listView.setDividerHeight(0);
			listView.setItemsCanFocus(true);
			listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);

			// Lets ScrollToEndObserver follow new rows while auto-scroll is on.
			adapter.registerDataSetObserver(new ScrollToEndObserver(this));


			// Own thoughts use a fixed title; for others, the author's short friendship display
			// name is inserted into the title format.
			setTitle(ToyUser.isMe(thought.getUser()) ?
			   getString(R.string.title_thought_activity_my) :
			   String.format(getString(R.string.title_thought_activity), thought.getUser().getFriendship().getDisplayNameShort()));

			// Auto-scroll and the detail download happen only for a thought that ThoughtService
			// accepts as valid.
			if (ThoughtService.getInstance().isThoughtValid(thought)) {
				// scroll to last entry
				setAutoScrollToEnd(true);

				ThoughtService.getInstance().loadThoughtDetails(thought, null);
			}

			// kill the notification for the current _used_ thoughtDao.
			killNotificationwithID(BitmapUtils.toIntChecked(thought.getThoughtUid().longValue()));
			// Each comment uid now in the adapter also has its notification removed, narrowed to
			// an int by BitmapUtils.toIntChecked as with the thought uid.
			for (int i = 0; i < adapter.getCount(); i++) {
				Object item = adapter.getItem(i);
				if (item instanceof de.velmevel.toy.domain.Comment) {
					killNotificationwithID(BitmapUtils.toIntChecked(((de.velmevel.toy.domain.Comment) item).getCommentUid().longValue()));
				}
			}
			showHelp(HelpSection.THOUGHT_PROFILEIMAGE, R.id.inc_help_talk_ll);
			// Marks the first successful load, so later refreshes only reload details.
			dataLoaded = true;
		} else {
			Uri data = null;
			try {
				data = getIntent().getData();
				if (log.debugEnabled) log.debug("afterInject: Thought is null for data: " + data + " thoughtId: " + thoughtId);
				// An rc query parameter on a link whose thought is unknown opens
				// MergeUserAccountActivity with the same data, with MainActivity beneath it on the
				// back stack, and closes this screen.
				if (data != null && data.getQueryParameter("rc") != null) {
					Intent intent = new Intent(this, MainActivity.class);
					TaskStackBuilder stackBuilder = TaskStackBuilder.from(this);
					stackBuilder.addNextIntent(intent);
					stackBuilder.addNextIntent(new Intent(this, MergeUserAccountActivity.class).setData(data));
					stackBuilder.startActivities();
					finish();
					return;
				}
			} catch (Exception ex) {
				if (log.debugEnabled) log.warn("initData: could not get regCode from intent.data: " + data, ex);
			}

			// Any other missing thought only leads to a notification, and the activity stays open.
			try {
				DialogHelper.getInstance().showNotification(getString(R.string.popup_error_title), getString(R.string.text_thought_could_not_be_found));
			} catch (NotificationException e) {
				log.error("initData: could not show Notification Activity! ", !log.debugEnabled ? null : e);
			}
		}
	}

	@Override
	public boolean handleNotification(Intent data, String commandOverwrite)
	{
		if (log.debugEnabled) log.debug("handleNotification: enter");

		if (data != null)
		{
			final String command1 = data.getStringExtra("cmd");
			// Compares against the loaded thought's uid when there is one, otherwise against the
			// id this activity was started with.
			Long thoughtId = thought == null ? this.thoughtId : thought.getThoughtUid();
			// Anything other than an addComment or thought/create command whose THOUGHT_ID extra
			// equals this thought goes to the base class; a missing extra reads as -1.
			if (command1 == null || ! command1.contains("addComment") && ! command1.contains("thought/create") || data.getLongExtra("THOUGHT_ID", - 1L) != thoughtId.longValue())
			{
				return super.handleNotification(data, commandOverwrite);
			}
		}

		// A null intent also lands here and triggers a refresh.
		refreshWithBackend();
		return true;
	}

	protected void refreshWithBackend() {
		BoundProperty refreshingProperty = AbstractRefreshable.getInstance().observeRefresh();
		if (log.debugEnabled) log.debug("refreshWithBackend: enter. refreshing: " + refreshingProperty.getValue() + " thought: " + thought);
		// The listener is attached before the request so it sees the refresh end; it removes
		// itself once the value turns false.
		refreshingProperty.addListener(new RefreshFinishedListener(this, refreshingProperty));
		// Both flags are true only while no thought is loaded.
		AbstractRefreshable.getInstance().requestRefreshFull(thought == null, thought != null ? false : true, null);
	}


	@Override
	protected void onNewIntent(Intent intent)
	{
		if (log.debugEnabled) log.debug("onNewIntent called intent: " + intent);
		// Rather than reloading this instance, closes it and starts the incoming intent.
		finish();
		startActivity(intent);
		super.onNewIntent(intent);
	}

	@Override
	public void onResume() {
		super.onResume();

		// hide for deleted thoughts for which full meta data has already been downloaded
		if (thought != null && (thought.getHidden() || thought.getState().intValue() == ContentEntry.ContentEntryStatus.StatusHidden.ordinal())) {
			finish();
		}

		updateView();
	}

	@Override
	protected void reloadContent() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void filterThoughts(String query) {
		loadComments(query);
	}

	@Override
	public void onBackPressed() {
		// A back press on a screen opened from a link to this thought goes to MainActivity instead
		// of the previous screen.
		if (! startMainActivityIfCommingFromWebBrowserLink()) {
			super.onBackPressed();
		}
	}

	/**
	 * Returns true after starting MainActivity in a cleared new task when the intent's tuid
	 * matches the shown thought. A missing data Uri, tuid or thought throws inside the try and
	 * yields false.
	 */
	public boolean startMainActivityIfCommingFromWebBrowserLink() {
		try {
			Uri data = getIntent().getData();
			Long thoughtId = Long.parseLong(data.getQueryParameter("tuid"));
			if (thought.getThoughtUid().longValue() == thoughtId) {
				Intent intent = new Intent(this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
				return true;
			}
		} catch (Exception ex) {
			// not opened from a link to this thought
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		   case R.id.action_picture:
			   this.onImageRequest(null);
			   break;
		   case R.id.action_youtube_video:
			   this.onYoutubeRequest(null);
			   break;
		   case R.id.action_itunes_music:
			   this.onMusikRequest(null);
			   break;
		   // The action-bar home button follows the same link check, but otherwise closes the
		   // screen instead of deferring to the base class.
		   case android.R.id.home:
			   if (! startMainActivityIfCommingFromWebBrowserLink()) {
				   finish();
			   }
			   break;
		   default:
			   // Other items go to the base class, and its result is returned.
			   result = super.onOptionsItemSelected(item);
			   break;
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_thought, menu);
		// Stores the search item and view in base-class fields; the listener filters comments as
		// the query changes.
		this.searchMenuItem = menu.findItem(R.id.action_search_thoughts);

		searchView = (SearchView) menu.findItem(R.id.action_search_thoughts).getActionView();
		searchView.setIconifiedByDefault(true);
		searchView.setOnQueryTextListener(new ThoughtFilterQueryListener(this));
		return true;
	}


	/**
	 * The first typed text turns an empty composer into a text one, while an attached medium keeps
	 * its type.
	 */
	public void afterTextChanged() {
		if (contentType == ContentType.Unknown) {
			contentType = ContentType.Text;
		}
		updateView();
	}

	/**
	 * Shows the keyboard on focus and hides it otherwise; updateView then shows or hides media
	 * previews, which appear only while the text field is unfocused.
	 */
	public void onFocusChanged(View v, boolean hasFocus) {
		if (hasFocus) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		} else {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
		updateView();
	}

	public void updateView() {
		if (log.debugEnabled) log.debug("updateView: enter");
		// While the text field has focus, media previews and titles are hidden, and they reappear
		// once focus leaves.
		boolean isInput = editText.isFocused();

		// content -> attachementView/deleteButoon
		if (contentType == ContentType.Musik || contentType == ContentType.ItunesMusik) {
			// The preview call runs on every updateView for a music type, not only when the track
			// changes.
			MusicSearchService.getInstance().playPreview(musicMeta, attachmentView);
			try {
				String trackTitle = MusicSearchService.getInstance().getTrackTitle(musicMeta);
				titleView.setText(trackTitle);
			} catch (JSONException ex) {
				if (log.debugEnabled) log.warn("Could not get title from json: " + ex.getMessage(), ex);
				// A title missing from the JSON leaves the title empty instead of failing.
				titleView.setText("");
			}
			if (isInput) {
				// Visibility is set only when it differs, so repeated updateView calls leave views
				// untouched.
				if (attachmentView.getVisibility() != View.GONE) {
					attachmentView.setVisibility(View.GONE);
				}
				if (titleView.getVisibility() != View.GONE) {
					titleView.setVisibility(View.GONE);
				}
			} else {
				if (attachmentView.getVisibility() != View.VISIBLE) {
					attachmentView.setVisibility(View.VISIBLE);
				}
				if (titleView.getVisibility() != View.VISIBLE) {
					titleView.setVisibility(View.VISIBLE);
				}
			}
		} else if (contentType == ContentType.Image) {
			if (isInput && (attachmentView.getVisibility() != View.GONE)) {
				attachmentView.setVisibility(View.GONE);
			} else if (! isInput && (attachmentView.getVisibility() != View.VISIBLE)) {
				attachmentView.setVisibility(View.VISIBLE);
			}
			// Images never show a title, whatever the focus.
			if (titleView.getVisibility() != View.GONE) {
				titleView.setVisibility(View.GONE);
			}
		} else if (contentType == ContentType.YouTube) {
			YoutubeService.getInstance().playVideo(youtubeMeta, attachmentView);
			try {
				// Reads the title under YoutubeField.Title's key; a JSONException blanks it.
				String title = youtubeMeta.getString(YoutubeField.Title.getKey());
				titleView.setText(title);
			} catch (JSONException ex) {
				if (log.debugEnabled) log.warn("Could not get title from json: " + ex.getMessage(), ex);
				titleView.setText("");
			}
			if (isInput) {
				if (attachmentView.getVisibility() != View.GONE) {
					attachmentView.setVisibility(View.GONE);
				}
				if (titleView.getVisibility() != View.GONE) {
					titleView.setVisibility(View.GONE);
				}
			} else {
				if (attachmentView.getVisibility() != View.VISIBLE) {
					attachmentView.setVisibility(View.VISIBLE);
				}
				if (titleView.getVisibility() != View.VISIBLE) {
					titleView.setVisibility(View.VISIBLE);
				}
			}
		} else if (contentType == ContentType.Text) {
			if (attachmentView.getVisibility() != View.GONE) {
				attachmentView.setVisibility(View.GONE);
			}
			if (titleView.getVisibility() != View.GONE) {
				titleView.setVisibility(View.GONE);
			}
		} else if (contentType == null || contentType == ContentType.Unknown) {
			// A null type is treated like Unknown.
			if (attachmentView.getVisibility() != View.GONE) {
				attachmentView.setVisibility(View.GONE);
			}
			if (titleView.getVisibility() != View.GONE) {
				titleView.setVisibility(View.GONE);
			}
		}

		// button deleteButton
		boolean deleteButtonVisible = clearButton.getVisibility() == View.VISIBLE;
		int textLength = editText.getText().length();
		// INVISIBLE keeps the button's space in the layout. The button hides for null or Unknown
		// and for Text under 2 characters ("a" hides it, "ab" shows it); media types show it
		// whatever the text length.
		if (contentType == null || contentType == ContentType.Unknown) {
			// if content is unknown, remove remove-Button.
			if (deleteButtonVisible) clearButton.setVisibility(View.INVISIBLE);
		} else if (contentType == ContentType.Text && textLength < 2) {
			if (deleteButtonVisible) clearButton.setVisibility(View.INVISIBLE);
		} else if (! deleteButtonVisible) {
			// woah, something valid was set, show remove-button
			clearButton.setVisibility(View.VISIBLE);
		}
	}

	public void onImageRequest(View v) {
		if (log.debugEnabled) log.debug("onImageRequest: enter");
		// The picker's outcome comes back through onActivityResult.
		ContentPicker.getInstance().onImageRequest(this);
	}

	public void onYoutubeRequest(View v) {
		ContentPicker.getInstance().onYoutubeRequest(this);
	}

	public void onMusikRequest(View v) {
		ContentPicker.getInstance().onMusikRequest(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Focus is cleared first so updateView shows the new attachment preview.
		editText.clearFocus();
		PickResult result = ContentPicker.getInstance().onActivityResult(this, requestCode, resultCode, data);

		// update fields
		if (result.contentType != null) {
			// Only non-null fields of the result overwrite composer state, so a result with
			// nothing set keeps the previous attachment.
			contentType = result.contentType;
		}
		if (result.image != null) {
			attachedImage = result.image;
		}
		if (result.youtubeJson != null) {
			// A YouTube or iTunes result drops any held image, even one set from the same result
			// just above.
			youtubeMeta = result.youtubeJson;
			attachedImage = null;
		}
		if (result.itunesJson != null) {
			musicMeta = result.itunesJson;
			attachedImage = null;
		}
		// update ui
		if (attachedImage != null) {
			if (log.debugEnabled) log.debug("onActivityResult: image.w/h : " + attachedImage.getWidth() + "/" + attachedImage.getHeight());
			// Only a held bitmap is put into the preview, and the keyboard is hidden then.
			attachmentView.setImageBitmap(attachedImage);
			if (editText.isFocused()) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
		}
		updateView();
	}


	public void onImageRemoveRequest(View v) {
		if (log.debugEnabled) log.debug("onImageRemoveRequest: enter");
		// A null type skips everything, including updateView.
		if (contentType != null) {
			switch (contentType) {
			   case Image:
				   attachedImage = null;
				   attachmentView.clearImage();
				   break;
			   case ItunesMusik:
				   musicMeta = null;
				   attachmentView.clearImage();
				   break;
			   case YouTube:
				   youtubeMeta = null;
				   attachmentView.clearImage();
				   break;
			   // Other types, such as Musik and Text, clear no attachment here.
			   default:
				   break;
			}
			// if text left, set ContentType.Text
			if (editText.getText().length() > 0) {
				contentType = ContentType.Text;
			} else {
				contentType = ContentType.Unknown;
			}
			updateView();
		}
	}

	/**
	 * Sends the composer as a single comment, and does nothing while contentType is null or
	 * Unknown. For media with typed text, the typed text is sent as a second comment once the
	 * first succeeds; see CommentSendListener.
	 */
	public void onSendRequest(View v) {
		if (log.debugEnabled) log.debug("onSendRequest: enter");

		if (contentType != null && contentType != ContentType.Unknown) {
			try {
				final Comment newComment = new de.velmevel.toy.domain.Comment();
				newComment.setSenderUid(ToyUser.getI().getUserID());
				newComment.setThought(thought);
				newComment.setAttachmentType(contentType.getValue());

				// Each call makes a fresh UUID, so a retry from the error popup gets a new
				// attachment id.
				final String fileUid = "" + UUID.randomUUID();
				newComment.setAttachmentUuid(fileUid);

				// set comment to read state
				newComment.setState(ContentEntry.ContentEntryStatus.StatusRead.ordinal());

				String comment = new String(editText.getText().toString().getBytes("UTF-8"));
				boolean hasTextInput = comment != null && comment.length() > 0;
				boolean isYoutube = contentType == ContentType.YouTube;
				boolean isItunes = contentType == ContentType.ItunesMusik;
				boolean isImage = contentType == ContentType.Image;

				// media with typed text: the text is sent as a separate comment afterwards
				boolean sendMedia = isYoutube == true || isItunes == true || isImage == true;
				// Example: an image with the text "hi" gives true, while plain Text "hi" gives
				// false because that text is this comment itself.
				boolean sendSeparateText = sendMedia && hasTextInput;

				if (isYoutube) {
					newComment.setMetaJson(youtubeMeta);
					try {
						// The comment text becomes the video URL; if the lookup throws, the typed
						// text is kept.
						comment = YoutubeField.getString(youtubeMeta, YoutubeField.VideoUrl);
					} catch (Exception ex) {
						// do nothing
					}
				} else if (isItunes) {
					newComment.setMetaJson(musicMeta);
					newComment.setMetaJson(musicMeta);
					// The comment text becomes the track's view URL.
					comment = ITunesTrackField.trackViewUrl.readValue(musicMeta);
				}
				newComment.setText(comment);

				// The listener's flag decides whether success sends the typed text next or clears
				// the composer.
				ThoughtService.getInstance().sendComment(newComment, attachedImage, getString(R.string.error_upload), new CommentSendListener(this, sendSeparateText));
			} catch (Exception e) {
				// Any failure while building or handing over the comment shows the upload error
				// popup.
				showErrorPopup(false, e);
			}
		}
	}

	protected void clearComposer(Thought data) {
		// Resets every piece of composer state, so the next send starts from Unknown.
		contentType = ContentType.Unknown;
		youtubeMeta = null;
		musicMeta = null;
		attachedImage = null;
		editText.setText("");
		// Passing the now-null bitmap empties the preview.
		attachmentView.setImageBitmap(attachedImage);
		updateView();
		setAutoScrollToEnd(true);
		// Reloads without a filter, so a search typed earlier no longer narrows the list.
		loadComments(null);
	}

	protected void showErrorPopup(boolean retry, Object msgData) {
		// The message always starts with error_upload. A server error adds its description, a
		// string is passed through ResourceLookup.getLocalizedText, and any other exception adds
		// its toString; other objects, including null, add nothing.
		String title = getString(R.string.popup_error_title);
		String msg = getString(R.string.error_upload);
		if (msgData instanceof ToyServerException) {
			String errorDesc = ((ToyServerException) msgData).getErrorDesc();
			msg += "\n" + errorDesc;
		} else if (msgData instanceof String) {
			msg += "\n" + ResourceLookup.getLocalizedText((String) msgData);
		} else if (msgData instanceof Exception) {
			msg += "\n" + msgData;
		}
		try {
			// The popup's retry runs onSendRequest again.
			DialogHelper.getInstance().showPopup(title, msg, new UploadErrorDialogListener(this), false);
		} catch (NotificationException e) {
			log.error("errorUpload: could not show user popup", e);
		}
	}


	/***
	 * sends the editText.getText() as thought comment
	 * @param data
	 */
	protected void sendTextAsComment(final Thought data)
	{
		if (log.debugEnabled) log.debug("sendTextAsComment: enter");
		// On success TextCommentSendListener clears the composer.
		ThoughtService.getInstance().sendCommentOnThought(data, editText.getText().toString(), new TextCommentSendListener(this, data));
	}

	/**
	 * A back press inside the edit text only drops its focus.
	 */
	static class ClearFocusOnBackListener implements EditTextBackListener {
		final ThoughtActivity activity;

		ClearFocusOnBackListener(ThoughtActivity thoughtActivity) {
			activity = thoughtActivity;
		}

		@Override
		public void onEditTextBack(EditTextBackEvent editTextBackEvent) {
			activity.editText.clearFocus();
		}
	}

	static class StopAutoScrollTouchListener implements View.OnTouchListener {
		final ThoughtActivity activity;

		StopAutoScrollTouchListener(ThoughtActivity thoughtActivity) {
			activity = thoughtActivity;
		}

		@Override
		public boolean onTouch(View view, MotionEvent motionevent) {
			// Any touch stops auto-scroll; returning false leaves the event to the list so it
			// still scrolls.
			activity.setAutoScrollToEnd(false);
			return false;
		}
	}

	static class ScrollToEndObserver extends DataSetObserver {
		final ThoughtActivity activity;

		ScrollToEndObserver(ThoughtActivity thoughtActivity) {
			super();
			activity = thoughtActivity;
		}

		@Override
		public void onChanged() {
			super.onChanged();
			// Reacts only while auto-scroll is on and the list has rows.
			if (activity.scrollRestoreDisabled && activity.listView.getAdapter() != null &&
	activity.listView.getAdapter().getCount() != 0) {
				// autoscroll to last visible comment
				// add a small delay as the view may not be ready when this method is called
				activity.listView.postDelayed(new ScrollToEndRunnable(this), 200L);
			}
		}
	}

	static class ScrollToEndRunnable implements Runnable {
		final ScrollToEndObserver observer;

		ScrollToEndRunnable(ScrollToEndObserver o) {
			observer = o;
		}

		@Override
		public void run() {
			// Counts at run time, so rows added during the delay are included; footers are
			// subtracted as in setAutoScrollToEnd.
			int i = observer.activity.listView.getAdapter().getCount() - 1;
			observer.activity.listView.setSelectionFromTop(i - observer.activity.listView.getFooterViewsCount(), 0);
		}
	}

	/**
	 * Fires once: the first change to a false value removes the listener and then finishes the
	 * load.
	 */
	static class RefreshFinishedListener implements PropertyChangeListener2 {
		final ThoughtActivity activity;
		private final BoundProperty refreshProperty;

		RefreshFinishedListener(ThoughtActivity thoughtActivity, BoundProperty refreshProperty) {
			activity = thoughtActivity;
			this.refreshProperty = refreshProperty;

		}

		@Override
		public void propertyChange(PropertyChangeRecord changeRecord) {
			if (activity.log.debugEnabled) activity.log.debug("refreshWithBackend$propertyChange: enter refreshing: " + refreshProperty.getValue());
			// Changes while the value is still true are ignored.
			if (! (Boolean)refreshProperty.getValue()) {
				refreshProperty.removeListener(this);
				// A screen opened before its thought existed locally runs the full initData, while
				// one already loaded only fetches details.
				if (! activity.dataLoaded) {
					activity.initData();
				} else if (activity.thought != null) {
					// only refresh thought details, not all thoughts
					ThoughtService.getInstance().loadThoughtDetails(activity.thought, null);
				}
				// A thought still missing after the refresh leaves the list alone; initData has
				// already shown the not-found notification or the merge flow.
				if (activity.thought != null) {
					activity.adapter.notifyDataSetChanged();
					activity.setAutoScrollToEnd(true);
				}
			}
		}
	}

	static class ThoughtFilterQueryListener implements SearchView.OnQueryTextListener {
		final ThoughtActivity activity;

		ThoughtFilterQueryListener(ThoughtActivity thoughtActivity) {
			activity = thoughtActivity;
		}

		@Override
		public boolean onQueryTextSubmit(String query) {
			if (activity.log.debugEnabled) activity.log.debug("onQueryTextSubmit: query: " + query);
			// Filters and then hides the keyboard; returning true marks the submit as handled.
			activity.filterThoughts(query);

			InputMethodManager imm = (InputMethodManager)activity.getSystemService("input_method");
			imm.hideSoftInputFromWindow(activity.searchView.getWindowToken(), 0);
			return true;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			// A cleared query becomes "", which loadComments treats as no filter; every keystroke
			// refilters the list.
			if (newText == null) newText = "";
			if (activity.log.debugEnabled) activity.log.debug("onQueryTextChange: newText: " + newText);
			activity.filterThoughts(newText);
			return false;
		}
	}

	static class UploadErrorDialogListener implements MessageDialogListener {
		final ThoughtActivity activity;

		UploadErrorDialogListener(ThoughtActivity thoughtActivity) {
			activity = thoughtActivity;
		}

		@Override
		public void onShown(Object context) {
		}

		@Override
		public void onPositiveClick() {
			// Retry resends from the composer as it stands now.
			activity.onSendRequest(null);
		}

		@Override
		public void onNegativeClick() {
		}

		@Override
		public boolean isCancelable() {
			return false;
		}

		@Override
		public String getPositiveText() {
			return activity.getString(R.string.dialog_botton_retry);
		}

		@Override
		public String getNegativeText() {
			return activity.getString(R.string.cancel);
		}
	}

	/**
	 * Listener for the text-only follow-up comment; it keeps the thought to hand to clearComposer.
	 */
	static class TextCommentSendListener extends TextCommentListener {
		final ThoughtActivity activity;
		private final Thought thought;

		TextCommentSendListener(ThoughtActivity thoughtActivity, Thought thought) {
			super();
			activity = thoughtActivity;
			this.thought = thought;
		}

		@Override
		public boolean started(RequestDescriptor<Comment> requestDescriptor) {
			boolean handled = false;
			if (requestDescriptor instanceof DbJsonTask) {
				((DbJsonTask)requestDescriptor).setMessage(activity.getString(R.string.userthought_upload_starting));
				handled = true;
			}
			return handled;
		}

		@Override
		public boolean success(RequestDescriptor<Comment> task, NetworkingResult<Comment> params) {
			if (log.debugEnabled) log.debug("success: enter task: " + task);
			// The composer is cleared only after the text comment succeeded.
			activity.clearComposer(thought);
			return true;
		}

		@Override
		public boolean error(RequestDescriptor<Comment> task, String message, NetworkingResult<Comment> params) {
			if (log.debugEnabled) log.debug("error: enter message: " + message + " task: " + task);
			// As in CommentSendListener, the base class handles the error first. The popup's retry calls
			// onSendRequest, which sends from the composer as it stands.
			if (! super.error(task, message, params)) {
				Object msgData = params.error == null ? params.exception : params.error;
				activity.showErrorPopup(false, msgData);
			}
			return true;
		}
	}
}

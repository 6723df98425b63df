/*
 * Shows the signed-in user's timeline of thoughts in a swipe-to-dismiss list backed by a database
 * cursor. onCreate rebuilds the user from the launching intent, builds a custom ListView, loads
 * the first list through queryThoughts, and wires the adapter and the SwipeDismissTouchListener.
 * Later reloads come from notification refreshes or filter changes and go through reloadContent.
 * reloadContent runs queryThoughts on an AsyncTask, hands the new CloseableList to the adapter and
 * closes the old one. thoughtList and adapter are shared by the UI callbacks and the task's
 * main-thread callbacks, and onDestroy closes both.
 */
package de.velmevel.toy.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import de.velmevel.toy.R;
import de.velmevel.toy.bl.req.GetRefresh;
import de.velmevel.toy.domain.ContentEntry;
import de.velmevel.toy.domain.IUser;
import de.velmevel.toy.domain.Thought;
import de.velmevel.toy.domain.ThoughtDao;
import de.velmevel.toy.domain.ThoughtRecipientDao;
import de.velmevel.toy.domain.User;

import java.util.Arrays;
import java.util.Date;

import unnamed.AbstractRefreshable;
import unnamed.BaseThoughtListActivity;
import unnamed.BitmapUtils;
import unnamed.CloseableList;
import unnamed.DaoManager;
import unnamed.DirectQuery;
import unnamed.DismissCallback;
import unnamed.EntityCursorReader;
import unnamed.HelpSection;
import unnamed.ImageLoadTask2;
import unnamed.LoadingRequestListener;
import unnamed.NetworkingResult;
import unnamed.SwipeDismissTouchListener;
import unnamed.SyncManager;
import unnamed.ThoughtTimelineAdapter;

public class TimeLineActivity extends BaseThoughtListActivity {
	
	/**
	 * The cursor-backed list now shown; whoever replaces it closes the previous one, as
	 * applyThoughts and onDestroy do.
	 */
	protected CloseableList<Thought> thoughtList;
	protected ThoughtTimelineAdapter adapter;
	/**
	 * The most recent background reload, kept so a newer reload can cancel it.
	 */
	protected AsyncTask<Void, Void, CloseableList<Thought>> loadTask;

	protected IUser user = null;
	protected SwipeDismissTouchListener touchHandler = null;
	/**
	 * Current search text; empty or blank means queryThoughts adds no LIKE clause.
	 */
	protected String filterText = "";
	/**
	 * The value filterText had before the last filterThoughts call, used to skip reloads when the
	 * text is unchanged.
	 */
	private String prevFilterText = "";
	
	/**
	 * touchSlop comes from the scaled system thresholds read in onCreate and decides when the list
	 * takes over a moving gesture.
	 */
	protected int touchSlop;
	protected int flingVelocity;
	
    @SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

    	ViewGroup mainContainer = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_timeline, null);
		setContentView(mainContainer);
		setupActionBar();

		Bundle extras = getIntent().getExtras();
		SyncManager.getInstance();
		// The user arrives as a Parcelable under USER_PARCELABLE and SyncManager turns it back
		// into an IUser; queryThoughts needs user to be set.
		Parcelable parcel = (Parcelable) extras.get("USER_PARCELABLE");
		user = SyncManager.getInstance().fromParcelable(parcel);
		ImageLoadTask2.setCache(ImageLoadTask2.createDefaultCache());
		
		this.setTitle(getString(R.string.timeline_activity_title_t, User.getDisplayNameShort(user)));
		
		ViewConfiguration vc = ViewConfiguration.get(this);
		touchSlop = vc.getScaledTouchSlop();
		flingVelocity = vc.getScaledMinimumFlingVelocity();
		
		// This ListView subclass intercepts drags that pass the touch slop so the swipe listener
		// gets them instead of the row views.
		listView = new ListView(this) {
			private float downX;
			private float downY;
			
			@Override
			public boolean onInterceptTouchEvent(MotionEvent ev) {
				switch (ev.getActionMasked()) {
		        case MotionEvent.ACTION_DOWN:

		        	// Stores the raw start point and passes the down event to touchHandler, so the
		        	// swipe listener sees where each gesture began.
		        	downX = ev.getRawX();
		        	downY = ev.getRawY();
		            touchHandler.onTouch(this, ev);
		            return super.onInterceptTouchEvent(ev);

		        case MotionEvent.ACTION_MOVE:

		        	// For example, with a touchSlop of 16, a 20 px move in either direction
		        	// returns true; the rest of the gesture then goes to the list's own touch
		        	// handling and so to touchHandler.
		        	float deltaX = ev.getRawX() - downX;
		            float deltaY = ev.getRawY() - downY;

		            // take over the gesture once it has moved beyond the touch slop
		            if (Math.abs(deltaX) > touchSlop || Math.abs(deltaY) > touchSlop) {
		                return true;
		            }
		            break;

		        default:
		        	break;
		        }

		        return super.onInterceptTouchEvent(ev);
			}

			@Override
			protected boolean overScrollBy(int deltaX, int deltaY,
					int scrollX, int scrollY, int scrollRangeX,
					int scrollRangeY, int maxOverScrollX,
					int maxOverScrollY, boolean isTouchEvent) {
				// Replaces maxOverScrollY with imageSize, so vertical over-scroll can reach
				// imageSize pixels, the same height as the footer's bottom padding.
				return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, imageSize, isTouchEvent);
			}
		};
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		listView.setLayoutParams(lp);
		listView.setClickable(true);
		View footer = getLayoutInflater().inflate(R.layout.load_more_footer, null);
		footer.setPadding(0, 0, 0, imageSize);
		listView.addFooterView(footer);
		mainContainer.addView(listView);
		listView.setFocusableInTouchMode(true);

		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setItemsCanFocus(true);
		listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);

		// Motion event splitting only exists from Honeycomb on, hence the version check.
		if(BitmapUtils.hasHoneycomb())
			listView.setMotionEventSplittingEnabled(true);

		// The first load runs on the main thread; later loads go through reloadContent in the
		// background.
		thoughtList = queryThoughts();
		
		adapter = new ThoughtTimelineAdapter(
				this, 
				R.layout.thought_line, 
				DaoManager.getInstance().getDaoSession().getThoughtDao(), 
				new DirectQuery<Thought>(thoughtList));
						
		listView.setAdapter(adapter);
		    
		// Dismissed positions come in descending order, so removing each in turn does not shift
		// the indices still waiting to be removed.
		touchHandler = new SwipeDismissTouchListener(
		        listView,
		        new DismissCallback() {
		            @Override
		            public void onDismiss(ListView listView, int[] reverseSortedPositions) {
		                for (int position : reverseSortedPositions) {
		                    adapter.confirmRemove(position);
		                }
		            }
		        });

        listView.setOnTouchListener(touchHandler);
        listView.setOnScrollListener(touchHandler.getScrollListener());
    	
    	showHelp(HelpSection.TIMELINE_COMMENTS, R.id.text_bad);
    	// The general timeline help appears only when more than three thoughts are listed, for
    	// example at four.
    	if(thoughtList.size() > 3)
    	showHelp(HelpSection.TIMELINE, -1);
	}

	public CloseableList<Thought> getThoughtList() {
		return thoughtList;
	}

	@Override
	public boolean handleNotification(Intent intent, String eventName) {
		// Each notification starts a refresh; only a successful one calls reloadContent, and a
		// cancelled one leaves the list as it is. The notification is passed to super either way.
		AbstractRefreshable.getInstance().tryRefresh(false, new LoadingRequestListener<GetRefresh>() {
			
			@Override
			public boolean success(NetworkingResult<GetRefresh> result) {
				reloadContent();
				return false;
			}
			
			@Override
			public boolean cancelled(NetworkingResult<GetRefresh> result) {
				return false;
			}
		});

		return super.handleNotification(intent, eventName);
	}
	
	@Override
	public void prepareShowHelp(HelpSection helpTopic, View helpView, View helpSource) {
		super.prepareShowHelp(helpTopic, helpView, helpSource);
		
		// Before the comments help is shown, the list scrolls back to its first row.
		if (helpTopic.equals(HelpSection.TIMELINE_COMMENTS)) {
			listView.setSelectionFromTop(0,  0);
		}
	}
    
    public void onShowThoughtRequest(View rowView) { 
		if (log.debugEnabled)
			log.debug("onShowThoughtRequest");
		// Rows carry the thought id as a Long tag; a null row or a row without a tag is ignored.
		if (null != rowView && null != rowView.getTag()) {
			final Long id = (Long) rowView.getTag();
					ThoughtThreadActivity_.intent(this)
							.thoughtUid(id).start();
		}
	}
    
    @Override
	public void onResume() {
		// The adapter follows the activity's resume and pause; the null check covers the time
		// after onDestroy has cleared it.
		if (adapter != null)
			adapter.resume();
		
		super.onResume();
		
	}

	@Override
	public void onPause() {
		if (adapter != null)
			adapter.pause();
		
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Closes the adapter and then the current list and nulls both, so later callbacks see null
		// rather than closed objects.
		if (adapter != null) {
			adapter.close2();
			adapter = null;
		}
		if (null != thoughtList)
			thoughtList.close();
		thoughtList = null;
	}
    
    final CloseableList<Thought> queryThoughts() {
		// Only non-blank text filters: "  " gives false, while " cat" filters with its spaces kept
		// in the LIKE pattern.
		boolean filtering = (filterText != null && !"".equals(filterText.trim()));
		
		long marker = System.currentTimeMillis();
        ThoughtDao _dao = DaoManager.getInstance().getDaoSession().getThoughtDao();  
		
		// Columns are qualified with their table names because the subquery also reads
		// THOUGHT_RECIPIENT.
		final String	cDate = "THOUGHT."+ThoughtDao.Properties.LastChangedTimestamp.columnName,
				cThought = "THOUGHT."+ThoughtDao.Properties.ThoughtUid.columnName,
				cText = "THOUGHT."+ThoughtDao.Properties.Text.columnName,
				cRec = "THOUGHT_RECIPIENT."+ThoughtRecipientDao.Properties.ThoughtUid.columnName,
				cRecUid = "THOUGHT_RECIPIENT."+ThoughtRecipientDao.Properties.RecipientUid.columnName,
				cSndrUid = "THOUGHT."+ThoughtDao.Properties.SenderUid.columnName,
				cWeq = ThoughtDao.Properties.ScheduledDate.columnName,
				cNeqAll = ThoughtDao.Properties.State.columnName;
					
			// Keeps thoughts that are not hidden, not in the excluded state, and either
			// unscheduled or scheduled before now. The user must be a recipient or the sender, and
			// the newest change comes first.
			final String sqlP1 = 
				"SELECT DISTINCT THOUGHT.* FROM THOUGHT WHERE "+ThoughtDao.Properties.Hidden.columnName+" !=?"+
				" AND "+cNeqAll+" !=?"+	
				" AND ( "+cWeq+" IS NULL OR"+
				" "+cWeq+"<?"+" )"+
				" AND ("+
				" ("+cThought+" IN (SELECT "+cRec+" FROM "+"THOUGHT_RECIPIENT WHERE "+cRecUid+" = ?)" +
				" )" +
				" OR "+cSndrUid+" =?"+
				" )"+
				(filtering ? " AND  " + cText + " LIKE ?" : "")+
				" ORDER BY "+cDate+" DESC";
		
		if (log.infoEnabled)
			log.info("createContentList: time for thoughtlist retrieval 1: "+(System.currentTimeMillis() - marker));
		// Arguments bind in the order of the placeholders: hidden flag "1", the StatusHidden
		// ordinal, the current time in ms, then the user id twice, for recipient and sender.
		String[] queryArgs = new String[]{1+"", ContentEntry.ContentEntryStatus.StatusHidden.ordinal() + "", new Date().getTime()+"", user.getUserID().toString(), user.getUserID().toString()};
		if (filtering) {
			// the filter text is bound as the last argument of the LIKE clause
			queryArgs = Arrays.copyOf(queryArgs, queryArgs.length + 1);
			queryArgs[queryArgs.length - 1] = "%" + filterText + "%";
		}
        // The cursor is wrapped in a CloseableList read through EntityCursorReader; callers
        // release it by closing the returned list.
        Cursor cursor = _dao.getDatabase().rawQuery(sqlP1, queryArgs);
		if (log.infoEnabled)
			log.info("createContentList: time for thoughtlist retrieval 2: "+(System.currentTimeMillis() - marker));
		if (log.infoEnabled)
			log.info("createContentList: time for thoughtlist retrieval 3: "+(System.currentTimeMillis() - marker)+ " count: "+cursor.getCount());
		CloseableList<Thought> thoughtList = new CloseableList<Thought>(new EntityCursorReader<Thought>(_dao), cursor, true);
		if (log.infoEnabled)
			log.info("createContentList: time for thoughtlist retrieval 4: "+(System.currentTimeMillis() - marker));
		return thoughtList;
	}

	
	
	@SuppressLint("NewApi")
	@Override
	public void reloadContent() {
		// Cancelling the older task stops its result from being applied after a newer one; a
		// cancelled task closes its own list in onCancelled.
		if (loadTask != null)
			loadTask.cancel(true);

		loadTask = new AsyncTask<Void,Void,CloseableList<Thought>>() {

			@Override
			protected CloseableList<Thought> doInBackground(Void ... params) {
				return loadThoughtsInBackground(params);
			}

			protected CloseableList<Thought> loadThoughtsInBackground(Void ... params) {
				// Skips the query if the task was cancelled before it started.
				if (isCancelled())
					return null;
				return queryThoughts();
			}
			
			protected void applyThoughts(CloseableList<Thought> result) {
				// The new list is stored and given to the adapter before the old one is closed, so
				// the adapter is not left holding a closed list.
				CloseableList<Thought> previous = thoughtList;
				thoughtList = result;
				if (adapter != null) {
					// Any pending swipe removals are cancelled before the adapter switches to the
					// new data.
					if (thoughtList != null)
						adapter.cancelRemoval();
					adapter.setQuery(new DirectQuery<Thought>(result));
				}
				if (previous != null && previous != result)
					previous.close();
			}

			@Override
			protected void onCancelled(CloseableList<Thought> result) {
				if (result != null)
					result.close();
				super.onCancelled(result);
			}
			
			@Override
			protected void onPostExecute(CloseableList<Thought> result) {
				applyThoughts(result);
				super.onPostExecute(result);
			}
			
		};
		
		// From Honeycomb on, execute() runs tasks one at a time, so the thread pool executor is
		// used to let the reload run alongside other tasks.
		if (BitmapUtils.isPreHoneycomb())
			loadTask.execute();
		else
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
    
    @Override
	protected void filterThoughts(String text) {
		// A null filter counts as empty; typing "a" twice reloads only once, and clearing it back
		// to "" reloads again.
		if (text == null)
			text = "";
		prevFilterText = filterText;
		filterText = text;
		if (!filterText.equals(prevFilterText))
			reloadContent();
	}
}

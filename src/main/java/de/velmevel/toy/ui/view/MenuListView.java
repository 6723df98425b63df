/*
 * Shows the app's menu as a list of Doc rows whose parent uid is 10, read lazily from the greenDAO
 * Doc table through a DocAdapter. The adapter is built on first use; after that it only gets a
 * fresh query. It is resumed or paused as the parent's visibility changes. When the first load
 * finds no rows, a network refresh is requested, and if the list is still empty after it succeeds,
 * a default settings entry is inserted.
 */
package de.velmevel.toy.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;

import de.velmevel.toy.R;
import de.velmevel.toy.bl.req.GetRefresh;
import de.velmevel.toy.domain.Doc;
import de.velmevel.toy.domain.DocDao;
import de.velmevel.toy.domain.ViewControllerDoc;

import unnamed.AbstractRefreshable;
import unnamed.DaoManager;
import unnamed.DocAdapter;
import unnamed.DocManager;
import unnamed.ErrorHandlingListener;
import unnamed.Logger;
import de.greenrobot.dao.query.QueryBuilder;
import unnamed.NetworkingResult;
import unnamed.LazyEntryList;

public class MenuListView extends ListView {
	
	protected Logger logger = Logger.getLogger(getClass());
	
	/**
	 * Set once the view is in a window; visibility events that arrive before that are ignored.
	 */
	protected boolean attached = false;

	protected DocAdapter docListAdapter;
	
	public MenuListView(Activity context) {
		super(context);
		
		setBackgroundResource(R.drawable.global_background);
	}
	
	protected Activity getActivity() {
		return (Activity) getContext();
	}
	
	public MenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MenuListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	@Override
	protected void onAttachedToWindow() {
		if(logger.debugOn)logger.debug("onAttachedToWindow: enter");
		super.onAttachedToWindow();
		attached = true;
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		
		// Only visibility changes of the direct parent count; events from other ancestors or from
		// this view itself fall through.
		if(getParent() == changedView) {
			if(logger.debugOn)logger.debug("onVisibilityChanged: visibility: " + visibility + " changedView: " + changedView + " parent: " + getParent());
			
			if(attached == true) {
				// Becoming visible rebuilds the query, so the current DocManager filter is
				// applied, and reports a screen view named after this class; any other visibility
				// pauses the adapter.
				if(visibility == VISIBLE) {
					updateAdapter();
					
					EasyTracker.getInstance().setContext(getContext());
					EasyTracker.getTracker().sendView(getClass().getName());
				} else {
					if(docListAdapter != null) {
						docListAdapter.pause();
					}
				}
			}
		}
		
	}
	
	/**
	 * Builds the menu query and either creates the adapter or swaps its query. Orders apply in
	 * call order, so rows sort by Index, then by any order the filter adds, then by Id as the
	 * final tie-breaker.
	 */
	public DocAdapter updateAdapter() {
		DocDao docDao = DaoManager.getInstance().getDaoSession().getDocDao();
		
		// menu entries are the docs below parent uid 10
		QueryBuilder queryBuilder = docDao.queryBuilder()
			.where(DocDao.Properties.ParentUid.eq(10L));
		
		queryBuilder.orderAsc(DocDao.Properties.Index);
		
		DocManager.getInstance().applyFilter(queryBuilder);
		
		queryBuilder.orderAsc(DocDao.Properties.Id);
				
		// First call only: install the adapter, pass clicks to the activity when it implements
		// OnItemClickListener, and start a refresh if nothing is stored yet.
		if(docListAdapter == null) {
			docListAdapter = new DocAdapter(getActivity(), docDao, new LazyEntryList<Doc>(queryBuilder.build()));
			
			setAdapter(docListAdapter);
			
			// FIXME besser implizit
			if(getActivity() instanceof OnItemClickListener) {
				setOnItemClickListener((OnItemClickListener) getActivity());
			}
			
			refreshIfEmpty();
		} else {			
			// Later calls reuse the same adapter, giving it a new lazy list over the rebuilt query
			// and resuming it after a pause from onVisibilityChanged.
			docListAdapter.setQuery(new LazyEntryList<Doc>(queryBuilder.build()));
			docListAdapter.resume();
		}
				
		if(logger.debugOn)logger.debug(" updateAdapter: docDao.count: " + DaoManager.getInstance().getDaoSession().getDocDao().count());
		
		return docListAdapter;
	}
	
	/**
	 * Any running refresh is cancelled before a new one is requested. On success the adapter is
	 * reloaded; because it already exists, updateAdapter takes its else branch and does not call
	 * back here, so no refresh loop arises. If the list is still empty, the default settings doc
	 * is written.
	 */
	protected void refreshIfEmpty() {				
		if(docListAdapter.getCount() == 0) {
			AbstractRefreshable.getInstance().cancelRefresh();
			AbstractRefreshable.getInstance().requestRefresh(true, new ErrorHandlingListener<GetRefresh>() {
				@Override
				public boolean success(NetworkingResult<GetRefresh> requestResponse) {
					boolean result = super.success(requestResponse);
					
					updateAdapter();
					
					if(docListAdapter.getCount() == 0) {
						log.error("updateAdapter$ToyRequestListener: no docs -> add defalt docs");
						addDefaultDocs();
					}
					
					
					return result;
				}
			});		
		}				
	}
	
	/**
	 * Inserts one ViewControllerDoc that opens the user settings activity and has parent uid 10,
	 * so later menu queries pick it up. The list shown now is not requeried by this method.
	 */
	protected void addDefaultDocs() {
		DocDao docDao = DaoManager.getInstance().getDaoSession().getDocDao();
		
		/*
		 * add sample view / form on first start of app
		 */
		
		// add settings doc		
		long sampleDocUid = 1 + 1;
		// the settings doc is placed below the menu parent (uid 10)
		ViewControllerDoc doc = new ViewControllerDoc(10L + 1L);
		doc.setName(getContext().getString(R.string.activity_toyusersettingsactivity));
		doc.setViewControllerClassName("de.velmevel.toy.activity.ToyUserSettingsActivity");
		doc.setDocClass(ViewControllerDoc.class.getName());
		doc.setParentUid(10L);
		
		docDao.insertInTx(doc);
		
	}	
	
	/**
	 * Builds the adapter on first access, which can also start a refresh when the table is empty.
	 */
	public DocAdapter getDocListAdapter() {
		if(docListAdapter == null) {
			updateAdapter();
		}
		return docListAdapter;
	}

	/**
	 * position indexes into the adapter's current query result.
	 */
	public Doc getDoc(int position) {
		return getDocListAdapter().getItem(position);
	}
	
}

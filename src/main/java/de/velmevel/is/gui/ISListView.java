/*
 * Adds a "stick to last item" mode to an Android ListView and ties a LazyDomainAdapter's lifecycle
 * to the view's window attachment. Turning the mode on selects the last row and registers an
 * adapter observer that scrolls to the end again 200 ms after each data change. Any touch on the
 * list turns the mode off and removes that observer. Attaching the view resumes a
 * LazyDomainAdapter, and detaching it pauses the adapter.
 */
package de.velmevel.is.gui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import unnamed.LazyDomainAdapter;
import unnamed.Logger;

public class ISListView extends ListView {

	protected final Logger log = Logger.getLogger(getClass());

	/**
	 * Read by the adapter observer on every data change, so clearing it stops further
	 * auto-scrolling even before the observer is unregistered.
	 */
	boolean showLastItem;

	/**
	 * Kept so the same instance can be unregistered later; non-null exactly while the mode is on.
	 */
	private DataSetObserver lastItemObserver;

	public ISListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ISListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		ListAdapter adapter = getAdapter();
		if (log.debugOn) {
			// For the debug line only: the empty string is logged when getItem(0) throws (for
			// example on an empty adapter), and null when there is no adapter.
			Object firstItem = ""; //$NON-NLS-1$
			if (adapter == null) {
				firstItem = null;
			} else {
				try {
					firstItem = adapter.getItem(0);
				} catch (Exception e) {
					// no first item available, log the empty string
				}
			}
			log.debug("onAttachedToWindow: enter " + firstItem); //$NON-NLS-1$
		}
		if (adapter instanceof LazyDomainAdapter) {
			((LazyDomainAdapter) adapter).resume();
		}

		// Returning false leaves the touch unconsumed, so normal scrolling and clicks still work
		// while the mode is switched off.
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setShowLastItem(false);
				return false;
			}
		});

		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		ListAdapter adapter = getAdapter();
		if (log.debugOn) {
			Object firstItem = ""; //$NON-NLS-1$
			if (adapter == null) {
				firstItem = null;
			} else {
				try {
					firstItem = adapter.getItem(0);
				} catch (Exception e) {
					// no first item available, log the empty string
				}
			}
			log.debug("onDetachedFromWindow: enter " + firstItem); //$NON-NLS-1$
		}
		if (adapter instanceof LazyDomainAdapter) {
			((LazyDomainAdapter) adapter).pause();
		}

		super.onDetachedFromWindow();
	}

	public void setShowLastItem(boolean show) {
		if (log.debugOn) {
			log.debug("showLastItem: enter " //$NON-NLS-1$
					+ "show: " + show); //$NON-NLS-1$
		}
		if (show) {
			if (!showLastItem) {
				showLastItem = true;
			}

			scrollToLastItem();

			// A second call with true reuses the existing observer instead of registering another
			// one, so repeated calls never stack observers.
			if (lastItemObserver == null) {
				lastItemObserver = new DataSetObserver() {
					public void onChanged() {
						super.onChanged();
						if (log.debugOn) {
							log.debug("showLastItem$onChanged: enter " //$NON-NLS-1$
									+ "showLastItem: " + showLastItem); //$NON-NLS-1$
						}
						if (showLastItem && getAdapter() != null && getAdapter().getCount() != 0
								&& getHandler() != null) {
							// Deferred through the view's handler; getHandler() is null while the
							// view is detached, and then no scroll is scheduled.
							getHandler().postDelayed(new Runnable() {

								@Override
								public void run() {
									scrollToLastItem();
								}}, 200);
						}
					}
				};
				if (getAdapter() != null) {
					getAdapter().registerDataSetObserver(lastItemObserver);
				}
			}
		} else {
			if (showLastItem) {
				showLastItem = false;
			}
			if (lastItemObserver != null) {
				if (getAdapter() != null) {
					getAdapter().unregisterDataSetObserver(lastItemObserver);
				}
				lastItemObserver = null;
			}
		}
	}

	public void scrollToLastItem() {
		if (log.debugOn) {
			log.debug("showLastItem: enter"); //$NON-NLS-1$
		}
		ListAdapter adapter = getAdapter();
		// Selects position count - 1, so an adapter with 5 rows selects row 4; with no adapter it
		// selects 0.
		setSelection(adapter == null ? 0 : adapter.getCount() - 1);
	}
}

/*
 * Splits an adapter's entries across fixed-height flip pages: each page is a DynamicLayout cached
 * by page position in layouts, and when measured it adds entries from firstIndex until its height
 * is used up, cutting the last entry and handing that cut point (nextFirstIndex,
 * nextFirstEntryOffset) to the following page. getOrCreateLayout creates pages on demand and seeds
 * each from the previous cached page, and c() recomputes J from the last measured page.
 * flipToAdapterIndex measures pages in order until it finds the one holding an entry, then flips
 * there. While a layout, measure or flip-distance change runs, on a background thread, or while
 * another request is pending, that work is re-posted to handler, and a user touch after the
 * request started cancels it. The loadingPages property, shared with a
 * PageLoadingDialogController, is raised while no page can be drawn and lowered on draw, detach or
 * hiding.
 */
package de.velmevel.toy.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import de.velmevel.toy.ToyApplication;

import se.emilsjolander.flipview.FlipView;

import unnamed.BitmapUtils;
import unnamed.Callback;
import unnamed.DynamicPageFlipper;
import unnamed.LoadingDialogController;
import unnamed.Logger;
import unnamed.Property;
import unnamed.PropertyBroadcaster;
import unnamed.OverFlipMode;
import unnamed.pj;

/**
 * FlipView whose pages are vertical layouts filled with as many adapter entries as fit on them. An entry that does not
 * fit completely is continued on the next page.
 * 
 * @see FlipView
 */
public class DynamicFlipView extends FlipView implements DynamicPageFlipper {

    protected static PropertyBroadcaster classLogger = new PropertyBroadcaster(DynamicFlipView.class.getSimpleName());

    protected Logger logger = Logger.getLogger(this.getClass());

    /**
     * Cache of pages by page position. Pages are added only by getOrCreateLayout; they are dropped
     * together by setAdapter, setAdapterShowingIndex, d() and the out-of-range branch of
     * flipToAdapterIndex, and singly by the trailing-page removal in c().
     */
    protected SparseArray<DynamicLayout> layouts = new SparseArray<DynamicLayout>();

    // Subtracted from the offset of an entry that is continued on the next page, so a part of it is shown again there
    protected static int entryOverlap = BitmapUtils.getContentTextHeight();

    /**
     * Set while this view or one of its pages is laying out or measuring, or while setFlipDistance
     * runs; flipToAdapterIndexWhenReady postpones itself while any of them is true, because it
     * measures pages itself.
     */
    protected boolean inLayout, inMeasure, inSetFlipDistance;
    /**
     * Set from outside through setDiaryEntryPosition; used only in page view ids and in log
     * output.
     */
    protected int diaryEntryPosition;
    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that built the
     * view; every retry and thread hand-off in this class goes through it.
     */
    protected Handler handler = new Handler();

    protected LoadingDialogController loadingStatus;

    /**
     * Raised while no page can be drawn or while a start index waits for attach; lowered on draw,
     * detach and hiding. It is the loading property handed to loadingStatus.
     */
    protected Callback<Boolean> loadingPages;

    /**
     * Time of the last ACTION_DOWN; a flip request whose start timestamp is earlier than this is
     * dropped on its next check.
     */
    protected long lastUserTouchTimestamp = 0;

    /**
     * Returns the cached page for position, or creates it; index is passed on to
     * getOrCreateLayout, which does not use it.
     */
    @Override
    public View getPageView(int position, int index) {
        return getOrCreateLayout(position, index);
    }

    public DynamicFlipView(Context context) {
        super(context);
    }

    public DynamicFlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicFlipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void a() {
        // loadingPages and loadingStatus have no field initializers, so the values set here
        // survive the rest of construction; logger has one, so it may still be null at this point.
        loadingPages = new Property<>("loadingPages", false, classLogger);
        loadingStatus = new PageLoadingDialogController(this, false, loadingPages, new Property<>("loadingPages_Destroy", false, classLogger));
        super.a();
        // called from the super constructor, before the field initializers have run
        if (logger != null)
            o = logger.debugOn;
        setOverFlipMode(OverFlipMode.RUBBER_BAND);
    }

    /**
     * Uses the index it is given as the page position, so the slot for index n gets page n from
     * the cache, or a newly created page.
     */
    @Override
    protected void a(pj slot, int adapterIndex) {
        if (logger.infoOn)
            logger.info(
                    "fillPageForIndex(" + adapterIndex + "/" + getPageCount() + "/" + diaryEntryPosition + ") enter");
        slot.b = adapterIndex;
        slot.c = adapterIndex;
        slot.a = getOrCreateLayout(slot.b, slot.c);
        slot.d = true;
    }

    /**
     * inSetFlipDistance brackets the super call, so a flipToAdapterIndexWhenReady that runs during
     * it waits instead of measuring pages mid-change.
     */
    @Override
    protected void setFlipDistance(float distance) {
        inSetFlipDistance = true;
        super.setFlipDistance(distance);
        inSetFlipDistance = false;
    }

    /**
     * Returns the cached page for position, or builds a white, vertical, match-parent page and
     * seeds its start from the previous cached page's cut point. Id example: diaryEntryPosition 2
     * and position 3 give 100000 + 20000 + 3000 = 123000, and entry views on that page then get
     * 123000 plus their adapter index. The index argument is not used.
     */
    public DynamicLayout getOrCreateLayout(int position, int index) {
        DynamicLayout vg = null;
        int expectedViewId = 100000 + diaryEntryPosition * 10000 + position * 1000;
        synchronized (layouts) {
            vg = layouts.get(position);
            if (vg != null) {
                if (logger.infoOn)
                    logger
                            .info("getView(" + position + "/" + getPageCount() + "/" + diaryEntryPosition + "): DynamicLayout from cache id: " + vg.getId()
                                    + " expectedId: " + expectedViewId + " size: " + layouts.size() + " parent: " + vg.getParent());
                return vg;
            } else {
                vg = new DynamicLayout(this, getContext(), position);
                vg.setOrientation(LinearLayout.VERTICAL);
                vg.setId(expectedViewId);
                vg.setBackgroundColor(getContext().getResources().getColor(android.R.color.white));
                layouts.put(position, vg);
                vg.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
                // The constructor set firstIndex to position, and that is replaced here. When the
                // previous page is not cached, the new page starts at entry 0 with no offset, and
                // the earlier page's updateChildren can overwrite that start later.
                if (position > 0 && layouts.get(position - 1) != null) {
                    DynamicLayout lastLayout = layouts.get(position - 1);
                    vg.firstIndex = lastLayout.nextFirstIndex;
                    vg.firstEntryOffset = lastLayout.nextFirstEntryOffset;
                } else {
                    vg.firstIndex = 0;
                    vg.firstEntryOffset = 0;
                }
            }
        }
        if (logger.infoOn)
            logger.info("getView(" + position + "/" + getPageCount() + "/" + diaryEntryPosition + "): DynamicLayout added id: " + vg.getId() + " size: "
                    + layouts.size() + " firstIndex: " + vg.firstIndex + " firstEntryOffset: " + vg.firstEntryOffset);
        return vg;
    }

    /**
     * Detaches every cached page that has a parent but leaves it in layouts, where
     * getOrCreateLayout can return it with its children; then clears the d flag of K, L and M
     * wherever it is set.
     */
    @Override
    protected void b() {
        synchronized (layouts) {
            final int count = layouts.size();
            for (int i = 0; i < count; i++) {
                DynamicLayout vg = layouts.valueAt(i);
                int id = -1;
                if (vg == null) {
                    if (logger.debugOn)
                        logger.debug("recycleActiveViews(" + i + "/" + diaryEntryPosition + "): " + id + " DynamicLayout null size: " + count);
                } else if (vg.getParent() == null) {
                    if (logger.debugOn)
                        logger.debug("recycleActiveViews(" + i + "/" + diaryEntryPosition + "): " + vg.getId() + " DynamicLayout.getParent null size: " + count);
                } else {
                    if (logger.debugOn)
                        logger.debug("recycleActiveViews(" + i + "/" + diaryEntryPosition + "): " + vg.getId() + " removeView() size: " + count);
                    removeView(vg);
                }
            }
            if (K.d) {
                K.d = false;
            }
            if (L.d) {
                L.d = false;
            }
            if (M.d) {
                M.d = false;
            }
        }
    }

    /**
     * Scans keys from size - 1 down to 0 and returns the highest page that has been filled
     * (layoutNeeded false), or null. It reads by key, so it assumes pages are stored under 0 to
     * size - 1.
     */
    public DynamicLayout getLastLayout() {
        DynamicLayout lastLayout = null;
        for (int i = layouts.size() - 1; i >= 0; i--) {
            DynamicLayout layout = layouts.get(i);
            if (layout != null && !layout.layoutNeeded) {
                lastLayout = layout;
                break;
            }
        }
        return lastLayout;
    }

    /**
     * Same scan as getLastLayout, but returns the key, or -1 when no page has been filled.
     */
    public int getLastLayoutIndex() {
        int lastIndex = -1;
        for (int i = layouts.size() - 1; i >= 0; i--) {
            DynamicLayout layout = layouts.get(i);
            if (layout != null && !layout.layoutNeeded) {
                lastIndex = i;
                break;
            }
        }
        return lastIndex;
    }

    @Override
    public void c() {
        if (I == null) {
            J = 0;
            if (logger.debugOn)
                logger.debug("updatePageCount(" + diaryEntryPosition + "): 0 mAdapter == null, mPageCount: " + J);
            return;
        }
        int adapterCount = I.getCount();

        synchronized (layouts) {
            int size = layouts.size();
            if (size == 0) {
                J = adapterCount;
                if (logger.debugOn)
                    logger.debug("updatePageCount(" + diaryEntryPosition + "): 1 size == 0, mPageCount: " + J);
                return;
            }
            DynamicLayout lastLayout = getLastLayout();
            if (lastLayout == null) {
                J = adapterCount;
                if (logger.debugOn)
                    logger.debug("updatePageCount(" + diaryEntryPosition + "): 2 lastLayout == null, mPageCount: " + J + " size: " + size);
            } else if (lastLayout.lastIndex == adapterCount - 1) {
                if (lastLayout.nextFirstEntryOffset <= 0) {
                    J = size;
                    if (logger.debugOn)
                        logger.debug(
                                "updatePageCount(" + diaryEntryPosition + "): 3 size(" + size + "); lastLayout.lastIndex(" + lastLayout.lastIndex
                                        + ") == adapterPageCount-1(" + (adapterCount - 1) + "); nextLayoutFirstEntryOffset(" + lastLayout.nextFirstEntryOffset
                                        + ") <= 0, mPageCount: " + J);
                } else {
                    J = size + 1;
                    if (logger.debugOn)
                        logger.debug(
                                "updatePageCount(" + diaryEntryPosition + "): 4 size(" + size + "); lastLayout.lastIndex(" + lastLayout.lastIndex
                                        + ") == adapterPageCount-1(" + (adapterCount - 1) + "); nextLayoutFirstEntryOffset(" + lastLayout.nextFirstEntryOffset
                                        + ") > 0, mPageCount: " + J);
                }
            } else if (lastLayout.lastIndex < adapterCount - 1) {
                // A trailing page whose lastIndex is 0, after a page that needs no successor, is
                // removed and the view redrawn; J keeps its previous value in that case.
                if (lastLayout.lastIndex == 0) {
                    DynamicLayout lastLastLayout = layouts.get(size - 2);
                    if (lastLastLayout != null && !lastLastLayout.nextLayoutNeeded) {
                        if (logger.debugOn)
                            logger.debug(
                                    "updatePageCount(" + diaryEntryPosition + "): 5 size(" + size + "); !lastLastLayout.nextLayoutNeeded -> remove lastLayout, updatePageCount, invalidate");
                        layouts.remove(size - 1);
                        invalidate();
                        return;
                    }
                }
                // More entries remain after the last filled page, so one page more than is cached
                // is counted.
                J = size + 1;
                if (logger.debugOn)
                    logger.debug("updatePageCount(" + diaryEntryPosition + "): 6 size(" + size + "); lastLayout.lastIndex(" + lastLayout.lastIndex
                            + ") < adapterPageCount-1(" + (adapterCount - 1) + "), mPageCount: " + J);
            } else {
                // A lastIndex past the adapter's last entry leaves J unchanged.
                if (logger.debugOn)
                    logger.debug("updatePageCount(" + diaryEntryPosition + "): 7 no need to update mPageCount. size(" + size + "); lastLayout.lastIndex("
                            + lastLayout.lastIndex + ") < adapterPageCount-1(" + (adapterCount - 1) + "), mPageCount: " + J);
            }
        }
    }

    /**
     * While a flip request is pending, this retries every 100 ms through
     * DataSetChangedRetryRunnable. Otherwise it removes all child views and drops every page
     * before the super call, so pages are rebuilt from entry 0.
     */
    @Override
    public void d() {
        if (inFlipToAdapterIndex) {
            if (logger.debugOn)
                logger.debug("dataSetChanged: isInFlipToAdapterIndex");
            handler.postDelayed(new DataSetChangedRetryRunnable(this), 100);
        } else {
            removeAllViews();
            synchronized (layouts) {
                layouts.clear();
            }
            super.d();
        }
    }

    /**
     * Drops the cached pages and any pending start index before the super call, so the new adapter
     * starts with no stale pages.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        if (logger.infoOn)
            logger.info("setAdapter: ##################### adapter: " + adapter + "");
        synchronized (layouts) {
            layouts.clear();
        }
        showAdapterIndex = null;
        super.setAdapter(adapter);
    }

    @Override
    protected void e() {
        if (logger.infoOn)
            logger.info("dataSetInvalidated: #####################");
        super.e();
    }

    /**
     * Entry to show once attached; set by setAdapterShowingIndex, used and cleared by
     * onAttachedToWindow, and cleared by setAdapter.
     */
    protected Integer showAdapterIndex;

    /**
     * Installs the adapter like setAdapter but remembers showAdapterIndex so onAttachedToWindow
     * can flip to it; a null or empty adapter, or an index below 1, falls back to plain
     * setAdapter. The adapter is swapped here without super.setAdapter: observer p moves to the
     * new adapter, and c() runs with an empty cache, so J becomes the new adapter's count.
     */
    public void setAdapterShowingIndex(ListAdapter adapter, int showAdapterIndex) {
        if (adapter == null || adapter.getCount() == 0 || showAdapterIndex < 1) {
            setAdapter(adapter);
        } else {
            if (logger.infoOn)
                logger.info("setAdapter: ##################### adapter: " + adapter + " showAdapterIndex: " + showAdapterIndex);
            this.showAdapterIndex = showAdapterIndex;
            synchronized (layouts) {
                layouts.clear();
            }
            if (I != null) {
                I.unregisterDataSetObserver(p);
            }
            removeAllViews();
            I = adapter;
            c();
            if (adapter != null) {
                I.registerDataSetObserver(p);
                H.a(I.getViewTypeCount());
                H.a();
            }
            R = -1;
            Q = -1;
        }
    }

    /**
     * loadingPages is raised before the super call, so it is on while the pending flip computes
     * pages; the request is then cleared, so a later reattach does not repeat it.
     */
    @Override
    protected void onAttachedToWindow() {
        if (logger.infoOn)
            logger.info("onAttachedToWindow: enter");
        if (showAdapterIndex != null && showAdapterIndex > 0 && !loadingPages.getValue()) {
            loadingPages.setValue(true);
        }
        super.onAttachedToWindow();
        if (showAdapterIndex != null && showAdapterIndex > 0) {
            flipToAdapterIndex(showAdapterIndex);
            showAdapterIndex = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (logger.infoOn)
            logger.info("onDetachedFromWindow: enter");
        // Lowers loadingPages, so the loading state does not outlast the view's attachment.
        if (loadingPages.getValue())
            loadingPages.setValue(false);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only lowers loadingPages; dispatchDraw or onAttachedToWindow raise it again.
        if (!BitmapUtils.isVisible(this)) {
            if (loadingPages.getValue())
                loadingPages.setValue(false);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Until L and L.a are set, nothing is drawn and loadingPages is raised; the first draw
        // with both set lowers it. The getValue checks keep the property from being set to the
        // value it already holds.
        if (L == null || L.a == null) {
            if (logger.infoOn)
                logger.info("dispatchDraw: mCurrentPage == null || mCurrentPage.v == null");
            if (!loadingPages.getValue())
                loadingPages.setValue(true);
        } else {
            if (loadingPages.getValue())
                loadingPages.setValue(false);
            super.dispatchDraw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only the start of a gesture is recorded; flipToAdapterIndexWhenReady compares this
            // with a request's start timestamp.
            lastUserTouchTimestamp = System.currentTimeMillis();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void a(int adapterIndex) {
        // A call from a background thread is re-posted through FlipToPageRunnable to handler's
        // thread and returns at once, so the flip happens later.
        if (BitmapUtils.isBackgroundThread()) {
            handler.post(new FlipToPageRunnable(this, adapterIndex));
            return;
        }
        if (logger.infoOn)
            logger.info("flipTo: page: " + adapterIndex);

        super.a(adapterIndex);
    }

    /**
     * Only one request runs at a time: while inFlipToAdapterIndex is set, the call is retried
     * every 100 ms. An index at or past the adapter count first detaches and drops every page,
     * resets Q and sets the flip distance to 0. The request then proceeds with the current time as
     * its start timestamp.
     */
    @Override
    public void flipToAdapterIndex(int adapterIndex) {
        if (inFlipToAdapterIndex) {
            if (logger.debugOn)
                logger.debug("flipToAdapterIndex: isInFlipToAdapterIndex");
            handler.postDelayed(new FlipToAdapterIndexRetryRunnable(this, adapterIndex), 100);
        } else {
            inFlipToAdapterIndex = true;
            boolean needToRefreshAll = adapterIndex < I.getCount() ? false : true;
            if (logger.infoOn)
                logger.info("flipToAdapterIndex: adapterIndex: " + adapterIndex + " needToRefreshAll: " + needToRefreshAll);
            if (needToRefreshAll) {
                removeAllViews();
                synchronized (layouts) {
                    layouts.clear();
                }
                b();
                Q = -1;
                setFlipDistance(0);
            }
            flipToAdapterIndexWhenReady(adapterIndex, System.currentTimeMillis());
        }
    }

    /**
     * Set when a flip request starts and cleared by flipToAdapterIndexWhenReady when the request
     * ends; d() and flipToAdapterIndex wait while it is true.
     */
    protected boolean inFlipToAdapterIndex;

    /**
     * Finds the page that holds adapterIndex and flips there, re-posting itself until the view is
     * ready. It gives up if the user touched after initailTimestamp, moves to handler's thread
     * from a background thread, and waits 100 ms while a layout, measure or flip-distance change
     * is under way. Example: a request started at 1000 ms and a touch at 1050 ms make the next
     * check stop. The lint suppression is for the direct onMeasure calls on pages.
     */
    @SuppressLint("WrongCall")
    public void flipToAdapterIndexWhenReady(int adapterIndex, long initailTimestamp) {
        if (initailTimestamp < lastUserTouchTimestamp) {
            if (logger.debugOn)
                logger.debug("flipToAdapterIndex: initailTimestamp<lastUserTouchTimestamp");
            inFlipToAdapterIndex = false;
        } else if (BitmapUtils.isBackgroundThread()) {
            handler.post(new FlipWhenReadyHandOffRunnable(this, adapterIndex, initailTimestamp));
        } else if (isLayoutRequested() || inLayout || inMeasure || inSetFlipDistance) {
            // Without a parent, the request ends here instead of retrying.
            if (getParent() == null) {
                inFlipToAdapterIndex = false;
            } else {
                if (logger.debugOn)
                    logger.debug("flipToAdapterIndex: isLayoutRequested() || isInOnLayout || isInOnMeasure || inSetFlipDistance");
                handler.postDelayed(new FlipWhenReadyLayoutRetryRunnable(this, adapterIndex, initailTimestamp), 100);
            }
        } else if (getHeight() == 0) {
            // Pages measured at zero height take no entries, so no page can be computed.
            inFlipToAdapterIndex = false;
        } else {
            // Nothing to do if a visible page already shows adapterIndex.
            final int childCount = getChildCount();
            if (childCount > 0) {
                for (int c = 0; c < childCount; c++) {
                    View child = getChildAt(c);
                    if (BitmapUtils.isVisible(child) && child instanceof DynamicLayout) {
                        DynamicLayout layout = ((DynamicLayout) child);
                        if (layout.firstIndex <= adapterIndex && layout.lastIndex >= adapterIndex) {
                            if (logger.infoOn)
                                logger.info(
                                        "flipToAdapterIndex: adapterIndex already visiible. layout[" + c + "]: lastIndex: " + layout.lastIndex + " adapterIndex: "
                                                + adapterIndex);
                            inFlipToAdapterIndex = false;
                            return;
                        }
                    }
                }
            }

            if (logger.infoOn)
                logger.info("flipToAdapterIndex: start calculation ##########################################");
            int entryCount = I.getCount();
            int entryCountMinusOne = entryCount - 1;

            // An index out of range throws IllegalArgumentException unless ToyApplication.release
            // is set; in that case it is only logged, and the request ends.
            if (adapterIndex < 0 || adapterIndex > entryCountMinusOne) {
                String message = "That adapterIndex does not exist. adapterIndex: " + adapterIndex + " entryCount-1: " + entryCountMinusOne;
                if (!ToyApplication.release)
                    throw new IllegalArgumentException(message);
                else {
                    logger.fatal("flipToAdapterIndex: " + message);
                    inFlipToAdapterIndex = false;
                }
            } else {
                // Pages are measured at exactly this view's current width and height.
                int width = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
                int height = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
                boolean neededLayoutsFound = false;
                int lastLayoutIndex = getLastLayoutIndex();
                int newPage = -1;
                DynamicLayout newPageLayout = null;
                // measure the pages one after another until the page holding adapterIndex is known
                do {
                    newPage++;
                    DynamicLayout currentLayout = getOrCreateLayout(newPage, newPage);
                    if (currentLayout.layoutNeeded)
                        neededLayoutsFound = true;
                    // Only pages that were never filled, plus the last filled page, are measured
                    // here; filling one also moves the start of the next cached page through
                    // updateChildren. When a page's lastIndex moves, requestLayout schedules a
                    // normal layout pass for it.
                    if (currentLayout.layoutNeeded || lastLayoutIndex == newPage) {
                        int oldLastIndex = currentLayout.lastIndex;

                        if (logger.debugOn)
                            logger.debug("flipToAdapterIndex: while: " + currentLayout.getId() + " onMeasure" + " lastIndex: " + currentLayout.lastIndex
                                    + " nextLayoutNeeded: " + currentLayout.nextLayoutNeeded + " layoutNeeded: " + currentLayout.layoutNeeded
                                    + " lastPageIndex == newPage: " + (lastLayoutIndex == newPage));

                        currentLayout.onMeasure(width, height);

                        if (oldLastIndex != currentLayout.lastIndex) {
                            if (logger.infoOn)
                                logger.info("flipToAdapterIndex: while: " + currentLayout.getId() + " oldLastIndex(" + oldLastIndex + ") != currentLayout.lastIndex("
                                        + currentLayout.lastIndex + ") -> requestLayout######################");
                            currentLayout.requestLayout();
                        }
                    }
                    newPageLayout = currentLayout;

                    if (logger.debugOn)
                        logger.debug(
                                "flipToAdapterIndex: while " + currentLayout.getId() + " lastIndex(" + currentLayout.lastIndex + ") firstIndex: "
                                        + currentLayout.firstIndex + " firstEntryOffset(" + currentLayout.firstEntryOffset + ") entryCount-1(" + entryCountMinusOne
                                        + ") adapterIndex: " + adapterIndex);

                } while (newPageLayout.lastIndex < adapterIndex && newPageLayout.lastIndex != entryCountMinusOne);

                // The loop stops at the first page whose lastIndex reaches adapterIndex or the
                // final entry. Example: with pages ending at entries 3, 7 and 9 and adapterIndex
                // 5, it stops at page 1 and flips there. A lastIndex still below adapterIndex
                // means the entry was never reached.
                if (newPageLayout.lastIndex >= adapterIndex) {
                    if (logger.debugOn) {
                        logger.debug("flipToAdapterIndex PageCount: " + getPageCount());
                        logger.debug("\tLastLayoutIndex: " + getLastLayoutIndex());
                        logger.debug("\tCurrentPage: " + getCurrentPage());
                        logger.debug("\tnewPage: " + newPage);
                    }
                    // If any page was filled for the first time in this pass, there is no flip
                    // yet: the recheck below repeats the pass, and once no page up to the target
                    // needs filling it flips.
                    if (!neededLayoutsFound) {
                        if (logger.infoOn)
                            logger.info("flipToAdapterIndex: flipTo newPage: " + newPage + " ##########################################");
                        a(newPage);
                    }

                    // check again later; the flag is reset once adapterIndex is visible
                    handler.postDelayed(new FlipVisibilityRecheckRunnable(this, adapterIndex, initailTimestamp), 100);

                    if (logger.infoOn)
                        logger.info("flipToAdapterIndex: end calculation ##########################################");
                } else {
                    logger.fatal("flipToAdapterIndex no more adapter entries adapterIndex: " + adapterIndex);
                    inFlipToAdapterIndex = false;
                }
            }
        }
    }

    public int getDiaryEntryPosition() {
        return diaryEntryPosition;
    }

    public void setDiaryEntryPosition(int diaryEntryPosition) {
        this.diaryEntryPosition = diaryEntryPosition;
    }

    /**
     * inLayout brackets the super pass, so flip requests that arrive during it wait.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        inLayout = true;
        super.onLayout(changed, l, t, r, b);
        inLayout = false;
    }

    /**
     * inMeasure brackets the super pass for the same reason as inLayout.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        inMeasure = true;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        inMeasure = false;
    }

    /**
     * One page of a {@link DynamicFlipView}: shows the adapter entries from firstIndex to lastIndex, the first one shifted up
     * by firstEntryOffset.
     */
    public static class DynamicLayout extends LinearLayout {

        /**
         * Page position this layout is cached under; its successor is looked up at pageIndex + 1.
         */
        public int pageIndex = 0;
        public int firstIndex = 0;
        public int lastIndex = 0;
        public int firstEntryOffset = 0;
        /**
         * Last view the adapter returned for each entry index; it is passed back to getView as the
         * reusable view.
         */
        protected SparseArray<View> views = new SparseArray<View>();
        /**
         * While set, updateChildren returns at once, so a nested call cannot rebuild the children
         * in the middle of a pass.
         */
        public boolean updatingChildren = false;
        /**
         * Where the following page must start: the cut entry's index, or lastIndex + 1 when the
         * last entry fit completely.
         */
        public int nextFirstIndex;
        /**
         * Pixels of the cut entry the following page skips: the part shown so far minus
         * entryOverlap, or 0.
         */
        public int nextFirstEntryOffset = 0;
        protected final Logger logger = Logger.getLogger(this.getClass());
        /**
         * True until updateChildren has filled this page once; getLastLayout skips such pages, and
         * flipToAdapterIndexWhenReady measures them.
         */
        public boolean layoutNeeded = true;
        /**
         * Set when firstIndex or firstEntryOffset changed since the children were built; the next
         * updateChildren then drops all children, and getViewForAdapterIndex does not reuse them.
         */
        public boolean firstIndexChanged = true;
        /**
         * True when entries, or the rest of a cut entry, remain for a following page; c() reads it
         * to remove a trailing page that is not needed.
         */
        public boolean nextLayoutNeeded = false;

        final DynamicFlipView flipView;

        public DynamicLayout(DynamicFlipView flipView, Context context, int position) {
            super(context);
            this.flipView = flipView;
            pageIndex = position;
            firstIndex = position;
            layoutNeeded = true;
        }

        /**
         * Marks the owning flip view as laying out, so flip requests wait while a single page lays
         * out.
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            if (logger.debugOn)
                logger.debug("onLayout(" + pageIndex + "/" + flipView.getPageCount() + "/" + flipView.diaryEntryPosition + "): enter firstIndex: " + firstIndex
                        + " lastIndex: " + lastIndex);
            flipView.inLayout = true;
            super.onLayout(changed, l, t, r, b);
            flipView.inLayout = false;
        }

        /**
         * Public because flipToAdapterIndexWhenReady calls it directly. The normal LinearLayout
         * measure runs first, so getMeasuredHeight is known before the page is filled, and the
         * flip view's inMeasure stays set for the whole call.
         */
        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (logger.debugOn)
                logger.debug("onMeasure(" + pageIndex + "/" + flipView.getPageCount() + "/" + flipView.diaryEntryPosition + "): enter firstIndex: " + firstIndex
                        + " lastIndex: " + lastIndex);
            flipView.inMeasure = true;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            updateChildren();
            flipView.inMeasure = false;
        }

        /**
         * Fills this page with entries from firstIndex until its measured height is used up, then
         * records where the next page starts and passes that start to the next cached page. Each
         * entry is measured at the page width with unlimited height. Example with height 1000,
         * entryOverlap 40 and entries of 400, 400 and 500: entries 0 and 1 use 800, and entry 2
         * overflows but is still added. The next page then starts at entry 2 with offset 200 - 40
         * = 160, showing its last 340 pixels, 40 of which repeat.
         */
        public void updateChildren() {
            if (this.getMeasuredHeight() == 0 || updatingChildren)
                return;
            if (logger.debugOn)
                logger.debug("updateChildren(" + pageIndex + "/" + flipView.getPageCount() + "/" + flipView.diaryEntryPosition + "): enter firstIndex: " + firstIndex
                        + " lastIndex: " + this.lastIndex);
            updatingChildren = true;
            try {
                // Children sit at position index - firstIndex, so a changed start makes the
                // existing order useless.
                if (firstIndexChanged && getChildCount() > 0) {
                    if (logger.debugOn)
                        logger.debug(
                                "updateChildren(" + pageIndex + "/" + flipView.getPageCount() + "/" + flipView.diaryEntryPosition + "): removeAllViews since firstIndexChanged");
                    removeAllViews();
                } else if (logger.debugOn)
                    logger.debug("updateChildren(" + pageIndex + "/" + flipView.getPageCount() + "/" + flipView.diaryEntryPosition + "): firstIndexChanged("
                            + firstIndexChanged + ") getChildCount(" + getChildCount() + ")");
                int countTotal = flipView.I.getCount();

                // A page that starts past the last entry gets no children; the flip view recounts
                // its pages and requests a layout instead.
                if (firstIndex >= countTotal) {
                    flipView.c();

                    flipView.requestLayout();
                } else {
                    int index = firstIndex;
                    int currentHeight = 0;
                    int height = getMeasuredHeight();

                    int measurementsWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
                    int measurementsHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED);
                    int nextLayoutFirstEntryOffsetThisWhile = 0;
                    // add entries until the page is full; the entry that does not fit is continued on the next page
                    while (true) {
                        View child = getViewForAdapterIndex(index);
                        LayoutParams params;
                        // A child already on this page keeps its params, including a negative top
                        // margin set earlier; a new child fills the width and wraps its height.
                        if (child.getParent() == this) {
                            params = (LayoutParams) child.getLayoutParams();
                        } else {
                            params = new LayoutParams(-1, -2);
                            child.setLayoutParams(params);
                        }
                        child.measure(measurementsWidth, measurementsHeight);
                        int viewHeight = child.getMeasuredHeight();
                        // The first entry is shifted up by a negative top margin and counts only
                        // its remaining height.
                        if (index == firstIndex && firstEntryOffset != 0) {
                            viewHeight -= firstEntryOffset;
                            if (params.topMargin != -firstEntryOffset) {
                                params.topMargin = -firstEntryOffset;
                                child.setLayoutParams(params);
                            }
                        }
                        // For a continued first entry, the shown pixels add up across pages: a
                        // 3000-pixel entry on 1000-pixel pages gives offsets 960, then 960 + 1000
                        // - 40 = 1920.
                        if (viewHeight + currentHeight > height) {
                            // the part of the entry shown so far becomes the offset of the next page
                            nextLayoutFirstEntryOffsetThisWhile = (index == firstIndex ? firstEntryOffset : 0) + (height - currentHeight);
                            nextLayoutFirstEntryOffsetThisWhile -= DynamicFlipView.entryOverlap;
                            if (logger.debugOn)
                                logger.debug("updateChildren(" + pageIndex + "/" + flipView.getPageCount() + "/" + flipView.diaryEntryPosition
                                        + "): nextLayoutFirstEntryOffset(" + nextFirstEntryOffset + ") index: " + index + " viewHeight: " + viewHeight
                                        + " currentHeight: " + currentHeight + " this.getMeasuredHeight: " + getMeasuredHeight());
                        }
                        // If the cut would leave fewer than entryOverlap pixels on this page, the
                        // entry is not added here and moves whole to the next page, with index
                        // stepped back and the offset set to 0. Example: 980 of 1000 used gives 20
                        // - 40 = -20.
                        if (nextLayoutFirstEntryOffsetThisWhile < 0) {
                            if (logger.debugOn)
                                logger.debug("updateChildren(" + pageIndex + "/" + flipView.getPageCount() + "/" + flipView.diaryEntryPosition
                                        + "): break nextLayoutFirstEntryOffsetThisWhile(" + nextLayoutFirstEntryOffsetThisWhile + ") < 0. -> index--");
                            index--;
                            nextLayoutFirstEntryOffsetThisWhile = 0;
                            break;
                        }
                        currentHeight += viewHeight;

                        if (child.getParent() != this) {
                            if (logger.debugOn)
                                logger.debug("updateChildren(" + pageIndex + "/" + flipView.getPageCount() + "/" + flipView.diaryEntryPosition + "): addView index: " + index
                                        + " viewHeight: " + viewHeight + " currentHeight: " + currentHeight + " this.getMeasuredHeight: " + getMeasuredHeight()
                                        + " firstEntryOffset: " + firstEntryOffset);
                            // Inserted at index - firstIndex, so child order matches entry order
                            // and getViewForAdapterIndex can find an entry at that position.
                            addViewInLayout(child, index - firstIndex, child.getLayoutParams());
                        }
                        // A positive offset means this entry was cut, so it is the last one on the
                        // page.
                        if (nextLayoutFirstEntryOffsetThisWhile > 0) {
                            if (logger.debugOn)
                                logger.debug("updateChildren(" + pageIndex + "/" + flipView.getPageCount() + "/" + flipView.diaryEntryPosition
                                        + "): break nextLayoutFirstEntryOffsetThisWhile(" + nextLayoutFirstEntryOffsetThisWhile + ") > 0.");
                            break;
                        }

                        if (index + 1 >= countTotal) {
                            if (logger.debugOn)
                                logger.debug("updateChildren(" + pageIndex + "/" + flipView.getPageCount() + "/" + flipView.diaryEntryPosition + "): break index("
                                        + index + "+1) >= countTotal(" + countTotal + ").");
                            break;
                        }
                        index++;
                    }
                    nextFirstEntryOffset = nextLayoutFirstEntryOffsetThisWhile;
                    // When the page keeps its start but its end changes, children after the new
                    // last entry are removed; removeIndex is the number kept. Example: firstIndex
                    // 4, new lastIndex 6 and 5 children keep 3 and remove 2.
                    if (!firstIndexChanged && lastIndex != index) {
                        // Remove the superfluous views
                        final int childCount = getChildCount();
                        int removeIndex = index - firstIndex + 1;
                        int numberOfChildren = childCount - removeIndex;
                        if (numberOfChildren > 0 && removeIndex < childCount - 1) {
                            if (logger.debugOn)
                                logger.debug("updateChildren(" + pageIndex + "/" + flipView.getPageCount() + "/" + flipView.diaryEntryPosition
                                        + "): oldLastIndex != lastIndex -> removeViewsInLayout(" + removeIndex + "," + numberOfChildren + ")");
                            removeViewsInLayout(removeIndex, numberOfChildren);
                        }
                    }
                    boolean lastIndexChanged = lastIndex != index;
                    lastIndex = index;
                    firstIndexChanged = false;
                    // A cut entry is shown again at the top of the next page, so the next page
                    // starts at lastIndex; otherwise it starts at the entry after lastIndex.
                    nextFirstIndex = nextFirstEntryOffset > 0 ? lastIndex : lastIndex + 1;
                    nextLayoutNeeded = nextFirstEntryOffset > 0 || nextFirstIndex < countTotal;
                    if (logger.debugOn)
                        logger.debug("updateChildren(" + pageIndex + "/" + flipView.getPageCount() + "/" + flipView.diaryEntryPosition + "): new lastIndex: " + lastIndex
                                + " nextLayoutFirstIndex: " + nextFirstIndex);

                    layoutNeeded = false;
                    // Only the directly following cached page is updated. If it is not cached yet,
                    // getOrCreateLayout seeds it from nextFirstIndex and nextFirstEntryOffset
                    // later, and c() recounts the pages now.
                    DynamicLayout nextLayout = flipView.layouts.get(pageIndex + 1);
                    if (nextLayout == null) {
                        flipView.c();
                        if (nextLayoutNeeded) {
                            if (logger.infoOn)
                                logger.info("updateChildren(" + pageIndex + "/" + flipView.getPageCount() + "/" + flipView.diaryEntryPosition
                                        + "): nextLayout== null && nextLayoutNeeded");
                        }
                        return;
                    }
                    // A changed start flags the next page, so its next updateChildren rebuilds all
                    // of its children.
                    nextLayout.firstIndexChanged = nextFirstIndex != nextLayout.firstIndex || nextLayout.firstEntryOffset != nextFirstEntryOffset;
                    if (nextLayout.firstIndexChanged) {
                        nextLayout.firstIndex = nextFirstIndex;
                        nextLayout.firstEntryOffset = nextFirstEntryOffset;
                    }

                    // A moved end lays out the next page again unless it is already waiting for
                    // layout; that page's own updateChildren can then pass the change on to its
                    // successor.
                    if (lastIndexChanged && !nextLayout.isLayoutRequested()) {
                        if (logger.infoOn)
                            logger.info("updateChildren(" + pageIndex + "/" + flipView.getPageCount() + "/" + flipView.diaryEntryPosition + "): lastIndexChanged: "
                                    + lastIndexChanged + " nextLayout: " + nextLayout.getId() + "  nextLayout.isLayoutRequested: " + nextLayout.isLayoutRequested()
                                    + " -> nextLayout.updateChildren");
                        nextLayout.requestLayout();
                    }
                }
            } finally {
                if (logger.debugOn)
                    logger.debug("updateChildren(" + pageIndex + "/" + flipView.getPageCount() + "/" + flipView.diaryEntryPosition + "): exit lastIndex: " + lastIndex
                            + " parent.isLayoutRequested: " + (getParent() == null ? false : getParent().isLayoutRequested()));
                // Both flags are cleared in finally, so a failing pass does not leave the guard
                // set; layoutNeeded is cleared even then.
                updatingChildren = false;
                layoutNeeded = false;
            }
        }

        /**
         * Returns the view for an entry, with id getId() + adapterIndex (page 123000 and entry 5
         * give 123005). When the start is unchanged, it first tries the child at adapterIndex -
         * firstIndex and reuses it if the id matches; a child there with another id is removed.
         * Otherwise the adapter builds the view and receives the last view it made for that entry
         * as the reusable one.
         */
        protected View getViewForAdapterIndex(int adapterIndex) {
            final int expectedViewId = getId() + adapterIndex;

            if (!firstIndexChanged) {
                int index = adapterIndex - firstIndex;
                if (getChildCount() > index) {
                    View child = getChildAt(index);
                    if (child.getId() == expectedViewId) {
                        if (logger.infoOn)
                            logger.info("getViewForAdapterIndex(" + pageIndex + "/" + flipView.getPageCount() + "/" + flipView.diaryEntryPosition
                                    + "): from getChildAt. adapterIndex: " + adapterIndex + " childIndex: " + index + " viewId:" + expectedViewId);

                        return child;
                    } else {
                        if (logger.infoOn)
                            logger.info("getViewForAdapterIndex(" + pageIndex + "/" + flipView.getPageCount() + "/" + flipView.diaryEntryPosition
                                    + "): removeViewInLayout. adapterIndex: " + adapterIndex + " childIndex: " + index + " viewId:" + expectedViewId);

                        removeViewInLayout(child);
                    }
                }
            }

            View reusableView = views.get(adapterIndex);
            if (logger.infoOn)
                logger.info("getViewForAdapterIndex(" + pageIndex + "/" + flipView.getPageCount() + "/" + flipView.diaryEntryPosition + "): from adapter. adapterIndex: "
                        + adapterIndex + " view: " + reusableView + " viewId:" + expectedViewId);

            View child = flipView.I.getView(adapterIndex, reusableView, this);
            child.setId(expectedViewId);
            views.put(adapterIndex, child);

            return child;
        }
    }

    /**
     * Posted by d() while a flip request is pending; it calls d() again, which re-posts itself
     * until the flag clears.
     */
    static class DataSetChangedRetryRunnable implements Runnable {

        final DynamicFlipView view;

        DataSetChangedRetryRunnable(DynamicFlipView flipView) {
            view = flipView;
        }

        @Override
        public void run() {
            view.d();
        }
    }

    /**
     * Carries a page flip from a background thread to handler's thread, where it calls a(int)
     * again.
     */
    static class FlipToPageRunnable implements Runnable {

                    private final int page;

        final DynamicFlipView view;

        FlipToPageRunnable(DynamicFlipView flipView, int page) {
            super();
            view = flipView;
            this.page = page;
        }

                    @Override
                    public void run() {
                        view.a(page);
                    }
    }
}

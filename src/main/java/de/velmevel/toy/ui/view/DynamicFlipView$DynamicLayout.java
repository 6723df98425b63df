package de.velmevel.toy.ui.view;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import unnamed.Logger;

/**
 * One page of a {@link DynamicFlipView}: shows the adapter entries from firstIndex to lastIndex, the first one shifted up
 * by firstEntryOffset.
 */
public class DynamicFlipView$DynamicLayout extends LinearLayout {

    /**
     * Key of this page in flipView.layouts. The next page is looked up as pageIndex + 1.
     */
    public int pageIndex = 0;
    public int firstIndex = 0;
    public int lastIndex = 0;
    /**
     * Pixels of entry firstIndex already shown on earlier pages. They are hidden through a
     * negative top margin.
     */
    public int firstEntryOffset = 0;
    /**
     * Last view built for each adapter index. It is handed back to the adapter as the view to
     * reuse.
     */
    protected SparseArray<View> views = new SparseArray<View>();
    /**
     * Blocks re-entry. updateChildren returns at once while this is set.
     */
    public boolean updatingChildren = false;
    /**
     * Start of the next page: lastIndex if the last entry is cut, otherwise lastIndex + 1.
     */
    public int nextFirstIndex;
    public int nextFirstEntryOffset = 0;
    protected final Logger logger = Logger.getLogger(this.getClass());
    /**
     * True until measured. Pages with it set are skipped by getLastLayout and getLastLayoutIndex.
     */
    public boolean layoutNeeded = true;
    /**
     * When set, existing children are discarded and rebuilt. The previous page sets it when it
     * moves this page's start.
     */
    public boolean firstIndexChanged = true;
    /**
     * True when entries remain after this page, either a cut entry or later indices.
     */
    public boolean nextLayoutNeeded = false;

    final DynamicFlipView flipView;

    public DynamicFlipView$DynamicLayout(DynamicFlipView flipView, Context context, int position) {
        super(context);
        this.flipView = flipView;
        pageIndex = position;
        // getOrCreateLayout overwrites this right after construction.
        firstIndex = position;
        layoutNeeded = true;
    }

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
     * Public so flipToAdapterIndexWhenReady can measure pages directly. inMeasure makes pending
     * flips wait.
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
     * Fills the page from firstIndex until the height is used up. Example: height 800, entries of
     * 300, 300 and 400, no offset and entryOverlap 30. Entries 0 and 1 take 600. Entry 2 is cut
     * with 800 - 600 - 30 = 170, so lastIndex is 2, nextFirstIndex is 2 and nextFirstEntryOffset
     * is 170. The next page then shows entry 2 with top margin -170 and height 230.
     */
    public void updateChildren() {
        // Not measured yet, so there is no height to fill.
        if (this.getMeasuredHeight() == 0 || updatingChildren)
            return;
        if (logger.debugOn)
            logger.debug("updateChildren(" + pageIndex + "/" + flipView.getPageCount() + "/" + flipView.diaryEntryPosition + "): enter firstIndex: " + firstIndex
                    + " lastIndex: " + this.lastIndex);
        updatingChildren = true;
        try {
            if (firstIndexChanged && getChildCount() > 0) {
                if (logger.debugOn)
                    logger.debug(
                            "updateChildren(" + pageIndex + "/" + flipView.getPageCount() + "/" + flipView.diaryEntryPosition + "): removeAllViews since firstIndexChanged");
                removeAllViews();
            } else if (logger.debugOn)
                logger.debug("updateChildren(" + pageIndex + "/" + flipView.getPageCount() + "/" + flipView.diaryEntryPosition + "): firstIndexChanged("
                        + firstIndexChanged + ") getChildCount(" + getChildCount() + ")");
            int countTotal = flipView.I.getCount();

            // The page starts past the last entry, so it is surplus. The page count is recomputed
            // and the flip view is laid out again.
            if (firstIndex >= countTotal) {
                flipView.c();

                flipView.requestLayout();
            } else {
                int index = firstIndex;
                int currentHeight = 0;
                int height = getMeasuredHeight();

                int measurementsWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
                // UNSPECIFIED so each entry reports its full height, which decides where it is
                // cut.
                int measurementsHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED);
                int nextLayoutFirstEntryOffsetThisWhile = 0;
                // add entries until the page is full; the entry that does not fit is continued on the next page
                while (true) {
                    View child = getViewForAdapterIndex(index);
                    LayoutParams params;
                    if (child.getParent() == this) {
                        params = (LayoutParams) child.getLayoutParams();
                    } else {
                        params = new LayoutParams(-1, -2);
                        child.setLayoutParams(params);
                    }
                    child.measure(measurementsWidth, measurementsHeight);
                    int viewHeight = child.getMeasuredHeight();
                    if (index == firstIndex && firstEntryOffset != 0) {
                        viewHeight -= firstEntryOffset;
                        if (params.topMargin != -firstEntryOffset) {
                            params.topMargin = -firstEntryOffset;
                            child.setLayoutParams(params);
                        }
                    }
                    if (viewHeight + currentHeight > height) {
                        // the part of the entry shown so far becomes the offset of the next page
                        nextLayoutFirstEntryOffsetThisWhile = (index == firstIndex ? firstEntryOffset : 0) + (height - currentHeight);
                        nextLayoutFirstEntryOffsetThisWhile -= DynamicFlipView.entryOverlap;
                        if (logger.debugOn)
                            logger.debug("updateChildren(" + pageIndex + "/" + flipView.getPageCount() + "/" + flipView.diaryEntryPosition
                                    + "): nextLayoutFirstEntryOffset(" + nextFirstEntryOffset + ") index: " + index + " viewHeight: " + viewHeight
                                    + " currentHeight: " + currentHeight + " this.getMeasuredHeight: " + getMeasuredHeight());
                    }
                    // Less than entryOverlap is left, so the entry is not started here. It moves
                    // whole to the next page with offset 0.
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
                        addViewInLayout(child, index - firstIndex, child.getLayoutParams());
                    }
                    // A positive offset means this entry is cut, so it is the last one on the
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
                if (!firstIndexChanged && lastIndex != index) {
                    // Remove the superfluous views
                    final int childCount = getChildCount();
                    int removeIndex = index + 1;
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
                // A cut entry starts the next page again. A complete one hands over the following
                // index.
                nextFirstIndex = nextFirstEntryOffset > 0 ? lastIndex : lastIndex + 1;
                nextLayoutNeeded = nextFirstEntryOffset > 0 || nextFirstIndex < countTotal;
                if (logger.debugOn)
                    logger.debug("updateChildren(" + pageIndex + "/" + flipView.getPageCount() + "/" + flipView.diaryEntryPosition + "): new lastIndex: " + lastIndex
                            + " nextLayoutFirstIndex: " + nextFirstIndex);

                // Later pages and getLastLayout now treat this page as measured.
                layoutNeeded = false;
                DynamicFlipView$DynamicLayout nextLayout = flipView.layouts.get(pageIndex + 1);
                // No next page is cached, so only the page count is updated. The new break is read
                // when the next page is created.
                if (nextLayout == null) {
                    flipView.c();
                    if (nextLayoutNeeded) {
                        if (logger.infoOn)
                            logger.info("updateChildren(" + pageIndex + "/" + flipView.getPageCount() + "/" + flipView.diaryEntryPosition
                                    + "): nextLayout== null && nextLayoutNeeded");
                    }
                    return;
                }
                // The next page rebuilds its children only when its start actually moved.
                nextLayout.firstIndexChanged = nextFirstIndex != nextLayout.firstIndex || nextLayout.firstEntryOffset != nextFirstEntryOffset;
                if (nextLayout.firstIndexChanged) {
                    nextLayout.firstIndex = nextFirstIndex;
                    nextLayout.firstEntryOffset = nextFirstEntryOffset;
                }

                // The next page is laid out again only when this page's end moved and no layout is
                // already pending for it.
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
            // Runs even when filling fails, so the page counts as measured and re-entry is allowed
            // again.
            updatingChildren = false;
            layoutNeeded = false;
        }
    }

    /**
     * Reuses the child at adapterIndex - firstIndex when its id matches. Otherwise that child is
     * removed and the adapter builds the view. Ids are page id plus adapter index, for example
     * 123000 + 5 = 123005.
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

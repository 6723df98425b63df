package de.velmevel.toy.ui.layout;

import com.nineoldandroids.animation.Animator;

import unnamed.AnimatorAdapter;

class DiaryEntryLayout$2 extends AnimatorAdapter {

    final DiaryEntryLayout layout;

    private final boolean isSlideLeft;
    private final int remainingCount;

    DiaryEntryLayout$2(DiaryEntryLayout layout, boolean isSlideLeft, int remainingCount) {
        this.layout = layout;
        this.isSlideLeft = isSlideLeft;
        this.remainingCount = remainingCount;
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        // Does nothing if the adapter was dropped while the step ran.
        if (layout.adapter != null) {
            layout.animatorSet = null;

            // The slide direction picks the neighbour, so sliding left moves to the next index.
            layout.currentIndexProperty.setValue(layout.getNeighborIndex(isSlideLeft));
            // Only the last step requests a relayout. Intermediate steps reset the offsets
            // directly and start the next step with one fewer remaining.
            layout.onIndexUpdated(remainingCount - 1 <= 0);
            if (remainingCount - 1 <= 0) {
                layout.animatingProperty.setValue(false);
                layout.animatingIndexCountProperty.setValue(0);
            }
            else {
                layout.viewHelper.currentViewX = 0;
                layout.viewHelper.rightViewX = layout.getWidth();
                layout.viewHelper.leftViewX = -layout.getWidth();
                layout.startCurrentOrNextViewAnimator(isSlideLeft, true, remainingCount - 1);
            }
        }
    }
}

package de.velmevel.toy.ui.layout;

import com.nineoldandroids.animation.Animator;

import unnamed.AnimatorAdapter;

class DiaryEntryLayout$3 extends AnimatorAdapter {

    final DiaryEntryLayout layout;

    DiaryEntryLayout$3(DiaryEntryLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        // Snap-back finished; the index is unchanged.
        layout.animatingIndexCountProperty.setValue(0);
        layout.animatingProperty.setValue(false);
    }
}

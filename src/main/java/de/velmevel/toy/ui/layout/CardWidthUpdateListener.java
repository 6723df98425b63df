/*
 * Drives a card's width from an integer ValueAnimator. On each frame it writes the animated value
 * into the card's RelativeLayout params and sets them again, so the card is laid out at that
 * width.
 */
package de.velmevel.toy.ui.layout;

import android.widget.RelativeLayout;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener;

import de.velmevel.toy.ui.view.ThoughtCardView;

class CardWidthUpdateListener implements AnimatorUpdateListener
{
	final DeckLayout layout;
	private final ThoughtCardView view; 

	CardWidthUpdateListener(DeckLayout deckLayout, ThoughtCardView cardView) {
		layout = deckLayout;
		view = cardView;  
	}

    @Override
    public void onAnimationUpdate(ValueAnimator animation)
    {
		// The animator must be built with ofInt, otherwise this cast fails.
		int val = (Integer) animation.getAnimatedValue();
		RelativeLayout.LayoutParams layoutParams =
			(RelativeLayout.LayoutParams) view.getLayoutParams();
		layoutParams.width = val;
		view.setLayoutParams(layoutParams);
    }
}

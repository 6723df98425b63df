/*
 * Used below API 11. When a card's resize ends, it writes the stored target x and y, rounded to
 * whole pixels, into the card's left and top margins, so the laid-out position matches the
 * position set through ViewHelper.
 */
package de.velmevel.toy.ui.layout;

import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;

import de.velmevel.toy.ui.view.ThoughtCardView;

import unnamed.AnimatorAdapter;

class MarginEndListener extends AnimatorAdapter
{
	final DeckLayout layout; 
	final private ThoughtCardView view; 
	final private float startX; 
	final private float startY; 

	MarginEndListener(DeckLayout deckLayout, ThoughtCardView cardView, float x, float y) {
		layout = deckLayout; 
		view = cardView; 
		startX = x; 
		startY = y; 
	}

	@Override
	public void onAnimationEnd(Animator animation)
	{
		RelativeLayout.LayoutParams layoutParams =
			(RelativeLayout.LayoutParams) view.getLayoutParams();
		layoutParams.leftMargin = Math.round(startX);
		layoutParams.topMargin = Math.round(startY);
		view.setLayoutParams(layoutParams);
	}
}

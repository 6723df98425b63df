/*
 * At the start of a fold or unfold animation, the pager returns to its first page.
 */
package de.velmevel.toy.ui.layout;

import com.nineoldandroids.animation.Animator;

import unnamed.AnimatorAdapter;

class FoldStartListener extends AnimatorAdapter
{
	final DeckLayout layout; 
	
	FoldStartListener(DeckLayout deckLayout) {
		layout = deckLayout; 
	}
	@Override
	public void onAnimationStart(Animator animation)
	{
		super.onAnimationStart(animation);
		// The pager must have been set.
		layout.dataSource.goToFirstPage();
	}
}

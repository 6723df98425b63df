/*
 * Row view cache for FriendshipAdapter; position marks the current binding.
 */
package unnamed;

import android.widget.TextView;

import de.velmevel.toy.ui.view.LoadingImageViewContainer;

class FriendshipViewHolder
{
	TextView nameView;
	LoadingImageViewContainer imageContainer;
	int position;
}

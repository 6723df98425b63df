/*
 * Works as a ListView that offers subclasses its Context cast to an Activity.
 */
package de.velmevel.toy.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class FriendshipListView
    extends ListView
{

    /**
     * Cast of context
     * 
     * @return the context as an activity
     */
    protected Activity getActivity()
    {
        // This throws ClassCastException if the view was created with a Context that is not an
        // Activity.
        return (Activity) this.getContext();
    }

    protected FriendshipListView()
    {
        super(null);
    }

    /**
     * This is the constructor Android uses when the view is inflated from a layout.
     */
    public FriendshipListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

}

/*
 * Per-row cache of looked-up views, plus the position the row currently shows, which thumbnail
 * callbacks check.
 */
package unnamed;

import android.widget.TextView;

import de.velmevel.toy.ui.view.LoadingImageViewContainer;

class ActivityViewHolder
{
    final ActivityEventAdapter adapter;
    int position;
    TextView titleView;
    LoadingImageViewContainer imageContainer;

    ActivityViewHolder(ActivityEventAdapter adapter)
    {
        this.adapter = adapter;
    }
}

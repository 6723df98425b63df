/*
 * Per-row cache of looked-up views for song rows, plus the last bound position, reused when
 * Android recycles the row.
 */
package unnamed;

import android.widget.TextView;

import de.velmevel.toy.ui.view.BufferingButton;
import de.velmevel.toy.ui.view.LoadingImageViewContainer;

class SongViewHolder
{
    int position;
    TextView titleView;
    TextView artistView;
    TextView genreView;
    LoadingImageViewContainer artworkView;
    BufferingButton previewButton;
    String previewUrl = null;
}

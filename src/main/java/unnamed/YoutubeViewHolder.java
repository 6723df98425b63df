/*
 * Per-row view cache shared by video rows and the next-page row.
 */
package unnamed;

import android.widget.ImageButton;
import android.widget.TextView;

import de.velmevel.toy.ui.view.LoadingImageViewContainer;

class YoutubeViewHolder
{
    int position;
    TextView titleView;
    LoadingImageViewContainer imageContainer;
    ImageButton playButton;
}

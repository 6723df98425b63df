/*
 * Per-row view cache, whose position lets late image loads detect a recycled row.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

import de.velmevel.toy.ui.view.LoadingImageViewContainer;

class ContactViewHolder {

    TextView nameView;
    ImageView typeIcon;
    LoadingImageViewContainer photoView;

    int position;

}

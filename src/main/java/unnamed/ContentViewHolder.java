/*
 * Per-row cache kept as the view tag. Child views are looked up once and kept, while position and
 * attachmentType are rewritten on every bind, and asynchronous callbacks compare position with
 * their own.
 */
package unnamed;

import android.widget.ImageButton;
import android.widget.TextView;

import de.velmevel.toy.domain.ContentType;
import de.velmevel.toy.ui.view.BufferingButton;
import de.velmevel.toy.ui.view.LoadingImageViewContainer;

/**
 * Holden aller Informationen des Content Objektes
 */
public class ContentViewHolder {
    public TextView dateView;
    public TextView messageView;
    public TextView titleView;
    public LoadingImageViewContainer imageContainer;
    public LoadingImageViewContainer profileImageContainer;
    public BufferingButton audioButton;
    public ImageButton shareButton;
    public int position;
    public ContentType attachmentType;
}

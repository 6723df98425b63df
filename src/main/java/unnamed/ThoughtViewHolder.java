/*
 * View holder that adds a cached comment-count text view to the base content holder.
 */
package unnamed;

import android.widget.TextView;

public class ThoughtViewHolder extends ContentViewHolder {
	TextView commentCountView;
}

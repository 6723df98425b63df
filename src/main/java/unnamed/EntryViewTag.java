/*
 * View holder adding the shown entry's class, its uid, the description view and the detail
 * container.
 */
package unnamed;

import android.view.ViewGroup;
import android.widget.TextView;

import de.velmevel.toy.domain.ContentEntry;

public class EntryViewTag extends ContentViewHolder {
	public Class<? extends ContentEntry> entryClass;
	public Long entryUid;
	public TextView descriptionView;
	public ViewGroup detailContainer;

}

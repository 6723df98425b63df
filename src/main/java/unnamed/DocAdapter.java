/*
 * Lists Doc entities in the platform's simple one-line layout, writing each name in white into
 * android.R.id.text1. An error row shows the exception message the same way. Both methods return
 * null when the row lacks that text view.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import de.velmevel.toy.domain.Doc;
import de.velmevel.toy.domain.DocDao;

public class DocAdapter extends ObservingDomainAdapter<Doc>
{

	public DocAdapter(Activity host, DocDao dao, LazyEntryList<Doc> docs)
	{
		super(host, android.R.layout.simple_list_item_1, dao, docs);
	}

	@Override
	protected View createErrorView(int position, View v, Exception ex)
	{
		TextView tv = (TextView) v.findViewById(android.R.id.text1);
		if (tv == null)
		{
			return null;
		}
		tv.setText(ex.getMessage());
		tv.setTextColor(Color.WHITE);
		return v;
	}

	@Override
	protected View bindView(int position, View v, Doc entity)
	{
		TextView tv = (TextView) v.findViewById(android.R.id.text1);
		if (tv == null)
		{
			return null;
		}
		tv.setText(entity.getName());
		tv.setTextColor(Color.WHITE);
		return v;
	}
}

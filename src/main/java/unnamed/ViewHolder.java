package unnamed;

import de.velmevel.toy.ui.view.DynamicFlipView;

/**
 * Row cache for DiaryEntryAdapter2: the flip view, its current sub-adapter and the bound position,
 * -1 until the first bind.
 */
public class ViewHolder
{

	public DynamicFlipView listView;
	public DiaryEntryShowAdapter adapter;
	public int position = -1;

	@Override
	public String toString()
	{
		return "ViewHolder [listView=" + listView + ", adapter=" + adapter + ", position=" + position + "]";
	}
}

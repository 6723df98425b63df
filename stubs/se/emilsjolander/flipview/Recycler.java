// Stand-in for the page-view recycler of se.emilsjolander.flipview (no registry serves that library).
// Written from how FlipView's subclasses in this app use it: a(int) sets the number of view types,
// a() drops every kept view.
package se.emilsjolander.flipview;

import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps page views that left the screen, per adapter view type, so the adapter can reuse them as
 * convertView.
 */
public class Recycler {

	/** Kept views per view type. */
	private SparseArray<List<View>> scraps = new SparseArray<List<View>>();

	/** The view type each handed-out view was built for. */
	private Map<View, Integer> types = new IdentityHashMap<View, Integer>();

	private int viewTypeCount = 1;

	/**
	 * Sets the number of view types the adapter uses and drops all kept views.
	 */
	public void a(int viewTypeCount) {
		if (viewTypeCount < 1) {
			viewTypeCount = 1;
		}
		this.viewTypeCount = viewTypeCount;
		a();
	}

	/**
	 * Drops all kept views, e.g. after the adapter changed.
	 */
	public void a() {
		scraps.clear();
		types.clear();
	}

	/**
	 * Remembers the view type of a view just built by the adapter.
	 */
	void built(View view, int viewType) {
		if (view != null && viewType >= 0 && viewType < viewTypeCount) {
			types.put(view, viewType);
		}
	}

	/**
	 * Keeps a view that is no longer shown. Views of unknown type are not kept.
	 */
	void put(View view) {
		Integer type = types.get(view);
		if (type == null) {
			return;
		}
		List<View> list = scraps.get(type);
		if (list == null) {
			list = new ArrayList<View>();
			scraps.put(type, list);
		}
		if (!list.contains(view)) {
			list.add(view);
		}
	}

	/**
	 * Takes a kept view of the given type, or null.
	 */
	View take(int viewType) {
		List<View> list = scraps.get(viewType);
		if (list == null || list.isEmpty()) {
			return null;
		}
		return list.remove(list.size() - 1);
	}
}

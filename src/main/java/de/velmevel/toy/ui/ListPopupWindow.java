package de.velmevel.toy.ui;

import android.content.Context;

/**
 * Popup list anchored to a view; the platform's ListPopupWindow.
 */
public class ListPopupWindow extends android.widget.ListPopupWindow {

	public ListPopupWindow(Context context) {
		super(context);
	}
}

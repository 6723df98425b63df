/*
 * Shows WebViewActivity as a dimmed popup window smaller than the screen. onCreate sets up the
 * window before calling the superclass, which then loads the document as usual.
 */
package de.velmevel.toy.activity;

import android.graphics.Point;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import unnamed.BitmapUtils;

public class WebViewPopupActivity extends WebViewActivity {

	private int windowY;

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		// size
		final Point size = getScreenSize();

		// ui
		final Window window = getWindow();

		if (BitmapUtils.hasHoneycomb()) {
			// Window features must be requested before content is set, and super.onCreate sets the
			// content, so this comes first.
			requestWindowFeature(Window.FEATURE_ACTION_BAR);
		}

		window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		final WindowManager.LayoutParams windowLayout = window.getAttributes();

		// Integer division: a 1080 by 1920 screen gives 1920/100 = 19, so height 1920 - 475 = 1445
		// and width 1080 - 190 = 890.
		windowLayout.height = size.y - (size.y / 100) * 25;
		windowLayout.width = size.x - (size.y / 100) * 10;

		windowLayout.alpha = 1.0f;
		// The content behind the popup is darkened halfway; this needs the dim-behind flag set
		// above.
		windowLayout.dimAmount = 0.5f;

		windowLayout.x = 0;
		windowLayout.y = 0;

		window.setAttributes(windowLayout);

		this.windowY = windowLayout.y;

		// Called last so the window settings above are already in place when the layout is
		// inflated.
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onPause() {

		super.onPause();

	}

}

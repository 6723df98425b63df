package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows a web view's fullscreen video view over the whole window (the web view's root view) and
 * removes it again; the listener, if any, is told about both.
 */
public class FullscreenChromeClient extends WebChromeClient {

	protected final WebView webView;
	protected final FullscreenListener listener;

	protected View customView;
	protected CustomViewCallback customViewCallback;

	public FullscreenChromeClient(WebView webView, FullscreenListener listener) {
		this.webView = webView;
		this.listener = listener;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		if (customView != null) {
			callback.onCustomViewHidden();
			return;
		}
		customView = view;
		customViewCallback = callback;
		((ViewGroup) webView.getRootView()).addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if (listener != null)
			listener.onFullscreenChanged(true);
	}

	@Override
	public void onHideCustomView() {
		if (customView == null)
			return;
		((ViewGroup) webView.getRootView()).removeView(customView);
		customView = null;
		customViewCallback.onCustomViewHidden();
		customViewCallback = null;
		if (listener != null)
			listener.onFullscreenChanged(false);
	}
}

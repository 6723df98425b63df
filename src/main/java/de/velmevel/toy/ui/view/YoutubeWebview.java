/*
 * A WebView that sets itself up for embedded video playback and loads a stored address when it is
 * attached to a window. Both constructors read one resource id from the XML attributes, then apply
 * the web settings and install a FullscreenChromeClient that is given this view. setUrl only
 * stores the address. The page is requested by reloadIfNeeded, which onAttachedToWindow calls, so
 * an address set before attachment loads on attach. While inFullscreen is set, the back key leaves
 * fullscreen through the chrome client, and most other overrides only log and then delegate.
 */
package de.velmevel.toy.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import unnamed.Logger;
import unnamed.Styleables;
import unnamed.BitmapUtils;
import unnamed.FullscreenChromeClient;
import unnamed.FullscreenListener;

public class YoutubeWebview extends WebView {

	public static boolean debug = false;

	protected Logger log = Logger.getLogger(getClass());
	protected String url;

	protected boolean inFullscreen = false;

	/**
	 * Stays -1 when the attribute is absent, because -1 is the default passed to getResourceId in
	 * readAttributes.
	 */
	protected int resourceId = -1;

	protected ViewGroup customViewContainer = null;
	protected WebChromeClient.CustomViewCallback customViewCallback = null;
	protected FullscreenListener fullscreenListener = null;

	protected FullscreenChromeClient chromeClient = null;

	protected String pendingUrl = "";
	protected boolean paused = false;

	public YoutubeWebview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
		initSettings();
	}

	public YoutubeWebview(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
		initSettings();
	}

	/**
	 * Shared by all instances and incremented once per initSettings call and never decremented, so
	 * it counts the views constructed in this process; it is read only by the log lines.
	 */
	static int instanceCounter = 0;

	@SuppressLint("NewApi")
	protected void initSettings() {
		instanceCounter++;
		// Any exception while configuring the settings is printed and swallowed; if it happens
		// before the chrome client is created, chromeClient keeps its null default.
		try {
			WebSettings webSettings = getSettings();
			webSettings.setBuiltInZoomControls(false);
			webSettings.setUseWideViewPort(true);
			webSettings.setSupportZoom(false);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setPluginState(WebSettings.PluginState.ON);
			// The setting was added in API 17 (Jelly Bean MR1), so it is only called where
			// hasJellyBeanMr1 reports true; it lets media start without a user gesture.
			if (BitmapUtils.hasJellyBeanMr1()) {
				webSettings.setMediaPlaybackRequiresUserGesture(false);
			}
			chromeClient = new FullscreenChromeClient(this, null);
			setWebChromeClient(chromeClient);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void readAttributes(Context context, AttributeSet attrs) {
		// Only index 0 of the Styleables.YoutubeWebview attribute array is read.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.YoutubeWebview);

		resourceId = typedArray.getResourceId(0, -1);

		// A TypedArray comes from a shared pool and must be recycled once its values are read.
		typedArray.recycle();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		if (log.infoOn) {
			log.info("onVisibilityChanged: visibility :" + visibility + " video url : " + getUrl());
		}
		super.onVisibilityChanged(changedView, visibility);
	}

	@Override
	@SuppressLint("NewApi")
	public void onWindowVisibilityChanged(int visibility) {
		if (log.infoOn) {
			log.info("onWindowVisibilityChanged: visibility :" + visibility + " video url : " + getUrl());
		}
		super.onWindowVisibilityChanged(visibility);
	}

	@Override
	protected void onAttachedToWindow() {
		if (log.infoOn) {
			log.info("onAttachedToWindow: enter instanceCounter: " + instanceCounter);
		}
		super.onAttachedToWindow();
		// Runs after super so the view is already attached when the load starts; an address stored
		// by setUrl while detached is loaded here.
		reloadIfNeeded();
	}

	/**
	 * Loads only when url is non-null and differs from what getUrl currently reports. For example,
	 * after setUrl("a") while getUrl() returns null, "a" is loaded; a later call while getUrl()
	 * returns "a" does nothing.
	 */
	public void reloadIfNeeded() {
		if (url != null && !url.equals(getUrl())) {
			loadUrl(url);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		if (log.infoOn) {
			log.info("onDetachedFromWindow: enter instanceCounter: " + instanceCounter);
		}
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (log.infoOn) {
			log.info("onKeyDown");
		}

		// The back key is consumed only while in fullscreen, where the chrome client hides the
		// custom view; every other key, or back outside fullscreen, gets the default WebView
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && inFullscreen) {
			chromeClient.onHideCustomView();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	public void setOnFullscreenListener(FullscreenListener listener) {
		fullscreenListener = listener;
	}

	@Override
	public void loadUrl(String url) {
		if (log.infoOn) {
			log.info("loadUrl: url: " + url + " instanceCounter: " + instanceCounter);
		}
		super.loadUrl(url);
	}

	/**
	 * Stores the address only; nothing is requested until reloadIfNeeded runs, either on attach or
	 * through an explicit call.
	 */
	public void setUrl(String url) {
		if (log.infoOn) {
			log.info("setUrl: url: " + url + " instanceCounter: " + instanceCounter);
		}
		this.url = url;
	}

}

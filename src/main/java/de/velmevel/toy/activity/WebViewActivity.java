/*
 * Shows a WebDoc from the local database, found by the DOC_ID extra, inside a web view hosted by
 * Cordova. onCreate reads Cordova config and plugins and wraps the layout's WebView in a Cordova
 * engine. It then branches on the document's fields: a url is loaded in place behind a cancellable
 * loading dialog, an external url goes to another app, and a document with none of these or a
 * missing document ends with a toast. Lifecycle events, new intents, activity results and saved
 * state are passed on to the Cordova web view and interface. Cordova messages are moved to the UI
 * thread, where page-finished and connection errors close the dialog.
 */
package de.velmevel.toy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import de.velmevel.toy.R;
import de.velmevel.toy.domain.WebDoc;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AlertOptions;
import unnamed.BitmapUtils;
import unnamed.DaoManager;
import unnamed.DialogHelper;

public class WebViewActivity extends AToyActivity implements DialogInterface.OnCancelListener, CordovaInterface {
	/**
	 * Stays null when the layout view is not a SystemWebView or onCreate returns early, which is
	 * why every lifecycle forward checks it.
	 */
	protected CordovaWebView webView;
	protected CordovaPreferences preferences;
	protected List<PluginEntry> pluginEntries;
	protected CordovaInterfaceImpl cordovaInterface;
	/**
	 * Handed to Cordova plugins through getThreadPool for background work.
	 */
	protected final ExecutorService threadPool = Executors.newCachedThreadPool();
	protected WebDoc webDoc;
	protected CordovaPlugin activityResultPlugin;
	protected boolean actionBarEnabled = true;
	protected boolean keepRunning = true;
	private WebView systemWebView;
	protected ProgressDialog loadingDialog;

	@SuppressWarnings("boxing")
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!setContentViewFinishOnError(R.layout.activity_webview)) {
			return;
		}

		// Cordova logging follows the app logger: verbose when debugOn, debug when debugEnabled,
		// otherwise errors only.
		LOG.setLogLevel(log.debugOn ? LOG.VERBOSE : log.debugEnabled ? LOG.DEBUG : LOG.ERROR);
		// Must run first, because the preferences and plugin entries read next come from it.
		Config.init(this);

		preferences = Config.getPreferences();
		pluginEntries = Config.getPluginEntries();

		// Plugin and engine messages are routed to this activity's onMessage so page events reach
		// the UI code.
		cordovaInterface = new CordovaInterfaceImpl(this) {
			@Override
			public Object onMessage(final String id, final Object data) {
				return WebViewActivity.this.onMessage(id, data);
			}
		};
		if (savedInstanceState != null) {
			// Restores pending plugin callback state that onSaveInstanceState wrote before the
			// activity was recreated.
			cordovaInterface.restoreInstanceState(savedInstanceState);
		}

		systemWebView = (WebView) findViewById(R.id.webview_activity_webview);

		// Only a SystemWebView gets the Cordova engine; any other WebView leaves webView null but
		// is still used to load the url below.
		if (systemWebView instanceof SystemWebView) {
			final SystemWebViewEngine engine = new SystemWebViewEngine((SystemWebView) systemWebView, preferences);

			webView = new CordovaWebViewImpl(engine);

			webView.getView().requestFocusFromTouch();

			// Initialize webview and plugins
			if (!webView.isInitialized()) {
				webView.init(cordovaInterface, pluginEntries, preferences);
			}
			// Follows init so the plugin manager already exists.
			cordovaInterface.onCordovaInit(webView.getPluginManager());

			// A DefaultVolumeStream preference of "media", in any letter case, makes the volume
			// keys control the music stream; lowercasing with Locale.ENGLISH keeps the comparison
			// independent of the device locale.
			final String volumePref = preferences.getString("DefaultVolumeStream", "").toLowerCase(Locale.ENGLISH);
			if ("media".equals(volumePref)) {
				setVolumeControlStream(AudioManager.STREAM_MUSIC);
			}
		}

		// getLongExtra gives -1 when DOC_ID is absent; the lookup is then skipped and webDoc stays
		// null, which leads to the not-found branch.
		final Long docId = getIntent().getLongExtra("DOC_ID", -1);
		webDoc = docId.equals(-1L) ? null : DaoManager.getInstance().getDaoSession().getWebDocDao().load(docId);
		if (webDoc != null) {
			if (webDoc.getUrl() != null) {
				if (log.debugOn) {
					log.verbose("onCreate: load url: " + webDoc.getUrl());
				}
				systemWebView.loadUrl(webDoc.getUrl());
				WebViewActivity.this.setTitle(webDoc.getName());
				if (actionBarEnabled) {
					WebViewActivity.this.setupActionBar();
				}

				// An indeterminate, cancelable dialog with this activity as cancel listener, so
				// cancelling it closes the screen through onCancel. It is dismissed when
				// onPageFinished or a connection error arrives.
				loadingDialog = ProgressDialog.show(WebViewActivity.this, this.getResources().getString(
						R.string.html_url_loading_dialog_title), this.getResources().getString(
						R.string.html_url_loading_dialog_message), true, true, WebViewActivity.this/* dialog canceled */);

			} else if (webDoc.getHtmlContent() != null && webDoc.getBaseURL() != null) {

				if (log.debugOn) {
					log.verbose("onCreate: load with baseUrl: " + webDoc.getBaseURL() + " html: " + webDoc.getHtmlContent());
				}

				throw new RuntimeException("NOT YET IMPL. loadDataWithBaseURL: load with baseUrl: "
						+ webDoc.getBaseURL() + " html: " + webDoc.getHtmlContent());
			} else if (webDoc.getHtmlContent() != null) {
				if (log.debugOn) {
					log.verbose("onCreate: load html: " + webDoc.getHtmlContent());
				}

				throw new RuntimeException("NOT YET IMPL. loadDataWithBaseURL: load html: " + webDoc.getHtmlContent());
			} else if (webDoc.getUrlExtern() != null) {

				if (log.debugOn) {
					log.verbose("onCreate: load urlExtern: " + webDoc.getUrlExtern());
				}

				// The url is opened by whichever app handles ACTION_VIEW, and this activity
				// finishes so no empty screen remains.
				final String url = webDoc.getUrlExtern();
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
				finish();
			} else {
				// Reached when the document exists but has none of url, urlExtern or htmlContent.
				log.error("onCreate: webDoc with docId: " + docId + " without url, urlExtern, htmlContent");
				Toast.makeText(WebViewActivity.this, getResources().getString(R.string.doc_not_found), Toast.LENGTH_LONG).show();
				finish();
			}

		} else {
			log.error("onCreate: webDoc with docId: " + docId + " not found");
			Toast.makeText(WebViewActivity.this, getResources().getString(R.string.doc_not_found), Toast.LENGTH_LONG).show();
			finish();
		}

	}

	/** Called when the activity is becoming visible to the user. */
	@Override
	public void onStart() {
		super.onStart();
		if (log.debugOn) {
			log.verbose("Started the activity.");
		}
		if (webView != null) {
			webView.handleStart();
		}
	}

	/** Called when the activity is no longer visible to the user. */
	@Override
	public void onStop() {
		super.onStop();
		if (log.debugOn) {
			log.verbose("Stopped the activity.");
		}
		if (webView != null) {
			webView.handleStop();
		}
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		if (log.debugOn) {
			log.verbose("OnCancelListener$onCancel: enter. Will cancel WebViewActivity: " + this);
		}
		// Cancelling the loading dialog closes the whole screen instead of leaving a half-loaded
		// page.
		finish();
	}

	/**
	 * Called when the activity stops interacting with the user.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (webView != null) {
			webView.handlePause(keepRunning);
		}
	}

	/**
	 * Called when the activity will start interacting with the user.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (webView != null) {
			// Force window to have focus.
			getWindow().getDecorView().requestFocus();
			// The window is focused before the web view resumes.
			webView.handleResume(keepRunning);
		}
	}

	/**
	 * Called when the activity receives a new intent
	 */
	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		// Forward to plugins
		if (webView != null) {
			webView.onNewIntent(intent);
		}
	}

	/**
	 * Called when the activity is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			try {
				// Errors while destroying the web view are printed and swallowed so teardown of
				// the activity continues.
				webView.handleDestroy();
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public ExecutorService getThreadPool() {
		return threadPool;
	}

	@Override
	public Object onMessage(final String id, final Object data) {
		// Messages may come from threads other than the UI thread; views and dialogs are touched
		// only in ui_onMessage on the UI thread, and the caller gets null without waiting for that
		// work.
		if (BitmapUtils.isMainThread2()) {
			ui_onMessage(id, data);
		} else {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ui_onMessage(id, data);
				}
			});
		}

		return null;
	}

	public void ui_onMessage(final String id, final Object data) {

		log.error("onMessage: id: " + id + " data: " + data);

		if (id.equals("onReceivedError")) {
			JSONObject jsonObject;
			String description = null;
			try {
				// data may be a JSONObject or a JSON string. A JSONException is ignored and
				// handling goes on as a connection error, keeping any description already read.
				if (data instanceof JSONObject) {
					jsonObject = (JSONObject) data;
				} else {
					jsonObject = new JSONObject((String) data);
				}

				description = jsonObject.getString("description");
				final int errorCode = jsonObject.getInt("errorCode");

				// FIXME: list of errorcodes required for noInternet
				if (!(errorCode == WebViewClient.ERROR_CONNECT || errorCode == WebViewClient.ERROR_HOST_LOOKUP)) {
					// Only connect and host-lookup errors go further; other error codes return
					// here and leave the dialog and page as they are.
					return;
				}
			} catch (final JSONException ignored) {
			}

			// The loading dialog is closed before the alert is shown so the two do not stack.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}

			final String message;
			if (webDoc.getUseHtmlContentAsFallback()) {
				throw new RuntimeException("NOT YET IMPL. loadData: load html: " + webDoc.getHtmlContent());
			} else {
				final String errorMessage = getResources().getString(R.string.html_error_home_text_fallback);
				// The fallback text followed by the description in parentheses, or the text alone
				// when no description was read.
				message = description != null ? new StringBuilder(errorMessage).append("(").append(description).append(")")
						.toString() : errorMessage;
			}

			try {
				// Pressing OK closes the activity; if the alert cannot be built, the exception is
				// dropped and no alert appears.
				DialogHelper.getInstance().showAlert(getResources().getString(R.string.html_error_offline_dialog_title), message,
						new AlertOptions() {
							@Override
							public String getPositiveButtonText() {
								return "OK";
							}

							@Override
							public void onPositiveButton() {
								super.onPositiveButton();
								WebViewActivity.this.finish();
							}
						});
			} catch (final Exception errorBuildingDialog) {
				// dialog could not be shown
			}
			throw new RuntimeException("NOT YET IMPL. loadData: load html: " + webDoc.getHtmlContent());
		} else if (id.equals("onPageFinished")) {
			// A finished page ends the loading dialog if it is still showing.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	}

	@Override
	public void setActivityResultCallback(final CordovaPlugin plugin) {
		activityResultPlugin = plugin;
	}

	@Override
	public void startActivityForResult(final CordovaPlugin command, final Intent intent, final int requestCode) {
		if (log.debugOn) {
			log.verbose("startActivityForResult: command: " + command + " intent: " + intent + " requestCode: " + requestCode);
		}

	}

	/**
	 * Launch an activity for which you would like a result when it finished. When this activity exits, your
	 * onActivityResult() method will be called.
	 *
	 * @param intent
	 * @param requestCode
	 * @param options
	 */
	@Override
	@SuppressLint("NewApi")
	public void startActivityForResult(final Intent intent, final int requestCode, final Bundle options) {
		// The request code is recorded in cordovaInterface before launching, so its
		// onActivityResult can match the returning result to the waiting plugin.
		cordovaInterface.setActivityResultRequestCode(requestCode);
		super.startActivityForResult(intent, requestCode, options);
	}

	/**
	 * Called when an activity you launched exits, giving you the requestCode you started it with, the resultCode it
	 * returned, and any additional data from it. The <i>resultCode</i> will be RESULT_CANCELED if the activity explicitly
	 * returned that, didn't return any result, or crashed during its operation.
	 *
	 * <p>
	 * You will receive this call immediately before onResume() when your activity is re-starting.
	 * </p>
	 *
	 * @param requestCode
	 *            The integer request code originally supplied to startActivityForResult(), allowing you to identify who this
	 *            result came from.
	 * @param resultCode
	 *            The integer result code returned by the child activity through its setResult().
	 * @param resultIntent
	 *            An Intent, which can return result data to the caller (various data can be attached to Intent "extras").
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent resultIntent) {
		if (log.debugOn) {
			log.verbose("Incoming Result. Request code = " + requestCode);
		}
		super.onActivityResult(requestCode, resultCode, resultIntent);
		// After the activity's own handling, the result is handed to cordovaInterface for delivery
		// to the plugin.
		cordovaInterface.onActivityResult(requestCode, resultCode, resultIntent);
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		// Writes plugin callback state into the bundle; onCreate reads it back through
		// restoreInstanceState.
		cordovaInterface.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void requestPermission(final CordovaPlugin plugin, final int requestCode, final String permission) {
		throw new RuntimeException("NOT YET IMPL. requestPermission: paramCordovaPlugin: " + plugin + " paramInt: " + requestCode
				+ " paramString: " + permission);
	}

	@Override
	public void requestPermissions(final CordovaPlugin plugin, final int requestCode, final String[] permissions) {
		throw new RuntimeException("NOT YET IMPL. requestPermissions: paramCordovaPlugin: " + plugin + " paramInt: " + requestCode
				+ " paramArrayOfString: " + Arrays.asList(permissions));
	}

	@Override
	public boolean hasPermission(final String permission) {
		throw new RuntimeException("NOT YET IMPL. hasPermission: paramString: " + permission);
	}

	public WebDoc getWebDoc() {
		return webDoc;
	}

}

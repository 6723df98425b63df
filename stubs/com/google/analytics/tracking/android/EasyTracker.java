// Stand-in for com.google.analytics.tracking.android.EasyTracker (Google Analytics v2; no registry
// serves it). Only the members this app calls; nothing is recorded or sent.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {

	private static final EasyTracker instance = new EasyTracker();

	private static final Tracker tracker = new Tracker();

	private EasyTracker() {
	}

	public static EasyTracker getInstance() {
		return instance;
	}

	public static Tracker getTracker() {
		return tracker;
	}

	/** Records nothing. */
	public void setContext(Context context) {
	}

	/** Records nothing. */
	public void activityStart(Activity activity) {
	}

	/** Records nothing. */
	public void activityStop(Activity activity) {
	}
}

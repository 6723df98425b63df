// Stand-in for com.google.analytics.tracking.android.Tracker (Google Analytics v2; no registry
// serves it), as returned by EasyTracker.getTracker(). Only the members this app calls; nothing
// is recorded or sent.
package com.google.analytics.tracking.android;

public class Tracker {

	/** Records nothing. */
	public void sendView(String appScreen) {
	}
}

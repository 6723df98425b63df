// Stand-in for com.google.android.youtube.player.YouTubeInitializationResult (YouTube Android
// Player API; no registry serves it). Only the members this app calls. The stand-in player
// (YouTubePlayerView) always initializes, so no result is ever handed out; the one value names the
// case for completeness of the type.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
	SERVICE_MISSING;

	public boolean isUserRecoverableError() {
		return false;
	}

	/**
	 * A dialog that names the error.
	 */
	public Dialog getErrorDialog(final Activity activity, final int requestCode) {
		return new AlertDialog.Builder(activity).setMessage(toString()).setPositiveButton(android.R.string.ok, null).create();
	}
}

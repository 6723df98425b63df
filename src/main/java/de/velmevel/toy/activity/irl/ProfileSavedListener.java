/*
 * Success callback for the registration request sent from the profile picture screen. It logs the
 * returned user at debug level, opens MainActivity, and then passes the result to the base
 * listener, returning whatever that returns.
 */
package de.velmevel.toy.activity.irl;

import android.content.Intent;

import de.velmevel.toy.activity.MainActivity;
import de.velmevel.toy.domain.ToyUser;

import unnamed.ErrorHandlingListener;
import unnamed.NetworkingResult;

class ProfileSavedListener extends
		ErrorHandlingListener<ToyUser> {
	final RegisterUploadProfilePicActivity activity;

	ProfileSavedListener(RegisterUploadProfilePicActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean success(NetworkingResult<ToyUser> result) {
		if (log.debugEnabled)
			log.debug("RegisterUploadProfilePicActivity$success: user: "
					+ result.result);
		Intent i = new Intent(activity, MainActivity.class);
		activity.startActivity(i);
		return super.success(result);
	}
}

/*
 * Reacts to changes of the upload screen's profile image property. When the property holds a
 * bitmap, it stamps the user's last-change date with the current time, sets profileImageChanged so
 * that registration builds image data, and shows the bitmap in the profile view.
 */
package de.velmevel.toy.activity.irl;

import de.velmevel.toy.domain.ToyUser;

import java.util.Date;

import unnamed.BitmapUtils;
import unnamed.PropertyChangeListener2;
import unnamed.PropertyChangeRecord;

class ImagePropertyChangeListener implements PropertyChangeListener2 {
	final RegisterUploadProfilePicActivity activity;

	ImagePropertyChangeListener(RegisterUploadProfilePicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void propertyChange(PropertyChangeRecord pcr) {
		// A cleared (null) property is ignored, so profileImageChanged keeps its previous value.
		if (activity.profileImageBitmap.getValue() != null) {
			ToyUser.getI().getProfileImageLastChangeProperty()
					.setValue(new Date());
			activity.profileImageChanged = true;
			ToyUser.getI().getProfileImageLastChangeProperty()
					.setValue(new Date());
			// View updates must run on the UI thread, so a change fired from a background thread
			// is posted through runOnUiThread, and the bitmap is read when the Runnable runs.
			if (BitmapUtils.isBackgroundThread()) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						activity.profileImageView
								.setImageBitmap(activity.profileImageBitmap.getValue());
					}
				});
			} else {
				activity.profileImageView
						.setImageBitmap(activity.profileImageBitmap.getValue());
			}
		}
	}
}

/*
 * Shows one image fullscreen, loading it from the URL passed under the "IMAGE" extra into a
 * loading image container. Missing extras throw IllegalArgumentException. A string that is not a
 * valid URL only prints a stack trace, and the load task then receives a null URL.
 */
package de.velmevel.toy.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import de.velmevel.toy.R;
import de.velmevel.toy.ui.view.LoadingImageViewContainer;

import java.net.MalformedURLException;
import java.net.URL;

import unnamed.ImageLoadTask;
import unnamed.InputStreamImageTask;
import unnamed.NotificationActivity2;

public class FullscreenImageActivity extends NotificationActivity2 {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		                     WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (setContentViewFinishOnError(R.layout.activity_fullscreen_image)) {
			setupActionBar();
			final Bundle extras = this.getIntent().getExtras();
			if (extras == null) {
				throw new IllegalArgumentException(
				    "extras must be set since image url must be set");
			}
			URL imageUrl = null;
			try {
				imageUrl = new URL(extras.getString("IMAGE"));
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			final LoadingImageViewContainer loadingImage = (LoadingImageViewContainer) this
					.findViewById(R.id.imageContainer);
			final InputStreamImageTask task = new InputStreamImageTask(false);
			task.executeWith(new ImageLoadTask(task, loadingImage,
			                                         imageUrl));
		}
	}

	/**
	 * Finishes the activity when the view calls it.
	 */
	public void onReturnRequest(View view) {
		finish();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

}

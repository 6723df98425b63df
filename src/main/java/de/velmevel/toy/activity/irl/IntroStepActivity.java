/*
 * Shows one intro step as a background image over a foreground image, picked by a step index from
 * parallel URL arrays passed in the intent extras. onCreate checks the arrays and the index, hides
 * both image containers behind a progress bar, and starts two asynchronous image loads. Each
 * finished load sets a container background and calls updateView, which reveals the step only once
 * both backgrounds exist. onNextStepRequest either restarts this same class with the next index
 * and the same arrays, or, after the last step, finishes and returns to IntroActivity when no auth
 * token is set.
 */
package de.velmevel.toy.activity.irl;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import de.velmevel.toy.R;
import de.velmevel.toy.ToyApplication;
import de.velmevel.toy.activity.AToyActivity;

import unnamed.BitmapUtils;
import unnamed.ImageLoadTask;
import unnamed.ImageProvider;
import unnamed.UpdateListener;

/**
 * Shows one step of the intro; every further step is started as a new
 * instance of this activity.
 */
public class IntroStepActivity extends AToyActivity {
	/**
	 * Parallel arrays indexed by stepIndex; onCreate requires all three to be present and of equal
	 * length.
	 */
	protected String[] stepBackgroundUrls;
	protected String[] stepImageUrls;
	protected String[] stepButtonPositions;
	/**
	 * Zero-based index of the shown step; it is 0 when the extra is missing.
	 */
	protected int stepIndex;
	
	protected ViewGroup imageTopContainer;
	protected ViewGroup imageBottomContainer;
	protected ImageButton nextButton;
	protected ProgressBar progressBar;
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Stop setup when the layout could not be set, because the view lookups below would find
		// nothing.
		if(!setContentViewFinishOnError(R.layout.activity_intro_step))
			return;

		{ // check children Bundle values
			Bundle extras = getIntent().getExtras();
			if(extras != null) {
				stepBackgroundUrls = extras.getStringArray("stepsImgBg");
				stepImageUrls = extras.getStringArray("stepsImg");
				stepButtonPositions = extras.getStringArray("stepsBtnPos");
				stepIndex = extras.getInt("INTRO_STEP_NR", 0);
			}
			// A missing array, a length mismatch or an index past the last step ends the activity;
			// e.g. with 3 steps, index 3 finishes because 3 > 2.
			if(stepBackgroundUrls == null) {
				finish(); return;
			} else if(stepImageUrls == null) {
				finish(); return;
			} else if(stepButtonPositions == null) {
				finish(); return;
			} else if(stepBackgroundUrls.length != stepImageUrls.length) {
				finish(); return;
			} else if(stepButtonPositions.length != stepBackgroundUrls.length) {
				finish(); return;
			} else if(stepIndex > stepBackgroundUrls.length-1) {
				finish(); return;
			}
		}
		
		
		imageTopContainer = (ViewGroup) findViewById(R.id.imageTopContainer);
		imageBottomContainer = (ViewGroup) findViewById(R.id.imageBottomContainer);
		nextButton = (ImageButton) findViewById(R.id.nextButton);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		// Both containers stay hidden behind the progress bar until both images have arrived, so a
		// half-loaded step is never shown.
		imageTopContainer.setVisibility(View.GONE);
		imageBottomContainer.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);

		loadImage(imageTopContainer, stepBackgroundUrls[stepIndex]);
		loadImage(imageBottomContainer, stepImageUrls[stepIndex]);
	}
	
	@SuppressLint("NewApi")
	protected void loadImage(final ViewGroup group, String url) {
		final String requestUrl = BitmapUtils.buildRequestUrl(url);
		if(log.debugEnabled) log.debug("loadImage: url: "+requestUrl);
		ImageProvider.getInstance().createStringLoader(requestUrl, new UpdateListener() {
					@Override public void onDataChanged() {
					}
					@Override public void onLoadComplete(ImageLoadTask task) {
					}

					@SuppressLint("NewApi")
					@SuppressWarnings("deprecation")
					@Override
					public void setImageBitmap(Bitmap bmp) {
						if(bmp == null) {
							log.error("setImageBitmap: !image for url: "+requestUrl);
						} else {
							// setBackground is only available from Jelly Bean on; older versions
							// need the deprecated setBackgroundDrawable.
							if(BitmapUtils.hasJellyBean())
								group.setBackground(new BitmapDrawable(getResources(),bmp));
							else
								group.setBackgroundDrawable(new BitmapDrawable(getResources(),bmp));

							updateView();
						}
					}
				}, false);
	}
	
	public void updateView() {
		// Runs after each loaded image: the first arrival still sees one null background and
		// changes nothing, and the second reveals both. A failed load sets no background, so the
		// progress bar stays up.
		if(imageTopContainer.getBackground() != null && imageBottomContainer.getBackground() != null) {
			progressBar.setVisibility(View.GONE);
			imageTopContainer.setVisibility(View.VISIBLE);
			imageBottomContainer.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Process the next request for the current intro step. This will lead to
	 * the next intro step if we have one pending, otherwise to the next screen.
	 * 
	 * @param view the view that triggered this action.
	 */
	public void onNextStepRequest(View view) {
		// increment the step index
		int nextStepIndex = stepIndex + 1;
		// With 3 steps, index 1 leads to 2 <= 2, so the third step starts; at index 2 the next
		// value 3 takes the else branch. Calling finish keeps only one step on the back stack.
		if(nextStepIndex >= 0 && nextStepIndex <= stepBackgroundUrls.length-1) {
			// we still have a next step
			// load the next step without any animation
			Intent myIntent = new Intent(this, this.getClass());
			myIntent.putExtra("INTRO_STEP_NR", nextStepIndex);
			myIntent.putExtra("stepsImgBg", stepBackgroundUrls);
			myIntent.putExtra("stepsImg", stepImageUrls);
			myIntent.putExtra("stepsBtnPos", stepButtonPositions);
			startActivity(myIntent);
			finish();
		} else {
			// A user who is already logged in just leaves the intro; anyone else is sent back to
			// the entry screen.
			if(ToyApplication.getI().isUserAuthTokenSet())
				finish();
			else {
				// we have no next step, this means we're finished
				Intent myIntent = new Intent(this, IntroActivity.class);
				startActivity(myIntent);
				finish();
			}
		}
	}
}

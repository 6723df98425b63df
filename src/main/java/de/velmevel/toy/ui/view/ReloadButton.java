/*
 * An image button that mirrors the global refresh state: while a refresh runs it spins and fades
 * in, and when the refresh ends it fades out and then stops spinning. It subscribes to refresh
 * changes while attached, and on detach it unsubscribes and cancels both animators. Every state
 * change goes through updateState, which first moves itself onto the main thread.
 */
package de.velmevel.toy.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import unnamed.AbstractRefreshable;
import unnamed.AnimatorListenerAdapter2;
import unnamed.AppPropertyListener;
import unnamed.BitmapUtils;
import unnamed.Logger;
import unnamed.PropertyChangeRecord;

public class ReloadButton extends ImageButton implements AppPropertyListener {
	
	protected ObjectAnimator rotationAnimator;
	/**
	 * Fade animator; its end listeners set it back to null, so null means no fade is running.
	 */
	ObjectAnimator alphaAnimator;
			
	protected Logger logger = Logger.getLogger(getClass());
	
	public ReloadButton(Context context) {
		super(context);
	}
	
	public ReloadButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);		
	}

	public ReloadButton(Context context, AttributeSet attrs) {
		super(context, attrs);	
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();				
		
		try {
			// Registering and then syncing at once makes a button attached mid-refresh start
			// spinning; any failure here leaves the button unanimated.
			AbstractRefreshable.getInstance().observeRefresh().addListener(this);
			updateState();
		} catch(Throwable e) {
			// ignored
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		try {
			AbstractRefreshable.getInstance().observeRefresh().removeListener(this);
		} catch(Throwable e) {
			// ignored
		}		
		
		if(alphaAnimator != null) {
			alphaAnimator.cancel();
		}
		if(rotationAnimator != null) {
			rotationAnimator.cancel();
		}
	}
	
	/**
	 * Can be called from any thread; off the main thread it re-posts itself through the view's
	 * handler and returns, so the animation work runs on the main thread.
	 */
	public void updateState() {
		if(BitmapUtils.isMainThread2() == false) {
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					updateState();
				}
			});			
		} else {
		
			boolean isRefreshing = AbstractRefreshable.getInstance().isRefreshing();
			
			if(logger.debugOn) logger.debug("updateState: refreshing: " + isRefreshing);
			
			if(isRefreshing == true) { 			
				if(rotationAnimator != null && rotationAnimator.isRunning()) {
					rotationAnimator.cancel();
				}
									
				// Spins one full turn ending at the current angle: at 90 degrees, r2 is -270 and
				// the animation runs from -270 to 90, so each loop ends where the button stands
				// now.
				float r1 = ViewHelper.getRotation(this);
				float r2 = ViewHelper.getRotation(this) - 360;
												
				if(logger.debugOn) logger.debug("updateState: r1: " + r1 + " r2: " + r2);
							
				rotationAnimator = ObjectAnimator.ofFloat(this, "rotation", Math.min(r1, r2), Math.max(r1, r2));
				// With infinite repeat, the animation only ends through cancel: here, when a new
				// refresh restarts it, or when the fade-out ends.
				rotationAnimator.setDuration(1000);
				rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
				rotationAnimator.setRepeatMode(ValueAnimator.RESTART);
				rotationAnimator.setInterpolator(new LinearInterpolator());
				rotationAnimator.start();
				
				if(alphaAnimator != null && alphaAnimator.isRunning()) {
					alphaAnimator.cancel();
				}
								
				// Fades in from the current alpha, so an interrupted fade-out carries on from
				// where it stopped.
				alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", ViewHelper.getAlpha(this), 1.0f);
				alphaAnimator.addListener(new AnimatorListenerAdapter2() {
				
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						
						alphaAnimator = null;
					}				
				});
				alphaAnimator.setDuration(200);
				alphaAnimator.start();
				
			} else {	
				// The spin keeps running during the fade-out; a running rotation is only dropped
				// from the field here, and the listener below cancels it once the button is
				// invisible.
				final ObjectAnimator previousRotation = rotationAnimator;
								
				if(rotationAnimator != null && rotationAnimator.isRunning()) {					
					rotationAnimator = null;
				}
														
				if(alphaAnimator != null && alphaAnimator.isRunning()) {
					alphaAnimator.cancel();
				}
								
				alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", ViewHelper.getAlpha(this), 0.0f);
				
				if(previousRotation != null) {
					// stop the rotation once the button has faded out
					alphaAnimator.addListener(new AnimatorListenerAdapter2() {
					
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							
							alphaAnimator = null;
							
							// Animators that have already stopped are skipped, so the angle is
							// reset to 0 only after a live spin is cancelled.
							if(previousRotation.isRunning() == true) {
								previousRotation.cancel();
								
								ViewHelper.setRotation(ReloadButton.this, 0);
							}
						}					
					});
				}
				
				alphaAnimator.setDuration(200);
				alphaAnimator.start();
				
			}
		}
	}

	/**
	 * Refresh state changes arrive here on whatever thread delivers them; updateState handles the
	 * switch to the main thread.
	 */
	@Override
	public void propertyChange(PropertyChangeRecord propertyChangeEvent) {
		if(logger.debugOn) logger.debug("propertyChange e: " + propertyChangeEvent);
		
		updateState();
	}
	
}

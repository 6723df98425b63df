/*
 * Play/pause control built from two ImageView children: the first becomes the icon and the second
 * a spinner shown while buffering. Three icon states (play, paused, playing) change the icon
 * drawable only when the state actually changes. showBuffering reveals the spinner, swaps a
 * playing icon to paused and starts an endless rotation, and hideBuffering reverses all three
 * steps. The bufferingShown flag pairs these two calls, so a repeated show or hide is ignored.
 */
package de.velmevel.toy.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import unnamed.Logger;
import unnamed.Styleables;

public class BufferingButton extends RelativeLayout {
  protected Logger logger = Logger.getLogger(getClass());

  protected String trackViewUrl;

  protected ImageView iconView = null;
  protected ImageView bufferingView = null;
  protected ObjectAnimator rotateAnimator = null;
  protected Drawable playDrawable = null;
  protected Drawable pausedDrawable = null;
  protected Drawable playingDrawable = null;
  protected Drawable bufferingDrawable = null;

  /**
   * Icon state codes. state starts at STATE_PLAY, which matches the play drawable that
   * onFinishInflate puts on the icon.
   */
  final protected int STATE_PLAY = 0;
  final protected int STATE_PAUSED = 1;
  final protected int STATE_PLAYING = 2;
  protected int state = STATE_PLAY;
  protected boolean bufferingShown = false;

  public String getTrackViewUrl() {
    return trackViewUrl;
  }

  public void setTrackViewUrl(String trackViewUrl) {
    this.trackViewUrl = trackViewUrl;
  }

  /**
   * Without an AttributeSet no drawables are loaded, so each state switch sets a null image and
   * clears the icon.
   */
  public BufferingButton(Context context) {
    super(context);
  }

  public BufferingButton(Context context, AttributeSet attrs) {
    super(context, attrs);

    loadAttributes(context, attrs);
  }

  public BufferingButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    loadAttributes(context, attrs);
  }

  /**
   * Reads four drawables by index from the BufferingButton styleable, in the order play, paused,
   * playing, buffering. A missing attribute yields null. The TypedArray is recycled because the
   * framework pools it.
   */
  private void loadAttributes(Context context, AttributeSet attrs) {
    TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.BufferingButton);

    // load attributes
    playDrawable = typedArray.getDrawable(0);
    pausedDrawable = typedArray.getDrawable(1);
    playingDrawable = typedArray.getDrawable(2);
    bufferingDrawable = typedArray.getDrawable(3);

    typedArray.recycle();
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    // initialize
    final int childCount = getChildCount();
    // Children are scanned in order, and only the first two ImageViews are claimed. If fewer than
    // two exist, the matching field stays null, and the buffering calls then do nothing.
    for (int i = 0; i < childCount; i++) {
      View childView = getChildAt(i);
      if (childView instanceof ImageView) {
        if (iconView == null) {
          iconView = (ImageView) childView;
          if (playDrawable != null)
            iconView.setImageDrawable(playDrawable);
          iconView.setVisibility(VISIBLE);
        }
        else if (bufferingView == null) {
          bufferingView = (ImageView) childView;
          if (bufferingDrawable != null)
            bufferingView.setImageDrawable(bufferingDrawable);
          bufferingView.setVisibility(GONE);
        }
      }
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        iconView.setPressed(true);
        break;
      case MotionEvent.ACTION_UP:
        logger.info("ACTION_UP");
        iconView.setPressed(false);
        break;
    }
    return super.onTouchEvent(event);
  }

  private int getState() {
    return state;
  }

  private void setState(int state) {
    this.state = state;
  }

  /**
   * Each show method returns early when the state already matches, so callers can invoke it on
   * every update.
   */
  public void showPlayButton() {
    if (state != STATE_PLAY) {
      iconView.setImageDrawable(playDrawable);
      state = STATE_PLAY;
    }
  }

  public void showPausedButton() {
    if (state != STATE_PAUSED) {
      iconView.setImageDrawable(pausedDrawable);
      state = STATE_PAUSED;
    }
  }

  public void showPlayingButton() {
    if (state != STATE_PLAYING) {
      iconView.setImageDrawable(playingDrawable);
      state = STATE_PLAYING;
      logger.info("showPause_Playing");
    }
  }

  public void showBuffering() {
    showBufferingView(bufferingView);
    logger.info("showBuffering");
  }

  private void showBufferingView(ImageView bufferingView) {
    if (bufferingShown == false && bufferingView != null) {
      bufferingShown = true;

      if (bufferingView.getVisibility() != VISIBLE)
        bufferingView.setVisibility(VISIBLE);

      // While buffering, a playing icon is shown as paused. hideBufferingView turns it back to
      // playing.
      if (state == STATE_PLAYING)
        showPausedButton();

      if (rotateAnimator != null) {
        // A spinner that is still running is left alone, so its angle does not jump.
        if (rotateAnimator.isRunning())
          return;
        // A stopped spinner is replaced below so the turn starts from the current angle.
        else
          rotateAnimator = null;
      }

      final float fromDegrees = ViewHelper.getRotation(bufferingView);
      final float toDegrees = ViewHelper.getRotation(bufferingView) - 360f;

      if (logger.debugOn)
        logger.debug("updateState: r1: " + fromDegrees + " r2: " + toDegrees);

      // min and max order the range upward. With a current rotation of 90, it animates from -270
      // to 90, a full clockwise turn that starts and ends at the angle already on screen.
      rotateAnimator = ObjectAnimator.ofFloat(bufferingView, "rotation", Math.min(fromDegrees, toDegrees), Math.max(fromDegrees, toDegrees));
      // One turn takes 1000 ms and repeats without end. The linear interpolator keeps the speed
      // constant across each restart.
      rotateAnimator.setDuration(1000);
      rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
      rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
      rotateAnimator.setInterpolator(new LinearInterpolator());

      rotateAnimator.start();
    }
  }

  public void hideBuffering() {
    hideBufferingView(bufferingView);
  }

  private void hideBufferingView(ImageView bufferingView) {
    // Acts only after a matching show. The view is hidden, then the animator is cancelled, and
    // cancel leaves the rotation wherever it stopped.
    if (bufferingShown == true && bufferingView != null) {
      bufferingShown = false;
      if (bufferingView.getVisibility() != GONE)
        bufferingView.setVisibility(GONE);

      // Every paused state becomes playing here, including one set through showPausedButton
      // outside buffering.
      if (state == STATE_PAUSED)
        showPlayingButton();

      if (rotateAnimator != null && rotateAnimator.isRunning())
        rotateAnimator.cancel();
    }
  }

  public ObjectAnimator getRotateAnimator() {
    return rotateAnimator;
  }

  /**
   * showBufferingView reuses an animator set here only while it is running. A stopped one is
   * discarded and rebuilt.
   */
  public void setRotateAnimator(ObjectAnimator rotateAnimator) {
    this.rotateAnimator = rotateAnimator;
  }

  /**
   * Changes the icon image without touching state, so a later show call replaces it only if the
   * state differs.
   */
  public void setDrawable(Drawable drawable) {
    iconView.setImageDrawable(drawable);
  }

  public void setBitmap(Bitmap bitmap) {
    iconView.setImageBitmap(bitmap);
  }


  public void setBufferingDrawable(Drawable drawable) {
    bufferingView.setImageDrawable(drawable);
  }

  public void setBufferingBitmap(Bitmap bitmap) {
    bufferingView.setImageBitmap(bitmap);
  }

}

// Stand-in for com.google.android.youtube.player.YouTubePlayerView (YouTube Android Player API; no
// registry serves it). Only the members this app calls. There is no YouTube service on this
// machine: the view plays nothing and shows which video it would play.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

	private final TextView label;

	public YouTubePlayerView(Context context) {
		this(context, null);
	}

	public YouTubePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
		label = new TextView(context);
		label.setTextColor(Color.WHITE);
		label.setGravity(Gravity.CENTER);
		addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Hands the listener a player at once; the developer key is not checked.
	 */
	public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
		listener.onInitializationSuccess(this, new Player(), false);
	}

	/**
	 * Shows the video it is asked to play; the other settings change nothing on a view that
	 * plays nothing.
	 */
	private class Player implements YouTubePlayer {

		@Override
		public void setFullscreen(boolean fullscreen) {
		}

		@Override
		public void loadVideo(String videoId) {
			label.setText("YouTube video: " + videoId);
			setContentDescription(videoId);
		}

		@Override
		public void setPlayerStyle(PlayerStyle style) {
		}

		@Override
		public void addFullscreenControlFlag(int controlFlag) {
		}

		@Override
		public void setShowFullscreenButton(boolean show) {
		}
	}
}

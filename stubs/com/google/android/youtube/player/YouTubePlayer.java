// Stand-in for com.google.android.youtube.player.YouTubePlayer (YouTube Android Player API; no
// registry serves it). Only the members this app calls.
package com.google.android.youtube.player;

public interface YouTubePlayer {

	/** The view that hands out a player (here YouTubePlayerView). */
	interface Provider {
	}

	interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
	}

	enum PlayerStyle {
		DEFAULT
	}

	void setFullscreen(boolean fullscreen);

	void loadVideo(String videoId);

	void setPlayerStyle(PlayerStyle style);

	void addFullscreenControlFlag(int controlFlag);

	void setShowFullscreenButton(boolean show);
}

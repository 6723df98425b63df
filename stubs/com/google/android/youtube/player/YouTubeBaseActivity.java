// Stand-in for com.google.android.youtube.player.YouTubeBaseActivity (YouTube Android Player API;
// no registry serves it). The app's FullscreenYoutubeActivity extends it; it adds nothing to a
// plain Activity here, since the stand-in player needs no service binding.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}

/*
 * Plays a YouTube video fullscreen from the URL passed under "YOUTUBE_URL", and rejects missing
 * extras or an empty URL with IllegalArgumentException. Once the player view is initialized,
 * onInitializationSuccess loads the video and sets fullscreen options. On failure, a recoverable
 * error shows the library's dialog, whose result brings control back to onActivityResult to
 * initialize again. Any other failure shows a toast.
 */
package de.velmevel.toy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import de.velmevel.toy.R;

import unnamed.YoutubeService;

public class FullscreenYoutubeActivity
    extends YouTubeBaseActivity
    implements
      YouTubePlayer.OnInitializedListener {

  private YouTubePlayerView playerView;
  private YouTubePlayer player;
  private String videoUrl;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Window features must be requested before content is added, so this precedes setContentView.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                              WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_fullscreen_youtube);
    final Bundle extras = this.getIntent().getExtras();
    if (extras == null) {
      throw new IllegalArgumentException("extras must be set youtubeVideoUrl must be set");
    }
    videoUrl = extras.getString("YOUTUBE_URL");
    if (videoUrl == null || videoUrl.length() == 0) {
      throw new IllegalArgumentException("extras must be set youtubeVideoUrl: '" + videoUrl + "'");
    }
    // set auto play always
    videoUrl = videoUrl.replaceFirst("autoplay=0", "autoplay=1");
    playerView = (YouTubePlayerView) findViewById(R.id.player);
    playerView.initialize("YOUR_YOUTUBE_API_KEY", this);
  }

  public void onReturnRequest(View view) {
    finish();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
    if (result.isUserRecoverableError()) {
      // Request code 1 is the code onActivityResult checks to retry initialization.
      result.getErrorDialog(this, 1).show();
    } else {
      final String errorMessage = String.format(getString(R.string.player_error), result.toString());
      Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Any result for request code 1, whatever the result code, triggers a new initialization
    // attempt.
    if (requestCode == 1) {
      playerView.initialize("YOUR_YOUTUBE_API_KEY", this);
    }
  }


  public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
    this.player = player;
    player.setFullscreen(true);
    // Loads the value YoutubeService derives from the stored URL, not the URL itself.
    player.loadVideo(YoutubeService.getInstance().getVideoTitle(videoUrl));
    player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
    player.addFullscreenControlFlag(1);
    player.setShowFullscreenButton(false);
  }

}

package unnamed;

/**
 * Told when a web view's video enters or leaves fullscreen.
 */
public interface FullscreenListener {

	void onFullscreenChanged(boolean fullscreen);
}

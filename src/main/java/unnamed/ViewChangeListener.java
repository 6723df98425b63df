package unnamed;

import android.view.View;

/**
 * Something that holds views (an activity or a view) and that is handed to the
 * {@link StartupListener}s once its views are set.
 */
public interface ViewChangeListener {

	public <T extends View> T findViewById(int id);
}

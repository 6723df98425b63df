/*
 * Extends AndroidLogger only to run a static block that adds many class simple names to the debug
 * and info mute lists and then reapplies the filters to live loggers. Loading this class first
 * initialises AndroidLogger, so PropertyHolder is muted as well. Instances log exactly as
 * AndroidLogger does.
 */
package unnamed;

import com.google.android.gcm.GCMRegistrar;

import de.velmevel.is.gui.ISListView;
import de.velmevel.toy.GCMIntentService;
import de.velmevel.toy.ui.layout.DeckLayout;
import de.velmevel.toy.ui.view.DynamicFlipView;
import de.velmevel.toy.ui.view.HelpView_;
import de.velmevel.toy.ui.view.LoadingImageViewContainer;
import de.velmevel.toy.ui.view.ReloadButton;
import de.velmevel.toy.ui.view.ThoughtCardView;

/**
 * Has no members of its own, so any instance behaves exactly like AndroidLogger.
 */
public class LogFilterConfig extends AndroidLogger {

    static {
        // classes whose debug output is muted
        debugIgnoredTags.add(DeckController.class.getSimpleName());
        // Matching is by exact simple name, but simpleTagOf maps anonymous subclasses to their
        // superclass's name, so those are muted along with the listed class.
        debugIgnoredTags.add(ReloadButton.class.getSimpleName());
        debugIgnoredTags.add(StreamAdapter.class.getSimpleName());
        debugIgnoredTags.add(CardFlipper.class.getSimpleName());
        debugIgnoredTags.add(ThoughtCardView.class.getSimpleName());
        debugIgnoredTags.add(DeckLayout.class.getSimpleName());
        debugIgnoredTags.add(CardStack.class.getSimpleName());
        debugIgnoredTags.add(GCMIntentService.class.getSimpleName());
        debugIgnoredTags.add(GCMRegistrar.class.getSimpleName());
        debugIgnoredTags.add(FeedLoader.class.getSimpleName());
        debugIgnoredTags.add(PushRegistration.class.getSimpleName());
        debugIgnoredTags.add(ISListView.class.getSimpleName());
        debugIgnoredTags.add(ActivityTracker.class.getSimpleName());
        debugIgnoredTags.add(ListScrollHandler.class.getSimpleName());
        debugIgnoredTags.add(FlipAnimation.class.getSimpleName());
        debugIgnoredTags.add(FlipController.class.getSimpleName());
        debugIgnoredTags.add(FlipRenderer.class.getSimpleName());
        debugIgnoredTags.add(HelpView_.class.getSimpleName());
        debugIgnoredTags.add(HelpController.class.getSimpleName());
        // getSimpleName gives only "DynamicLayout" here, so any other class with that simple name
        // is muted too.
        debugIgnoredTags.add(DynamicFlipView.DynamicLayout.class.getSimpleName());
        debugIgnoredTags.add(ImageDownloader.class.getSimpleName());
        debugIgnoredTags.add(LoadingImageViewContainer.class.getSimpleName());
        debugIgnoredTags.add(FlipOverlay.class.getSimpleName());
        // classes whose info output is muted
        infoIgnoredTags.add(CardFlipper.class.getSimpleName());
        infoIgnoredTags.add(DynamicFlipView.DynamicLayout.class.getSimpleName());
        infoIgnoredTags.add(ImageDownloader.class.getSimpleName());
        infoIgnoredTags.add(LoadingImageViewContainer.class.getSimpleName());
        infoIgnoredTags.add(FlipOverlay.class.getSimpleName());
        // Without this call, loggers created before this class loaded would keep their current
        // flags.
        applyIgnoreFilters();
    }
}

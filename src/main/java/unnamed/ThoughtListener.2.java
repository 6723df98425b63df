package unnamed;

import de.velmevel.toy.domain.Thought;

/**
 * Listener for thought results that also receives image upload events.
 */
public abstract class ThoughtListener extends ErrorHandlingListener<Thought> implements ImageLoadListener {
    
}

package unnamed;

import de.velmevel.toy.domain.Thought;

/**
 * Fixes the DomainListener type parameter to Thought.
 * Listener for thought results that also receives image upload events.
 */
public abstract class ThoughtListener extends ErrorHandlingListener<Thought> implements ImageLoadListener {
    
}

package unnamed;

import de.velmevel.toy.domain.Thought;

/**
 * Listener for a request on one thought (e.g. hiding it), with the usual error handling.
 */
public class ThoughtItem extends ErrorHandlingListener<Thought> {
}

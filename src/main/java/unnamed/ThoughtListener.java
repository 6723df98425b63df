package unnamed;

import de.velmevel.toy.domain.Thought;

/**
 * Fixes the DomainListener type parameter to Thought.
 */
public abstract class ThoughtListener extends DomainListener<Thought> {}

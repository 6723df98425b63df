/*
 * Content entry that wraps a thought so adapters can tell thought rows from other entries. It is
 * never a shared diary entry, and it has no GUI representation class (null).
 */
package unnamed;

import de.velmevel.toy.domain.AContentEntry;
import de.velmevel.toy.domain.ContentEntry;
import de.velmevel.toy.domain.Thought;

public class ThoughtContentEntry extends AContentEntry {

    protected Thought thought;

    public ThoughtContentEntry(Thought thought) {
        super();
        this.thought = thought;
    }

    public Thought getThought() {
        return thought;
    }

    @Override
    public boolean isSharedDiaryEntry() {
        return false;
    }

    @Override
    public Class<? extends ContentEntry> getGUIRepresentionClass() {
        // nothing to do here
        return null;
    }

}

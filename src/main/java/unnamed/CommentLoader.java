package unnamed;

import java.beans.PropertyChangeListener;

/**
 * The store behind a list of one kind of entry (thoughts, diary entries) together with its
 * comments: change listeners are registered with both DAOs, so a change to either refreshes the
 * list.
 */
public class CommentLoader<T> implements Dao<T, Long> {

	protected final Dao<?, Long> entryDao;

	protected final Dao<?, Long> commentDao;

	public CommentLoader(Dao<?, Long> entryDao, Dao<?, Long> commentDao) {
		this.entryDao = entryDao;
		this.commentDao = commentDao;
	}

	@Override
	public void addPropertyChangeListenerStdProperties(PropertyChangeListener listener) {
		entryDao.addPropertyChangeListenerStdProperties(listener);
		commentDao.addPropertyChangeListenerStdProperties(listener);
	}

	@Override
	public void removePropertyChangeListenerStdProperties(PropertyChangeListener listener) {
		entryDao.removePropertyChangeListenerStdProperties(listener);
		commentDao.removePropertyChangeListenerStdProperties(listener);
	}
}

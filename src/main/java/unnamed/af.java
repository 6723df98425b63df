/*
 * A GreenDBUtil that saves diaries and diary entries together with their child records through the
 * DAO session. updateDomain sends Diary and DiaryEntry objects to their own savers and anything
 * else to the base class's reflective update. A diary is updated, or inserted if it is detached,
 * and each of its entries, recipients and comments is then insert-or-replaced; an entry saves
 * itself and its comments the same way. When a reflective update fails with a DaoException,
 * handleUpdateException tries an insert before falling back to the base handling.
 */
package unnamed;

import android.database.sqlite.SQLiteConstraintException;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.velmevel.toy.domain.Comment;
import de.velmevel.toy.domain.CommentDao;
import de.velmevel.toy.domain.Diary;
import de.velmevel.toy.domain.DiaryEntry;
import de.velmevel.toy.domain.DiaryRecipient;
import de.velmevel.toy.domain.DiaryRecipientDao;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * use this class to access green utils
 * 
 */
public class af extends GreenDBUtil {

	public DaoSession2 getSession() {
		return DaoManager.getInstance().getDaoSession();
	}

	@Override
	public boolean updateDomain(Object domain) {
		if (domain instanceof Diary) {
			return saveDiary((Diary) domain);
		} else if (domain instanceof DiaryEntry) {
			return saveEntry((DiaryEntry) domain);
		}
		return super.updateDomain(domain);
	}

	/**
	 * Insert-or-replace writes the row whether or not it already exists, so repeated saves are
	 * harmless. It always returns false, so updateDomain reports false for entries but true for
	 * diaries.
	 */
	public boolean saveEntry(DiaryEntry entry) {
		DaoAccess.getManager().getDaoSession().getDiaryEntryDao().insertOrReplace(entry);
		CommentDao commentDao = DaoAccess.getManager().getDaoSession().getCommentDao();
		List<Comment> comments = entry.getComments();
		if (comments != null && comments.size() > 0) {
			for (Comment comment : comments) {
				commentDao.insertOrReplace(comment);
			}
		}
		return false;
	}

	public boolean saveDiary(Diary diary) {
		try {
			diary.update();
		} catch (DaoException e) {
			// Only the detached-entity error, matched by its exact message text, leads to an
			// insert; any other DaoException propagates.
			if (e.getMessage().equals("Entity is detached from DAO context")) {
				DaoAccess.getManager().getDaoSession().insert(diary);
			} else {
				throw e;
			}
		}
		List<DiaryEntry> diaryEntries = diary.getDiaryEntries();
		// Null or empty child lists are skipped; the entries, recipients and comments are all
		// written after the diary row itself.
		if (diaryEntries != null && diaryEntries.size() > 0) {
			for (DiaryEntry diaryEntry : diaryEntries) {
				saveEntry(diaryEntry);
			}
		}

		List<DiaryRecipient> recipients = diary.getRecipients();
		if (recipients != null && recipients.size() > 0) {
			DiaryRecipientDao diaryRecipientDao = DaoAccess.getManager().getDaoSession().getDiaryRecipientDao();
			for (DiaryRecipient diaryRecipient : recipients) {
				diaryRecipientDao.insertOrReplace(diaryRecipient);
			}
		}

		CommentDao commentDao = DaoAccess.getManager().getDaoSession().getCommentDao();
		List<Comment> comments = diary.getComments();
		if (comments != null && comments.size() > 0) {
			for (Comment comment : comments) {
				commentDao.insertOrReplace(comment);
			}
		}

		return true;
	}

	@Override
	protected boolean handleUpdateException(Object domain, Exception e) {
		// Only a DaoException thrown inside update triggers the insert. A successful insert
		// returns false; a failed one is logged, and the base handler then rethrows the original
		// failure as IllegalArgumentException.
		if (e instanceof InvocationTargetException) {
			if (((InvocationTargetException) e).getTargetException() instanceof DaoException) {
				try {
					getSession().insert(domain);
					return false;
				} catch (SQLiteConstraintException e2) {
					log.fatalException("handleUpdateOrInsertException: Could not insert domain: " + (log.debugOn ? domain : ""),
							log.debugOn ? e2 : null);
					// In debug mode the domain is also serialized to JSON with Jackson for the
					// log; serialization errors are ignored, so the logged JSON may be empty or
					// partial.
					if (log.debugOn) {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						try {
							new ObjectMapper().writeValue(out, domain);
						} catch (Exception | Error e3) {
						}
						log.debug("json domain: " + new String(out.toByteArray()));
					}
				} catch (Exception e2) {
					log.fatalException("handleUpdateOrInsertException: Could not insert domain: " + (log.debugOn ? domain : ""),
							log.debugOn ? e2 : null);
				}
			}
		}

		return super.handleUpdateException(domain, e);
	}
}

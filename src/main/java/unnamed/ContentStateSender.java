/*
 * Resets the locally cached diary content and sends read-state requests to the server. Each
 * request is paired with a callback that holds this sender and the same parameters. clearCache
 * first deletes the comments tied to a diary entry, then drops and recreates the diary, diary
 * recipient and diary entry tables, so they exist but are empty afterwards.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

import de.velmevel.toy.domain.CommentDao;
import de.velmevel.toy.domain.DiaryDao;
import de.velmevel.toy.domain.DiaryEntryDao;
import de.velmevel.toy.domain.DiaryRecipientDao;

public class ContentStateSender extends DiaryServiceBase {
	@Override
	public void clearCache() {
		try{
		CommentDao dao = DaoManager.getInstance().getDaoSession().getCommentDao();
			// Only comments with a non-null DiaryEntryUid are removed. If this step fails, the
			// failure is logged and the tables below are still cleared.
			dao.deleteInTx(dao.queryBuilder()
				.where(CommentDao.Properties.DiaryEntryUid.isNotNull())
				.build()
				.list());
		}catch(Exception e){
			log.fatalException("resetDiaryData: delete diary entry comments. ex: "+ e.getMessage(), log.debugOn?e:null);
		}
		
		
		SQLiteDatabase db = DaoManager.getInstance().getDaoSession().getDatabase();
		//diarys
		DiaryDao.dropTable(db, true);
		// The table is recreated right after the drop, so later queries find an empty table
		// instead of a missing one.
		DiaryDao.createTable(db, false);
		if(log.debugOn){
			log.debug("deleteDB: DiaryDao");
		}
		
		DiaryRecipientDao.dropTable(db, true);
		DiaryRecipientDao.createTable(db, false);
		if(log.debugOn){
			log.debug("deleteDB: DiaryRecipientDao");
		}
		
		DiaryEntryDao.dropTable(db, true);
		DiaryEntryDao.createTable(db, false);
		if(log.debugOn){
			log.debug("deleteDB: DiaryEntryDao");
		}
	}
	
	@Override
	public void discardComment(RangeRequest params) {
		if(log.infoOn){
			// The entry is loaded by friendId only for this log line. The request itself is sent
			// through safeSendDiaryEntryStateRead below.
			log.info("sendDiaryEntryStateRead: params: " +params+ " diaryEntry: " + DaoManager.getInstance().getDaoSession().getDiaryEntryDao().load(params.friendId));
		}
		safeSendDiaryEntryStateRead(params, new DiaryEntryReadCallback(this, params));
	}
	
	@Override
	public void discardDiary(PageRequest params) {
		if(log.infoOn){
			log.info("sendCommentStateRead: params: " +params+ " comment: " + DaoManager.getInstance().getDaoSession().getCommentDao().load(params.friendId));
		}
		safeSendCommentStateRead(params, new CommentReadCallback(this, params));
	}
	
	@Override
	public void discardDiaryEntry(ItemRequest params) {
		safeSendDiaryStateRead(params, new DiaryReadCallback(this, params));
	}

}

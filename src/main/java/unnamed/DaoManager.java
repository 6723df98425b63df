/*
 * Holds one DAO master and session for the database file "toyDB", both created on first use.
 * getDaoSession opens the database through openDaoMaster, initialises the doc DAO and wires the
 * user and friendship change events to DeleteListener and FriendsManager. As a result, later
 * deletes remove friendships and friendship changes reach FriendsManager. deleteDb tears this
 * down: it clears the session, drops the user, friendship, thought, comment and diary tables,
 * closes the database and deletes the file. The next getDaoSession call rebuilds all of it.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import de.velmevel.toy.ToyApplication;
import de.velmevel.toy.bl.FriendsManager;
import de.velmevel.toy.domain.CommentDao;
import de.velmevel.toy.domain.DaoMaster;
import de.velmevel.toy.domain.DaoMaster.OpenHelper;
import de.velmevel.toy.domain.DaoSession;
import de.velmevel.toy.domain.DiaryDao;
import de.velmevel.toy.domain.DiaryEntryDao;
import de.velmevel.toy.domain.DiaryRecipientDao;
import de.velmevel.toy.domain.FriendshipDao;
import de.velmevel.toy.domain.ThoughtDao;
import de.velmevel.toy.domain.ThoughtRecipientDao;
import de.velmevel.toy.domain.UserDao;

import java.beans.PropertyChangeListener;

public class DaoManager {
	protected static DaoManager instance;
	public static DaoManager getInstance() {
		if(instance == null) {
			instance = new DaoManager();
		}
		return instance;
	}

	/** Same as getInstance(). */
	public static DaoManager getI() {
		return getInstance();
	}
	
	protected final Logger logger = Logger.getLogger(this.getClass());
	protected DaoMaster daoMaster;
	protected DaoSession daoSession;
	
	
	/**
	 * Looks up the DAO registered for the entity class and loads the entity by primary key. The
	 * cast is unchecked, so KEY must match that DAO's key type.
	 */
	public <DOMAIN, KEY> DOMAIN load2(Class<DOMAIN> clazz,KEY id){
		@SuppressWarnings("unchecked")
		AbstractDao<DOMAIN, KEY> d = (AbstractDao<DOMAIN, KEY>) getDaoSession().getDao(clazz);
		return d.load(id);
	}
	
	@SuppressLint("NewApi")
	private DaoMaster openDaoMaster() {
		synchronized (this) {
			// A master whose database has been closed is replaced instead of reused.
			if (daoMaster == null || !daoMaster.getDatabase().isOpen()) {
				try{
					daoMaster.getDatabase().close();
				}catch(Exception e){//daoMaster may be null or its database already closed
					
				}
				daoMaster = null;
				Context appContext = ToyApplication.getAppContext();
				// getWritableDatabase creates the database or runs DatabaseOpenHelper.onUpgrade on
				// a version change, which drops and recreates all tables.
				OpenHelper helper = new DatabaseOpenHelper(this, appContext,"toyDB", null);
				SQLiteDatabase database = helper.getWritableDatabase();
				// enableWriteAheadLogging needs Android 3.0 (API 11), which is why this check and
				// the NewApi suppression are there.
				if (BitmapUtils.hasHoneycomb()) {
					database.enableWriteAheadLogging();
				}
				// With true, only missing tables are created. Tables dropped earlier come back,
				// and existing ones keep their rows.
				DaoMaster.createAllTables(database, true);
				daoMaster = new DaoMaster(database);
			}
		}
		return daoMaster;
	}

	public synchronized DaoSession getDaoSession() {
		if (daoSession == null) {
			// Listeners are registered only when a session is created. deleteDb nulls the session,
			// so a rebuilt session registers them again rather than twice on one session.
			daoSession = openDaoMaster().newSession();
			daoSession.getDocDao().init();
			PropertyChangeListener deleteListener = new DeleteListener(this);
			// Deleting a single user and deleting a list of users both go to the same
			// DeleteListener, which removes the users' friendships.
			daoSession.getUserDao().getPropertyChangeSupport().addPropertyChangeListener("DELETED",deleteListener);
			daoSession.getUserDao().getPropertyChangeSupport().addPropertyChangeListener("DELETED_LIST",deleteListener);
			daoSession.getUserDao().getPropertyChangeSupport().addPropertyChangeListener("INSERT_LIST", FriendsManager.getI());
			daoSession.getUserDao().getPropertyChangeSupport().addPropertyChangeListener("UPDATE_LIST", FriendsManager.getI());
			// new friendships without a profile make FriendsManager fetch it
			daoSession.getFriendshipDao().getPropertyChangeSupport().addPropertyChangeListener("INSERT_LIST", FriendsManager.getI());
			daoSession.getFriendshipDao().getPropertyChangeSupport().addPropertyChangeListener("UPDATE_LIST", FriendsManager.getI());
			
		}
		return daoSession;
	}
	
	/** Same as getDaoSession(). */
	public DaoSession getSession() {
		return getDaoSession();
	}

	public void deleteDb(){
		synchronized (this) {
			try{
				// Without a session no tables are dropped here, but an open master is still closed
				// and the file is still deleted below.
				if(daoSession != null){
					SQLiteDatabase database = daoSession.getFriendshipDao().getDatabase();
					
					if(logger.debugOn){
						logger.debug("deleteDB: daoSession.clear");
					}
					// clear empties the session's cached entities so that none outlive the dropped
					// tables.
					daoSession.clear();
					
					FriendshipDao.dropTable(database, true);
					if(logger.debugOn){
						logger.debug("deleteDB: FriendshipDao");
					}
	
					UserDao.dropTable(database, true);
					if(logger.debugOn){
						logger.debug("deleteDB: UserDao");
					}
					
					//thoughts
	
					ThoughtDao.dropTable(database, true);
					if(logger.debugOn){
						logger.debug("deleteDB: ThoughtDao");
					}
					
					ThoughtRecipientDao.dropTable(database, true);
					if(logger.debugOn){
						logger.debug("deleteDB: ThoughtRecipientDao");
					}
					
					//comments
					CommentDao.dropTable(database, true);
					if(logger.debugOn){
						logger.debug("deleteDB: CommentDao");
					}
					
					//diarys
					DiaryDao.dropTable(database, true);
					if(logger.debugOn){
						logger.debug("deleteDB: DiaryDao");
					}
					
					DiaryRecipientDao.dropTable(database, true);
					if(logger.debugOn){
						logger.debug("deleteDB: DiaryRecipientDao");
					}
					
					DiaryEntryDao.dropTable(database, true);
					if(logger.debugOn){
						logger.debug("deleteDB: DiaryEntryDao");
					}
					
					// With the session gone, the next getDaoSession opens a fresh database and
					// registers its listeners again.
					daoSession = null;
				}
				if(daoMaster != null){
					daoMaster.getDatabase().close();
					if(logger.debugOn){
						logger.debug("deleteDB: daoMaster.Database.close");
					}
					
					daoMaster = null;
				}
				
				// If the file cannot be deleted, a DatabaseException is thrown. The first catch
				// rethrows it as it is, so the generic catch does not wrap it a second time.
				if(!ToyApplication.getAppContext().deleteDatabase("toyDB")){//dump existing file
					logger.fatal("deleteDB: Could not delete db: " + "toyDB");
					throw new DatabaseException("Could not delete db '" + "toyDB" + "'");
				}else{
					if(logger.debugOn){
						logger.debug("deleteDB: deleteDatabase: " + "toyDB");
					}
				}
				
			}catch(DatabaseException e){
				throw e;//rethrow the failure raised above unchanged
			}catch (Exception e) {
				logger.fatalException("deleteDB: Could not delete db: " + "toyDB", logger.debugOn?e:null);
				throw new DatabaseException("Could not delete db '" + "toyDB" + "'",e);
			}
		}
	}
	
}

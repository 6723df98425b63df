/*
 * Open helper for DaoManager's database. On a schema version change it drops every table, resets
 * the refresh state in AbstractRefreshable and recreates the tables, so stored rows are discarded,
 * not migrated.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import de.velmevel.toy.domain.DaoMaster;
import de.velmevel.toy.domain.DaoMaster.OpenHelper;

class DatabaseOpenHelper extends OpenHelper {
	final DaoManager daoManager;
	DatabaseOpenHelper(DaoManager daoManager,Context context, String name,SQLiteDatabase.CursorFactory factory) {
		super(context, name, factory);
		this.daoManager=daoManager;
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(daoManager.logger.infoOn){
			daoManager.logger.info("Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
		}
		DaoMaster.dropAllTables(db, true);
		AbstractRefreshable.getInstance().resetRefresh();
		onCreate(db);
	}
}

package unnamed;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.internal.TableStatements;

/**
 * The prepared statements and select strings of one table (greenDAO's TableStatements).
 */
public class StatementSet extends TableStatements {

	public StatementSet(SQLiteDatabase db, String tablename, String[] allColumns, String[] pkColumns) {
		super(db, tablename, allColumns, pkColumns);
	}
}

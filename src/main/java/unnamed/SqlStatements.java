package unnamed;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.internal.SqlUtils;

/**
 * Statements of a DAO table. For a subclass DAO (its DAO class names a SUPER_DAO_CLASS) the select
 * reads the own columns followed by all columns of the super table, joined on the key, so
 * readEntity finds the super columns after its own. Both stand in one
 * row aliased T.
 */
public class SqlStatements extends StatementSet {

	private final String tablename;
	private final String[] allColumns;
	private final String[] pkColumns;
	private final String superTablename;
	private final String[] superPkColumns;
	private volatile String selectSql;
	private volatile String selectByKey;
	private volatile String selectByKeySql;

	public SqlStatements(SQLiteDatabase db, String tablename, String[] allColumns, String[] pkColumns) {
		this(db, tablename, allColumns, pkColumns, null, null);
	}

	public SqlStatements(SQLiteDatabase db, String tablename, String[] allColumns, String[] pkColumns,
			String superTablename, String[] superPkColumns) {
		super(db, tablename, allColumns, pkColumns);
		this.tablename = tablename;
		this.allColumns = allColumns;
		this.pkColumns = pkColumns;
		this.superTablename = superTablename;
		this.superPkColumns = superPkColumns;
	}

	/** The select of all rows, ending with a space so a WHERE clause can follow. */
	public String getSelectSql() {
		if (selectSql == null) {
			if (superTablename == null) {
				selectSql = super.getSelectAll();
			} else {
				// The own and the super row form one row T, so conditions may name columns of both.
				StringBuilder builder = new StringBuilder("SELECT T.* FROM (SELECT O.*, S.* FROM '");
				builder.append(tablename).append("' O LEFT JOIN '").append(superTablename);
				// Both rows share the key (the super row's id); updates leave '_superId' unbound,
				// so the key links them.
				builder.append("' S ON ");
				SqlUtils.appendColumn(builder, "O", pkColumns[0]).append('=');
				SqlUtils.appendColumn(builder, "S", superPkColumns[0]);
				builder.append(") T ");
				selectSql = builder.toString();
			}
		}
		return selectSql;
	}

	/** The own table's row of a key, with all own columns (for a parent table also CLAZZ). */
	public String getSelectByKeySql() {
		if (selectByKeySql == null) {
			StringBuilder builder = new StringBuilder(SqlUtils.createSqlSelect(tablename, "T", allColumns));
			builder.append("WHERE ");
			SqlUtils.appendColumnsEqValue(builder, "T", pkColumns);
			selectByKeySql = builder.toString();
		}
		return selectByKeySql;
	}

	@Override
	public String getSelectAll() {
		return getSelectSql();
	}

	@Override
	public String getSelectByKey() {
		if (superTablename == null) {
			return super.getSelectByKey();
		}
		if (selectByKey == null) {
			StringBuilder builder = new StringBuilder(getSelectSql());
			builder.append("WHERE ");
			SqlUtils.appendColumnsEqValue(builder, "T", pkColumns);
			selectByKey = builder.toString();
		}
		return selectByKey;
	}
}

package unnamed;

import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.identityscope.IdentityScope;

/**
 * Table data of one DAO class, read from its nested Properties class by greenDAO's DaoConfig, with
 * SqlStatements as statements. A DAO class with a static SUPER_DAO_CLASS field gets a select
 * joined to that super DAO's table.
 */
public class DaoConfig implements Cloneable {

	/** greenDAO's config of the same DAO, handed to greenDAO's AbstractDao. */
	final de.greenrobot.dao.internal.DaoConfig greenConfig;

	public final String tablename;
	public final Property[] properties;
	public final SqlStatements statements;

	public DaoConfig(SQLiteDatabase db, Class<? extends AbstractDao<?, ?>> daoClass) {
		greenConfig = new de.greenrobot.dao.internal.DaoConfig(db, daoClass);
		tablename = greenConfig.tablename;
		properties = greenConfig.properties;
		String[] allColumns = greenConfig.allColumns;
		String[] pkColumns = greenConfig.pkColumns;

		Class<?> superDaoClass = null;
		try {
			superDaoClass = (Class<?>) daoClass.getField("SUPER_DAO_CLASS").get(null);
		} catch (NoSuchFieldException e) {
			// not a subclass DAO
		} catch (IllegalAccessException e) {
			throw new DaoException("Could not read SUPER_DAO_CLASS of " + daoClass, e);
		}
		if (superDaoClass != null) {
			@SuppressWarnings("unchecked")
			de.greenrobot.dao.internal.DaoConfig superConfig = new de.greenrobot.dao.internal.DaoConfig(db,
					(Class<? extends AbstractDao<?, ?>>) superDaoClass);
			statements = new SqlStatements(db, tablename, allColumns, pkColumns, superConfig.tablename,
					superConfig.pkColumns);
		} else {
			statements = new SqlStatements(db, tablename, allColumns, pkColumns);
		}
		// greenDAO's queries take the statements from its config, so it gets these as well.
		try {
			Field field = de.greenrobot.dao.internal.DaoConfig.class.getField("statements");
			field.setAccessible(true);
			field.set(greenConfig, statements);
		} catch (Exception e) {
			throw new DaoException("Could not set the statements of " + daoClass, e);
		}
	}

	/** A copy without identity scope, sharing the statements. */
	public DaoConfig(DaoConfig source) {
		greenConfig = source.greenConfig.clone();
		tablename = source.tablename;
		properties = source.properties;
		statements = source.statements;
	}

	@Override
	public DaoConfig clone() {
		return new DaoConfig(this);
	}

	public IdentityScope<?, ?> getIdentityScope() {
		return greenConfig.getIdentityScope();
	}

	/** Session gives this config a new identity scope, None removes it. */
	public void setIdentityScopeType(SessionType type) {
		if (type == SessionType.None) {
			greenConfig.setIdentityScope(null);
		} else if (type == SessionType.Session) {
			greenConfig.setIdentityScope(new EntityIdentityScope<Object, Object>());
		} else {
			throw new IllegalArgumentException("Unsupported type: " + type);
		}
	}
}

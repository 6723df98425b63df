package unnamed;

import de.greenrobot.dao.Property;

/**
 * A table column of an entity (greenDAO's Property), used in the XDao.Properties classes and in
 * query conditions.
 */
public class ColumnProperty extends Property {

	public ColumnProperty(int ordinal, Class<?> type, String name, boolean primaryKey, String columnName) {
		super(ordinal, type, name, primaryKey, columnName);
	}
}

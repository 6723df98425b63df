package unnamed;

import java.beans.PropertyChangeListener;

/**
 * A store of DOMAIN entities that reports its changes. The standard properties are the events a
 * list showing the entities reloads on: "MAP_ENTITY_2_UPDATED_PROPERTIES", "DELETED",
 * "DELETED_LIST" and "INSERT_LIST".
 */
public interface Dao<DOMAIN, KEY> {

	public void addPropertyChangeListenerStdProperties(PropertyChangeListener listener);

	public void removePropertyChangeListenerStdProperties(PropertyChangeListener listener);
}

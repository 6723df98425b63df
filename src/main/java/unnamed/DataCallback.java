package unnamed;

import java.util.List;

/**
 * Supplies the entities a list shows; called again whenever the list reloads.
 */
public interface DataCallback<DOMAIN> {

	public List<DOMAIN> createList();
}

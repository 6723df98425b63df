/*
 * Adds a data-changed callback to the ImageLoadCallback contract.
 */
package unnamed;

public interface UpdateListener extends ImageLoadCallback {

	void onDataChanged();

}

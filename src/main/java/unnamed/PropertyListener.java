/*
 * Single generic method letting a listener attach itself to a Property of any value type.
 */
package unnamed;

public interface PropertyListener {
    public <T> void attach(Property<T> property);
}

/*
 * Property that adds itself to its owner widget's property list when constructed.
 */
package unnamed;

public class WidgetProperty<T> extends Property<T> {
	public WidgetProperty(String name, T value, Widget owner) {
		super(name, value, owner.owner);
		owner.properties.add(this);
	}
}

/*
 * Widget property added at runtime when setProperty finds no existing one.
 */
package unnamed;

public class DynamicProperty<T> extends WidgetProperty<T> {
	public DynamicProperty(String name, T value, Widget owner) {
		super(name, value, owner);
	}
}

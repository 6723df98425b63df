/*
 * Widget of type "separator" that adds no properties of its own.
 */
package unnamed;

public class SeparatorWidget extends Widget {
    public SeparatorWidget(String name) {
        super("separator", name);
    }
}

/*
 * Plain container of type "panel" that takes any widget as a child.
 */
package unnamed;

public class PanelWidget extends ContainerWidget<Widget> {
    public PanelWidget(String name) {
        super("panel", name);
    }
}

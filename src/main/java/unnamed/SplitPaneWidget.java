/*
 * Container of type "splitpane" that holds at most two children.
 */
package unnamed;

public class SplitPaneWidget extends ContainerWidget<Widget>{
    public SplitPaneWidget(String name) {
        super("splitpane", name);
    }

    @Override
    public void addChild(Widget child) {
        // With 0 or 1 children the add goes ahead; a third add throws IllegalStateException before
        // the child is attached.
        if( childWidgets.size()>1) {
            throw new IllegalStateException(getType()+" supported only 2 children");
        }
        super.addChild(child);
    }
}

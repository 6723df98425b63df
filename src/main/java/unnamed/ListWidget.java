/*
 * Container of items that keeps a single item selected: when a child reports "selected" changing
 * to anything but false, every other child is deselected, and all other events go to the base
 * class.
 */
package unnamed;

public class ListWidget extends ContainerWidget<ItemWidget> {

    public ListWidget(String name) {
        super("list", name);
    }

    @Override
    public void propertyChange(PropertyChangeRecord evt) {
        if( !evt.getPropertyName().equals("selected") ){
            super.propertyChange(evt);
            return;
        }

        if( evt.getNewValue().equals(Boolean.FALSE)){
            super.propertyChange(evt);
            return;
        }

        ItemWidget newSelected = (ItemWidget) evt.getSource();
        for(ItemWidget widget: childWidgets.getItems()) {
            // Any event these deselections raise carries false and so takes the early return above
            // instead of looping back here.
            if( widget != newSelected ) {
                widget.setSelected(false);
            }
        }
    }

}

/*
 * Container of cells that does not handle a child's "selected" change to true itself but forwards
 * it to its parent container, so a table can enforce selection across all rows. Other events go to
 * the base class.
 */
package unnamed;

public class RowWidget extends ContainerWidget<CellWidget>{

    public RowWidget(String name) {
        this("row", name);
    }

    protected RowWidget(String type, String name) {
        super(type, name);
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

        // A row without a parent hands the event to the base class, which acts only on
        // "destroyed", so nothing is deselected.
        if( getParent()==null ){
            super.propertyChange(evt);
        } else {
            getParent().propertyChange(evt);
        }
    }
}

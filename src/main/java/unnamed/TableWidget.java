/*
 * Container of rows that keeps a single cell selected across the whole table: a cell's "selected"
 * change to true, passed on by its row, deselects every other cell in every row.
 */
package unnamed;

public class TableWidget extends ContainerWidget<RowWidget>{
    public TableWidget(String name) {
        super("table", name);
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

        // The source is the cell itself, because RowWidget passes the event on unchanged.
        CellWidget newSelected = (CellWidget) evt.getSource();
        for(RowWidget row: childWidgets.getItems()) {
            // Header rows are covered too, since HeaderWidget is a RowWidget.
            for(CellWidget cell: row.getChildren() ){
                if( cell != newSelected) {
                    cell.setSelected(false);
                }
            }
        }
    }
}

/*
 * Cell widget created under the type "column" instead of "cell".
 */
package unnamed;

public class ColumnWidget extends  CellWidget{
    public ColumnWidget(String name) {
        super("column", name);
    }
}

/*
 * Selectable text item of type "cell"; the protected constructor lets subclasses set their own
 * type.
 */
package unnamed;

public class CellWidget extends  ItemWidget{
    public CellWidget(String name) {
        this("cell", name);
    }

    protected CellWidget(String type, String name) {
        super(type, name);
    }
}

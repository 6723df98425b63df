/*
 * Menu entry whose parseValue removes the parent menu's text plus a dot and turns "value" into the
 * text property's name before base parsing.
 */
package unnamed;

public class MenuItemWidget extends ItemWidget {
    public MenuItemWidget(String name) {
        super("menuitem", name);
    }

    @Override
    protected Object parseValue(String value) {
        MenuWidget parent=(MenuWidget)getParent();
        // With parent text "File", the value "File.open" becomes "open"; this needs the parent to
        // be a MenuWidget or null.
        if( parent != null && value.contains(parent.getText()+".")){
            value = value.replace(parent.getText()+".","");
        }
        if( "value".equals(value)) {
            value = textProperty.getName();
        }
        return super.parseValue(value);
    }
}

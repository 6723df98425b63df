/*
 * Button widget of type "button" that accepts an "icon" property which the base rejection check
 * would otherwise handle.
 */
package unnamed;

public class ButtonWidget extends TextBasedWidget {
    public ButtonWidget(String name) {
        super("button", name);
    }

    @Override
    protected void rejectProperty(String key) {
        // Only "icon" is let through here; every other key goes on to the base check.
        if( "icon".equals(key) ) return;
        super.rejectProperty(key);
    }
}

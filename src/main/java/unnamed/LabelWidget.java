/*
 * Label widget of type "label" that accepts an "icon" property which the base rejection check
 * would otherwise handle.
 */
package unnamed;

public class LabelWidget extends TextBasedWidget{
    public LabelWidget(String name) {
        super("label", name);
    }

    @Override
    protected void rejectProperty(String key) {
        if( "icon".equals(key) ) return;
        super.rejectProperty(key);
    }
}

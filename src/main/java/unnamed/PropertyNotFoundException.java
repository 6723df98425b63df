/*
 * Unchecked exception for a property a widget lacks; the message holds the name and the widget's
 * simple class name, e.g. 'gap' property not found in widget LabelWidget.
 */
package unnamed;

public class PropertyNotFoundException extends IllegalArgumentException{
    protected final String propertyName;
    protected final Widget widget;

    public PropertyNotFoundException(String propertyName, Widget widget) {
        super("'"+propertyName+"' property not found in widget "+widget.getClass().getSimpleName());
        this.propertyName=propertyName;
        this.widget=widget;
    }
}

/*
 * Base for widgets with a "text" property that starts null, is added to the widget's property list
 * at construction and is set through setText.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnore;

public abstract class TextBasedWidget extends Widget implements TextWidget{
    @JsonIgnore
    final Property<String> textProperty = new Property<String>("text", null, owner);

    public TextBasedWidget(String type, String name) {
        super(type, name);
        // The text property is added to the properties list in the constructor, after the super
        // constructor has run.
        properties.add(textProperty);
    }

    @Override
    @JsonIgnore
    public void setText(String text) {
        textProperty.setValue(text);
    }
}

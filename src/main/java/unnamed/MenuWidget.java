/*
 * Menu container with a text label and a "mutipleItemsSelectable" flag that starts false. While
 * the flag is false, a menu item reporting "selected" as true deselects every other menu item
 * child. Children of other types are left alone, and all other events, or every event while the
 * flag is true, go to the base class, which removes destroyed children.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class MenuWidget extends ContainerWidget<Widget> implements TextWidget {
    @JsonIgnore
    final Property<String> textProperty = new WidgetProperty<String>("text", null, this);
    @JsonIgnore
    final Property<Boolean> multipleSelectionProperty = new WidgetProperty<Boolean>("mutipleItemsSelectable", false, this);

    public MenuWidget(String name) {
        super("menu", name);
    }

    public String getText() {
        return textProperty.getValue();
    }

    @Override
    public void setText(String text) {
        textProperty.setValue(text);
    }

    @Override
    public void propertyChange(PropertyChangeRecord evt) {
        // Events other than "selected", and every event when multiple selection is on, reach the
        // base class unchanged.
        if( !evt.getPropertyName().equals("selected") || multipleSelectionProperty.getValue() ){
            super.propertyChange(evt);
            return;
        }

        if( evt.getNewValue().equals(Boolean.FALSE)){
            super.propertyChange(evt);
            return;
        }

        MenuItemWidget newSelected = (MenuItemWidget) evt.getSource();
        for(Widget widget: childWidgets.getItems()) {
            // Nested menus and other non-item children are skipped.
            if( widget instanceof MenuItemWidget ) {
                MenuItemWidget menuItemWidget=(MenuItemWidget)widget;
                if( menuItemWidget != newSelected ) {
                    menuItemWidget.setSelected(false);
                }
            }
        }
    }
}

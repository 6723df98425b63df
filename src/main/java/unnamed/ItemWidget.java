/*
 * Selectable text widget with a "selected" boolean that starts false; execute() flips it before
 * running the base action.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class ItemWidget extends TextBasedWidget{
    @JsonIgnore
    final Property<Boolean> selectedProperty = new WidgetProperty<Boolean>("selected", false, this);

    protected ItemWidget(String type, String name) {
        super(type,name);
    }

    public ItemWidget(String name) {
        this("item", name);
    }

    @Override
    public boolean execute() {
        // The flag is flipped before super.execute(), so the action already sees the new state;
        // the method returns true in every case.
        setSelected(!getSelected());
        super.execute();
        return true;
    }

    public void setSelected(Boolean value) {
        selectedProperty.setValue(value);
    }

    @JsonIgnore
    public Boolean getSelected() {
        return selectedProperty.getValue();
    }
}

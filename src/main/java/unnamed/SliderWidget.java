/*
 * Widget of type "slider" holding an integer "value" that starts at 0; setValue stores the value,
 * then runs execute().
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class SliderWidget extends Widget {
    @JsonIgnore
    final Property<Integer> valueProperty = new WidgetProperty<Integer>("value", 0, this);

    public SliderWidget(String name) {
        super("slider", name);
    }

    public void setValue(Integer value) {
        valueProperty.setValue(value);
        // Runs after the store, so the action sees the new value.
        execute();
    }
}

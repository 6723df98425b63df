/*
 * A PropertyChangeEvent whose toString prints the source, property name, old value and new value
 * on separate lines.
 */
package unnamed;

import java.beans.PropertyChangeEvent;

public class PropertyChangeRecord extends PropertyChangeEvent {

   public PropertyChangeRecord(Object source, String propertyName, Object oldValue, Object newValue) {
      super(source, propertyName, oldValue, newValue);
   }

   public String toString() {

      return "\n" + "propertychangeevent{ \n" + "\tSource: " + getSource() + "\n" + "\tPropertyName: " + getPropertyName() + "\n" + "\tOldValue: " + getOldValue() + "\n" + "\tNewValue: " + getNewValue() + "\n}";
   }
}

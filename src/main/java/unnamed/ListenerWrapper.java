/*
 * Adapts an AppPropertyListener to the PropertyChangeListener that PropertyChangeSupport stores.
 * It holds the listener and its source broadcaster either weakly or strongly, as the constructor
 * decides. propertyChange forwards each event as a PropertyChangeRecord, or unregisters the
 * wrapper once a weakly held listener has been collected. equals and hashCode follow the wrapped
 * listener. Because of this, a fresh wrapper around the same listener matches the stored one,
 * which is how PropertyBroadcaster removes listeners.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.Arrays;

class ListenerWrapper implements PropertyChangeListener {

   final PropertyBroadcaster  broadcaster;
   protected WeakReference<AppPropertyListener> weakListener;
   protected String debugInfo ;
   protected AppPropertyListener  strongListener;
   protected WeakReference<PropertyBroadcaster> weakSource;
   protected  PropertyBroadcaster strongSource;
   protected boolean useWeakRef;

   /**
    * The mode starts from PropertyBroadcaster.cleanupStaleListeners. StrongPropertyListener forces
    * weak holding and PropertyChangeListener2 forces strong holding. When cleanup and
    * strictAnonymous are both on, a strongly held anonymous listener makes construction throw.
    */
   public ListenerWrapper(PropertyBroadcaster broadcaster, PropertyBroadcaster source, AppPropertyListener listener) {
      this.broadcaster = broadcaster;
      debugInfo = null;
      useWeakRef = PropertyBroadcaster.cleanupStaleListeners;
      if (listener instanceof StrongPropertyListener) {
         useWeakRef=true;
      }else
      if (listener instanceof PropertyChangeListener2) {
         useWeakRef = false;
      }
      else {
         // anonymous classes end in "$<number>" and are held strongly
         final String orginatorClazzString = listener.getClass().toString();
         final int lastIndexOf = orginatorClazzString.lastIndexOf("$");
         if (lastIndexOf != -1) {
            String last = orginatorClazzString.substring(lastIndexOf + 1, orginatorClazzString.length());
            try {
               // For example, "class a.B$3" gives "3", which parses, so the listener is held
               // strongly. "class a.B$Inner" fails to parse and keeps the mode.
               Long.parseLong(last);
               useWeakRef = false;
            }
            catch (Exception e) {
            }
         }
         if (!useWeakRef && PropertyBroadcaster.cleanupStaleListeners && PropertyBroadcaster.strictAnonymous) {
            throw new RuntimeException("FORCE_WEAK_REF_EXCEPTION_ON_ANONYMOUS_CLASS\n" + "oraginator: " + listener + "\n" + "\toraginator.class: " + listener.getClass() + "\n" + "\toraginator.declaredClasses: " + Arrays.toString(listener.getClass().getDeclaredClasses()) + "\n" + "\toraginator.ComponentType: " + listener.getClass().getComponentType() + "\n" + "\toraginator.getDeclaringClass: " +  listener.getClass().getDeclaringClass() + "\n" + "\toraginator.getEnclosingClass: " + listener.getClass().getEnclosingClass() + "\n" + "\toraginator.getInterfaces: " + Arrays.toString(listener.getClass().getInterfaces()) + "\n" + "\toraginator.getPackage: " + listener.getClass().getPackage() + "\n" + "\toraginator.getProtectionDomain: " + listener.getClass().getProtectionDomain() + "\n\tuseWeakListener: " + useWeakRef);
         }
      }
      if (PropertyBroadcaster.log.debugOn) {
         // Built only with debug logging on; otherwise debugInfo stays null in later messages.
         debugInfo = "oraginator: " + listener + "\n" + "\toraginator.class: " + listener.getClass() + "\n" + "\toraginator.declaredClasses: " + Arrays.toString(listener.getClass().getDeclaredClasses()) + "\n" + "\toraginator.ComponentType: " + listener.getClass().getComponentType() + "\n" + "\toraginator.getDeclaringClass: " +  listener.getClass().getDeclaringClass() + "\n" + "\toraginator.getEnclosingClass: " + listener.getClass().getEnclosingClass() + "\n" + "\toraginator.getInterfaces: " + Arrays.toString(listener.getClass().getInterfaces()) + "\n" + "\toraginator.getPackage: " + listener.getClass().getPackage() + "\n" + "\toraginator.getProtectionDomain: " + listener.getClass().getProtectionDomain() + "\n\tuseWeakListener: " + useWeakRef;
      }
      if (PropertyBroadcaster.log.debugOn) {
         PropertyBroadcaster.log.debug("PropertyChangeListenerImpl\n\t"+debugInfo);
      }
      // Only one pair of fields is set; getListener and getSource read the pair that useWeakRef
      // selects.
      if (useWeakRef) {
         this.weakListener = new WeakReference<AppPropertyListener>(listener);
         this.weakSource = new WeakReference<PropertyBroadcaster>(source);
      }
      else {
         this.strongSource = source;
         this.strongListener = listener;
      }
   }

   AppPropertyListener getListener() {
      // Null once a weak listener has been collected or unregister has run.
      return this.useWeakRef?(weakListener==null?null:weakListener.get()):strongListener;
   }

   PropertyBroadcaster getSource() {
      return this.useWeakRef?(weakSource==null?null:weakSource.get()):strongSource;
   }

   /**
    * A listener's exception is logged rather than rethrown, so PropertyChangeSupport goes on
    * notifying the remaining listeners. The stack trace is included only with info logging on.
    */
   public void propertyChange(PropertyChangeEvent event) {
      AppPropertyListener listener = getListener();
      if (listener == null) {
         if (PropertyBroadcaster.log.debugOn) {
            PropertyBroadcaster.log.debug("propertyChange: listener IS NULL " + " oraginatorDebugString: " + debugInfo + " -> " + "source: " + event.getSource().getClass() + " " + "name: " + event.getPropertyName() + " " + "old value: " + event.getOldValue() + " " + "new value: " + event.getNewValue());
         }
         // A listener that is gone asks the source broadcaster to remove this wrapper the first
         // time an event reaches it.
         unregister();
      }
      else {
         try {
            listener.propertyChange(new PropertyChangeRecord(event.getSource(), event.getPropertyName(), event.getOldValue(), event.getNewValue()));
         }
         catch (Exception e) {
            PropertyBroadcaster.log.fatalException("propertyChange: ex: " + e.getMessage(), PropertyBroadcaster.log.infoOn ? e : null);
         }
         if (PropertyBroadcaster.log.debugOn) {
            PropertyBroadcaster.log.debug("listener: " + listener + " -> " + "propertychnage " + "source: " + event.getSource().getClass() + " " + "name: " + event.getPropertyName() + " " + "old value: " + event.getOldValue() + " " + "new value: " + event.getNewValue());
         }
      }
   }

   /**
    * Removes the wrapper from its source, then drops both pairs of references. Calling it again
    * finds a null source and does nothing further.
    */
   protected void unregister() {
      if (PropertyBroadcaster.log.debugOn) {
         PropertyBroadcaster.log.debug("removeThisPropertyChangeListener: this: " + this + " oraginatorNotWeak: " + strongListener);
      }
      if (getSource() != null) {
         getSource().removePropertyChangeListener(this);
      }
      strongListener = null;
      strongSource = null;
      if (weakListener != null) weakListener.clear();
      weakListener = null;
      if (weakSource != null) weakSource.clear();
      weakSource = null;
   }

   /**
    * The listener's hash plus 31, so two wrappers of one listener hash alike. It becomes 31 once a
    * weak listener is gone.
    */
   public int hashCode() {
      int result;
      result = (getListener() == null ? 0 : getListener().hashCode());
      result += 31;
      return result;
   }

   /**
    * Equal to another wrapper holding an equal listener, and also to the bare listener object
    * itself. Two wrappers whose listeners are both gone count as equal.
    */
   public boolean equals(Object exp) {
      if (this == exp) {
         return true;
      }
      if (exp == null) {
         return false;
      }
      if (getListener() != null && getListener() == exp) {
         return true;
      }
      if (getClass() != exp.getClass()) {
         return false;
      }

      final ListenerWrapper expressionPropertyChangeListener = (ListenerWrapper) exp;
      if (getListener() == null) {
         if (expressionPropertyChangeListener.getListener() != null) {
            return false;
         }
      }
      else if (!getListener().equals(expressionPropertyChangeListener.getListener())) {
         return false;
      }
      return true;
   }

   /**
    * Shows whichever pair the mode uses; debugInfo appears only with debug logging on.
    */
   public String toString() {
      String me = super.toString() + " [";
      if (useWeakRef) {
         me += "oraginatorWeak=" + (weakListener == null ? ("oraginatorWeak=null") : (getListener())) + (PropertyBroadcaster.log.debugOn ? (", oraginatorDebugString: " + debugInfo + "\n") : "") + ", propertyChangeSupportWeak=" + getSource();
      }
      else {
         me += "oraginatorNotWeak=" + strongListener + ", propertyChangeSupportNotWeak=" + strongSource;
      }
      return me + "]";
   }
}

/*
 * Extends PropertyChangeSupport so callers register AppPropertyListener objects, each wrapped in a
 * ListenerWrapper. Removal builds a new wrapper around the same listener; the stored wrapper
 * equals it, so PropertyChangeSupport finds and drops the stored one. getListeners unwraps the
 * stored wrappers and unregisters those whose listeners have been collected.
 */
package unnamed;

import de.velmevel.is.ISApplication;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeListenerProxy;
import java.beans.PropertyChangeSupport;

public class PropertyBroadcaster extends PropertyChangeSupport{

   public static final Logger log = Logger.getLogger(PropertyBroadcaster.class);
   /**
    * Read by each new ListenerWrapper. When true, listeners start out weakly held; when false,
    * only StrongPropertyListener ones are.
    */
   public static Boolean cleanupStaleListeners = true;
   /**
    * While ISApplication.release is false, and cleanup is on, registering an anonymous listener
    * throws.
    */
   public static Boolean strictAnonymous = !ISApplication.release;

   //wraps property change listener to avoid java weak listener 'features'
   private transient Object owner;

   public PropertyBroadcaster(Object oraginator) {
      super(oraginator);
      owner = oraginator;
      // Sets the shared static logger's levels, so debug output is switched off for all
      // broadcasters each time one is created.
      log.debugOn = false;
      log.infoOn = true;
   }
   
   public Object getOwner(){
      return owner;
   }
   
   public boolean hasListeners(){
      return getPropertyChangeListeners().length==0? false : true;
   }
   
   public void addListener(AppPropertyListener listenerParam) {   
         ListenerWrapper listenerWrapper = new ListenerWrapper(this,this, listenerParam);
         super.addPropertyChangeListener(listenerWrapper);
   }
   
   public synchronized void addListener(String propertyName, AppPropertyListener listenerParam) {   
         ListenerWrapper listenerWrapper = new ListenerWrapper(this,this, listenerParam);
         super.addPropertyChangeListener(propertyName, listenerWrapper);   
   }

   /**
    * Works only with the property name used at registration, because PropertyChangeSupport keeps
    * named and unnamed listeners apart.
    */
   public void removeListener(String propertyName,AppPropertyListener listenerParam) {
      ListenerWrapper listenerWrapper = new ListenerWrapper(this, this,listenerParam);
      super.removePropertyChangeListener(propertyName,listenerWrapper);
   }
   
   public void removeListener(AppPropertyListener listenerParam) {
      ListenerWrapper listenerWrapper = new ListenerWrapper(this,this, listenerParam);
      super.removePropertyChangeListener(listenerWrapper);
   }

   public void removeAllListeners() {
      PropertyChangeListener[] listener = getPropertyChangeListeners();
      for (int i=0;i<listener.length;i++) {
         super.removePropertyChangeListener(listener[i]);
      }
   }

   /**
    * Returns one slot per stored listener, named ones included through
    * PropertyChangeListenerProxy. Slots stay null for collected listeners and for entries that are
    * not wrappers.
    */
   public AppPropertyListener[] getListeners() {
      PropertyChangeListener[] listeners = getPropertyChangeListeners();
      AppPropertyListener[] readotors;
      if (listeners == null || listeners.length == 0) {
         readotors = new AppPropertyListener[0];
      }
      else {
         readotors = new AppPropertyListener[listeners.length];
         for (int i = 0; i < readotors.length; i++) {
            
            ListenerWrapper source = null;
            boolean isLisRet=false;
            
            if(listeners[i] instanceof PropertyChangeListenerProxy){
               source = (ListenerWrapper) ((PropertyChangeListenerProxy) listeners[i]).getListener();
            }else if(listeners[i] instanceof ListenerWrapper){
               source = (ListenerWrapper)listeners[i];
            }else{
               isLisRet =true;
            }
            
            if(isLisRet){
               continue;
            }
            readotors[i] = source.getListener();
            if (cleanupStaleListeners && ((ListenerWrapper) source).getListener() == null) {
               ((ListenerWrapper) source).unregister();
            }
         }
      }
      return readotors;
   }
}

/*
 * Boolean property that holds the negation of a source property. It subscribes in the constructor,
 * recomputes on every source change, and stops only when stopListening is called.
 */
package unnamed;

public class InverseProperty extends Property<Boolean> implements AppPropertyListener {

    protected BoundProperty<Boolean> source;

    public InverseProperty(BoundProperty<Boolean> source) {
        // The name gets "inverse" appended with no separator, so a true source named "x" gives
        // "xinverse" holding false. It shares the source's callback.
        super(source.getName() + "inverse", Boolean.valueOf(!source.getValue().booleanValue()), source.getCallback());
        this.source= source;
        
        listen();
    }

    public void listen() {
        source.addListener(this);
    }

      @Override
    public void propertyChange(PropertyChangeRecord evt) {
        // update inversion
        set(Boolean.valueOf(!source.getValue().booleanValue()));
    }
    
    public void stopListening() {
        source.removeListener(this);
    }
}

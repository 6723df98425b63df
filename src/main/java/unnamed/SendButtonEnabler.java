/*
 * Derived boolean property that is true only while none of the given callbacks holds a value the
 * owning ViewEnabledBinding judges empty. It listens to each callback's property and recomputes on
 * every change. The constructor registers and computes once, so the value is correct from the
 * start.
 */
package unnamed;

class SendButtonEnabler extends Property<Boolean> implements AppPropertyListener{
	final ViewEnabledBinding owner;
	protected Callback [] properties;
    public SendButtonEnabler(ViewEnabledBinding owner, Callback... properties) {
	    super("settings_button_send_enabled", false);
	    this.owner = owner;
	    this.properties = properties;
	    register();
	    propertyChange( null );
    }

	public void register(){
		for(Callback<?> v:properties){
			v.getProperty().addListener(this);
		}
	}
	public void unregister(){
		for(Callback<?> v:properties){
			v.getProperty().removeListener(this);
		}
	}


	@Override
	public void propertyChange(final PropertyChangeRecord event) {
		// With no callbacks the loop is skipped and the value is true.
		boolean res = true;
		for(Callback<?> v:properties){
			Object objVal = v.getValue();
			if( this.owner.isEmptyValue(v, objVal)){
				res = false;
				break;
			}
		}
		this.setValue(res);
	}
}

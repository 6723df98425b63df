/*
 * Base for named widgets whose state lives in Callback properties held in an observable list and
 * announced with the widget as source. Properties are looked up by name, and setProperty adds
 * dynamic ones. execute turns the action string into a call on the action handler, falls back to
 * the handler's handle method, and then to the parent's execute.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Iterator;

public abstract class Widget {
	/**
	 * Default gap value; getGap returns -1 until gap is set.
	 */
	public static final Integer NO_GAP = new Integer(-1);

	@JsonIgnore
	ActionHandler actionHandler;
	@JsonIgnore
	String action;

	protected final Logger typeInfo = Logger.getLogger(getClass());

	/**
	 * Every change on it names the widget as its source, as the widget listeners (ContainerWidget,
	 * MenuWidget, ListWidget, TableWidget, AGuiStateHandler) read it.
	 */
	@JsonIgnore
	final PropertyBroadcaster owner = new PropertyBroadcaster(this) {
		@Override
		public void firePropertyChange(java.beans.PropertyChangeEvent event) {
			// Re-issues each event as a PropertyChangeRecord whose source is the widget, keeping
			// its name and old and new values.
			super.firePropertyChange(new PropertyChangeRecord(Widget.this, event.getPropertyName(), event.getOldValue(), event.getNewValue()));
		}
	};

	/**
	 * Must be declared before the property fields below: their constructors add themselves to this
	 * list, and initializers run in declaration order.
	 */
	@JsonIgnore
	final ObservableList<Callback<?>> properties = new ObservableList<Callback<?>>("properties",
		new ExtendedList<Callback<?>>(), owner);

	@JsonIgnore
	final Callback<ContainerWidget<?>> parent = new WidgetProperty<ContainerWidget<?>>("parent", null,
		this);
	@JsonIgnore
	final Callback<Boolean> enabled = new WidgetProperty<Boolean>("enabled", true, this);
	@JsonIgnore
	final Callback<Boolean> destroyed = new WidgetProperty<Boolean>("destroyed", false, this);
	@JsonIgnore
	final Callback<Integer> gap = new WidgetProperty<Integer>("gap", NO_GAP, this);

	@JsonIgnore
	final String type;
	@JsonIgnore
	final String name;

	final String instanceId;

	public Widget(String type, String name) {
		if (type == null)
			throw new IllegalArgumentException("type must not be null");
		if (name == null)
			throw new IllegalArgumentException("name must not be null");

		this.type = type;
		this.name = name;

		// For example, a Button subclass with type button and name ok gets Button$button$ok.
		instanceId = getClass().getSimpleName() + "$" + type + "$" + name;
	}

	public boolean execute() {
		boolean executed = false;
		String method = null;
		Object[] params = null;
		checkNotDestroyed();
		// Without a handler, the parent's execute decides, and a widget without a parent returns
		// false.
		if (actionHandler == null) {
			if (getParent() != null)
				executed = getParent().execute();
		} else {
			Class<?>[] paramTypes = null;
			method = action;
			if (method != null) {
				// Example: the action save(this.enabled, gap) gives the method save and the parts
				// this.enabled and gap, each resolved to its property's current value, here a
				// Boolean and an Integer.
				int ix = method.indexOf("(");
				if (ix != -1) {
					method = method.substring(0, ix);
					String[] parts = action.contains("()") ? new String[] {} : action.substring(ix + 1).replaceAll(
						"\\)", "").split(",");
					params = new Object[parts.length];
					paramTypes = new Class<?>[parts.length];
					for (int i = 0; i < parts.length; i++) {
						params[i] = parseValue(parts[i].trim());
						// getMethod matches these exact runtime classes, so a method declaring
						// primitive or supertype parameters is not found and falls through to
						// handle.
						paramTypes[i] = params[i] == null ? Object.class : params[i].getClass();
					}
				} else
					paramTypes = new Class<?>[] {};
			}

			if (method != null) {
				try {
					actionHandler.getClass().getMethod(method, paramTypes).invoke(actionHandler, params);
					return true;
				} catch (NoSuchMethodException ignored) {
					// fall back to the action handler's generic handling
				} catch (Exception e) {
					throw new IllegalArgumentException(e.getMessage(), e);
				}
			}

			// Reached when no matching method exists or the action is null; params stays null
			// unless the action had parentheses.
			if (!actionHandler.handle(this, null, method, params)) {
				if (getParent() != null)
					executed = getParent().execute();
			} else
				executed = true;
		}
		return executed;
	}

	/**
	 * Strips a this., own-name or parent-name qualifier, then reads the named property; replaceAll
	 * treats these qualifiers as regular expressions.
	 */
	protected Object parseValue(String str) {
		if (str.contains("this."))
			str = str.replaceAll("this.", "");
		if (str.contains(getName() + "."))
			str = str.replaceAll(getName() + ".", "");
		if (getParent() != null && str.contains(getParent().getName() + "."))
			str = str.replaceAll(getParent().getName() + ".", "");

		return findProperty(str).getValue();
	}

	protected void checkNotDestroyed() {
		if (isDestroyed())
			throw new IllegalArgumentException("destroyed widget: " + getClass().getSimpleName());
	}

	/**
	 * type, name and actionHandler are plain fields rather than list entries, so they are answered
	 * before the lookup.
	 */
	public <T> T getProperty(String property) {
		if (property.equals("type"))
			return (T) type;
		else if (property.equals("name"))
			return (T) name;
		else if (property.equals("actionHandler"))
			return (T) actionHandler;

		return this.<T> findProperty(property).getValue();
	}

	public <T> void setProperty(String property, T value) {
		if (property.equals("actionHandler"))
			setActionHandler((ActionHandler) value);
		else {
			checkNotDestroyed();
			try {
				//lookup the existing property
				findProperty(property).setValue(value);
			} catch (IllegalArgumentException e) {
				// otherwise add the property dynamically
				if (typeInfo.infoOn)
					typeInfo.info("setValue: add dynamic property: " + property + " value: " + value);
				// Runs only after the lookup or assignment threw. The new DynamicProperty
				// registers itself through its constructor, so no reference is kept.
				rejectProperty(property);

				new DynamicProperty<T>(property, value, this);
			}
		}
	}

	protected void rejectProperty(String property) {
		if ("icon".equals(property))
			throw new IllegalArgumentException("unsupported property: " + property + " widget: " + this);
	}

	/**
	 * Scans the list in order, and the first property with the given name wins; a missing name
	 * throws PropertyNotFoundException.
	 */
	public <T> Callback<T> findProperty(String property) {
		checkNotDestroyed();
		for (Iterator<Callback<?>> i = properties.iterator(); i.hasNext();) {
			Callback<?> pc = i.next();
			if (pc.getPropertyName().equals(property))
				return (Callback<T>) pc;
		}
		throw new PropertyNotFoundException(property, this);
	}

	@JsonIgnore
	public ObservableList<Callback<?>> getProperties() {
		return properties;
	}

	@JsonIgnore
	public String getType() {
		return type;
	}

	@JsonIgnore
	public String getName() {
		return name;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setAction(String action) {
		checkNotDestroyed();
		this.action = action;
	}

	public void setActionHandler(ActionHandler actionHandler) {
		// Clearing the handler is allowed even on a destroyed widget.
		if (actionHandler != null)
			checkNotDestroyed();

		this.actionHandler = actionHandler;
	}

	@JsonIgnore
	public Boolean isDestroyed() {
		// Reads the field directly instead of using findProperty, which itself calls
		// checkNotDestroyed and would recurse.
		return destroyed.getValue();
	}

	protected void setParent(ContainerWidget<?> parent) {
		this.parent.setValue(parent);
	}

	@JsonIgnore
	public ContainerWidget<?> getParent() {
		return parent.getValue();
	}

	public int getGap() {
		return gap.getValue().intValue();
	}

	@Override
	public String toString() {
		String withId = "";
		return getClass().getSimpleName() + " [instance=" + instanceId + ", parent="
			+ (parent.getValue() == null ? null : parent.getValue().instanceId)
			+ (withId.length() == 0 ? "" : ", idAsString=" + withId)
			+ ", properties=" + properties.getValue() + "]";
	}
}

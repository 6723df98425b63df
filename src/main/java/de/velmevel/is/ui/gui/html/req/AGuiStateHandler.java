/*
 * Serves a WebSocket that mirrors one UI's widget state to a browser and applies browser events
 * back to the widgets. Each incoming text frame names a widget and an event: a click may set
 * "value" and then executes the widget, and a keyup updates a text field or slider. On open, every
 * widget passed to widgetChecker is sent as one JSON frame, and listeners are attached so later
 * property changes and widget or property additions and removals are pushed as frames. The lists
 * callbacks and propertyLists record everything subscribed, so that closing the socket detaches
 * all of it. Subclasses decide how the "source" of each frame is described.
 */
package de.velmevel.is.ui.gui.html.req;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppPropertyListener;
import unnamed.BaseHandler;
import unnamed.Box;
import unnamed.Callback;
import unnamed.Checker;
import unnamed.ExtendedList;
import unnamed.FrameUtil;
import unnamed.HtmlUIManager;
import unnamed.ObservableList;
import unnamed.PropertyChangeListener2;
import unnamed.PropertyChangeRecord;
import unnamed.SliderWidget;
import unnamed.TextFieldWidget;
import unnamed.WebSocket;
import unnamed.WebSocketFrame;
import unnamed.Widget;

public abstract class AGuiStateHandler extends BaseHandler {

	@Override
	protected boolean acceptsWebSocket() {
		return true;
	}

	@Override
	protected void onFrame(String inPayloadOrNull, WebSocketFrame inFrame, final WebSocket webSocket) throws IOException {
		// Only text frames with a payload are handled; any other frame is ignored without a reply.
		byte opcode = inFrame.getOpcode();
		if (FrameUtil.isTextOpcode(opcode) && inPayloadOrNull != null) {
			try {
				JSONObject inJSON = new JSONObject(inPayloadOrNull);
				// org.json getString throws JSONException when the key is absent, which lands in
				// the catch below and is answered with an error frame.
				String name = inJSON.getString("name"); //$NON-NLS-1$
				String event = inJSON.getString("event"); //$NON-NLS-1$
				if (name != null && event != null) {
					// The widget is looked up in the UI manager belonging to the UI id of this
					// socket's session request.
					Widget widget = (Widget) HtmlUIManager.getInstance(webSocket.getSession().getRequest().uiKey.getUiId()).findWidgetByName(name);
					if (widget == null) {
						log.fatal("handleWebSocketNewFrame: no gui with name. " + inJSON); //$NON-NLS-1$
					} else {
						// Locking on the widget keeps two frames for the same widget from changing
						// it at the same time.
						synchronized (widget) {
							if (event.equals("click")) { //$NON-NLS-1$
								if (inJSON.has("value")) { //$NON-NLS-1$
									// The value is stored before execute() so the widget's action
									// sees the new value.
									widget.setProperty("value", inJSON.get("value")); //$NON-NLS-1$ //$NON-NLS-2$
								}
								if (!widget.execute()) {
									log.fatal("handleWebSocketNewFrame: click event not consumed. " + inJSON); //$NON-NLS-1$
								}
							} else if (event.equals("keyup")) { //$NON-NLS-1$
								String value = (String) inJSON.getString("value"); //$NON-NLS-1$
								if (widget instanceof TextFieldWidget) {
									((TextFieldWidget) widget).updateText(value);
								} else if (widget instanceof SliderWidget) {
									// A slider value must be integer text: "42" becomes 42, and
									// "4.5" throws NumberFormatException, which the catch below
									// reports.
									Integer progress = Integer.parseInt(value);
									((SliderWidget) widget).setValue(progress);
								}
							}
						}
					}
				}
			} catch (Exception e) {
				// The stack trace is logged only in debug mode; the client always receives an
				// error frame.
				log.fatalException("handleWebSocketNewFrame: Could not handle " //$NON-NLS-1$
						+ "inPayloadOrNull: " //$NON-NLS-1$
						+ inPayloadOrNull + " ex: " + e.getMessage(), log.debugOn ? e : null); //$NON-NLS-1$
				// The error frame carries the exception message and the exception serialised by
				// Jackson under "exception".
				JSONObject errorJSON = new JSONObject();
				try {
					errorJSON.put("exceptionMsg", e.getMessage()); //$NON-NLS-1$
					errorJSON.put("exception", serializeToJson(e)); //$NON-NLS-1$
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// opcode 1: text frame
				webSocket.send(new WebSocketFrame((byte) 1, true, errorJSON.toString().getBytes()));
			}
		}
	}

	/**
	 * Serialises with Jackson, then reparses the text into org.json types: text starting with "["
	 * becomes a JSONArray, anything else a JSONObject. If reparsing fails, the raw value is
	 * returned for JSONObject.put to store as is. Example: Integer 5 gives "5", new
	 * JSONObject("5") throws, so 5 is returned. A null value becomes JSONObject.NULL, so the key
	 * is still written.
	 */
	protected Object serializeToJson(Object value) throws IOException {
		if (value == null) {
			return JSONObject.NULL;
		} else {
			ObjectMapper mapper = new ObjectMapper();
			String serializedStr = mapper.writeValueAsString(value);
			try {
				if (serializedStr.startsWith("[")) {
					return new JSONArray(serializedStr);
				} else {
					return new JSONObject(serializedStr);
				}
			} catch (JSONException e) {
				return value;
			}
		}
	}

	@Override
	protected void onOpen(final WebSocket openedWebSocket) {
		// Every property that propertyListener is attached to for this socket; walked on close to
		// detach them.
		final ExtendedList<Callback> callbacks = new ExtendedList<Callback>();
		// Pushes each change as a frame of the form {"source": ..., "<propertyName>": value}.
		// "originalView" changes are never sent, matching the snapshot filter below. If
		// serialising fails, the change is logged and dropped.
		final AppPropertyListener propertyListener = new PropertyChangeListener2() {
			@Override
			public void propertyChange(PropertyChangeRecord event) {
				if (event.getPropertyName().equals("originalView")) {
					return;
				}
				Object value;
				Object source;
				try {
					value = serializeToJson(event.getNewValue());
					source = toStateJson(event.getSource());
				} catch (Exception e1) {
					log.fatalException("propertyChange: ex: " + e1, e1);
					return;
				}
				try {
					JSONObject json = new JSONObject();
					json.put("source", source); //$NON-NLS-1$
					json.put(event.getPropertyName(), value);
					openedWebSocket.send(new WebSocketFrame((byte) 1, true, json.toString().getBytes()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
		// Sends a property's current value as a change with a null old value, then subscribes to
		// it and records it, so the client gets the initial value before any later updates.
		final Checker propertyChecker = new Checker() {

			@Override
			public Object check(Box box, Object value) {
				return checkProperty(box, (Callback) value);
			}

			public Void checkProperty(Box box, Callback property) {
				propertyListener.propertyChange(new PropertyChangeRecord(property.getChangeSupport().getOwner(), property
						.getName(), null, property.getValue()));
				property.addListener(propertyListener);
				callbacks.add(property);
				return null;
			}
		};

		final ExtendedList<ObservableList<Callback<?>>> propertyLists = new ExtendedList<ObservableList<Callback<?>>>();
		// Follows a widget's property list: an added property is sent and subscribed, and a
		// removed one is unsubscribed and forgotten.
		final AppPropertyListener propertiesListener = new PropertyChangeListener2() {
			@Override
			public void propertyChange(PropertyChangeRecord event) {
				String propertyName = event.getPropertyName();
				if (propertyName.equals("propertiesADDED")) {
					Callback value = ((Callback) event.getNewValue());
					propertyChecker.check(null, value);
				} else if (propertyName.equals("propertiesREMOVED")) {
					Callback property = (Callback) event.getNewValue();
					property.removeListener(propertyListener);
					callbacks.remove(property);
				}
			}
		};

		// Builds one snapshot frame per widget and subscribes to its properties and to its
		// property list.
		final Checker widgetChecker = new Checker() {

			@Override
			public Object check(Box box, Object value) {
				return checkWidget(box, (Widget) value);
			}

			public Void checkWidget(Box box, Widget widget) {
				if (log.infoOn) {
					log.info("widgetHandler: widget: " + widget.getInstanceId()); //$NON-NLS-1$
				}
				ObservableList<Callback<?>> properties = widget.getProperties();
				try {
					JSONObject json = new JSONObject();
					json.put("source", toStateJson(widget));

					// Each property is subscribed before the filters below, so a property left out
					// of the snapshot still pushes its later changes.
					for (Callback property : properties) {
						property.addListener(propertyListener);
						callbacks.add(property);
						// Leaves out null values, "parent", "originalView" and values at their
						// defaults. For example, enabled=false is sent but enabled=true is not,
						// and gap is sent only when it differs from Widget.NO_GAP.
						if (property.getValue() == null) {
							continue;
						}
						if (property.getName().equals("parent")) { //$NON-NLS-1$
							continue;
						}
						if (property.getName().equals("originalView")) { //$NON-NLS-1$
							continue;
						}
						if (property.getName().equals("gap") && Widget.NO_GAP.equals(property.getValue())) { //$NON-NLS-1$
							continue;
						}
						if (property.getName().equals("destroyed") && Boolean.FALSE.equals(property.getValue())) { //$NON-NLS-1$
							continue;
						}
						if (property.getName().equals("enabled") && Boolean.TRUE.equals(property.getValue())) { //$NON-NLS-1$
							continue;
						}
						Object value = serializeToJson(property.getValue());
						json.put(property.getName(), value);
					}
					openedWebSocket.send(new WebSocketFrame((byte) 1, true, json.toString().getBytes()));
				} catch (Exception e) {
					log.fatalException("widgetHandler: ex: " + e, e);
					for (Callback property : properties) {
						propertyChecker.check(null, property);
					}
				}

				// The property list is subscribed and recorded after the snapshot, whichever
				// branch ran.
				properties.addListener(propertiesListener);
				propertyLists.add(properties);
				return null;
			}
		};
		int uiId = openedWebSocket.getSession().getRequest().uiKey.getUiId();
		// Hands widgetChecker to the UI manager of this socket's UI id.
		HtmlUIManager.getInstance(uiId).findWidgetProperty(widgetChecker);

		// Handles manager events whose names end in "ADDED" or "REMOVED" and whose new value is a
		// WeakReference. A Widget is either snapshotted or fully detached. Anything else is
		// treated as a Callback and is skipped once its reference has been cleared.
		final AppPropertyListener eventListener = new PropertyChangeListener2() {

			@Override
			public void propertyChange(PropertyChangeRecord event) {
				if (event.getPropertyName().endsWith("ADDED")) {
					WeakReference<?> o = (WeakReference<?>) event.getNewValue();
					if (o.get() instanceof Widget) {
						widgetChecker.check(null, (Widget) o.get());
					} else {
						WeakReference<?> oo = (WeakReference<?>) event.getNewValue();
						if (oo.get() != null) {
							propertyChecker.check(null, (Callback) oo.get());
						}
					}
				} else if (event.getPropertyName().endsWith("REMOVED")) {
					WeakReference<?> o = (WeakReference<?>) event.getNewValue();
					if (o.get() instanceof Widget) {
						((Widget) o.get()).getProperties().removeListener(propertiesListener);
						propertyLists.remove(((Widget) o.get()).getProperties());
						for (Callback property : ((Widget) o.get()).getProperties()) {
							property.removeListener(propertyListener);
							callbacks.remove(property);
						}
					} else {
						WeakReference<?> oo = (WeakReference<?>) event.getNewValue();
						if (oo.get() != null) {
							((Callback) oo.get()).removeListener(propertyListener);
							callbacks.remove(oo.get());
						}
					}
				}
			}
		};
		HtmlUIManager.getInstance(uiId).addEventListener(eventListener);

		// When the socket's state value becomes true (closed), every listener this socket added is
		// removed and both tracking lists are cleared, so changes are no longer pushed to the dead
		// socket.
		openedWebSocket.getState().addListener(new PropertyChangeListener2() {
			@Override
			public void propertyChange(PropertyChangeRecord event) {
				final Boolean isClosed = (Boolean) openedWebSocket.getState().getValue();
				if (isClosed) {
					HtmlUIManager.getInstance(uiId).removeEventListener(eventListener);
					for (ObservableList<Callback<?>> properties : propertyLists) {
						properties.removeListener(propertiesListener);
					}
					propertyLists.clear();
					for (Callback property : callbacks) {
						property.removeListener(propertyListener);
					}
					callbacks.clear();
				}
			}
		});
	}

	@Override
	public void handlePost(ExtendedList formParams) {
	}

	@Override
	public int handleGet(ExtendedList list) {
		if (log.debugOn) {
			log.debug("handleGet: enter " //$NON-NLS-1$
					+ "list: " + list); //$NON-NLS-1$
		}
		// Plain GET requests are answered with 404; the handler serves only the WebSocket.
		return 404;
	}

	/**
	 * Returns the JSON value stored under "source" in every state frame for the given object.
	 */
	protected abstract Object toStateJson(Object source) throws IOException;
}

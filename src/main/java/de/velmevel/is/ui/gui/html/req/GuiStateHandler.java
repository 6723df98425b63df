/*
 * Describes a widget in state frames as its Jackson JSON plus Android resource names. The widget's
 * name and its parent's name are each parsed as resource ids and resolved to "idName" and
 * "parentIdName". Any other object, or a widget whose enrichment fails, gets the plain
 * serialisation.
 */
package de.velmevel.is.ui.gui.html.req;

import android.content.res.Resources;

import de.velmevel.is.ISApplication;

import java.io.IOException;

import org.json.JSONObject;

import unnamed.Widget;

public class GuiStateHandler extends AGuiStateHandler {

	@Override
	protected Object toStateJson(Object value) throws IOException {
		if (value instanceof Widget) {
			try {
				Widget widget = (Widget) value;
				JSONObject json = (JSONObject) serializeToJson(value);
				try {
					// A non-numeric name throws NumberFormatException, and a serialisation that is
					// not a JSONObject fails the cast. Both reach the outer catch and fall back to
					// plain serialisation, while an unknown id only omits the names.
					json.put("idName", ISApplication.getAppContext().getResources().getResourceName(Integer.parseInt(widget.getName())));
					if (widget.getParent() != null) {
						json.put("parentIdName", ISApplication.getAppContext().getResources()
								.getResourceName(Integer.parseInt(widget.getParent().getName())));
					}
				} catch (Resources.NotFoundException e) {
					// no resource name for the id, send the widget without it
				}
				return json;
			} catch (Exception e) {
				// fall back to the plain serialization below
			}
		}
		return serializeToJson(value);
	}
}

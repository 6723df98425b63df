/*
 * Carries one message of a refresh reply as three strings that Jackson fills through the setters;
 * reply fields other than alert, cmd and link are skipped, and any of the three stays null when
 * absent.
 */
package de.velmevel.toy.bl.req;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Message to the user delivered with a refresh: {"alert": text, "cmd": command, "link": url}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserMsg {

	protected String alert;
	protected String cmd;
	protected String link;

	public String getAlert() {
		return alert;
	}

	public void setAlert(String alert) {
		this.alert = alert;
	}

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	@Override
	public String toString() {
		return "UserMsg [alert=" + alert + ", cmd=" + cmd + ", link=" + link + "]";
	}
}

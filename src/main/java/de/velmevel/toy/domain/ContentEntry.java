/*
 * Common accessors for commented content: text, sender, attachment type and id, creation time,
 * state, JSON metadata and hidden flag; ContentType.type reads the attachment type through this
 * interface.
 */
package de.velmevel.toy.domain;

import java.util.Date;

import org.json.JSONObject;

public interface ContentEntry {
	
	public String getText();

	public void setText(String text);

	public User getUser();
	
	public Integer getAttachmentType();

	public String getAttachmentUuid();

	public Date getCreationTimestamp();

	public Integer getState();

	public void setState(Integer state);
	
	public boolean isSharedDiaryEntry();
	
	public JSONObject getMetaDataJson();
	
	public void setMetaJson(JSONObject root);

	public boolean getHidden();

	public enum ContentEntryStatus {
			StatusUnread,
			StatusRead,
			StatusCreated,
			StatusSending,
			StatusSent,
			StatusHidden
		}
}

package de.velmevel.toy.domain;

import unnamed.Property;

/**
 * The first argument is the column position used by createTable, bindValues (minus one) and
 * readEntity, so the three must stay aligned. Only DiaryEntryUid is flagged as primary key, and it
 * maps to '_id'.
 */
public class DiaryEntryDao$Properties {
	public final static Property DiaryUid = new Property(0, Long.class, "diaryUid", false, "DIARY_UID");
	public final static Property DiaryEntryUid = new Property(1, Long.class, "diaryEntryUid", true, "_id");
	public final static Property ClientId = new Property(2, String.class, "clientId", false, "CLIENT_ID");
	public final static Property ServerSynced = new Property(3, Boolean.class, "serverSynced", false, "SERVER_SYNCED");
	public final static Property Text = new Property(4, String.class, "text", false, "TEXT");
	public final static Property DescText = new Property(5, String.class, "descText", false, "DESC_TEXT");
	public final static Property AttachmentUuid = new Property(6, String.class, "attachmentUuid", false, "ATTACHMENT_UUID");
	public final static Property AttachmentType = new Property(7, Integer.class, "attachmentType", false, "ATTACHMENT_TYPE");
	public final static Property Created = new Property(8, java.util.Date.class, "created", false, "CREATED");
	public final static Property LastChanged = new Property(9, java.util.Date.class, "lastChanged", false, "LAST_CHANGED");
	public final static Property Hidden = new Property(10, Boolean.class, "hidden", false, "HIDDEN");
	public final static Property MetaData = new Property(11, String.class, "metaData", false, "META_DATA");
	public final static Property CommentUid = new Property(12, Long.class, "commentUid", false, "COMMENT_UID");
	public final static Property ThoughtUid = new Property(13, Long.class, "thoughtUid", false, "THOUGHT_UID");
	public final static Property State = new Property(14, Integer.class, "state", false, "STATE");
}

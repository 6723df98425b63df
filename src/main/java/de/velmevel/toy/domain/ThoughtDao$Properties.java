package de.velmevel.toy.domain;

import java.util.Date;

import unnamed.ColumnProperty;

/**
 * Properties of entity {@link Thought}.<br/>
 * Can be used for referencing column names.
 */
public class ThoughtDao$Properties {

    /**
     * The first argument is the column index used in createTable and readEntity, and must stay in
     * that order.
     */
    public final static ColumnProperty ThoughtUid = new ColumnProperty(0, Long.class, "thoughtUid", true, "_id");
    public final static ColumnProperty Text = new ColumnProperty(1, String.class, "text", false, "TEXT");
    public final static ColumnProperty AttachmentType = new ColumnProperty(2, Integer.class, "attachmentType", false, "ATTACHMENT_TYPE");
    public final static ColumnProperty AttachmentUuid = new ColumnProperty(3, String.class, "attachmentUuid", false, "ATTACHMENT_UUID");
    public final static ColumnProperty CreationTimestamp = new ColumnProperty(4, Date.class, "creationTimestamp", false, "CREATION_TIMESTAMP");
    public final static ColumnProperty State = new ColumnProperty(5, Integer.class, "state", false, "STATE");
    public final static ColumnProperty Hidden = new ColumnProperty(6, Boolean.class, "hidden", false, "HIDDEN");
    public final static ColumnProperty ScheduledDate = new ColumnProperty(7, Date.class, "scheduledDate", false, "SCHEDULED_DATE");
    public final static ColumnProperty LastChangedTimestamp = new ColumnProperty(8, Date.class, "lastChangedTimestamp", false, "LAST_CHANGED_TIMESTAMP");
    public final static ColumnProperty MetaData = new ColumnProperty(9, String.class, "metaData", false, "META_DATA");
    public final static ColumnProperty SenderUid = new ColumnProperty(10, Long.class, "senderUid", false, "SENDER_UID");
};

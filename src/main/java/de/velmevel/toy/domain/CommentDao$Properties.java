package de.velmevel.toy.domain;

import java.util.Date;

import unnamed.ml;

/** Properties of entity Comment.<br/>
     * Can be used for QueryBuilder and for referencing column names.*/
    public class CommentDao$Properties {
    		/** Property thoughtUid. */
    		public final static ml ThoughtUid = new ml(0, Long.class, "thoughtUid", false, "THOUGHT_UID");
    		/** Property diaryUid. */
    		public final static ml DiaryUid = new ml(1, Long.class, "diaryUid", false, "DIARY_UID");
    		/** Property diaryEntryUid. */
    		public final static ml DiaryEntryUid = new ml(2, Long.class, "diaryEntryUid", false, "DIARY_ENTRY_UID");
    		/** Property commentUid. Primary key. */
    		public final static ml CommentUid = new ml(3, Long.class, "commentUid", true, "_id");
    		/** Property text. */
    		public final static ml Text = new ml(4, String.class, "text", false, "TEXT");
    		/** Property attachmentType. */
    		public final static ml AttachmentType = new ml(5, Integer.class, "attachmentType", false, "ATTACHMENT_TYPE");
    		/** Property attachmentUuid. */
    		public final static ml AttachmentUuid = new ml(6, String.class, "attachmentUuid", false, "ATTACHMENT_UUID");
    		/** Property creationTimestamp. */
    		public final static ml CreationTimestamp = new ml(7, Date.class, "creationTimestamp", false, "CREATION_TIMESTAMP");
    		/** Property state. */
    		public final static ml State = new ml(8, Integer.class, "state", false, "STATE");
    		/** Property metaData. */
    		public final static ml MetaData = new ml(9, String.class, "metaData", false, "META_DATA");
    		/** Property hidden. */
    		public final static ml Hidden = new ml(10, Boolean.class, "hidden", false, "HIDDEN");
    		/** Property hiddenForRecipients. */
    		public final static ml HiddenForRecipients = new ml(11, Boolean.class, "hiddenForRecipients", false, "HIDDEN_FOR_RECIPIENTS");
    		/** Property clientId. */
    		public final static ml ClientId = new ml(12, String.class, "clientId", false, "CLIENT_ID");
    		/** Property serverSynced. */
    		public final static ml ServerSynced = new ml(13, Boolean.class, "serverSynced", false, "SERVER_SYNCED");
    		/** Property senderUid. */
    		public final static ml SenderUid = new ml(14, Long.class, "senderUid", false, "SENDER_UID");
    }

package de.velmevel.toy.domain;

import java.util.Date;

import unnamed.ColumnProperty;

/**
 * The first argument is the column index and must equal the position in createTable and the
 * readEntity offsets. Only DiaryUid is the key, mapped to "_id".
 */
public class DiaryDao$Properties {
    public final static ColumnProperty DiaryUid = new ColumnProperty(0, Long.class, "diaryUid", true, "_id");
    public final static ColumnProperty Title = new ColumnProperty(1, String.class, "title", false, "TITLE");
    public final static ColumnProperty ImageUuid = new ColumnProperty(2, String.class, "imageUuid", false, "IMAGE_UUID");
    public final static ColumnProperty Code = new ColumnProperty(3, String.class, "code", false, "CODE");
    public final static ColumnProperty Created = new ColumnProperty(4, Date.class, "created", false, "CREATED");
    public final static ColumnProperty LastChanged = new ColumnProperty(5, Date.class, "lastChanged", false, "LAST_CHANGED");
    public final static ColumnProperty Hidden = new ColumnProperty(6, Boolean.class, "hidden", false, "HIDDEN");
    public final static ColumnProperty State = new ColumnProperty(7, Integer.class, "state", false, "STATE");
    public final static ColumnProperty ClientId = new ColumnProperty(8, String.class, "clientId", false, "CLIENT_ID");
    public final static ColumnProperty ServerSynced = new ColumnProperty(9, Boolean.class, "serverSynced", false, "SERVER_SYNCED");
    public final static ColumnProperty UserUid = new ColumnProperty(10, Long.class, "userUid", false, "USER_UID");
}

package de.velmevel.toy.domain;

import unnamed.ColumnProperty;

/**
 * Properties of entity Doc.<br/>
 * Can be used for QueryBuilder and for referencing column names.
*/
public class DocDao$Properties {

    /**
     * The ordinal is the cursor offset, and the bind index is ordinal plus one. Ordinals must
     * follow the column order in createTable.
     */
    public final static ColumnProperty Id = new ColumnProperty(0, Long.class, "id", true, "_id");
    public final static ColumnProperty Name = new ColumnProperty(1, String.class, "name", false, "NAME");
    public final static ColumnProperty DocClass = new ColumnProperty(2, String.class, "docClass", false, "DOC_CLASS");
    public final static ColumnProperty Index = new ColumnProperty(3, Integer.class, "index", false, "INDEX");
    public final static ColumnProperty LastChangeTs = new ColumnProperty(4, Long.class, "lastChangeTs", false, "LAST_CHANGE_TS");
    public final static ColumnProperty LastShown = new ColumnProperty(5, Long.class, "lastShown", false, "LAST_SHOWN");
    public final static ColumnProperty ShowOnce = new ColumnProperty(6, Boolean.class, "showOnce", false, "SHOW_ONCE");
    public final static ColumnProperty ShowEveryXMs = new ColumnProperty(7, Long.class, "showEveryXMs", false, "SHOW_EVERY_XMS");
    public final static ColumnProperty ShowNext = new ColumnProperty(8, Long.class, "showNext", false, "SHOW_NEXT");
    public final static ColumnProperty Local = new ColumnProperty(9, Boolean.class, "local", false, "LOCAL");
    public final static ColumnProperty ParentUid = new ColumnProperty(10, Long.class, "parentUid", false, "PARENT_UID");
    /**
     * CLAZZ is filled from entity.getClass().getName() when written. It only decides which DAO
     * reads the row back.
     */
    public final static ColumnProperty _clazz = new ColumnProperty(11, String.class, "clazz", false, "CLAZZ");

}

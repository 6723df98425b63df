package de.velmevel.toy.domain;

import unnamed.ColumnProperty;

/**
 * Properties of entity ViewControllerDoc.<br/>
 * Can be used for referencing column names.
 */
public class ViewControllerDocDao$Properties {
    /**
     * Each ordinal equals the column position in createTable and the cursor offset in readEntity.
     * Changing one means changing all three.
     */
    public final static ColumnProperty Id = new ColumnProperty(0, Long.class, "id", true, "_id");
    public final static ColumnProperty ViewControllerClassName = new ColumnProperty(1, String.class, "viewControllerClassName", false, "VIEW_CONTROLLER_CLASS_NAME");
    public final static ColumnProperty _superId = new ColumnProperty(2, Long.class, "superId", false, "_superId");
}

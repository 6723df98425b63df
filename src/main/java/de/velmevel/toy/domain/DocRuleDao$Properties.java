package de.velmevel.toy.domain;

import unnamed.ColumnProperty;

/**
 * Properties of entity DocRule.<br/>
 * Can be used for QueryBuilder and for referencing column names.
*/
public class DocRuleDao$Properties {

    /**
     * DocId is the primary key (the true flag) and also the filter column of _queryDoc_Rules.
     * Ordinals follow the column order in createTable.
     */
    public final static ColumnProperty DocId = new ColumnProperty(0, Long.class, "docId", true, "DOC_ID");
    public final static ColumnProperty Type = new ColumnProperty(1, String.class, "type", false, "TYPE");
    public final static ColumnProperty ClassName = new ColumnProperty(2, String.class, "className", false, "CLASS_NAME");
    public final static ColumnProperty MethodName = new ColumnProperty(3, String.class, "methodName", false, "METHOD_NAME");
    public final static ColumnProperty Result = new ColumnProperty(4, String.class, "result", false, "RESULT");
    public final static ColumnProperty Operator = new ColumnProperty(5, String.class, "operator", false, "OPERATOR");

}

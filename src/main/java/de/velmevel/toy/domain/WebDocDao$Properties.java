package de.velmevel.toy.domain;

import unnamed.ColumnProperty;

/**
 * Properties of entity WebDoc.<br/>
 * Can be used for referencing column names.
 */
public class WebDocDao$Properties {
    /**
     * Each ordinal equals the column position in createTable and the cursor offset in readEntity.
     * Changing one means changing all three.
     */
    public final static ColumnProperty Id = new ColumnProperty(0, Long.class, "id", true, "_id");
    public final static ColumnProperty BaseURL = new ColumnProperty(1, String.class, "baseURL", false, "BASE_URL");
    /**
     * Boolean properties live in INTEGER columns, written as 0 or 1.
     */
    public final static ColumnProperty UseHtmlContentAsFallback = new ColumnProperty(2, Boolean.class, "useHtmlContentAsFallback", false, "USE_HTML_CONTENT_AS_FALLBACK");
    public final static ColumnProperty ShowAsPopup = new ColumnProperty(3, Boolean.class, "showAsPopup", false, "SHOW_AS_POPUP");
    public final static ColumnProperty HtmlContent = new ColumnProperty(4, String.class, "htmlContent", false, "HTML_CONTENT");
    public final static ColumnProperty Url = new ColumnProperty(5, String.class, "url", false, "URL");
    public final static ColumnProperty UrlExtern = new ColumnProperty(6, String.class, "urlExtern", false, "URL_EXTERN");
    /**
     * _superId is the last own column, so DocDao's columns start right after ordinal 7.
     */
    public final static ColumnProperty _superId = new ColumnProperty(7, Long.class, "superId", false, "_superId");
}

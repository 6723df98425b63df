/*
 * Holds one web document's fields (base URL, HTML content, two URLs and two flags) on top of the
 * inherited Doc data, and lets an attached instance delete, update or refresh itself.
 * __setDaoSession stores the session and caches the WebDocDao taken from it. The three active
 * operations go through that cached DAO and throw DaoException while it is null, that is before
 * attaching or after the session is set to null.
 */
package de.velmevel.toy.domain;

import unnamed.DaoException;

public class WebDoc extends Doc {

    /** Used for active entity operations. */
    private transient WebDocDao myDao;

    protected String baseURL;
    protected Boolean useHtmlContentAsFallback;
    protected Boolean showAsPopup;
    protected String htmlContent;
    protected String url;
    protected String urlExtern;

    public WebDoc() {
    }

    public WebDoc(Long id) {
        this();
        this.id = id;
    }

    public WebDoc(Long id, String baseURL, Boolean useHtmlContentAsFallback, Boolean showAsPopup, String htmlContent, String url, String urlExtern) {
        this();
        this.id = id;
        this.baseURL = baseURL;
        this.useHtmlContentAsFallback = useHtmlContentAsFallback;
        this.showAsPopup = showAsPopup;
        this.htmlContent = htmlContent;
        this.url = url;
        this.urlExtern = urlExtern;
    }

    @Override
    public void __setDaoSession(DaoSession daoSession) {
        super.__setDaoSession(daoSession);
        this.daoSession = daoSession;
        // A null session also clears the cached DAO, which detaches the entity.
        myDao = daoSession != null ? daoSession.getWebDocDao() : null;
    }

    public String getBaseURL() {
        return baseURL;
    }

    public void setBaseURL(String baseURL) {
        this.baseURL = baseURL;
    }

    public boolean getUseHtmlContentAsFallback() {
        // An unset flag reads as false, while the field itself can still hold null.
        return useHtmlContentAsFallback == null ? false : useHtmlContentAsFallback;
    }

    public void setUseHtmlContentAsFallback(Boolean useHtmlContentAsFallback) {
        this.useHtmlContentAsFallback = useHtmlContentAsFallback;
    }

    public boolean getShowAsPopup() {
        // Same null-to-false rule as the fallback flag.
        return showAsPopup == null ? false : showAsPopup;
    }

    public void setShowAsPopup(Boolean showAsPopup) {
        this.showAsPopup = showAsPopup;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlExtern() {
        return urlExtern;
    }

    public void setUrlExtern(String urlExtern) {
        this.urlExtern = urlExtern;
    }


    /** Deletes this entity through its DAO. Entity must be attached to an entity context. */
    @Override
    public void delete() {
        // Fails with a DaoException instead of a NullPointerException when the entity was never
        // attached or has been detached.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Updates this entity through its DAO. Entity must be attached to an entity context. */
    @Override
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Refreshes this entity through its DAO. Entity must be attached to an entity context. */
    @Override
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }


}

/*
 * Holds the help-view fields of a layout Doc, stored in HELP_VIEW_DOC beside the Doc base row.
 * Once a session is set, delete, update and refresh go through the HelpViewDocDao taken from that
 * session, not the DocDao that Doc would use. With a null session each of them throws
 * DaoException.
 */
package de.velmevel.toy.domain;

import unnamed.DaoException;

/**
 * Entity for HELP_VIEW_DOC rows, a Doc subclass. delete and update work only after __setDaoSession has
 * been given a non-null session.
 */
public class HelpViewDoc extends Doc {

    /** Used for active entity operations. */
    private transient HelpViewDocDao myDao;

    /**
     * Position and reference values are kept as text, matching the TEXT columns of HELP_VIEW_DOC.
     */
    protected String helpResId;
    protected String helpResUrl;
    protected String positionX;
    protected String positionY;
    protected String referenceViewId;

    public HelpViewDoc() {
    }

    /**
     * Runs Doc's version first so the base fields see the same session, then picks HelpViewDocDao.
     * A null session clears myDao, so the operations below fail at once.
     */
    @Override
    public void __setDaoSession(DaoSession daoSession) {
        super.__setDaoSession(daoSession);
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getHelpViewDocDao() : null;
    }

    public String getHelpResId() {
        return helpResId;
    }

    public void setHelpResId(String helpResId) {
        this.helpResId = helpResId;
    }

    public String getHelpResUrl() {
        return helpResUrl;
    }

    public void setHelpResUrl(String helpResUrl) {
        this.helpResUrl = helpResUrl;
    }

    public String getPositionX() {
        return positionX;
    }

    public void setPositionX(String positionX) {
        this.positionX = positionX;
    }

    public String getPositionY() {
        return positionY;
    }

    public void setPositionY(String positionY) {
        this.positionY = positionY;
    }

    public String getReferenceViewId() {
        return referenceViewId;
    }

    public void setReferenceViewId(String referenceViewId) {
        this.referenceViewId = referenceViewId;
    }

    /**
     * Deletes through HelpViewDocDao, the subclass DAO, not through the DocDao held by Doc.
     */
    @Override
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    @Override
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    @Override
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

}

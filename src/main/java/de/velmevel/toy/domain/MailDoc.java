/*
 * Holds the mail fields of a layout Doc, stored in MAIL_DOC beside the Doc base row. Active
 * delete, update and refresh go through MailDocDao once __setDaoSession has supplied a session,
 * and throw DaoException otherwise.
 */
package de.velmevel.toy.domain;

import unnamed.DaoException;

/**
 * Entity for MAIL_DOC rows, a Doc subclass. delete and update work only after __setDaoSession has
 * been given a non-null session.
 */
public class MailDoc extends Doc {

    /** Used for active entity operations. */
    private transient MailDocDao myDao;

    protected String recipient;
    protected String subject;
    protected String content;
    /**
     * Nullable, so a missing value survives storage. getHtml reads null as false, while MailDocDao
     * binds this field directly to keep NULL.
     */
    protected Boolean html;

    public MailDoc() {
    }

    /**
     * Calls Doc's version first, then sets this class's DAO to MailDocDao. A null session clears
     * it, which makes the operations below throw.
     */
    @Override
    public void __setDaoSession(DaoSession daoSession) {
        super.__setDaoSession(daoSession);
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getMailDocDao() : null;
    }

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** Null reads as false. */
    public boolean getHtml() {
        return html == null ? false : html;
    }

    public void setHtml(Boolean html) {
        this.html = html;
    }

    /**
     * Deletes through MailDocDao rather than the DocDao that Doc would use.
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

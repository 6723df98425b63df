package de.velmevel.toy.domain;

import unnamed.DaoException;

public class ViewControllerDoc extends de.velmevel.toy.domain.Doc {

    /** Used for active entity operations. */
    private transient ViewControllerDocDao myDao;


    public ViewControllerDoc() {
    }

    public ViewControllerDoc(Long id) {
     	this();
        this.id = id;
    }

    public ViewControllerDoc(Long id, String viewControllerClassName) {
    	this();
        this.id = id;
        this.viewControllerClassName = viewControllerClassName;
    }

    public @Override
	void __setDaoSession(DaoSession daoSession) {
        // The superclass also receives the session, so its own session-dependent state stays in
        // step.
        super.__setDaoSession(daoSession);
        this.daoSession = daoSession;
        // A null session detaches the entity. delete, update and refresh then throw DaoException.
        myDao = daoSession != null ? daoSession.getViewControllerDocDao() : null;
    }

    protected String viewControllerClassName;

    public String getViewControllerClassName() {
        return viewControllerClassName;
    }

    public void setViewControllerClassName(String viewControllerClassName) {
        this.viewControllerClassName = viewControllerClassName;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public @Override
	void delete() {
        // The entity must have been attached through __setDaoSession with a non-null session
        // first.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public @Override
	void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public @Override
	void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

}

package de.velmevel.toy.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;

import unnamed.DaoException;

/**
 * Entity mapped to table DOC: a node of the app layout tree (menu entries, views, help, mails, web
 * pages). Subclasses keep their own fields in their own tables; in JSON the class name is given
 * in "clazz", the same name that DocDao stores in the CLAZZ column.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "clazz", defaultImpl = Doc.class)
public class Doc {

    protected Long id;
    protected String name;
    protected String docClass;
    protected Integer index;
    protected Long lastChangeTs;
    protected Long lastShown;
    protected Boolean showOnce;
    protected Long showEveryXMs;
    protected Long showNext;
    protected Boolean local;
    protected Long parentUid;

    /** Used to resolve relations */
    protected transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient DocDao myDao;

    @JsonProperty
    protected List<Doc> children;
    @JsonProperty
    protected List<DocRule> rules;

    public Doc() {
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getDocDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDocClass() {
        return docClass;
    }

    public void setDocClass(String docClass) {
        this.docClass = docClass;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public Long getLastChangeTs() {
        return lastChangeTs;
    }

    public void setLastChangeTs(Long lastChangeTs) {
        this.lastChangeTs = lastChangeTs;
    }

    public Long getLastShown() {
        return lastShown;
    }

    public void setLastShown(Long lastShown) {
        this.lastShown = lastShown;
    }

    public Boolean getShowOnce() {
        return showOnce;
    }

    public void setShowOnce(Boolean showOnce) {
        this.showOnce = showOnce;
    }

    public Long getShowEveryXMs() {
        return showEveryXMs;
    }

    public void setShowEveryXMs(Long showEveryXMs) {
        this.showEveryXMs = showEveryXMs;
    }

    public Long getShowNext() {
        return showNext;
    }

    public void setShowNext(Long showNext) {
        this.showNext = showNext;
    }

    public Boolean getLocal() {
        return local;
    }

    public void setLocal(Boolean local) {
        this.local = local;
    }

    public Long getParentUid() {
        return parentUid;
    }

    public void setParentUid(Long parentUid) {
        this.parentUid = parentUid;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Doc> getChildren() {
        if (children == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DocDao targetDao = daoSession.getDocDao();
            List<Doc> childrenNew = targetDao._queryDoc_Children(id);
            synchronized (this) {
                if (children == null) {
                    children = childrenNew;
                }
            }
        }
        return children;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<DocRule> getRules() {
        if (rules == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DocRuleDao targetDao = daoSession.getDocRuleDao();
            List<DocRule> rulesNew = targetDao._queryDoc_Rules(id);
            synchronized (this) {
                if (rules == null) {
                    rules = rulesNew;
                }
            }
        }
        return rules;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

}

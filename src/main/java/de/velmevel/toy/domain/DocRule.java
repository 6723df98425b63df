/*
 * Holds one rule tied to a document, keyed by docId, with five text fields for type, className,
 * methodName, result and operator. Jackson builds instances through create, which returns the
 * stored row when one exists for the docId and a new rule otherwise; unknown JSON properties are
 * ignored. Once a DAO session is set, delete, update and refresh go through the rule DAO. Equality
 * and hashing use the six data fields only.
 */
package de.velmevel.toy.domain;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import unnamed.DaoAccess;
import unnamed.Logger;
import unnamed.DaoException;

/**
 * Entity mapped to table DOC_RULE.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DocRule {

    /**
     * Primary key of the rule; DocRuleDao binds and reads it as column 0.
     */
    protected Long docId;

    protected String type;

    protected String className;

    protected String methodName;
    protected String result;

    protected String operator;

    /**
     * The transient session and DAO are set together by __setDaoSession and are left out of equals
     * and hashCode.
     */
    protected transient DaoSession daoSession;

    /**
     * Null while detached; delete, update and refresh check it and throw DaoException when it is
     * null.
     */
    private transient de.velmevel.toy.domain.DocRuleDao myDao;



    public DocRule() {
    }

    public DocRule(Long docId) {
        this();
        this.docId = docId;
    }

    public DocRule(Long docId, String type, String className, String methodName, String result, String operator) {
        this();
        this.docId = docId;
        this.type = type;
        this.className = className;
        this.methodName = methodName;
        this.result = result;
        this.operator = operator;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null clears both fields, which detaches the rule, so the convenience methods
        // then throw.
        myDao = daoSession != null ? daoSession.getDocRuleDao() : null;
    }

    public Long getDocId() {
        return docId;
    }

    public void setDocId(Long docId) {
        this.docId = docId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    /** Convenient call for DocRuleDao#delete. Entity must be attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for DocRuleDao#update. Entity must be attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for DocRuleDao#refresh. Entity must be attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    @JsonCreator
    public static DocRule create(@JsonProperty("docId") Long docId){

        // Rejects JSON without a docId before touching the database.
        if(docId == null){
            throw new IllegalArgumentException("docId must not be null"); //$NON-NLS-1$
        }

        // Reuse the stored rule if present, otherwise start a new one
        DocRule rule = DaoAccess.getManager().getDaoSession().
                getDocRuleDao().load(docId);
        // The lookup goes through the global DaoAccess manager's session rather than an instance's
        // daoSession, because create runs before any DocRule object exists.
        if (rule == null) {
            if (Logger.isDebugEnabled()) {
                Logger.getLogger(DocRule.class).debug("create new DocRule docId: " + docId);
            }
            // A new rule carries only its docId; the other fields stay null until set.
            rule = new DocRule(docId);
        } else if (Logger.isDebugEnabled()) {
            Logger.getLogger(DocRule.class).debug("load db DocRule docId: " + docId);
        }
        // Jackson then applies the remaining JSON properties through the setters, so they replace
        // the loaded values on the returned object.
        return rule;
    }

    @Override
	public String toString() {
		return "DocRule [docId=" + docId + ", type=" + type + ", className="
				+ className + ", methodName=" + methodName + ", result="
				+ result + ", operator=" + operator + "]";
	}

    @Override
    public int hashCode() {
        // Folds the six fields with multiplier 31, counting null as 0. It covers the same fields
        // that equals compares, so equal rules get equal hash codes.
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((this.className == null) ? 0 : this.className.hashCode());
        result = prime * result + ((this.docId == null) ? 0 : this.docId.hashCode());
        result = prime * result
                + ((this.methodName == null) ? 0 : this.methodName.hashCode());
        result = prime * result
                + ((this.operator == null) ? 0 : this.operator.hashCode());
        result = prime * result
                + ((this.result == null) ? 0 : this.result.hashCode());
        result = prime * result + ((this.type == null) ? 0 : this.type.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires an exact class match, so a subclass instance never equals a plain DocRule even
        // when its fields match.
        if (getClass() != obj.getClass())
            return false;
        // Rules with equal docId, type, className, methodName, result and operator are equal
        // whether or not either one is attached. For example, a loaded rule and a new DocRule with
        // identical values compare equal.
        DocRule other = (DocRule) obj;
        if (this.className == null) {
            if (other.className != null)
                return false;
        } else if (!this.className.equals(other.className))
            return false;
        if (this.docId == null) {
            if (other.docId != null)
                return false;
        } else if (!this.docId.equals(other.docId))
            return false;
        if (this.methodName == null) {
            if (other.methodName != null)
                return false;
        } else if (!this.methodName.equals(other.methodName))
            return false;
        if (this.operator == null) {
            if (other.operator != null)
                return false;
        } else if (!this.operator.equals(other.operator))
            return false;
        if (this.result == null) {
            if (other.result != null)
                return false;
        } else if (!this.result.equals(other.result))
            return false;
        if (this.type == null) {
            if (other.type != null)
                return false;
        } else if (!this.type.equals(other.type))
            return false;
        return true;
    }

}

/*
 * Entity that links a Diary, through diaryUid, to a recipient User, through recipientUid, with
 * every field held as an observable property that reports to one shared broadcaster. getUser and
 * getDiary load the related object through the DaoSession when nothing is cached or the foreign
 * key changed since the last resolution, and the matching setters set the object and its key
 * together. delete, update and refresh work only after __setDaoSession has supplied a non-null
 * session. The change tracker watches the three key properties but not the two relation objects.
 */
package de.velmevel.toy.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.apache.commons.lang.ArrayUtils;

import unnamed.Callback;
import unnamed.ChangeTracker;
import unnamed.DaoException;
import unnamed.ObservableProperty;
import unnamed.PropertyBroadcaster;

/**
 * Unknown JSON fields are ignored on reading, and the broadcaster is left out of JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true, value={"changeSupport"})
public class DiaryRecipient {

    // Must be initialized before the properties that register with it.
    protected transient PropertyBroadcaster changeSupport = new PropertyBroadcaster(this);

	// The property name is prefixed with the runtime class's simple name, e.g.
	// "DiaryRecipient_diaryUid" for this class itself.
	protected ObservableProperty<Long> diaryUid = new ObservableProperty<Long>(this.getClass().getSimpleName() + "_diaryUid", null, changeSupport);
    protected ObservableProperty<Long> id = new ObservableProperty<Long>(this.getClass().getSimpleName() + "_id", null, changeSupport);
    protected ObservableProperty<Long> recipientUid = new ObservableProperty<Long>(this.getClass().getSimpleName() + "_recipientUid", null, changeSupport);

    /** Used to resolve relations */
    protected transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient DiaryRecipientDao myDao;

    protected ObservableProperty<User> user = new ObservableProperty<User>(this.getClass().getSimpleName() + "_user", null, changeSupport);
    // The recipientUid value for which user was last loaded or set; getUser reloads when the two
    // differ.
    protected Long user__resolvedKey;

    protected ObservableProperty<Diary> diary = new ObservableProperty<Diary>(this.getClass().getSimpleName() + "_diary", null, changeSupport);
    protected Long diary__resolvedKey;
    
    // Field initializers run in declaration order, so all five properties exist here; excluding
    // user and diary leaves the tracker watching diaryUid, id and recipientUid.
    protected ChangeTracker propertyChangeTracker = new ChangeTracker(getProperties(user, diary));
    
    public DiaryRecipient() {
    }
    
    public DiaryRecipient(Long id) {
    	this();
    	// The key is set through setInitialValue, while the setters below use setValue.
    	this.id.setInitialValue(id);
    }

    public DiaryRecipient(Long diaryUid, Long id, Long recipientUid) {
    	this();
        this.diaryUid.setInitialValue(diaryUid);
        this.id.setInitialValue(id);
        this.recipientUid.setInitialValue(recipientUid);
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, so the active operations throw afterwards.
        myDao = daoSession != null ? daoSession.getDiaryRecipientDao() : null;
    }

    public Long getDiaryUid() {
        return diaryUid.getValue();
    }
    
    public Callback<Long> getDiaryUidProperty() {
    	return diaryUid;
    }

    public void setDiaryUid(Long diaryUid) {
        this.diaryUid.setValue(diaryUid);
    }

    public Long getId() {
        return id.getValue();
    }

    public Callback<Long> getIdProperty() {
    	return id;
    }

    public void setId(Long id) {
        this.id.setValue(id);
    }

    public Long getRecipientUid() {
        return recipientUid.getValue();
    }

    public Callback<Long> getRecipientUidProperty() {
    	return recipientUid;
    }

    public void setRecipientUid(Long recipientUid) {
        this.recipientUid.setValue(recipientUid);
    }

    /** To-one relationship, resolved on first access. */
    public User getUser() {
        // Reloads when nothing is cached, nothing was resolved yet, or recipientUid changed; with
        // a null recipientUid the resolved key stays null, so every call goes back to the DAO.
        if (this.user.getValue()== null || user__resolvedKey == null || ! user__resolvedKey.equals(recipientUid.getValue())) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            User user = daoSession.getUserDao().load(recipientUid.getValue());
            // The property is written only when the loaded instance differs from the cached one.
            if (this.user.getValue()!= user) {
            	synchronized (this) {
            		this.user.setValue(user);
				}
            }
            user__resolvedKey = recipientUid.getValue();
        }
        return this.user.getValue();
    }
    
    public Callback<User> getUserProperty() {
    	return user;
    }

    /** Sets the to-one relationship and its foreign key. */
    public void setUser(User user) {
    	synchronized (this) {
			this.user.setValue(user);
	        // A null user clears the foreign key, and syncing the resolved key to the new key
	        // keeps getUser from reloading at once.
	        recipientUid.setValue(user == null ? null : user.getUserID());
	        user__resolvedKey = recipientUid.getValue();
		}
    }

    /** To-one relationship, resolved on first access. */
    public Diary getDiary() {
        if (this.diary.getValue() == null || diary__resolvedKey == null || ! diary__resolvedKey.equals(diaryUid.getValue())) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Diary diary = daoSession.getDiaryDao().load(diaryUid.getValue());
            if (this.diary.getValue() != diary) {
            	synchronized (this) {
        			this.diary.setValue(diary);
				}
            }
            diary__resolvedKey = diaryUid.getValue();
        }
        return this.diary.getValue();
    }
    
    public Callback<Diary> getDiaryProperty() {
    	return diary;
    }

    /** Sets the to-one relationship and its foreign key. */
    public void setDiary(Diary diary) {
    	synchronized (this) {
			this.diary.setValue(diary);
            // Same as setUser: the key follows the diary, or becomes null with it, and the
            // resolved key matches so getDiary uses the given object.
            diaryUid.setValue(diary == null ? null : diary.getDiaryUid());
            diary__resolvedKey = diaryUid.getValue();
		}
    }

    /** Deletes this entity through its DAO. Entity must be attached to an entity context. */
    public void delete() {
        // myDao is set only by __setDaoSession, so an entity never attached to a session cannot be
        // deleted, updated or refreshed this way.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Updates this entity through its DAO. Entity must be attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /** Refreshes this entity through its DAO. Entity must be attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }    
    
    public Callback<?>[] getProperties(Callback<?> ... excludedProperties) {
    	// The array holds five minus the number excluded, so excluding user and diary gives three
    	// slots, filled in declaration order.
    	Callback<?>[] props = new Callback[5 - excludedProperties.length];
    	int index= 0;
    	if(!ArrayUtils.contains(excludedProperties, diaryUid)) {
    		props[index++] = diaryUid;
    	}
    	if(!ArrayUtils.contains(excludedProperties, id)) {
    		props[index++] = id;
    	}
    	if(!ArrayUtils.contains(excludedProperties, recipientUid)) {
    		props[index++] = recipientUid;
    	}
    	if(!ArrayUtils.contains(excludedProperties, user)) {
    		props[index++] = user;
    	}
    	if(!ArrayUtils.contains(excludedProperties, diary)) {
    		props[index++] = diary;
    	}
    	return props;
    }

	public PropertyBroadcaster getChangeSupport() {
		return this.changeSupport;
	}

	public ChangeTracker getPropertyChangeTracker() {
		return propertyChangeTracker;
	}

	@Override
	public String toString() {
		return "DiaryRecipient [diaryUid=" + diaryUid.getValue() + ", recipientUid=" + recipientUid.getValue() + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Combines the hash codes of the three key property objects as 31*(31*(31+h1)+h2)+h3.
		result = prime * result + ((diaryUid == null) ? 0 : diaryUid.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((recipientUid == null) ? 0 : recipientUid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Compares the diary, diaryUid, id and recipientUid properties and user__resolvedKey; the
		// user property itself is not compared.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DiaryRecipient other = (DiaryRecipient) obj;
	    if (diary == null) {
	      if (other.diary != null)
	        return false;
	    } else if (!diary.equals(other.diary))
	      return false;
		if (diaryUid == null) {
			if (other.diaryUid != null)
				return false;
		} else if (!diaryUid.equals(other.diaryUid))
			return false;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (recipientUid == null) {
			if (other.recipientUid != null)
				return false;
		} else if (!recipientUid.equals(other.recipientUid))
			return false;
		if (user__resolvedKey == null) {
			if (other.user__resolvedKey != null)
				return false;
		} else if (!user__resolvedKey.equals(other.user__resolvedKey))
			return false;
		return true;
	}
	
	

}

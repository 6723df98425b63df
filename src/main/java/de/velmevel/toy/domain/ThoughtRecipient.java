/*
 * Entity for a row of THOUGHT_RECIPIENT that links a thought to a recipient user. Every field is
 * held in a Property wired to one shared PropertyBroadcaster. The ChangeTracker watches only the
 * three scalar properties, not the user and thought references. user and thought are loaded lazily
 * through daoSession and cached together with the foreign key they were loaded for, and their
 * setters keep the key columns in step. delete, update and refresh delegate to myDao, which
 * __setDaoSession sets.
 */
package de.velmevel.toy.domain;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.apache.commons.lang.ArrayUtils;

import unnamed.Callback;
import unnamed.ChangeTracker;
import unnamed.DaoException;
import unnamed.Property;
import unnamed.PropertyBroadcaster;

/**
 * Entity mapped to table THOUGHT_RECIPIENT.
 */
@JsonIgnoreProperties(value = { "thought", "changeSupport"}, ignoreUnknown = true)
public class ThoughtRecipient {

    protected Property<Long> thoughtUid;
    protected Property<Long> id;
    protected Property<Long> recipientUid;
    protected Property<User> user;
    protected Property<Thought> thought;
    // Field initializers run before the constructor body, so changeSupport already exists when the
    // constructor hands it to each Property.
    protected transient PropertyBroadcaster changeSupport = new PropertyBroadcaster(this);
    protected ChangeTracker propertyChangeTracker;

    /** Used for active entity operations. */
    private transient ThoughtRecipientDao myDao;

    protected transient DaoSession daoSession;

    // Records the recipientUid the cached user was loaded for. The cache is used only while the
    // two are equal.
    protected Long user__resolvedKey;
    protected Long thought__resolvedKey;

    public ThoughtRecipient() {
        // Property names are prefixed with the runtime simple class name, for example
        // "ThoughtRecipient_thoughtUid".
        thoughtUid = new Property<Long>(this.getClass().getSimpleName()+"_thoughtUid", null, changeSupport);
        id = new Property<Long>(this.getClass().getSimpleName()+"_id", null, changeSupport);
        recipientUid = new Property<Long>(this.getClass().getSimpleName()+"_recipientUid", null, changeSupport);
        user = new Property<User>(this.getClass().getSimpleName()+"_user", null, changeSupport);
        thought = new Property<Thought>(this.getClass().getSimpleName()+"_thought", null, changeSupport);
        // Excluding user and thought gives an array of 5 - 2 = 3, so only thoughtUid, id and
        // recipientUid are tracked.
        propertyChangeTracker = new ChangeTracker(getProperties(user, thought));
   }

    public ThoughtRecipient(Long id) {
        this();
        this.id.setInitialValue(id);
    }

    public ThoughtRecipient(Long thoughtUid, Long id, Long recipientUid) {
        this();
        this.thoughtUid.setInitialValue(thoughtUid);
        this.id.setInitialValue(id);
        this.recipientUid.setInitialValue(recipientUid);
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, after which delete, update and refresh throw.
        myDao = daoSession != null ? daoSession.getThoughtRecipientDao() : null;
    }

    public Long getThoughtUid() {
        return thoughtUid.get();
    }

    public Callback<Long> getThoughtUidProperty() {
        return thoughtUid;
    }

    public void setThoughtUid(Long thoughtUid) {
        this.thoughtUid.set(thoughtUid);
    }

    public Long getId() {
        return id.get();
    }

    public Callback<Long> getIdProperty() {
        return id;
    }

    public void setId(Long id) {
        this.id.set(id);
    }

    public Long getRecipientUid() {
        return recipientUid.get();
    }

    public Callback<Long> getRecipientUidProperty() {
        return recipientUid;
    }

    public void setRecipientUid(Long recipientUid) {
        this.recipientUid.set(recipientUid);
    }

    /** To-one relationship, resolved on first access. */
    public User getUser() {
        // The cache is returned only when a user is cached, a key was recorded, and that key still
        // equals recipientUid. For example, resolved key 7 with recipientUid changed to 9 forces a
        // reload.
        if (user.get() != null && user__resolvedKey != null && user__resolvedKey.equals(recipientUid.get())) {
            return user.get();
        } else {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            User userNew = daoSession.getUserDao().load((Long)recipientUid.get());
            // The property is set only when the loaded instance differs, so an identical result
            // raises no change.
            if (user.get() != userNew) {
                synchronized (this) {
                    user.set(userNew);
                }
            }
            // The key is recorded even when the load returned null. Because the first test needs a
            // non-null user, a missing user is looked up again on every call.
            user__resolvedKey = recipientUid.get();
            return user.get();
        }
    }

    public Callback<User> getUserProperty() {
        return user;
    }

    public void setUser(User user) {
        synchronized (this) {
            this.user.set(user);
            // Copies the user's id into recipientUid and marks it resolved, so getUser returns
            // this object without a load. A null user clears recipientUid.
            recipientUid.set(user == null ? null : user.getUserID());
            user__resolvedKey = recipientUid.get();
        }
    }

    /** To-one relationship, resolved on first access. */
    public Thought getThought() {
        // Same lazy caching as getUser, keyed on thoughtUid and loaded through the Thought DAO.
        if (thought.get() != null && thought__resolvedKey != null && thought__resolvedKey.equals(thoughtUid.get())) {
            return thought.get();
        } else {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Thought thoughtNew = daoSession.getThoughtDao().load((Long)thoughtUid.get());
            if (thought.get() != thoughtNew) {
                synchronized (this) {
                    thought.set(thoughtNew);
                }
            }
            thought__resolvedKey = thoughtUid.get();
            return thought.get();
        }
    }

    public Callback<Thought> getThoughtProperty() {
        return thought;
    }

    public void setThought(Thought thought) {
        synchronized (this) {
            this.thought.set(thought);
            // Keeps thoughtUid equal to the given thought's key, or null, so getThought returns it
            // without a load.
            thoughtUid.set(thought == null ? null : thought.getThoughtUid());
            thought__resolvedKey = thoughtUid.get();
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is null until __setDaoSession receives a non-null session.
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

   
    public Callback<?>[] getProperties(Callback<?>... except) {
        // The array is sized 5 minus the number of exclusions, so each entry in except must be one
        // of the five properties and appear once. For example, passing user twice gives length 3
        // while four properties are added, which overflows the array.
        Callback<?>[] result = new Callback<?>[5 - except.length];
        int index = 0;
        if (!ArrayUtils.contains(except, thoughtUid)) {
            result[index++] = thoughtUid;
        }
    	if (!ArrayUtils.contains(except, id)) {
        	result[index++] = id;
    	}
    	if (!ArrayUtils.contains(except, recipientUid)) {
        	result[index++] = recipientUid;
    	}
    	if (!ArrayUtils.contains(except, user)) {
        	result[index++] = user;
    	}
    	if (!ArrayUtils.contains(except, thought)) {
        	result[index++] = thought;
    	}
    	return result;
    }
    
    	public PropertyBroadcaster getChangeSupport() {
    		return changeSupport;
    	}



    public static void createIndex(SQLiteDatabase db) {
        // The column name comes from ThoughtRecipientDao.Properties, so a column rename carries
        // over. IF NOT EXISTS makes repeated calls harmless.
        db.execSQL("CREATE INDEX IF NOT EXISTS recipient_uid_index on THOUGHT_RECIPIENT ("+ThoughtRecipientDao.Properties.RecipientUid.columnName+") ");
    }

    public ChangeTracker getPropertyChangeTracker() {
		return this.propertyChangeTracker;
	}

}

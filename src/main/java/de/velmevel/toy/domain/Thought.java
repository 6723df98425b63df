/*
 * Holds one thought row as a set of observable properties that all report changes through the same
 * PropertyBroadcaster, with a ChangeTracker built from the eleven column properties. Once
 * __setDaoSession attaches a session, the sender's User and the recipient and comment lists load
 * lazily through it, and delete, update and refresh go through the thought DAO. Jackson builds
 * instances through create, which returns the stored row for a uid if there is one and otherwise a
 * new detached Thought, firing INSTANCE_CREATED either way. setComments and setRecipientUids push
 * list changes into the comment and recipient tables, which the to-many getters only read.
 */
package de.velmevel.toy.domain;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Callback;
import unnamed.BaseJsonRequest;
import unnamed.ChangeTracker;
import unnamed.DaoAccess;
import unnamed.DaoException;
import unnamed.Logger;
import unnamed.ObservableList;
import unnamed.Property;
import unnamed.PropertyBroadcaster;

/**
 * Entity mapped to table THOUGHT.
 */
@JsonIgnoreProperties(value = {"changeSupport", }, ignoreUnknown=true)
public class Thought implements ContentEntry {
  
  
    // Null while detached; the lazy getters for user, recipients and comments throw DaoException
    // instead of querying.
    protected transient DaoSession daoSession;
    private transient ThoughtDao myDao;
    // The senderUid value the cached user was last loaded or set for; getUser compares it with the
    // current senderUid to decide whether the cache is stale.
    protected Long user__resolvedKey;

    // Must stay above the property fields: initializers run in declaration order, so each Property
    // below gets this broadcaster, not null.
    protected transient PropertyBroadcaster changeSupport = new PropertyBroadcaster(this);
    // Each name is prefixed with the runtime class's simple name, here "Thought_thoughtUid", so a
    // subclass would produce different names.
    protected Property<Long> thoughtUid = new Property<Long>(getClass().getSimpleName()+"_" + "thoughtUid", null, changeSupport);
    protected Property<String> text = new Property<String>(getClass().getSimpleName()+"_" + "text", null, changeSupport);
    protected Property<Integer> attachmentType = new Property<Integer>(getClass().getSimpleName()+"_" + "attachmentType", null, changeSupport);
    protected Property<String> attachmentUuid = new Property<String>(getClass().getSimpleName()+"_" + "attachmentUuid", null, changeSupport);
    protected Property<Date> creationTimestamp = new Property<Date>(getClass().getSimpleName()+"_" + "creationTimestamp", null, changeSupport);
    protected Property<Integer> state = new Property<Integer>(getClass().getSimpleName()+"_" + "state", null, changeSupport);
    protected Property<Boolean> hidden = new Property<Boolean>(getClass().getSimpleName()+"_" + "hidden", null, changeSupport);
    protected Property<Date> scheduledDate = new Property<Date>(getClass().getSimpleName()+"_" + "scheduledDate", null, changeSupport);
    protected Property<Date> lastChangedTimestamp = new Property<Date>(getClass().getSimpleName()+"_" + "lastChangedTimestamp", null, changeSupport);
    protected Property<String> metaData = new Property<String>(getClass().getSimpleName()+"_" + "metaData", null, changeSupport);
    protected Property<Long> senderUid = new Property<Long>(getClass().getSimpleName()+"_" + "senderUid", null, changeSupport);
    protected Property<User> user = new Property<User>(getClass().getSimpleName() + "_" + "user", null, changeSupport);
    protected ObservableList<ThoughtRecipient> recipients = new ObservableList<ThoughtRecipient>(getClass().getSimpleName()+"_" +  "recipients", new ArrayList<ThoughtRecipient>(), changeSupport);
    protected ObservableList<Comment> comments = new ObservableList<Comment>(getClass().getSimpleName()+"_" +  "comments", new ArrayList<Comment>(), changeSupport);
    // Must stay after every property field, because getProperties reads them. User, recipients and
    // comments are left out, so the tracker gets the remaining eleven properties in declaration
    // order.
    protected ChangeTracker propertyChangeTracker = new ChangeTracker(getProperties(recipients, comments, user));    

    public Thought() {
    }

    // Constructors seed values with setInitialValue, while the public setters below go through
    // setValue.
    public Thought(Long uid) {
      this();
      this.thoughtUid.setInitialValue(uid);
    }
 
    public Thought(Long thoughtUid, String text, Integer attachmentType, String attachmentUuid, Date creationTimestamp, Integer state, Boolean hidden, Date scheduledDate, Date lastChangedTimestamp, String metaData, Long senderUid) {
      this();
      this.thoughtUid.setInitialValue(thoughtUid);
      this.text.setInitialValue(text);
      this.attachmentType.setInitialValue(attachmentType);
      this.attachmentUuid.setInitialValue(attachmentUuid);
      this.creationTimestamp.setInitialValue(creationTimestamp);
      this.state.setInitialValue(state);
      this.hidden.setInitialValue(hidden);
      this.scheduledDate.setInitialValue(scheduledDate);
      this.lastChangedTimestamp.setInitialValue(lastChangedTimestamp);
      this.metaData.setInitialValue(metaData);
      this.senderUid.setInitialValue(senderUid);
    }
    
    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Clearing the session also clears myDao, which detaches the entity for delete, update and
        // refresh as well.
        myDao = daoSession != null ? daoSession.getThoughtDao() : null;
    }

    public Long getThoughtUid() {
        return thoughtUid.getValue();
    }

    public Callback<Long> getThoughtUidProperty() {
        return thoughtUid;
    }
    
    public void setThoughtUid(Long thoughtUid) {
        this.thoughtUid.setValue(thoughtUid);
    }

    @Override
    public String getText() {
        return text.getValue();
    }

    public Callback<String> getTextProperty() {
        return text;
    }
    
    @Override
    public void setText(String text) {
        this.text.setValue(text);
    }

    @Override
    public Integer getAttachmentType() {
        return attachmentType.getValue();
    }
    
    public Callback<Integer> getAttachmentTypeProperty() {
        return attachmentType;
    }

    public void setAttachmentType(Integer attachmentType) {
        this.attachmentType.setValue(attachmentType);
    }

    @Override
    public String getAttachmentUuid() {
        return attachmentUuid.getValue();
    }

    public Callback<String> getAttachmentUuidProperty() {
        return attachmentUuid;
    }
    
    public void setAttachmentUuid(String attachmentUuid) {
        this.attachmentUuid.setValue(attachmentUuid);
    }

    @Override
    public Date getCreationTimestamp() {
        return creationTimestamp.getValue();
    }

    public Callback<Date> getCreationTimestampProperty() {
        return creationTimestamp;
    }
    
    public void setCreationTimestamp(Date creationTimestamp) {
        this.creationTimestamp.setValue(creationTimestamp);
    }

    @Override
    public Integer getState() {
        return state.getValue();
    }

    public Callback<Integer> getStateProperty() {
        return state;
    }
    
    @Override
    public void setState(Integer state) {
        this.state.setValue(state);
    }

    @Override
    public boolean getHidden() {
        // A null hidden value reads as false, so callers never have to unbox null.
        Boolean hiddenValue = hidden.getValue();
        return hiddenValue == null?false:hiddenValue;
    }

    public Callback<Boolean> getHiddenProperty() {
        return hidden;
    }
    
    public void setHidden(Boolean hidden) {
        this.hidden.setValue(hidden);
    }

    public Date getScheduledDate() {
        return scheduledDate.getValue();
    }

    public Callback<Date> getScheduledDateProperty() {
        return scheduledDate;
    }
    
    public void setScheduledDate(Date scheduledDate) {
        this.scheduledDate.setValue(scheduledDate);
    }

    public Date getLastChangedTimestamp() {
        return lastChangedTimestamp.getValue();
    }

    public Callback<Date> getLastChangedTimestampProperty() {
        return lastChangedTimestamp;
    }
    
    public void setLastChangedTimestamp(Date lastChangedTimestamp) {
        this.lastChangedTimestamp.setValue(lastChangedTimestamp);
    }

    public String getMetaData() {
        return metaData.getValue();
    }

    public Callback<String> getMetaDataProperty() {
        return metaData;
    }
    
    public void setMetaData(String metaData) {
        this.metaData.setValue(metaData);
    }

    public Long getSenderUid() {
        return senderUid.getValue();
    }

    public Callback<Long> getSenderUidProperty() {
        return senderUid;
    }
    
    public void setSenderUid(Long senderUid) {
        this.senderUid.setValue(senderUid);
    }

    /** To-one relationship, resolved on first access. */
    @Override
    public User getUser() {
        // Reloads when no user is cached, none was ever resolved, or senderUid changed since the
        // last resolve. Example: resolved with senderUid 5, then setSenderUid(7) makes the key 5
        // differ from 7, so the user for 7 is loaded. A load that returns null keeps the cache
        // empty, so the next call loads again.
        if(user.getValue() == null || user__resolvedKey == null || !user__resolvedKey.equals(senderUid.getValue())) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserDao targetDao = daoSession.getUserDao();
            User userNew = targetDao.load(senderUid.getValue());
            // setValue is skipped when the loaded instance is the one already held.
            if(user.getValue() != userNew) {
              synchronized (this) {
                  user.setValue(userNew);
              }
            }
            // Recorded even when the load returned null.
            user__resolvedKey = senderUid.getValue();
        }
        return user.getValue();
    }

    public Callback<User> getUserProperty() {
        return user;
    }

    public void setUser(User user) {
        synchronized (this) {
            this.user.setValue(user);
            // Keeps senderUid and the resolved key in step with the new user, so the next getUser
            // returns it without a database load. A null user clears both.
            senderUid.setValue(user == null ? null : user.getUserID());
            user__resolvedKey = senderUid.getValue();
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public synchronized List<ThoughtRecipient> getRecipients() {
        // An empty list is the "not loaded" marker, so a thought with no recipients queries again
        // on every call.
        if (recipients.getValue().size() == 0) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ThoughtRecipientDao targetDao = daoSession.getThoughtRecipientDao();
            List<ThoughtRecipient> recipientsNew = targetDao._queryThought_Recipients(thoughtUid.getValue());
            recipients.setValue(recipientsNew);
        }
        return recipients.getValue();
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetRecipients() {
        // Clearing the held list in place, instead of replacing it, makes the size test in
        // getRecipients see zero and query again.
        recipients.getValue().clear();
    }
    protected void setRecipients(List<ThoughtRecipient> recipients) {
        this.recipients.setValue(recipients);
    }
    public ObservableList<ThoughtRecipient> getRecipientsProperty() {
        return recipients;
    }
    
    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public synchronized List<Comment> getComments() {
        // Same empty-means-unloaded rule as getRecipients. setComments depends on this after
        // calling resetComments.
        if (comments.getValue().size() == 0) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CommentDao targetDao = daoSession.getCommentDao();
            List<Comment> commentsNew = targetDao._queryThought_Comments(thoughtUid.getValue());
            comments.setValue(commentsNew);
        }
        return comments.getValue();
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetComments() {
        // Empties the very list object the property holds, so any caller still holding that list
        // sees it emptied too.
        comments.getValue().clear();
    }
    public ObservableList<Comment> getCommentsProperty() {
        return comments;
    }    

    /** Deletes this entity through its DAO. Entity must be attached to an entity context. */
    public void delete() {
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

    /** Reloads this entity through its DAO. Entity must be attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    @SuppressWarnings("unchecked")
    public Callback<?>[] getProperties(Callback<?>... props) {
        int position = 0;
        Callback<?>[] properties = new Callback<?>[14-props.length];
        if (!ArrayUtils.contains(props, this.thoughtUid)) {
          properties[position] = this.thoughtUid;
          position++;
        }
        if (!ArrayUtils.contains(props, this.text)) {
          properties[position] = this.text;
          position++;
        }
        if (!ArrayUtils.contains(props, this.attachmentType)) {
          properties[position] = this.attachmentType;
          position++;
        }
        if (!ArrayUtils.contains(props, this.attachmentUuid)) {
          properties[position] = this.attachmentUuid;
          position++;
        }
        if (!ArrayUtils.contains(props, this.creationTimestamp)) {
          properties[position] = this.creationTimestamp;
          position++;
        }
        if (!ArrayUtils.contains(props, this.state)) {
          properties[position] = this.state;
          position++;
        }
        if (!ArrayUtils.contains(props, this.hidden)) {
          properties[position] = this.hidden;
          position++;
        }
        if (!ArrayUtils.contains(props, this.scheduledDate)) {
          properties[position] = this.scheduledDate;
          position++;
        }
        if (!ArrayUtils.contains(props, this.lastChangedTimestamp)) {
          properties[position] = this.lastChangedTimestamp;
          position++;
        }
        if (!ArrayUtils.contains(props, this.metaData)) {
          properties[position] = this.metaData;
          position++;
        }
        if (!ArrayUtils.contains(props, this.senderUid)) {
          properties[position] = this.senderUid;
          position++;
        }
        if (!ArrayUtils.contains(props, this.user)) {
          properties[position] = this.user;
          position++;
        }
        if (!ArrayUtils.contains(props, this.recipients)) {
          properties[position] = this.recipients;
          position++;
        }
        if (!ArrayUtils.contains(props, this.comments)) {
          properties[position] = this.comments;
          position++;
        }
        return properties;
    }

    public PropertyBroadcaster getChangeSupport() {
        return changeSupport;
    }

    public ChangeTracker getPropertyChangeTracker() {
        return propertyChangeTracker;
    }

    @JsonCreator
    public static Thought create(@JsonProperty(value = "thoughtUid") Long uid) {
      if (uid == null) {
        throw new IllegalArgumentException("id must not be null");
      } 
      // Uses the globally managed session, not this entity's daoSession.
      final Thought thought = DaoAccess.getManager().getSession().getThoughtDao().load(uid);
      if (thought == null) {
        if (Logger.isDebugEnabled()) {
          Logger.getLogger(Thought.class).debug("create new Thought id: " + uid);
        }
        final Thought newThought = new Thought(uid);
        BaseJsonRequest.firePropertyChange("INSTANCE_CREATED", null, newThought);    
        return newThought;
      } else {
        if (Logger.isDebugEnabled()) {
          Logger.getLogger(Thought.class).debug("load db Thought id: " + uid);
        }    
        BaseJsonRequest.firePropertyChange("INSTANCE_CREATED", null, thought);
        return thought;
      }
    }    
    
    public void setComments(List<Comment> comments) {
      // If the caller passes the list the property already holds, it is copied first; otherwise
      // resetComments would clear the caller's list, leaving nothing to store.
      if (comments != null && comments == this.comments.getValue()) {
        comments = new ArrayList<Comment>(comments);
      }
      resetComments();
      // Without a session nothing is loaded or deleted. With one, stored comments are reloaded so
      // they can be compared with the new list.
      List<Comment> localComments = daoSession == null ? null : getComments();
      if (localComments != null && localComments.size() > 0) {
        // Example: stored {A, B} and new list {B, C} deletes A. C is only placed in the property
        // here, not inserted. A null new list deletes nothing.
        for (Comment localComment: localComments) {
          // delete stored comments that are not part of the new list
          if (comments != null && !comments.contains(localComment)) {
            localComment.delete();
          }
        }
      }
      this.comments.setValue(comments);
    }
    
    public void setRecipientUids(final Long[] recipientUids) {
      // Checks the Property field, which the initializer always sets, not its value. The equals
      // call further down needs a non-null uid value.
      assert thoughtUid != null;
      if (recipientUids == null) {
        return;
      }
      // All lookups and writes for the array run in one transaction on the global session. Rows
      // for uids missing from the array are left in place.
      DaoAccess.getManager().getSession().runInTx(new Runnable() {
        
        @Override
        public void run() {
          ThoughtRecipientDao thoughtRecipientDao = DaoAccess.getManager().getSession().getThoughtRecipientDao();
          for (int i = 0 ; i < recipientUids.length; i++) {
            // Marks whether this row must be written. It is set when the row is new or when its
            // thought or recipient uid had to be changed.
            final boolean[] changed = new boolean[] { false };
            // looked up by this thought's uid and the recipient uid; a new row gets its id from SQLite
            ThoughtRecipient thoughtRecipient = thoughtRecipientDao.queryBuilder().where(ThoughtRecipientDao.Properties.ThoughtUid.eq(thoughtUid.getValue()),
                ThoughtRecipientDao.Properties.RecipientUid.eq(recipientUids[i])).unique();
            // A new row is added to the in-memory list at once. A found row is added only if the
            // list does not already contain an equal one.
            if (thoughtRecipient == null) {
              thoughtRecipient = new ThoughtRecipient();
              if (Logger.isDebugEnabled()) {
                Logger.getLogger(Thought.class).debug("setRecipientUids: create new ThoughtRecipient for recipient uid: " + recipientUids[i]);
              }
              recipients.add(thoughtRecipient);
              changed[0] = true;
            } else {
              if (Logger.isDebugEnabled()) {
                Logger.getLogger(Thought.class).debug("setRecipientUids: load db ThoughtRecipient id: " + thoughtRecipient.getId());
              }
              if (!recipients.getValue().contains(thoughtRecipient)) {
                recipients.add(thoughtRecipient);
              }
            }
            // A new recipient has no thought yet, so this links it.
            if (!getThoughtUid().equals(thoughtRecipient.getThoughtUid())) {
              thoughtRecipient.setThought(Thought.this);
              changed[0] = true;
              if (Logger.isDebugEnabled()) {
                Logger.getLogger(Thought.class).debug("setRecipientUids: recipient.getThoughtUid(): " + thoughtRecipient.getThoughtUid() + "!=" + getThoughtUid());
              }
            }
            // A new recipient gets its uid here.
            if (!recipientUids[i].equals(thoughtRecipient.getRecipientUid())) {
              thoughtRecipient.setRecipientUid(recipientUids[i]);
              changed[0] = true;
              if (Logger.isDebugEnabled()) {
                Logger.getLogger(Thought.class).debug("setRecipientUids: recipient.getRecipientUid(): " + thoughtRecipient.getRecipientUid() + "!=" + recipientUids[i]);
              }
            }
            // Unchanged rows are not written. Example: calling again with the same uids writes
            // nothing, and only the debug log records them.
            if (changed[0]) {
              thoughtRecipientDao.insertOrReplace(thoughtRecipient);
              if (Logger.isDebugEnabled()) {
                Logger.getLogger(Thought.class).debug("setRecipientUids: insertOrReplace ThoughtRecipient id: " + thoughtRecipient.getId());
              }
            } else {
              if (Logger.isDebugEnabled()) {
                Logger.getLogger(Thought.class).debug("setRecipientUids: not changed ThoughtRecipient id: " + thoughtRecipient.getId());
              }  
            }
          }
        }
      });
    }

    public long[] getRecipientUids() {
      // Goes through getRecipients, so it needs an attached session and may trigger a query. The
      // result follows the list order.
      List<ThoughtRecipient> thoughtRecipients = getRecipients();
      int position = 0;
      long[] values = new long[thoughtRecipients == null ? 0 : thoughtRecipients.size()];
      if (thoughtRecipients != null) {
        for (ThoughtRecipient thoughtRecipient:thoughtRecipients) {
          values[position] = thoughtRecipient.getRecipientUid();
          position++;
        }
      }
      return values;
    }
    
    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((attachmentUuid == null || attachmentUuid.getValue() == null) ? 0 : attachmentUuid.getValue().hashCode());
      result = prime * result + ((thoughtUid == null || thoughtUid.getValue() == null) ? 0 : thoughtUid.getValue().hashCode());
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      // Requires the exact same class, so a subclass instance never equals a plain Thought.
      if (getClass() != obj.getClass()) {
        return false;
      }
      Thought other = (Thought)obj;
      // Two thoughts with null attachmentUuid and null thoughtUid compare equal, as do two with
      // the same uid and the same uuid, whatever their text.
      if (attachmentUuid.getValue() == null) {
        if (other.attachmentUuid.getValue() != null) {
          return false;
        }
      } else if (!attachmentUuid.getValue().equals(other.attachmentUuid.getValue())) {
        return false;
      }
      if (thoughtUid.getValue() == null) {
        if (other.thoughtUid.getValue() != null) {
          return false;
        }
      } else if (!thoughtUid.getValue().equals(other.thoughtUid.getValue())) {
        return false;
      }
      return true;
    }

    @Override
    public String toString() {
      // Shows only the uid and text, not the other fields.
      return "Thought [thoughtUid=" + thoughtUid.getValue() + " text=" + text.getValue() + "]";  
    }

    @Override
    public JSONObject getMetaDataJson() {
      // A null or unparseable metaData string returns null instead of throwing, so callers must
      // check for null.
      try {
        String metaData = getMetaData();
        return metaData == null ? null :new JSONObject(metaData);
      } catch (JSONException e) {
        return null;
      }
    }

    @Override
    public void setMetaJson(JSONObject data) {
      // Stores the object's string form through setValue, so the change is broadcast. A null
      // argument throws a NullPointerException.
      metaData.setValue(data.toString());    
    }
    
    public static void createIndex(SQLiteDatabase db) {
      // IF NOT EXISTS makes repeated calls, such as on every database open, leave an existing
      // index alone. The column name is taken from the DAO property, not written out.
      db.execSQL("CREATE INDEX IF NOT EXISTS sender_uid_index on THOUGHT (" + ThoughtDao.Properties.SenderUid.columnName + ") ");
    }
    
    public Long getUserUid() {
      // Same value as getSenderUid, under another name.
      return getSenderUid();
    }

    @Override
    public boolean isSharedDiaryEntry() {
      // True when at least one DiaryEntry row references this thought's uid with Hidden equal to
      // 0. It counts through the global session, not this entity's daoSession.
      return 0L != DaoAccess.getManager().getSession().getDiaryEntryDao().queryBuilder()
          .where(DiaryEntryDao.Properties.ThoughtUid.eq(getThoughtUid()), DiaryEntryDao.Properties.Hidden.eq(Integer.valueOf(0)))
          .buildCount().count();
    }
    

}

/*
 * Models a comment entity whose columns and relations are each held in a Property built with one
 * shared PropertyBroadcaster. Setters go through Property.setValue, while the constructors seed
 * values with setInitialValue. The User, Thought, DiaryEntry and Diary relations are loaded lazily
 * through the DaoSession attached by __setDaoSession. A resolved-key field per relation detects
 * when its foreign uid has changed since the last load. delete, update and refresh need that
 * session's CommentDao, whereas create and isSharedDiaryEntry reach the DAOs through the global
 * DaoAccess manager instead.
 */
package de.velmevel.toy.domain;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Callback;
import unnamed.ChangeTracker;
import unnamed.DaoAccess;
import unnamed.DaoException;
import unnamed.Logger;
import unnamed.Property;
import unnamed.PropertyBroadcaster;

@SuppressWarnings("unchecked")
@JsonIgnoreProperties(ignoreUnknown = true, value = { "changeSupport" })
public class Comment implements ContentEntry
{

   /** Used to resolve relations */
   protected transient DaoSession daoSession;

   // Set only by __setDaoSession. While it is null, delete, update and refresh throw DaoException.
   private transient CommentDao myDao;

   // Must be declared before the Property fields, because field initializers run in textual order.
   // If it came later, each Property below would receive a null broadcaster.
   protected transient PropertyBroadcaster changeSupport = new PropertyBroadcaster(this);

   // Each property name is the runtime simple class name plus a suffix, so for a Comment this one
   // is "Comment_thoughtUid".
   protected Property<Long> thoughtUid = new Property<Long>(getClass()
         .getSimpleName()
         + "_thoughtUid", null, changeSupport);

   protected Property<Long> diaryUid = new Property<Long>(getClass()
         .getSimpleName()
         + "_diaryUid", null, changeSupport);

   protected Property<Long> diaryEntryUid = new Property<Long>(getClass()
         .getSimpleName()
         + "_diaryEntryUid", null, changeSupport);

   protected Property<Long> commentUid = new Property<Long>(getClass()
         .getSimpleName()
         + "_commentUid", null, changeSupport);

   protected Property<String> text = new Property<String>(getClass()
         .getSimpleName()
         + "_text", null, changeSupport);

   protected Property<Integer> attachmentType = new Property<Integer>(
         getClass().getSimpleName() + "_attachmentType", null, changeSupport);

   protected Property<String> attachmentUuid = new Property<String>(
         getClass().getSimpleName() + "_attachmentUuid", null, changeSupport);

   protected Property<Date> creationTimestamp = new Property<Date>(getClass()
         .getSimpleName()
         + "_creationTimestamp", null, changeSupport);

   protected Property<Integer> state = new Property<Integer>(getClass()
         .getSimpleName()
         + "_state", null, changeSupport);

   protected Property<String> metaData = new Property<String>(getClass()
         .getSimpleName()
         + "_metaData", null, changeSupport);

   protected Property<Boolean> hidden = new Property<Boolean>(getClass()
         .getSimpleName()
         + "_hidden", null, changeSupport);

   protected Property<Boolean> hiddenForRecipients = new Property<Boolean>(
         getClass().getSimpleName() + "_hiddenForRecipients", null,
         changeSupport);

   protected Property<String> clientId = new Property<String>(getClass()
         .getSimpleName()
         + "_clientId", null, changeSupport);

   protected Property<Boolean> serverSynced = new Property<Boolean>(getClass()
         .getSimpleName()
         + "_serverSynced", null, changeSupport);

   protected Property<Long> senderUid = new Property<Long>(getClass()
         .getSimpleName()
         + "_senderUid", null, changeSupport);

   // Cache for the lazily loaded sender. It is valid only while user__resolvedKey equals
   // senderUid.
   protected Property<User> user = new Property<User>(getClass()
         .getSimpleName()
         + "_user", null, changeSupport);

   protected Property<Thought> thought = new Property<Thought>(getClass()
         .getSimpleName()
         + "_thought", null, changeSupport);

   protected Property<DiaryEntry> diaryEntry = new Property<DiaryEntry>(
         getClass().getSimpleName() + "_diaryEntry", null, changeSupport);

   protected Property<Diary> diary = new Property<Diary>(getClass()
         .getSimpleName()
         + "_diary", null, changeSupport);

   /** Used for resolving relations */
   protected Long user__resolvedKey;

   /** Used for resolving relations */
   protected Long thought__resolvedKey;

   /** Used for resolving relations */
   protected Long diaryEntry__resolvedKey;

   /** Used for resolving relations */
   protected Long diary__resolvedKey;

   // Declared after every Property field so that getProperties sees them all non-null. It tracks
   // the 15 column properties: 19 properties minus the four relation properties gives an array of
   // 15.
   protected ChangeTracker propertyChangeTracker = new ChangeTracker(
         getProperties(user, thought, diaryEntry, diary));

   public Comment()
   {
   }

   // Only the uid gets a value. create uses this constructor for uids the DAO does not know.
   public Comment(Long commentUid)
   {
      this();
      this.commentUid.setInitialValue(commentUid);
   }

   // Seeds the 15 column properties through setInitialValue instead of the setters. The relation
   // properties stay null until they are resolved or set.
   public Comment(Long thoughtUid, Long diaryUid, Long diaryEntryUid,
         Long commentUid, String text, Integer attachmentType,
         String attachmentUuid, Date creationTimestamp, Integer state,
         String metaData, Boolean hidden, Boolean hiddenForRecipients,
         String clientId, Boolean serverSynced, Long senderUid)
   {
      this();
      this.thoughtUid.setInitialValue(thoughtUid);
      this.diaryUid.setInitialValue(diaryUid);
      this.diaryEntryUid.setInitialValue(diaryEntryUid);
      this.commentUid.setInitialValue(commentUid);
      this.text.setInitialValue(text);
      this.attachmentType.setInitialValue(attachmentType);
      this.attachmentUuid.setInitialValue(attachmentUuid);
      this.creationTimestamp.setInitialValue(creationTimestamp);
      this.state.setInitialValue(state);
      this.metaData.setInitialValue(metaData);
      this.hidden.setInitialValue(hidden);
      this.hiddenForRecipients.setInitialValue(hiddenForRecipients);
      this.clientId.setInitialValue(clientId);
      this.serverSynced.setInitialValue(serverSynced);
      this.senderUid.setInitialValue(senderUid);
   }

   // Caches the session's CommentDao. Passing null detaches the entity, after which a relation
   // getter with a stale cache, and delete, update and refresh, all throw DaoException.
   public void __setDaoSession(DaoSession daoSession)
   {
      this.daoSession = daoSession;
      myDao = daoSession != null ? daoSession.getCommentDao() : null;
   }

   public Long getThoughtUid()
   {
      return thoughtUid.getValue();
   }

   // Exposes the Property itself, typed as Callback. Every get...Property method below follows the
   // same pattern.
   public Callback<Long> getThoughtUidProperty()
   {
      return thoughtUid;
   }

   public void setThoughtUid(Long thoughtUid)
   {
      this.thoughtUid.setValue(thoughtUid);
   }

   public Long getDiaryUid()
   {
      return diaryUid.getValue();
   }

   public Callback<Long> getDiaryUidProperty()
   {
      return diaryUid;
   }

   public void setDiaryUid(Long diaryUid)
   {
      this.diaryUid.setValue(diaryUid);
   }

   public Long getDiaryEntryUid()
   {
      return diaryEntryUid.getValue();
   }

   public Callback<Long> getDiaryEntryUidProperty()
   {
      return diaryEntryUid;
   }

   public void setDiaryEntryUid(Long diaryEntryUid)
   {
      this.diaryEntryUid.setValue(diaryEntryUid);
   }

   public Long getCommentUid()
   {
      return commentUid.getValue();
   }

   public Callback<Long> getCommentUidProperty()
   {
      return commentUid;
   }

   public void setCommentUid(Long commentUid)
   {
      this.commentUid.setValue(commentUid);
   }

   @Override
   public String getText()
   {
      return text.getValue();
   }

   public Callback<String> getTextProperty()
   {
      return text;
   }

   @Override
   public void setText(String text)
   {
      this.text.setValue(text);
   }

   @Override
   public Integer getAttachmentType()
   {
      return attachmentType.getValue();
   }

   public Callback<Integer> getAttachmentTypeProperty()
   {
      return attachmentType;
   }

   public void setAttachmentType(Integer attachmentType)
   {
      this.attachmentType.setValue(attachmentType);
   }

   @Override
   public String getAttachmentUuid()
   {
      return attachmentUuid.getValue();
   }

   public Callback<String> getAttachmentUuidProperty()
   {
      return attachmentUuid;
   }

   public void setAttachmentUuid(String attachmentUuid)
   {
      this.attachmentUuid.setValue(attachmentUuid);
   }

   @Override
   public Date getCreationTimestamp()
   {
      return creationTimestamp.getValue();
   }

   public Callback<Date> getCreationTimestampProperty()
   {
      return creationTimestamp;
   }

   public void setCreationTimestamp(Date creationTimestamp)
   {
      this.creationTimestamp.setValue(creationTimestamp);
   }

   @Override
   public Integer getState()
   {
      return state.getValue();
   }

   public Callback<Integer> getStateProperty()
   {
      return state;
   }

   @Override
   public void setState(Integer state)
   {
      this.state.setValue(state);
   }

   public String getMetaData()
   {
      return metaData.getValue();
   }

   public Callback<String> getMetaDataProperty()
   {
      return metaData;
   }

   public void setMetaData(String metaData)
   {
      this.metaData.setValue(metaData);
   }

   @Override
   public boolean getHidden()
   {
      // A stored null reads as false. getHiddenForRecipients and getServerSynced apply the same
      // rule.
      Boolean hidden = this.hidden.getValue();
      return hidden == null ? false : hidden;
   }

   public Callback<Boolean> getHiddenProperty()
   {
      return hidden;
   }

   public void setHidden(Boolean hidden)
   {
      this.hidden.setValue(hidden);
   }

   public boolean getHiddenForRecipients()
   {
      Boolean hiddenForRecipients = this.hiddenForRecipients.getValue();
      return hiddenForRecipients == null ? false : hiddenForRecipients;
   }

   public Callback<Boolean> getHiddenForRecipientsProperty()
   {
      return hiddenForRecipients;
   }

   public void setHiddenForRecipients(Boolean hiddenForRecipients)
   {
      this.hiddenForRecipients.setValue(hiddenForRecipients);
   }

   public String getClientId()
   {
      return clientId.getValue();
   }

   public Callback<String> getClientIdProperty()
   {
      return clientId;
   }

   public void setClientId(String clientId)
   {
      this.clientId.setValue(clientId);
   }

   public boolean getServerSynced()
   {
      Boolean serverSynced = this.serverSynced.getValue();
      return serverSynced == null ? false : serverSynced;
   }

   public Callback<Boolean> getServerSyncedProperty()
   {
      return serverSynced;
   }

   public void setServerSynced(Boolean serverSynced)
   {
      this.serverSynced.setValue(serverSynced);
   }

   public Long getSenderUid()
   {
      return senderUid.getValue();
   }

   public Callback<Long> getSenderUidProperty()
   {
      return senderUid;
   }

   public void setSenderUid(Long senderUid)
   {
      this.senderUid.setValue(senderUid);
   }

   /** To-one relationship, resolved on first access. */
   @Override
   public User getUser()
   {
      // A cache hit needs a loaded user whose load key still equals senderUid. Example: resolved
      // key 7, then setSenderUid(9), so the next call misses the cache and loads user 9.
      if (user.getValue() != null && user__resolvedKey != null
            && user__resolvedKey.equals(senderUid.getValue()))
      {
         return user.getValue();
      }
      // Reached whenever the cache is stale, so a detached entity throws here even if an older
      // user is still held.
      if (daoSession == null)
      {
         throw new DaoException("Entity is detached from DAO context");
      }
      User user = daoSession.getUserDao().load(senderUid.getValue());
      // Compares by reference and calls setValue only when the DAO returned a different instance.
      if (this.user.getValue() != user)
      {
         synchronized (this)
         {
            this.user.setValue(user);
         }
      }
      // The key is recorded even if the load returned null. The cache check also requires a
      // non-null value, so a null result is looked up again on every call.
      user__resolvedKey = senderUid.getValue();
      return this.user.getValue();
   }

   public Callback<User> getUserProperty()
   {
      return user;
   }

   // Updates the relation, senderUid and the resolved key together under the object lock. A
   // following getUser therefore returns the given user without DAO access, and a null user clears
   // senderUid.
   public void setUser(User user)
   {
      synchronized (this)
      {
         this.user.setValue(user);
         senderUid.setValue(user == null ? null : user.getUserID());
         user__resolvedKey = senderUid.getValue();
      }
   }

   /** To-one relationship, resolved on first access. */
   public Thought getThought()
   {
      // Same lazy pattern as getUser, keyed on thoughtUid.
      if (thought.getValue() != null && thought__resolvedKey != null
            && thought__resolvedKey.equals(thoughtUid.getValue()))
      {
         return thought.getValue();
      }
      if (daoSession == null)
      {
         throw new DaoException("Entity is detached from DAO context");
      }
      Thought thought = daoSession.getThoughtDao().load(thoughtUid.getValue());
      if (this.thought.getValue() != thought)
      {
         synchronized (this)
         {
            this.thought.setValue(thought);
         }
      }
      thought__resolvedKey = thoughtUid.getValue();
      return this.thought.getValue();
   }

   public Callback<Thought> getThoughtProperty()
   {
      return thought;
   }

   public void setThought(Thought thought)
   {
      synchronized (this)
      {
         this.thought.setValue(thought);
         thoughtUid.setValue(thought == null ? null : thought
               .getThoughtUid());
         thought__resolvedKey = thoughtUid.getValue();
      }
   }

   /** To-one relationship, resolved on first access. */
   public DiaryEntry getDiaryEntry()
   {
      // Same lazy pattern, keyed on diaryEntryUid.
      if (diaryEntry.getValue() != null && diaryEntry__resolvedKey != null
            && diaryEntry__resolvedKey.equals(diaryEntryUid.getValue()))
      {
         return diaryEntry.getValue();
      }
      if (daoSession == null)
      {
         throw new DaoException("Entity is detached from DAO context");
      }
      DiaryEntry diaryEntry = daoSession.getDiaryEntryDao().load(
            diaryEntryUid.getValue());
      if (this.diaryEntry.getValue() != diaryEntry)
      {
         synchronized (this)
         {
            this.diaryEntry.setValue(diaryEntry);
         }
      }
      diaryEntry__resolvedKey = diaryEntryUid.getValue();
      return this.diaryEntry.getValue();
   }

   public Callback<DiaryEntry> getDiaryEntryProperty()
   {
      return diaryEntry;
   }

   public void setDiaryEntry(DiaryEntry diaryEntry)
   {
      synchronized (this)
      {
         this.diaryEntry.setValue(diaryEntry);
         diaryEntryUid.setValue(diaryEntry == null ? null
               : diaryEntry.getDiaryEntryUid());
         diaryEntry__resolvedKey = diaryEntryUid.getValue();
      }
   }

   /** To-one relationship, resolved on first access. */
   public Diary getDiary()
   {
      // Same lazy pattern, keyed on diaryUid.
      if (diary.getValue() != null && diary__resolvedKey != null
            && diary__resolvedKey.equals(diaryUid.getValue()))
      {
         return diary.getValue();
      }
      if (daoSession == null)
      {
         throw new DaoException("Entity is detached from DAO context");
      }
      Diary diary = daoSession.getDiaryDao().load(diaryUid.getValue());
      if (this.diary.getValue() != diary)
      {
         synchronized (this)
         {
            this.diary.setValue(diary);
         }
      }
      diary__resolvedKey = diaryUid.getValue();
      return this.diary.getValue();
   }

   public Callback<Diary> getDiaryProperty()
   {
      return diary;
   }

   public void setDiary(Diary diary)
   {
      synchronized (this)
      {
         this.diary.setValue(diary);
         diaryUid.setValue(diary == null ? null : diary.getDiaryUid());
         diary__resolvedKey = diaryUid.getValue();
      }
   }

   /** Deletes this entity through its DAO. Entity must be attached to an entity context. */
   public void delete()
   {
      // Requires a prior __setDaoSession with a non-null session. update and refresh below have
      // the same precondition.
      if (myDao == null)
      {
         throw new DaoException("Entity is detached from DAO context");
      }
      myDao.delete(this);
   }

   /** Updates this entity through its DAO. Entity must be attached to an entity context. */
   public void update()
   {
      if (myDao == null)
      {
         throw new DaoException("Entity is detached from DAO context");
      }
      myDao.update(this);
   }

   /** Refreshes this entity through its DAO. Entity must be attached to an entity context. */
   public void refresh()
   {
      if (myDao == null)
      {
         throw new DaoException("Entity is detached from DAO context");
      }
      myDao.refresh(this);
   }

   /** Returns all properties of this entity except the given ones. */
   public Callback<?>[] getProperties(Callback<?>... withoutProperties)
   {
      // The array is sized 19 minus the number of exclusions. That matches the filled count only
      // when each excluded entry is one of the 19 properties and appears once. Adding a property
      // field means updating 19 and adding a branch below, which keeps the fixed order used here.
      Callback<?> properties[] = new Callback[19 - withoutProperties.length];
      int n = 0;
      if (!ArrayUtils.contains(withoutProperties, thoughtUid))
      {
         properties[n++] = thoughtUid;
      }
      if (!ArrayUtils.contains(withoutProperties, diaryUid))
      {
         properties[n++] = diaryUid;
      }
      if (!ArrayUtils.contains(withoutProperties, diaryEntryUid))
      {
         properties[n++] = diaryEntryUid;
      }
      if (!ArrayUtils.contains(withoutProperties, commentUid))
      {
         properties[n++] = commentUid;
      }
      if (!ArrayUtils.contains(withoutProperties, text))
      {
         properties[n++] = text;
      }
      if (!ArrayUtils.contains(withoutProperties, attachmentType))
      {
         properties[n++] = attachmentType;
      }
      if (!ArrayUtils.contains(withoutProperties, attachmentUuid))
      {
         properties[n++] = attachmentUuid;
      }
      if (!ArrayUtils.contains(withoutProperties, creationTimestamp))
      {
         properties[n++] = creationTimestamp;
      }
      if (!ArrayUtils.contains(withoutProperties, state))
      {
         properties[n++] = state;
      }
      if (!ArrayUtils.contains(withoutProperties, metaData))
      {
         properties[n++] = metaData;
      }
      if (!ArrayUtils.contains(withoutProperties, hidden))
      {
         properties[n++] = hidden;
      }
      if (!ArrayUtils.contains(withoutProperties, hiddenForRecipients))
      {
         properties[n++] = hiddenForRecipients;
      }
      if (!ArrayUtils.contains(withoutProperties, clientId))
      {
         properties[n++] = clientId;
      }
      if (!ArrayUtils.contains(withoutProperties, serverSynced))
      {
         properties[n++] = serverSynced;
      }
      if (!ArrayUtils.contains(withoutProperties, senderUid))
      {
         properties[n++] = senderUid;
      }
      if (!ArrayUtils.contains(withoutProperties, user))
      {
         properties[n++] = user;
      }
      if (!ArrayUtils.contains(withoutProperties, thought))
      {
         properties[n++] = thought;
      }
      if (!ArrayUtils.contains(withoutProperties, diaryEntry))
      {
         properties[n++] = diaryEntry;
      }
      if (!ArrayUtils.contains(withoutProperties, diary))
      {
         properties[n++] = diary;
      }
      return properties;
   }

   public PropertyBroadcaster getChangeSupport()
   {
      return changeSupport;
   }

   public ChangeTracker getPropertyChangeTracker()
   {
      return propertyChangeTracker;
   }

   // Jackson builds a Comment from the JSON "uid" value. A stored row is returned as loaded;
   // otherwise a new Comment holding only that uid is returned, and this method does not insert
   // it.
   @JsonCreator
   public static Comment create(@JsonProperty("uid") Long aCommentUid)
   {
      // A null uid is rejected before any DAO lookup.
      if (aCommentUid == null)
      {
         throw new IllegalArgumentException("id must not be null");
      }
      CommentDao commentDao = DaoAccess.getManager().getDaoSession()
            .getCommentDao();
      Comment comment = commentDao.load(aCommentUid);
      if (comment == null)
      {
         if (Logger.isDebugEnabled())
         {
            Logger.getLogger(Comment.class).debug(
                  "create new Comment id: " + aCommentUid);
         }
         comment = new Comment(aCommentUid);
      } else
      {
         if (Logger.isDebugEnabled())
         {
            Logger.getLogger(Comment.class).debug(
                  "load db Comment id: " + aCommentUid);
         }
      }
      return comment;
   }

   @Override
   public int hashCode()
   {
      // Only attachmentUuid and commentUid feed the hash, matching equals. Both are mutable, so
      // changing either one while the Comment sits in a hash-based collection changes its hash.
      final int prime = 31;
      int result = 1;
      result = prime
            * result
            + ((attachmentUuid != null && attachmentUuid.getValue() != null) ? attachmentUuid
                  .getValue().hashCode() : 0);
      result = prime
            * result
            + ((commentUid != null && commentUid.getValue() != null) ? commentUid
                  .getValue().hashCode() : 0);
      return result;
   }

   @Override
   public boolean equals(Object obj)
   {
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      // Requires the exact same runtime class, not just the Comment type.
      if (getClass() != obj.getClass())
         return false;
      Comment other = (Comment) obj;

      // Values are compared with null equal to null, so two comments with null uuid and null uid
      // compare equal.
      if (attachmentUuid.getValue() == null)
      {
         if (other.attachmentUuid.getValue() != null)
            return false;
      } else if (!attachmentUuid.getValue().equals(
            other.attachmentUuid.getValue()))
         return false;
      if (commentUid.getValue() == null)
      {
         if (other.commentUid.getValue() != null)
            return false;
      } else if (!commentUid.getValue().equals(other.commentUid.getValue()))
         return false;
      return true;
   }

   @Override
   public JSONObject getMetaDataJson()
   {
      // Returns null when metaData is null or is not valid JSON, because the JSONException is
      // swallowed.
      try
      {
         String metaData = getMetaData();
         if (metaData != null)
         {
            return new JSONObject(metaData);
         }
      } catch (JSONException e)
      {
      }
      return null;
   }

   @Override
   public void setMetaJson(JSONObject json)
   {
      // Stores the serialized string. A null argument throws NullPointerException.
      metaData.setValue(json.toString());
   }

   @Override
   public boolean isSharedDiaryEntry()
   {
      if (Logger.isDebugEnabled())
      {
         Logger.getLogger(Comment.class).debug(
               "isSharedDiaryEntry: comment.uid: " + getCommentUid());
      }
      // First rule: any non-hidden DiaryEntry whose CommentUid is this comment's uid makes the
      // comment shared.
      if (0 != DaoAccess.getManager().getDaoSession().getDiaryEntryDao()
            .queryBuilder()
            .where(DiaryEntryDao.Properties.CommentUid.eq(getCommentUid()),
                  DiaryEntryDao.Properties.Hidden.eq(0)).buildCount().count())
      {
         return true;
      }
      // getThought may itself throw DaoException when the comment is detached and its cache is
      // stale.
      if (getThought() == null)
      {
         return false;
      }
      // Only attachment type 0 continues to the time checks. A null attachment type throws
      // NullPointerException here.
      if (!getAttachmentType().equals(0))
      {
         return false;
      }

      Date commentDate = getCreationTimestamp();
      // For a thought of attachment type 4 or 5 created at most 5000 ms before this comment, the
      // thought decides. Example: thought at 1000 ms and comment at 5500 ms give a difference of
      // 4500, so the result comes from the thought. A larger gap falls through to the window
      // search.
      if (getThought().getAttachmentType().equals(4)
            || getThought().getAttachmentType().equals(5))
      {

         Date thoughtDate = getThought().getCreationTimestamp();
         if (commentDate.getTime() - thoughtDate.getTime() <= 5000)
         {
            return getThought().isSharedDiaryEntry();
         }
      }

      // The window is open at both ends. Example: a comment at 20000 ms matches timestamps above
      // 15000 and below 20000, which excludes this comment itself.
      Date startDate = new Date(commentDate.getTime() - 5000);
      Date endDate = commentDate;

      // comments of the same sender on the same thought within the last 5 seconds
      List<Comment> comments = DaoAccess
            .getManager()
            .getDaoSession()
            .getCommentDao()
            .queryBuilder()
            .where(CommentDao.Properties.ThoughtUid.eq(getThought().getThoughtUid()),
                  CommentDao.Properties.CreationTimestamp.gt(startDate
                        .getTime()),
                  CommentDao.Properties.CreationTimestamp.lt(endDate.getTime()),
                  CommentDao.Properties.SenderUid.eq(getSenderUid())).list();

      // No nearby comment from the same sender on the same thought means not shared.
      if (comments == null || comments.size() == 0)
      {
         return false;
      }
      for (Comment comment : comments)
      {
         // A nearby type 4 or 5 comment counts when one of its non-hidden diary entries has a desc
         // text equal to this comment's text. A null text here throws NullPointerException.
         if (comment.getAttachmentType().equals(4)
               || comment.getAttachmentType().equals(5))
         {
            List<DiaryEntry> entries = DaoAccess.getManager().getDaoSession()
                  .getDiaryEntryDao().queryBuilder()
                  .where(DiaryEntryDao.Properties.Hidden.eq(0), 
                        DiaryEntryDao.Properties.CommentUid.eq(comment
                              .getCommentUid())).list();
            if (entries == null || entries.size() == 0)
            {
               continue;
            }
            for (DiaryEntry entry : entries)
            {
               if (getText().equals(entry.getDescText()))
               {
                  return true;
               }
            }
         }
      }

      return false;
   }

   @Override
   public String toString()
   {
      // Shows only the first non-null of thoughtUid, diaryEntryUid and diaryUid, in that priority.
      // The attachment type is printed through ContentType.valueOf, or as null.
      return getClass().getSimpleName()
            + " ["
            + (thoughtUid.getValue() != null ? " thoughtUid="
                  + String.valueOf(thoughtUid.getValue())
                  : (diaryEntryUid.getValue() != null ? " diaryEntryUid="
                        + String.valueOf(diaryEntryUid.getValue())
                        : (diaryUid.getValue() != null ? " diaryUid="
                              + String.valueOf(diaryUid.getValue())
                              : " !thoughtUid && !diaryEntryUid && !diaryUid")))
            + " attachmentType: "
            + (attachmentType.getValue() == null ? null : ContentType
                  .valueOf(attachmentType.getValue()))
            + " commentUid: " + commentUid.getValue() + "]";
   }
}

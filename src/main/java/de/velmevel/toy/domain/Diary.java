/*
 * Holds a diary's fields and relations. Each scalar field is wrapped in a Property, and each list
 * in an ObservableList, and all of them report through one shared PropertyBroadcaster. A
 * DaoSession, attached with __setDaoSession, serves several purposes: it lazily loads the user,
 * the recipients, the entries and the comments; it backs delete, update and refresh; and it is
 * required by those methods, which throw DaoException while it is missing. JSON input is routed
 * through the create factory. That factory reuses a stored row matched by clientId or diaryUid, or
 * else builds a new instance, and it then marks the result server-synced. setRecipientUids
 * rewrites the recipient rows in one transaction and then republishes the reloaded list.
 */
package de.velmevel.toy.domain;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.lang.ArrayUtils;

import unnamed.BaseJsonRequest;
import unnamed.Box;
import unnamed.Callback;
import unnamed.ChangeTracker;
import unnamed.DaoAccess;
import unnamed.DaoException;
import unnamed.Logger;
import unnamed.ObservableList;
import unnamed.Property;
import unnamed.PropertyBroadcaster;

/**
 * Unknown JSON keys are skipped, and changeSupport is kept out of JSON in both directions, so the
 * broadcaster is never serialized or overwritten from input.
 */
@JsonIgnoreProperties(ignoreUnknown=true,value={"changeSupport"})
public class Diary {

	// Equals the name given to the recipients list when the runtime class is Diary itself, since
	// that name is built from getClass().getSimpleName() plus "_recipients".
	public static final String PROPERTY_recipients = Diary.class.getSimpleName()+"_recipients";
	
	private static final long serialVersionUID = -1399717261732940121L;
    /** Used to resolve relations */
    protected transient DaoSession daoSession;
    /** Used for active entity operations. */
    private transient DiaryDao myDao;

    // Must be initialized before every Property and ObservableList below, because each of them is
    // constructed with this broadcaster; field initializers run in declaration order.
    protected transient PropertyBroadcaster changeSupport = new PropertyBroadcaster(this);
    // The first argument is the change name, for example "Diary_diaryUid" for a plain Diary; the
    // initial value is null until a constructor or setter fills it.
    protected Property<Long> diaryUid = new Property<Long>(getClass().getSimpleName()+"_diaryUid", null, changeSupport);
    protected Property<String> title = new Property<String>(getClass().getSimpleName()+"_title", null, changeSupport);
    protected Property<String> imageUuid = new Property<String>(getClass().getSimpleName()+"_imageUuid", null, changeSupport);
    protected Property<String> code = new Property<String>(getClass().getSimpleName()+"_code", null, changeSupport);
    protected Property<Date> created = new Property<Date>(getClass().getSimpleName()+"_created", null, changeSupport);
    protected Property<Date> lastChanged = new Property<Date>(getClass().getSimpleName()+"_lastChanged", null, changeSupport);
    protected Property<Boolean> hidden = new Property<Boolean>(getClass().getSimpleName()+"_hidden", null, changeSupport);
    protected Property<Integer> state = new Property<Integer>(getClass().getSimpleName()+"_state", null, changeSupport);
    protected Property<String> clientId = new Property<String>(getClass().getSimpleName()+"_clientId", null, changeSupport);
    protected Property<Boolean> serverSynced = new Property<Boolean>(getClass().getSimpleName()+"_serverSynced", null, changeSupport);
    protected Property<Long> userUid = new Property<Long>(getClass().getSimpleName()+"_userUid", null, changeSupport);
    protected Property<User> user = new Property<User>(getClass().getSimpleName()+"_user", null, changeSupport);
    // The userUid value that the cached user was loaded for; getUser compares it to the current
    // userUid to decide whether the cache is stale.
    protected Long user__resolvedKey;

    // An empty list doubles as the "not loaded yet" marker for getRecipients; the same holds for
    // the two lists below.
    protected ObservableList<DiaryRecipient> recipients = new ObservableList<DiaryRecipient>(getClass().getSimpleName()+"_recipients", new ArrayList<DiaryRecipient>(), changeSupport);
    protected ObservableList<DiaryEntry> diaryEntries = new ObservableList<DiaryEntry>(getClass().getSimpleName()+"_diaryEntries", new ArrayList<DiaryEntry>(), changeSupport);
    protected ObservableList<Comment> comments = new ObservableList<Comment>(getClass().getSimpleName()+"_comments", new ArrayList<Comment>(), changeSupport);
    
    // Tracks the 11 scalar properties only, because the three lists and the user relation are
    // passed in as exclusions; it relies on all of those fields being initialized above this line.
    protected ChangeTracker propertyChangeTracker = new ChangeTracker(getProperties(recipients,diaryEntries,comments,user));

    public Diary() {
    }

    // Seeds the id through setInitialValue rather than through setDiaryUid, which uses setValue.
    public Diary(Long diaryUid) {
		this();
		this.diaryUid.setInitialValue(diaryUid);
	}

	// Every scalar column, in the order the arguments are listed, is seeded through
	// setInitialValue; the relations stay unloaded.
	public Diary(Long diaryUid, String title, String imageUuid, String code, Date created, Date lastChanged, Boolean hidden, Integer state, String clientId, Boolean serverSynced, Long userUid) {
        this();
    	this.diaryUid.setInitialValue(diaryUid);
        this.title.setInitialValue(title);
        this.imageUuid.setInitialValue(imageUuid);
        this.code.setInitialValue(code);
        this.created.setInitialValue(created);
        this.lastChanged.setInitialValue(lastChanged);
        this.hidden.setInitialValue(hidden);
        this.state.setInitialValue(state);
        this.clientId.setInitialValue(clientId);
        this.serverSynced.setInitialValue(serverSynced);
        this.userUid.setInitialValue(userUid);
    }

    // Passing null detaches the entity: myDao also becomes null, so delete, update and refresh
    // throw until a session is attached again.
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getDiaryDao() : null;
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

    public String getTitle() {
        return title.getValue();
    }

    public Callback<String>  getTitleProperty() {
        return title;
    }

    public void setTitle(String title) {
        this.title.setValue(title);
    }

    public String getImageUuid() {
        return imageUuid.getValue();
    }

    public Callback<String>  getImageUuidProperty() {
        return imageUuid;
    }

    public void setImageUuid(String imageUuid) {
        this.imageUuid.setValue(imageUuid);
    }

    public String getCode() {
        return code.getValue();
    }

    public Callback<String>  getCodeProperty() {
        return code;
    }

    public void setCode(String code) {
        this.code.setValue(code);
    }

    public Date getCreated() {
        return created.getValue();
    }

    public Callback<Date>  getCreatedProperty() {
        return created;
    }

    public void setCreated(Date created) {
        this.created.setValue(created);
    }

    public Date getLastChanged() {
        return lastChanged.getValue();
    }

    public Callback<Date>  getLastChangedProperty() {
        return lastChanged;
    }

    public void setLastChanged(Date lastChanged) {
        this.lastChanged.setValue(lastChanged);
    }

    // A null stored value reads as false, so callers get a primitive and never see a null.
    public boolean getHidden() {
        Boolean l = hidden.getValue();
		return l==null?false:l;
    }

    public Callback<Boolean>  getHiddenProperty() {
        return hidden;
    }

    public void setHidden(Boolean hidden) {
        this.hidden.setValue(hidden);
    }

    public Integer getState() {
        return state.getValue();
    }

    public Callback<Integer>  getStateProperty() {
        return state;
    }

    public void setState(Integer state) {
        this.state.setValue(state);
    }

    public String getClientId() {
        return clientId.getValue();
    }

    public Callback<String>  getClientIdProperty() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId.setValue(clientId);
    }

    // A null value reads as false, which makes create set it to true for any instance that was
    // never synced.
    public boolean getServerSynced() {
        Boolean l = serverSynced.getValue();
		return l==null?false:l;
    }

    public Callback<Boolean>  getServerSyncedProperty() {
        return serverSynced;
    }

    public void setServerSynced(Boolean serverSynced) {
        this.serverSynced.setValue(serverSynced);
    }

    public Long getUserUid() {
        return userUid.getValue();
    }

    public Callback<Long>  getUserUidProperty() {
        return userUid;
    }

    public void setUserUid(Long userUid) {
        this.userUid.setValue(userUid);
    }

    /** To-one relationship, resolved on first access. */
    public User getUser() {
        // Reloads when nothing is cached, when no key has been recorded, or when userUid has
        // changed since the last load. For example, after setUserUid(7) a cached user loaded for
        // key 3 is replaced with the user loaded for 7.
        if (user.getValue()==null || user__resolvedKey ==null || !user__resolvedKey.equals(userUid.getValue())) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            User userNew = daoSession.getUserDao().load(userUid.getValue());
            // The property is written only when the loaded instance is a different object from the
            // cached one; the key is recorded either way.
            if(user.getValue()!=userNew){
	            synchronized (this) {
	                user.setValue(userNew);
	            }
            }
            user__resolvedKey = userUid.getValue();
        }
        return user.getValue();
    }

    public Callback<User> getUserProperty() {
        return user;
    }

    // Keeps user, userUid and the resolved key consistent under one lock, so a later getUser
    // returns this user without querying. A null user clears userUid as well.
    public void setUser(User user) {
        synchronized (this) {
            this.user.setValue(user);
            userUid.setValue(user == null ? null : user.getUserID());
            user__resolvedKey = userUid.getValue();
        }
    }

    // The query runs only when the cached list is empty. So a diary that has no recipients queries
    // on every call, and a detached one throws on every call.
    public synchronized List<DiaryRecipient> getRecipients() {
        if (recipients.getValue().size()==0) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DiaryRecipientDao targetDao = daoSession.getDiaryRecipientDao();
            recipients.setValue(targetDao._queryDiary_Recipients(diaryUid.getValue()));
        }
        return recipients.getValue();
    }
    
    // Clears the cached list in place, so the next getRecipients reloads it from the database.
    public synchronized void resetRecipients() {
        recipients.getValue().clear();
    }
    
    protected void setRecipients(List<DiaryRecipient> recipients) {
        this.recipients.setValue(recipients);
    }
    
    public ObservableList<DiaryRecipient> getRecipientsProperty() {
        return recipients;
    }
    
    // Same lazy rule as getRecipients: an empty list triggers a query for this diaryUid, and a
    // detached entity with no cached entries throws.
    public synchronized List<DiaryEntry> getDiaryEntries() {
        if (diaryEntries.getValue().size()==0) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DiaryEntryDao targetDao = daoSession.getDiaryEntryDao();
            diaryEntries.setValue(targetDao._queryDiary_DiaryEntries(diaryUid.getValue()));
        }
        return diaryEntries.getValue();
    }
    
    public synchronized void resetDiaryEntries() {
        diaryEntries.getValue().clear();
    }
    
    protected void setDiaryEntries(List<DiaryEntry> diaryEntries) {
        this.diaryEntries.setValue(diaryEntries);
    }
    
    public ObservableList<DiaryEntry> getDiaryEntriesProperty() {
        return diaryEntries;
    }
    
    // Lazy in the same way, keyed by diaryUid; the result replaces the list value, which goes
    // through the ObservableList.
    public synchronized List<Comment> getComments() {
        if (comments.getValue().size()==0) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CommentDao targetDao = daoSession.getCommentDao();
            comments.setValue(targetDao._queryDiary_Comments(diaryUid.getValue()));
        }
        return comments.getValue();
    }
    
    public synchronized void resetComments() {
        comments.getValue().clear();
    }
    
    protected void setComments(List<Comment> comments) {
        this.comments.setValue(comments);
    }
    
    public ObservableList<Comment> getCommentsProperty() {
        return comments;
    }
    
	/** Delete this object from the database. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }
    
	/** Update this object in the database. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }
    
	/** Refresh this object from the database. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

	// Builds the properties in a fixed order and leaves out any that are in exclude. The array is
	// sized as 15 minus the number of exclusions, which matches only when each excluded item is
	// one of the 15 listed here. For example, excluding recipients, diaryEntries, comments and
	// user leaves 11 slots, filled diaryUid through userUid.
	public Callback<?>[] getProperties(final Callback<?>... exclude) {
		Callback<?>[] props = new Callback<?>[15 - exclude.length];
		int index = 0;
        if(!ArrayUtils.contains(exclude, diaryUid)) props[index++] = diaryUid;
        if(!ArrayUtils.contains(exclude, title)) props[index++] = title;
        if(!ArrayUtils.contains(exclude, imageUuid)) props[index++] = imageUuid;
        if(!ArrayUtils.contains(exclude, code)) props[index++] = code;
        if(!ArrayUtils.contains(exclude, created)) props[index++] = created;
        if(!ArrayUtils.contains(exclude, lastChanged)) props[index++] = lastChanged;
        if(!ArrayUtils.contains(exclude, hidden)) props[index++] = hidden;
        if(!ArrayUtils.contains(exclude, state)) props[index++] = state;
        if(!ArrayUtils.contains(exclude, clientId)) props[index++] = clientId;
        if(!ArrayUtils.contains(exclude, serverSynced)) props[index++] = serverSynced;
        if(!ArrayUtils.contains(exclude, userUid)) props[index++] = userUid;
        if(!ArrayUtils.contains(exclude, user)) props[index++] = user;
        if(!ArrayUtils.contains(exclude, recipients)) props[index++] = recipients;
        if(!ArrayUtils.contains(exclude, diaryEntries)) props[index++] = diaryEntries;
        if(!ArrayUtils.contains(exclude, comments)) props[index++] = comments;
		return props;
	}

	public PropertyBroadcaster getChangeSupport() {
		return changeSupport;
	}

	public ChangeTracker getPropertyChangeTracker() {
		return propertyChangeTracker;
	}

	// Jackson builds every deserialized Diary from just clientId and diaryUid; the other JSON
	// values are then applied to the returned instance.
	@JsonCreator
	public static Diary create(@JsonProperty("clientId") String clientId, @JsonProperty("diaryUid") Long diaryUid){
		if(diaryUid==null){
			throw new IllegalArgumentException("id must not be null");
		}
		Diary item = null;
		// A clientId match wins over a lookup by id, so a row stored under a different id can be
		// taken over by the id now in the JSON.
		if(clientId!=null){
			item = ((Diary)DaoAccess.getManager().getDaoSession().getDiaryDao().queryBuilder()
					.where(DiaryDao.Properties.ClientId.eq(clientId)).unique());
			// Example: stored clientId "c1" has diaryUid 5 while the JSON says 9. In that case the
			// old row and its children are deleted, and the same object is kept and renumbered to
			// 9.
			if(item!=null && !diaryUid.equals(item.getDiaryUid())){
				if(Logger.isDebugEnabled()){
					Logger.getLogger(DiaryEntry.class).debug("create: load db Diary clientId: "+clientId);
				}
				final Diary reFinal = item;
				try {
					// Runs inside one transaction, so a failure in any delete rolls the whole
					// cascade back, and the failure is then surfaced as the IllegalStateException
					// below.
					DaoAccess.getManager().getDaoSession().callInTx(
					new Callable<Void>() {
						public Void call() {
							// Comments on the diary itself are removed first, then the diary row.
							// Each entry's comments are removed before that entry.
							for (Comment comment : reFinal.getComments()) {
								comment.delete();
							}
							reFinal.delete();
							
							for (DiaryEntry diaryEntry : reFinal.getDiaryEntries()) {
								for (Comment comment : diaryEntry.getComments()) {
									comment.delete();
								}
								diaryEntry.delete();
							}
							reFinal.delete();
							return null;
						}
					}
					);
				} catch (Exception e) {
					Logger.getLogger(DiaryEntry.class).fatalException("create: delete old local Diary clientId: "+clientId+" id: "+diaryUid, Logger.isDebugEnabled()?e:null);
					throw new IllegalStateException("create: delete old local Diary clientId: "+clientId+" id: "+diaryUid, e);
				}
				// The deleted object is kept in memory with its field values and only its id is
				// changed. Persisting it under the new id is left to the caller.
				item.setDiaryUid(diaryUid);
			}
		}
		// Falls back to a primary-key load when clientId was absent, matched nothing, or matched a
		// row that already has this diaryUid.
		if(item==null){
			item = DaoAccess.getManager().getDaoSession().getDiaryDao().load(diaryUid);
		}
		if(item==null){
			if(Logger.isDebugEnabled()){
				Logger.getLogger(Diary.class).debug("create new Diary id: "+diaryUid);
			}
			// A fresh instance is detached, so its lazy getters throw until a session is attached.
			item = new Diary(diaryUid);
		}else{
			if(Logger.isDebugEnabled()){
				Logger.getLogger(Diary.class).debug("load db Diary id: "+diaryUid);
			}
		}
		
		// Announces the instance before serverSynced is forced to true, so listeners see it in the
		// state it was loaded in.
		BaseJsonRequest.firePropertyChange("INSTANCE_CREATED", null, item);
		
		// Instances built from JSON are treated as coming from the server; the setter runs only
		// when the value reads false, which includes null.
		if(!item.getServerSynced()) item.setServerSynced(true);
		return item;
	}

	// Queries the recipient table directly through the global DaoAccess session rather than the
	// cached list, so it also works on a detached Diary. It returns true when a row pairs this
	// diaryUid with the user's id.
	public boolean isRecipient(IUser user){
		DiaryRecipient item = DaoAccess.getManager().getDaoSession().getDiaryRecipientDao().queryBuilder()
				.where(DiaryRecipientDao.Properties.DiaryUid.eq(getDiaryUid()), DiaryRecipientDao.Properties.RecipientUid.eq(user.getUserID())).unique();
		return item!=null;
	}

	// Brings the stored recipient rows in line with recipientUids. Rows for uids not in the array
	// are deleted, so an empty array removes them all. A repeated uid finds the row written for it
	// the first time and is seen as unchanged.
	public void setRecipientUids(final Long[] recipientUids){
		
		// The current rows are read before the transaction starts; the deletion pass below works
		// on a copy of this snapshot.
		final DiaryRecipientDao diaryRecipientDao = DaoAccess.getManager().getDaoSession().getDiaryRecipientDao();
		final List<DiaryRecipient> currentRecipients = diaryRecipientDao.queryBuilder()
				.where(DiaryRecipientDao.Properties.DiaryUid.eq(getDiaryUid())).list();
		// A Box is used because the anonymous Runnable cannot assign a local variable, yet the
		// flag must be read after runInTx returns.
		final Box<Boolean> recipientsHaveChanged = new Box<Boolean>(false);
		DaoAccess.getManager().getDaoSession().runInTx(new Runnable() {
			public void run() {
		        // Example: stored uids {1, 2} and input {2, 3}. Row 1 is deleted here, 2 is found
		        // unchanged below, 3 is inserted, and the flag ends up true.
		        for (DiaryRecipient diaryRecipient : new ArrayList<DiaryRecipient>(currentRecipients)) {
		        	if(-1==ArrayUtils.indexOf(recipientUids, diaryRecipient.getRecipientUid())){
						if(Logger.isDebugEnabled()){
							Logger.getLogger(Diary.class).debug("setRecipientUids: delete DiaryRecipient: "+diaryRecipient);
						}
		        		diaryRecipientDao.delete(diaryRecipient);
		        		recipientsHaveChanged.value = true;
		        	}
				}
				for (int i=0; i<recipientUids.length; i++) {
					// Each uid is looked up again inside the transaction rather than in the
					// snapshot, so rows deleted above or inserted earlier in this loop are seen.
					DiaryRecipient item = diaryRecipientDao.queryBuilder().where(DiaryRecipientDao.Properties.DiaryUid.eq(getDiaryUid()),
							DiaryRecipientDao.Properties.RecipientUid.eq(recipientUids[i])).unique();
					boolean changed=false;
					if(item==null){
						changed=true;
						item = new DiaryRecipient();
						if(Logger.isDebugEnabled()){
							Logger.getLogger(Diary.class).debug("setRecipientUids: create new DiaryRecipient for recipient uid: "+recipientUids[i]);
						}
					}else{
						if(Logger.isDebugEnabled()){
							Logger.getLogger(Diary.class).debug("setRecipientUids: load db DiaryRecipient id: "+item.getId());
						}
					}
					// A new row has no diaryUid yet, so this branch links it to this diary; an
					// existing row found by the query already matches and is left alone.
					if(!getDiaryUid().equals(item.getDiaryUid())){
						item.setDiary(Diary.this);
						changed=true;
						if(Logger.isDebugEnabled()){
							Logger.getLogger(Diary.class).debug("setRecipientUids: recipient.getDiaryUid(): "+item.getDiaryUid()+"!="+getDiaryUid());
						}
					}
					if(!recipientUids[i].equals(item.getRecipientUid())){
						item.setRecipientUid(recipientUids[i]);
						changed=true;
						if(Logger.isDebugEnabled()){
							Logger.getLogger(Diary.class).debug("setRecipientUids: recipient.getRecipientUid(): "+item.getRecipientUid()+"!="+recipientUids[i]);
						}
					}
					// Only new or altered rows are written; matching rows cost just the lookup.
					if(changed){
						recipientsHaveChanged.value = true;
						diaryRecipientDao.insertOrReplace(item);
						if(Logger.isDebugEnabled()){
							Logger.getLogger(Diary.class).debug("setRecipientUids: insertOrReplace DiaryRecipient id: "+item.getId());
						}
					}else{
						if(Logger.isDebugEnabled()){
							Logger.getLogger(Diary.class).debug("setRecipientUids: not changed DiaryRecipient id: "+item.getId());
						}
					}
				}
			}
		});
		if(Logger.isDebugEnabled()){
			Logger.getLogger(Diary.class).debug("setRecipientUids: recipientsHaveChanged: "+recipientsHaveChanged.value);
		}
		// The cached list is replaced only after a real change, with a fresh query, so listeners
		// on the recipients list get one update per call.
		if(recipientsHaveChanged.value){
			List<DiaryRecipient> newVaule = DaoAccess.getManager().getDaoSession().getDiaryRecipientDao()._queryDiary_Recipients(diaryUid.getValue());
			if(Logger.isDebugEnabled()){
				Logger.getLogger(Diary.class).debug("setRecipientUids: set \n\tnewVaule: "+newVaule+"\n\toldVaule: "+currentRecipients);
			}
			recipients.setValue(newVaule);
		}
	}
	
	// Goes through getRecipients, so it can trigger the lazy query and throws when the entity is
	// detached and no recipients are cached. Each uid is unboxed to a long.
	public long[] getRecipientUids() {
		long[] recipientUids;
		List<DiaryRecipient> recipients = getRecipients();
		recipientUids = new long[recipients==null?0:recipients.size()];
		int index = 0;
		if(recipients!=null){
			for (DiaryRecipient diaryRecipient : recipients) {
				recipientUids[index++] = diaryRecipient.getRecipientUid();
			}
		}
		return recipientUids;
	}
	
	@Override
	public String toString() {
		StringBuffer eids = new StringBuffer();
		if(diaryEntries!=null && diaryEntries.size()>0){
			for (DiaryEntry diaryEntry : diaryEntries.getValue()) {
				eids.append(diaryEntry.getDiaryEntryUid());
				eids.append(", ");
			}
		}
		// Prints only scalar values read directly from the properties, so calling toString never
		// triggers a lazy load or a DaoException.
		return "Diary [diaryUid=" + diaryUid.getValue() + ", title=" + title.getValue() + ", imageUuid=" + imageUuid.getValue() + ", code=" + code.getValue() + ", created=" + created.getValue() + 
				", lastChanged=" + lastChanged.getValue() + ", hidden=" + hidden.getValue() + ", userUid=" + userUid.getValue() + "]";
	}

	// Combines the Property and ObservableList objects themselves rather than their values, so the
	// result depends on how those types define hashCode. It covers code, created, diaryUid,
	// hidden, imageUuid, lastChanged, recipients, title and userUid.
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		
		result = prime * result + ((code == null) ? 0 : code.hashCode());
		result = prime * result + ((created == null) ? 0 : created.hashCode());
		result = prime * result + ((diaryUid == null) ? 0 : diaryUid.hashCode());
		result = prime * result + ((hidden == null) ? 0 : hidden.hashCode());
		result = prime * result + ((imageUuid == null) ? 0 : imageUuid.hashCode());
		result = prime * result + ((lastChanged == null) ? 0 : lastChanged.hashCode());
		result = prime * result + ((recipients == null) ? 0 : recipients.hashCode());
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		
		result = prime * result + ((userUid == null) ? 0 : userUid.hashCode());
		
		return result;
	}

	// Requires the exact same runtime class, then compares the wrapper objects field by field,
	// treating two nulls as equal. Whether two diaries holding equal values compare equal
	// therefore depends on the equals of Property and ObservableList.
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		Diary other = (Diary) obj;
		if (code == null) {
			if (other.code != null) return false;
		} else if (!code.equals(other.code)) return false;
		if (created == null) {
			if (other.created != null) return false;
		} else if (!created.equals(other.created)) return false;
		if (diaryEntries == null) {
			if (other.diaryEntries != null) return false;
		} else if (!diaryEntries.equals(other.diaryEntries)) return false;
		if (diaryUid == null) {
			if (other.diaryUid != null) return false;
		} else if (!diaryUid.equals(other.diaryUid)) return false;
		if (hidden == null) {
			if (other.hidden != null) return false;
		} else if (!hidden.equals(other.hidden)) return false;
		if (imageUuid == null) {
			if (other.imageUuid != null) return false;
		} else if (!imageUuid.equals(other.imageUuid)) return false;
		if (lastChanged == null) {
			if (other.lastChanged != null) return false;
		} else if (!lastChanged.equals(other.lastChanged)) return false;
		if (recipients == null) {
			if (other.recipients != null) return false;
		} else if (!recipients.equals(other.recipients)) return false;
		if (title == null) {
			if (other.title != null) return false;
		} else if (!title.equals(other.title)) return false;
		if (user == null) {
			if (other.user != null) return false;
		} else if (!user.equals(other.user)) return false;
		if (userUid == null) {
			if (other.userUid != null) return false;
		} else if (!userUid.equals(other.userUid)) return false;
		return true;
	}

}

/*
 * Friendship is a persisted friendship record that links to a friend's User through the friend
 * uid. Each column value sits in a Property that reports changes through one shared
 * PropertyBroadcaster. A ChangeTracker watches every property except the user reference. The
 * entity reaches the database through a DaoSession attached with __setDaoSession. The session is
 * needed to lazily load the user and to delete, update or refresh; when unattached, those calls
 * throw DaoException. The JSON creator loads a stored row by id or builds a new default instance,
 * and announces the result as INSTANCE_CREATED.
 */
package de.velmevel.toy.domain;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

import org.apache.commons.lang.ArrayUtils;

import unnamed.BaseJsonRequest;
import unnamed.Callback;
import unnamed.ChangeTracker;
import unnamed.DaoAccess;
import unnamed.DaoException;
import unnamed.Logger;
import unnamed.Property;
import unnamed.PropertyBroadcaster;

/**
 * JSON mapping skips the broadcaster and birthdayState and ignores unknown keys, so incoming
 * documents with extra fields still bind.
 */
@JsonIgnoreProperties(value = { "friendship", "changeSupport", "birthdayState" }, ignoreUnknown = true)
public class Friendship implements IFriendship{

	/** Used to resolve relations */
	protected transient DaoSession daoSession;

	/** Used for active entity operations. */
	private transient FriendshipDao myDao;
		
	
	// Must be declared before the properties below, because field initializers run in declaration
	// order and each property is handed this broadcaster when it is built.
	protected transient PropertyBroadcaster changeSupport = new PropertyBroadcaster(Friendship.this);
	
	// Property names use the runtime class name as a prefix, giving for example
	// "Friendship_friendshipUID"; a subclass would get its own prefix.
	protected Property<Long> friendshipUID = new Property<Long>(getClass().getSimpleName()+"_friendshipUID", null, changeSupport);
	protected Property<Date> creationTimestamp = new Property<Date>(getClass().getSimpleName()+"_creationTimestamp", null, changeSupport);
	protected Property<Integer> friendWallIndex = new Property<Integer>(getClass().getSimpleName()+"_friendWallIndex", null, changeSupport);

	protected Property<Boolean> birthdayState = new Property<Boolean>(getClass().getSimpleName()+"_birthdayState", null, changeSupport);;
	protected Property<Boolean> cancelled = new Property<Boolean>(getClass().getSimpleName()+"_cancelled", null, changeSupport);;
	protected Property<String> nickname = new Property<String>(getClass().getSimpleName()+"_nickname", null, changeSupport);;
	protected Property<Integer> orderIndex = new Property<Integer>(getClass().getSimpleName()+"_orderIndex", null, changeSupport);;
	protected Property<Integer> state = new Property<Integer>(getClass().getSimpleName()+"_state", null, changeSupport);;
	protected Property<Long> timestamp = new Property<Long>(getClass().getSimpleName()+"_timestamp", null, changeSupport);;
	protected Property<Long> friendUid = new Property<Long>(getClass().getSimpleName()+"_friendUid", null, changeSupport);;
	protected Property<User> user = new Property<User>(getClass().getSimpleName()+"_user", null, changeSupport);
	// Holds the friend uid that the cached user was loaded or set for; getUser compares it against
	// friendUid to decide whether to reload.
	protected Long user__resolvedKey;

	/* tracks changes of all properties except the user reference */
	protected ChangeTracker propertyChangeTracker = new ChangeTracker(getProperties(user));


	public Friendship() {
	}
	
	public Friendship(Long friendshipUID){
		this();
		// Only the id is set here; the other properties keep their null initial values.
		this.friendshipUID.setInitialValue(friendshipUID);
	}

			
	// The user reference is not set here; it is loaded lazily from friendUID on the first getUser
	// call.
	public Friendship(Long friendshipUID, Date creationTimestamp,
			Integer friendWallIndex, Boolean birthdayState, Boolean cancelled,
			String nickname, Integer orderIndex, Integer state, Long timestamp, Long friendUID) {
		this();
		
		this.friendshipUID.setInitialValue(friendshipUID);
		this.creationTimestamp.setInitialValue(creationTimestamp);
		this.friendWallIndex.setInitialValue(friendWallIndex);
		this.birthdayState.setInitialValue(birthdayState);
		this.cancelled.setInitialValue(cancelled);
		this.nickname.setInitialValue(nickname);
		this.orderIndex.setInitialValue(orderIndex);
		this.state.setInitialValue(state);
		this.timestamp.setInitialValue(timestamp);
		this.friendUid.setInitialValue(friendUID);
	}

	public void __setDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
		// Passing null detaches the entity, so delete, update and refresh throw until a session is
		// attached again.
		myDao = daoSession != null ? daoSession.getFriendshipDao() : null;
	}

	public Long getFriendshipUID() {
		return friendshipUID.getValue();
	}

	public Callback<Long> getFriendshipUIDProperty() {
		return friendshipUID;
	}

	public void setFriendshipUID(Long friendshipUID) {
		this.friendshipUID.setValue(friendshipUID);
	}

	public Date getCreationTimestamp() {
		return creationTimestamp.getValue();
	}

	public Callback<Date> getCreationTimestampProperty() {
		return creationTimestamp;
	}

	public void setCreationTimestamp(Date creationTimestamp) {
		this.creationTimestamp.setValue(creationTimestamp);
	}

	public Integer getFriendWallIndex() {
		return friendWallIndex.getValue();
	}

	public Callback<Integer> getFriendWallIndexProperty() {
		return friendWallIndex;
	}

	public void setFriendWallIndex(Integer friendWallIndex) {
		this.friendWallIndex.setValue(friendWallIndex);
	}

	@Override
	public boolean getBirthdayState() {
		Boolean value = birthdayState.getValue();
		// An unset birthday state reads as false.
		return value == null ? false : value;
	}

	public Callback<Boolean> getBirthdayStateProperty() {
		return birthdayState;
	}

	public void setBirthdayState (Boolean state) {
		this.birthdayState.setValue(state);
	}

	@Override
	public boolean getCancelled() {
		Boolean value = cancelled.getValue();
		// An unset cancelled flag reads as false.
		return value == null ? false : value;
	}

	public Callback<Boolean> getCancelledProperty() {
		return cancelled;
	}

	@Override
	public void setCancelled(Boolean cancelled) {
		this.cancelled.setValue(cancelled);
	}

	@Override
	public String getNickname() {
		return nickname.getValue();
	}

	public Callback<String> getNicknameProperty() {
		return nickname;
	}

	@Override
	public void setNickname(String nickname) {
		this.nickname.setValue(nickname);
	}

	public Integer getOrderIndex() {
		return orderIndex.getValue();
	}

	public Callback<Integer> getOrderIndexProperty() {
		return orderIndex;
	}

	public void setOrderIndex(Integer orderIndex) {
		this.orderIndex.setValue(orderIndex);
	}

	public Integer getState() {
		return state.getValue();
	}

	public Callback<Integer> getStateProperty() {
		return state;
	}

	public void setState(Integer state) {
		this.state.setValue(state);
	}

	public Long getTimestamp() {
		return timestamp.getValue();
	}

	public Callback<Long> getTimestampProperty() {
		return timestamp;
	}
	
	public void setTimestamp(Long timestamp) {
		this.timestamp.setValue(timestamp);
	}

	@Override
	public Long getFriendUid() {
		return friendUid.getValue();
	}

	public Callback<Long> getFriendUidProperty() {
		return friendUid;
	}

	public void setFriendUid(Long friendUid) {
		this.friendUid.setValue(friendUid);
	}
	
	/** Loads the referenced user lazily when the friend uid changed since the last resolution. */
	@Override
	public User getUser() {
		// Reloads when nothing is cached, when no key was recorded, or when friendUid changed
		// since then; otherwise the cached user is returned without a session.
		if ((user.getValue() == null || user__resolvedKey == null || !user__resolvedKey.equals(friendUid.getValue()))) {    
			// Only the reload path needs the session, so a detached entity with a valid cached
			// user still answers.
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context"); 
			}
			User userNew = daoSession.getUserDao().load(friendUid.getValue());      
			// setValue is skipped when the DAO returns the same instance that is already cached.
			if (user.getValue() != userNew) {
				synchronized (this) {
					user.setValue(userNew);
				}
			}
			// Records the key even when the load found no user, so the next call retries only
			// because the cached value is null.
			user__resolvedKey = friendUid.getValue();
		}
		return user.getValue();
	}

	
	public Callback<User> getUserProperty() {
		return user;
	}

	public void setUser(User user) {
		synchronized (this) {

			this.user.setValue(user);
			// Keeps the foreign key in step with the reference; a null user clears friendUid as
			// well.
			friendUid.setValue(user == null ? null : user.getUserID());
			// Marks the new user as resolved, so the next getUser returns it without a database
			// load.
			user__resolvedKey = friendUid.getValue();
		}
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

	/** Refreshes this entity through its DAO. Entity must be attached to an entity context. */
	public void refresh() {
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");  
		}
		myDao.refresh(this);
	}
	
	
	/* returns all properties except the given ones */
	@SuppressWarnings("rawtypes")
	public Callback<?>[] getProperties(Callback<?>... except){
		// The array length is 11 minus the number of exclusions, so except must hold only distinct
		// members of these eleven properties. Example: getProperties(user) yields 10 entries in
		// declaration order.
		Callback<?>[] ret = new Callback[11-except.length];
		int i = 0;
		// ArrayUtils.contains compares with equals, so exclusion relies on Property equality.
		if(!ArrayUtils.contains(except, friendshipUID)){ ret[i++] = friendshipUID; }
		if(!ArrayUtils.contains(except, creationTimestamp)){ ret[i++] = creationTimestamp; }
		if(!ArrayUtils.contains(except, friendWallIndex)){ ret[i++] = friendWallIndex; }
		if(!ArrayUtils.contains(except, birthdayState)){ ret[i++] = birthdayState; }
		if(!ArrayUtils.contains(except, cancelled)){ ret[i++] = cancelled; }
		if(!ArrayUtils.contains(except, nickname)){ ret[i++] = nickname; }
		if(!ArrayUtils.contains(except, orderIndex)){ ret[i++] = orderIndex; }
		if(!ArrayUtils.contains(except, state)){ ret[i++] = state; }
		if(!ArrayUtils.contains(except, timestamp)){ ret[i++] = timestamp; }
		if(!ArrayUtils.contains(except, friendUid)){ ret[i++] = friendUid; }
		if(!ArrayUtils.contains(except, user)){ ret[i++] = user; }
		
		return ret;
	}
	public PropertyBroadcaster getChangeSupport(){
		return changeSupport;
	}
	public ChangeTracker getPropertyChangeTracker(){
		return propertyChangeTracker;
	}
	
	@Override
	public String toString() {
		return "Friendship [friendshipUID=" + friendshipUID.getValue() + ", friendUid="
				+ friendUid.getValue() + "]";
	}
	
	@JsonCreator
	public static Friendship create(
									@JsonProperty("friendshipUid") Long friendshipUid
									){
		// The key is read from the JSON field "friendshipUid"; a missing key is rejected before
		// any database access.
		if(friendshipUid == null){
			throw new IllegalArgumentException("id must not be null");
		}
			
		// The lookup goes through the global DaoAccess manager, not through an attached session.
		Friendship ret = DaoAccess.getManager().getDaoSession().getFriendshipDao().load(friendshipUid);
		
		if(ret == null){
			if(Logger.isDebugEnabled()) Logger.getLogger(Friendship.class).debug("create new Friendship id: " + friendshipUid);
			// An id unknown to the database gets a fresh instance with birthday state on and
			// cancelled off; this method does not store it.
			ret = new Friendship(friendshipUid);
			ret.setBirthdayState(Boolean.TRUE);
			ret.setCancelled(Boolean.FALSE);
			
		} else {
			if(Logger.isDebugEnabled()) Logger.getLogger(Friendship.class).debug("load db Friendship id: " + friendshipUid);
		}
		
	
		// The event fires for both a loaded and a newly built instance.
		BaseJsonRequest.firePropertyChange("INSTANCE_CREATED", null, ret);
		return ret;
	}
	
	@Override
	public CharSequence getDisplayNameShort() {
		String ret = null;
		// A nickname that is blank after trimming counts as absent, so "  " falls through to the
		// user's names.
		if(this.getNickname() != null && !this.getNickname().toString().trim().equals("")){
			ret = this.getNickname();
		} else if(this.getUser() != null){
			
			// The first name wins over the last name; if both are null or empty the result stays
			// null. Calling getUser here can throw DaoException when the user must be loaded and
			// the entity is detached.
			if(this.getUser().getFirstName() != null && !this.getUser().getFirstName().equals("")){
				ret = this.getUser().getFirstName();
			} else if(this.getUser().getLastName() != null && !this.getUser().getLastName().equals("")){
				ret = this.getUser().getLastName();
			}
		}
		return ret;
	}
	
	public CharSequence getDisplayNameLong() {
		String ret = null;
		if(this.getNickname() != null && !this.getNickname().toString().trim().equals("")){
			ret = this.getNickname();
		} else if(this.getUser() == null){
			// no user, no name
		} else if(this.getUser().getFirstName() != null && !this.getUser().getFirstName().equals("")){
			if(this.getUser().getLastName() != null && !this.getUser().getLastName().equals("")){
				// Example: first "Ann" and last "Lee" give "Ann Lee".
				ret = String.format("%s %s", 
						this.getUser().getFirstName(), 
						this.getUser().getLastName());
			} else {
				ret = this.getUser().getFirstName();
			}
		} else {
			// Reached when the first name is null or empty; the last name is returned without an
			// emptiness check.
			ret = this.getUser().getLastName();
		}
		return ret;
	}

	public FriendProfileState getFriendProfileState(){
		// The Integer state is unboxed, so state must be set; an unmapped number raises
		// IllegalArgumentException.
		return FriendProfileState.value(state.getValue());
	}

	public static void createIndex(SQLiteDatabase db){
		// IF NOT EXISTS allows repeated calls; the composite index covers lookups by friend uid
		// together with the cancelled flag.
		db.execSQL("CREATE INDEX IF NOT EXISTS friend_uid_index on FRIENDSHIP (" + FriendshipDao.Properties.FriendUid.columnName + "," + FriendshipDao.Properties.Cancelled.columnName + ") ");

	  }
	/**** Wrapper Funktionen ****/
	@Override
	public Long getUserUid() {
		// Exposes the friend uid under the interface's user uid name.
		return this.getFriendUid();
	}


	public enum FriendProfileState{
	
		FriendProfileStateUnread(0),
		FriendProfileStateRead(1),
		FriendProfileStateOutDated(2), // old data 
		/**
		 * Stored integer -1 maps to this constant.
		 */
		FriendProfileStateIncomplete(-1);
			
		private final int value;
		FriendProfileState(int value){
			this.value = value;
		}
	
		public int value(){
			return this.value;
		}
	
		/**
		 * Linear scan over the four constants, matching the stored integer exactly.
		 */
		public static FriendProfileState value(int value){
			for(FriendProfileState state : FriendProfileState.values()){
				if(state.value == value){
					return state;
				}
			}
			throw new IllegalArgumentException("unknown value for FriendProfileState. v: " + value);
		}
	}
}

package de.velmevel.toy.domain;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

import unnamed.BoundProperty;
import unnamed.Callback;
import unnamed.DaoManager;
import unnamed.DelegatingListener;
import unnamed.ErrorHandlingListener;
import unnamed.Logger;
import unnamed.NetworkingResult;
import unnamed.PropertyBroadcaster;
import unnamed.RequestDescriptor;
import unnamed.RequestListener2;
import unnamed.SyncManager;
import unnamed.ValueDescriptor;

/**
 * This user class servers as wrapper for the toy user. This way only this class
 * gets instantiated and the object is maintain even if the toy user changes.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ToyUser extends User {
	public static final String SETTINGS_USER_ID = "SETTINGS_USER_ID";
	public static final String DEFAULT_VALUE_SETTINGS_STRING = "";
	/**
	 * Stored id value that means no user is signed in; init, update, getUserID and setUserID all
	 * test against it.
	 */
	public static final Long DEFAULT_VALUE_SETTINGS_LONG = -1L;
	public static final String SETTINGS_USER_TOKEN = "SETTINGS_USER_TOKEN";
	public static final String SETTINGS_USER_TOKEN_TTL = "SETTINGS_USER_TOKEN_TTL";

	/**
	 * Singleton instance of the toy user.
	 */
	protected static ToyUser instance;

	protected static final Logger log = Logger.getLogger(ToyUser.class);
	
	/**
	 * One broadcaster shared by all three descriptors below, so their changes go out through the
	 * same class-level channel.
	 */
	protected static PropertyBroadcaster classPropertyChangeSupport = new PropertyBroadcaster(ToyUser.class.getSimpleName());
	
	/**
	 * The persisted id of the signed-in user; getUserID, update, refreshFromServer and isMe all
	 * read it rather than the inner user's id.
	 */
	protected static final ValueDescriptor<Long> settingsUserId = new ValueDescriptor<Long>(SETTINGS_USER_ID, DEFAULT_VALUE_SETTINGS_LONG, classPropertyChangeSupport).withDefault(DEFAULT_VALUE_SETTINGS_LONG);
	protected static final ValueDescriptor<String> settingsToken = new ValueDescriptor<String>(SETTINGS_USER_TOKEN, DEFAULT_VALUE_SETTINGS_STRING, classPropertyChangeSupport).withDefault("");
	protected static final ValueDescriptor<Long> settingsTokenTtlTimestamp = new ValueDescriptor<Long>(SETTINGS_USER_TOKEN_TTL, DEFAULT_VALUE_SETTINGS_LONG, classPropertyChangeSupport).withDefault(DEFAULT_VALUE_SETTINGS_LONG);
	
	/**
	 * Internal object for user specific actions.
	 */
	protected User user;

	/**
	 * Only read and written through getCode and setCode; nothing else in this class uses it.
	 */
	protected String code = "";

	/**
	 * Maps stored integer codes to delivery channels; for example valueOf(3) returns BOTH, and any
	 * code outside 0 to 4, such as 5, throws.
	 */
	public enum ThoughtsVia {
		NONE(0), EMAIL(1), PUSH(2), BOTH(3), SMS(4);

		public final int code;

		ThoughtsVia(int code) {
			this.code = code;
		}

		public static ThoughtsVia valueOf(int code) {
			switch (code) {
			case 0: return NONE;
			case 1: return EMAIL;
			case 2: return PUSH;
			case 3: return BOTH;
			case 4: return SMS;
			}
			throw new IllegalArgumentException("Invalid ThoughtsVia code: " + code);
		}
	};

	/**
	 * Hidden constructor for singleton.
	 */
	private ToyUser() {
	}

	/**
	 * Singleton initialization on first use.
	 * @return application instance of the toy user
	 */
	public synchronized static ToyUser getI() {
		// The instance is assigned before init runs, so a nested getI call during init returns
		// this object instead of building a second one.
		if (instance==null) {
			instance = new ToyUser();
			instance.init();
		}
		return instance;
	}

	/**
	 * Creates a object for the given user id. The database object is created if it does not exist yet.
	 * @param userId user id of user
	 * @return toy user object
	 */
    @JsonCreator
    public static ToyUser create(@JsonProperty("uid") final Long userId) {
		// Returns the singleton rather than a new object, so deserializing any "uid" rebinds the
		// application's user to that id.
		final ToyUser instance = ToyUser.getI();
		DaoManager.getInstance().getDaoSession().runInTx(new Runnable() {
			@Override
			public void run() {				
				// The inner row is only rebuilt and stored when none is held or its id differs;
				// otherwise the loaded object is kept.
				if (instance.user==null || !instance.user.getUserID().equals(userId)) {
					instance.user = User.create(userId, null, null);					
					DaoManager.getInstance().getDaoSession().getUserDao().insertOrReplace(instance.user);
				}
				
				// After the stored id changes, update reloads the inner user, which now already
				// carries the matching id.
				if (!settingsUserId.getValue().equals(userId)) {
					settingsUserId.setValue(userId);
					instance.update();
				}
			}				
		});
		
		return instance;
	}

	private void init() {
		try {
			// With the default -1 nothing is loaded; any failure is only logged at debug level and
			// can leave the inner user null.
			if (!DEFAULT_VALUE_SETTINGS_LONG.equals(settingsUserId.getValue())) {
				update(); // will load user object from DB
				refreshFromServer(false, null);
			}
		} catch(Exception e) {
			if (log.debugOn) log.debugException("init: Could not load toyuser.user", e);
		}
	}

	public void refreshFromServer(boolean remoteOnly, RequestListener2<User> listener) {
		// Both wrappers adopt the loaded user if none is held yet; with a caller listener,
		// DelegatingListener passes the result on to it via super.success.
		if (listener==null) {
			listener = new ErrorHandlingListener<User>() {
				@Override
				public boolean success(RequestDescriptor<User> r,
						NetworkingResult<User> result) {
					if (user==null) user = result.result;
					// These assertions expect the server result to be the very object already held
					// and to match the stored id.
					assert (user == result.result);
					assert (user.getUserID().equals(settingsUserId.getValue()));

					return super.success(r, result);
				}
			}; 
		} else {
			listener = new DelegatingListener<User>(listener) {
				@Override
				public boolean success(RequestDescriptor<User> r,
						NetworkingResult<User> result) {
					if (user==null) user = result.result;
					assert (user == result.result);
					assert (user.getUserID().equals(settingsUserId.getValue()));

					return super.success(r, result);
				}
			};
		}
		// Loads by the stored id, not by the inner user's id.
		SyncManager.getInstance().loadUser(remoteOnly, ToyUser.settingsUserId.getValue(), null, listener);
	}
	
	@Override
	public void update() {
		final Long userId = settingsUserId.getValue();
		// The default id means signed out, so the inner user is dropped instead of creating a row
		// for -1.
		if (DEFAULT_VALUE_SETTINGS_LONG.equals(userId)) {
			user = null;
		} else {
			DaoManager.getInstance().getDaoSession().runInTx(new Runnable() {
				@Override
				public void run() {				
					// A new row is only created and stored when none is held or the id changed;
					// user.update then refreshes whichever object is held.
					if (user==null || !userId.equals(user.getUserID())) {
						user = User.create(userId, null, null);					
						DaoManager.getInstance().getDaoSession().insertOrReplace(user);
					}
					user.update();
				}				
			});
		}
	}

	/**
	 * Getter for the {@link User} object.
	 * @return instance of {@link User}
	 */
	public User getUser() {
		return user;
	}

	public Date getTokenTtlTimestamp() {
		// With the default -1 this yields a Date one millisecond before the epoch, not null.
		Date result = new Date(settingsTokenTtlTimestamp.getValue());
		return result;
	}

	/**
	 * Setter of the token timestamp.
	 * @param tokenTtlTimestamp timestamp of token
	 */
	public void setTokenTtlTimestamp(Date tokenTtlTimestamp) {
		// Stored as epoch milliseconds; a null argument fails on getTime.
		settingsTokenTtlTimestamp.setValue(tokenTtlTimestamp.getTime());
	}

	/**
	 * Getter of the token.
	 * @return token
	 */
	public String getToken() {
		// Reads through the static accessor, which returns the same descriptor that setToken
		// writes.
		return getSettingsToken().getValue();
	}

	/**
	 * Setter of the token.
	 * @param token token
	 */
	public void setToken(String token) {
		settingsToken.setValue(token);
	}

	@Override
	public Long getUserID() {
		// Without an inner user the stored id is returned as is, which may be -1; with one, both
		// ids must agree or this throws.
		if (user==null) return settingsUserId.getValue();
		if (!user.getUserID().equals(settingsUserId.getValue())) { 
			throw new IllegalArgumentException("settingsUserId(" + settingsUserId.getValue() + ") of toy user can not be different as user "+ user.getUserID() + " change");
		}
		return user.getUserID();
	}

	@Override
	public void setUserID(Long userID) {
		// The inner user's id only follows when the new value is null, -1 or already the stored
		// id. Traces with stored id 42: setUserID(42) returns at the early exit; setUserID(null)
		// clears the token, stores -1 and drops the inner user; setUserID(7) throws. A new
		// non-default id can therefore only be set through create.
		if (user!=null && (userID==null || userID.equals(DEFAULT_VALUE_SETTINGS_LONG) || settingsUserId.getValue().equals(userID))) {
			user.setUserID(userID);
		}
		if (settingsUserId.getValue().equals(userID)) {
			return; // we are right with the settings entry
		}
		// A null id is treated as a logout and is stored as the default, with the token cleared.
		if (userID==null) { // if logout-> set default
			userID = DEFAULT_VALUE_SETTINGS_LONG;
			
			// clear token
			setToken("");
		}
		if (!userID.equals(DEFAULT_VALUE_SETTINGS_LONG)) {
			throw new IllegalArgumentException("userID(" + userID + ") of toy user can not change settingsUserId: " + settingsUserId.getValue());
		}
		
		settingsUserId.setValue(userID);
		user = null;	
	}
	
	/**
	 * Check if the given user is the toy user
	 * @return true if the given user is the toy user, otherwise false
	*/
	public static boolean isMe(User user) {
		// Matches first on the stored id, then on identity with the inner user, then on equals
		// against it.
		if (user==null) return false;
		
		if (settingsUserId.getValue().equals(user.getUserID())) return true;
		
		if (ToyUser.getI().user == user) return true;
		
		return user.equals(ToyUser.getI().user);
	}

	@Override
	public Date getBirthday() {
		// Each profile accessor below forwards to the inner user and falls back to null or a no-op
		// when it is absent.
		return user==null?null:user.getBirthday();
	}

	@Override
	public Callback<Date> getBirthdayProperty() {
		return user==null?null:user.getBirthdayProperty();
	}

	@Override
	public void setBirthday(Date birthday) {
		if (user!=null) user.setBirthday(birthday);
	}

	@Override
	public String getCity() {
		return user==null?null:user.getCity();
	}

	@Override
	public Callback<String> getCityProperty() {
		return user==null?null:user.getCityProperty();
	}

	@Override
	public void setCity(String city) {
		if (user!=null) user.setCity(city);
	}

	@Override
	public String getEmail() {
		return user==null?null:user.getEmail();
	}

	@Override
	public Callback<String> getEmailProperty() {
		return user==null?null:user.getEmailProperty();
	}

	@Override
	public void setEmail(String email) {
		if (user!=null) user.setEmail(email);
	}

	@Override
	public String getFirstName() {
		return user==null?null:user.getFirstName();
	}

	@Override
	public Callback<String> getFirstNameProperty() {
		return user==null?null:user.getFirstNameProperty();
	}

	public String getFirstname() {
		return user==null?null:user.getFirstName();
	}

	@Override
	public void setFirstName(String firstName) {
		if (user!=null) user.setFirstName(firstName);
	}

	@Override
	public Callback<String> getFirstnameProperty() {
		return user==null?null:user.getFirstnameProperty();
	}

	@Override
	public String getLastName() {
		return user==null?null:user.getLastName();
	}

	@Override
	public void setLastName(String lastName) {
		if (user!=null) user.setLastName(lastName);
	}

	@Override
	public Callback<String> getLastNameProperty() {
		return user==null?null:user.getLastNameProperty();
	}

	@Override
	public Callback<Date> getProfileLastChangeProperty() {
		return user==null?null:user.getProfileLastChangeProperty();
	}

	@Override
	public Date getProfileLastChange() {
		return user==null?null:user.getProfileLastChange();
	}

	@Override
	public void setProfileLastChange(Date profileLastChange) {
		if (user!=null) user.setProfileLastChange(profileLastChange);
	}

	@Override
	public Date getProfileImageLastChange() {
		return user==null?null:user.getProfileImageLastChange();
	}

	@Override
	public Callback<Date> getProfileImageLastChangeProperty() {
		return user==null?null:user.getProfileImageLastChangeProperty();
	}

	@Override
	public void setProfileImageLastChange(Date profileImageLastChange) {
		if (user!=null) user.setProfileImageLastChange(profileImageLastChange);
	}

	@Override
	public boolean getListedInDirectory() {
		// A primitive boolean is returned, so an absent inner user reads as false rather than
		// null.
		return user==null?false:user.getListedInDirectory();
	}

	@Override
	public Callback<Boolean> getListedInDirectoryProperty() {
		return user==null?null:user.getListedInDirectoryProperty();
	}

	@Override
	public void setListedInDirectory(Boolean listedInDirectory) {
		if (user!=null) user.setListedInDirectory(listedInDirectory);
	}

	@Override
	public Long getOwnerID() {
		return user==null?null:user.getOwnerID();
	}

	@Override
	public void setOwnerID(Long ownerID) {
		if (user!=null) user.setOwnerID(ownerID);
	}

	@Override
	public Callback<Long> getOwnerIDProperty() {
		return user==null?null:user.getOwnerIDProperty();
	}

	@Override
	public Integer getGetNewThoughtsVia() {
		return user==null?null:user.getGetNewThoughtsVia();
	}

	@Override
	public void setGetNewThoughtsVia(Integer getNewThoughtsVia) {
		if (user!=null) user.setGetNewThoughtsVia(getNewThoughtsVia);
	}

	@Override
	public Callback<Integer> getGetNewThoughtsViaProperty() {
		return user==null?null:user.getGetNewThoughtsViaProperty();
	}

	@Override
	public Callback<Integer> getGetBirthdayRemindersViaProperty() {
		return user==null?null:user.getGetBirthdayRemindersViaProperty();
	}

	@Override
	public Integer getGetBirthdayRemindersVia() {
		return user==null?null:user.getGetBirthdayRemindersVia();
	}

	@Override
	public void setGetBirthdayRemindersVia(Integer getBirthdayRemindersVia) {
		if (user!=null) user.setGetBirthdayRemindersVia(getBirthdayRemindersVia);
	}

	@Override
	public Integer getGetFriendshipRequestsVia() {
		return user==null?null:user.getGetFriendshipRequestsVia();
	}

	@Override
	public Callback<Integer> getGetFriendshipRequestsViaProperty() {
		return user==null?null:user.getGetFriendshipRequestsViaProperty();
	}

	@Override
	public void setGetFriendshipRequestsVia(Integer getFriendshipRequestsVia) {
		if (user!=null) user.setGetFriendshipRequestsVia(getFriendshipRequestsVia);
	}

	@Override
	public String getPhone() {
		return user==null?null:user.getPhone();
	}

	@Override
	public void setPhone(String phone) {
		if (user!=null) user.setPhone(phone);
	}

	@Override
	public Callback<String> getPhoneProperty() {
		return user==null?null:user.getPhoneProperty();
	}

	@Override
	public String toString() {
		// The id shown here comes from the inner user, not from the stored setting, so it reads
		// "(user=null)" while signed out.
		return "ToyUser [token=" + getToken() + " userID=" + (user==null?"(user=null)":user.getUserID()) + "]";
	}

	public static BoundProperty<String> getSettingsToken() {
		return settingsToken;
	}

	public static BoundProperty<Long> getSettingsUserId() {
		return settingsUserId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
	
	@Override
	public Friendship getFriendship() {
		// Friendships are not kept for this user; the getter always returns null.
		return null; //currently not supported by ToyUser
	}

	@Override
	public void setFriendship(Friendship friendship) {
		// Both friendship setters always throw, whatever value is given.
		throw new IllegalArgumentException("toy user can not have a friendship set");
	}

	@Override
	public void setFriendshipId(Long friendshipId) {
		throw new IllegalArgumentException("toy user can not have a friendship set");
	}

}

/*
 * Persistent user entity whose columns are each held in a Property wrapper tied to one shared
 * PropertyBroadcaster, with a ChangeTracker watching all of them except the loaded friendship
 * object. Getters and setters read and write through those wrappers, while the constructors seed
 * them with setInitialValue. Once a DaoSession is attached through __setDaoSession, the entity can
 * lazily resolve its Friendship and delete, update or refresh itself through its DAO; while
 * detached, those calls throw DaoException. The static create factory is Jackson's entry point for
 * JSON carrying uid, phone and email: it reconciles that id with rows already stored, re-keying
 * rows flagged notAToyUser, and announces the result through BaseJsonRequest. toJson and the
 * display-name helpers turn the stored values back into outgoing JSON and readable names.
 */
package de.velmevel.toy.domain;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.velmevel.toy.bl.req.UserSearchResult;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.ArrayUtils;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseJsonRequest;
import unnamed.Callback;
import unnamed.ChangeTracker;
import unnamed.DaoAccess;
import unnamed.DaoException;
import unnamed.Logger;
import unnamed.PropertyBroadcaster;
import unnamed.Property;
import de.greenrobot.dao.query.QueryBuilder;

/**
 * Jackson skips the friendship and changeSupport properties and any unknown JSON keys; reading
 * goes through the create factory, which takes only uid, phone and email.
 */
@JsonIgnoreProperties(value = { "friendship", "changeSupport" }, ignoreUnknown = true)
public class User implements IUser
{
	public static final String SRC_ADDRESSBOOK = "ADDRESSBOOK";
	// The search-result tag is the fully qualified name of UserSearchResult, so moving or renaming
	// that class changes this string.
	public static final String SRC_SEARCHRESULT = UserSearchResult.class
			.getName();

	/** Used to resolve relations */
	protected transient DaoSession daoSession;

	/** Used for active entity operations. */
	private transient UserDao myDao;


	// Declared before every Property because each property initializer passes it in; Java runs
	// field initializers in textual order, so moving it below them would hand the properties null.
	protected transient PropertyBroadcaster changeSupport = new PropertyBroadcaster(
			this);

	// Each property is named with the runtime class's simple name plus the field name, e.g.
	// "User_userID" here; because getClass() is used, a subclass gets its own prefix.
	protected Property<Long> userID = new Property<Long>(
			getClass().getSimpleName() + "_" + "userID", null, changeSupport);
	protected Property<Date> birthday = new Property<Date>(
			getClass().getSimpleName() + "_" + "birthday", null, changeSupport);
	protected Property<String> city = new Property<String>(
			getClass().getSimpleName() + "_" + "city", null, changeSupport);
	protected Property<String> email = new Property<String>(
			getClass().getSimpleName() + "_" + "email", null, changeSupport);
	protected Property<String> firstName = new Property<String>(
			getClass().getSimpleName() + "_" + "firstName", null,
			changeSupport);
	protected Property<Integer> getFriendshipRequestsVia = new Property<Integer>(
			getClass().getSimpleName() + "_" + "getFriendshipRequestsVia",
			null, changeSupport);
	protected Property<String> lastName = new Property<String>(
			getClass().getSimpleName() + "_" + "lastName", null, changeSupport);
	protected Property<Date> profileLastChange = new Property<Date>(
			getClass().getSimpleName() + "_" + "profileLastChange", null,
			changeSupport);
	protected Property<Date> profileImageLastChange = new Property<Date>(
			getClass().getSimpleName() + "_" + "profileImageLastChange", null,
			changeSupport);
	protected Property<Boolean> listedInDirectory = new Property<Boolean>(
			getClass().getSimpleName() + "_" + "listedInDirectory", null,
			changeSupport);
	protected Property<Long> ownerID = new Property<Long>(
			getClass().getSimpleName() + "_" + "ownerID", null, changeSupport);
	protected Property<Integer> getNewThoughtsVia = new Property<Integer>(
			getClass().getSimpleName() + "_" + "getNewThoughtsVia", null,
			changeSupport);
	protected Property<Integer> getBirthdayRemindersVia = new Property<Integer>(
			getClass().getSimpleName() + "_" + "getBirthdayRemindersVia",
			null, changeSupport);
	protected Property<String> phone = new Property<String>(
			getClass().getSimpleName() + "_" + "phone", null, changeSupport);
	protected Property<String> userSourceId = new Property<String>(
			getClass().getSimpleName() + "_" + "userSourceId", null,
			changeSupport);
	protected Property<String> userSource = new Property<String>(
			getClass().getSimpleName() + "_" + "userSource", null,
			changeSupport);
	protected Property<Boolean> userSourceServerSynced = new Property<Boolean>(
			getClass().getSimpleName() + "_" + "userSourceServerSynced", null,
			changeSupport);
	protected Property<Boolean> notAToyUser = new Property<Boolean>(
			getClass().getSimpleName() + "_" + "notAToyUser", null,
			changeSupport);
	protected Property<Long> friendshipId = new Property<Long>(
			getClass().getSimpleName() + "_" + "friendshipId", null,
			changeSupport);
	// Holds the resolved Friendship object, while its key lives separately in friendshipId;
	// getFriendship and setFriendship keep the two in step.
	protected Property<Friendship> friendship = new Property<Friendship>(
			getClass().getSimpleName() + "_" + "friendship", null,
			changeSupport);
	
	
	// Must stay after all twenty property fields, because getProperties reads them and any field
	// declared later would still be null here. Friendship is excluded, so the tracker watches the
	// 19 column values, including friendshipId, but not the loaded object.
	protected ChangeTracker propertyChangeTracker = new ChangeTracker(getProperties(friendship));

	// Key that the cached friendship was loaded or set for; getFriendship compares it with
	// friendshipId to notice a changed foreign key.
	protected Long friendship__resolvedKey;

	public User()
	{
	}

	// Only the id is seeded; every other property stays null until it is set.
	public User(Long userID)
	{
		this();
		this.userID.setInitialValue(userID);
	}

	// Seeds every column except the friendship object through setInitialValue, rather than the
	// setValue used by the public setters.
	public User(Long userID, Date birthday, String city, String email,
			String firstName, Integer getFriendshipRequestsVia,
			String lastName, Date profileLastChange,
			Date profileImageLastChange, Boolean listedInDirectory,
			Long ownerID, Integer getNewThoughtsVia,
			Integer getBirthdayRemindersVia, String phone,
			String userSourceId, String userSource,
			Boolean userSourceServerSynced, Boolean notAToyUser,
			Long friendshipId)
	{
		this();// call default constructor

		this.userID.setInitialValue(userID);

		this.birthday.setInitialValue(birthday);
		this.city.setInitialValue(city);
		this.email.setInitialValue(email);
		this.firstName.setInitialValue(firstName);
		this.getFriendshipRequestsVia
				.setInitialValue(getFriendshipRequestsVia);
		this.lastName.setInitialValue(lastName);
		this.profileLastChange.setInitialValue(profileLastChange);
		this.profileImageLastChange.setInitialValue(profileImageLastChange);
		this.listedInDirectory.setInitialValue(listedInDirectory);
		this.ownerID.setInitialValue(ownerID);
		this.getNewThoughtsVia.setInitialValue(getNewThoughtsVia);
		this.getBirthdayRemindersVia.setInitialValue(getBirthdayRemindersVia);
		this.phone.setInitialValue(phone);

		this.userSourceId.setInitialValue(userSourceId);
		this.userSource.setInitialValue(userSource);
		this.userSourceServerSynced.setInitialValue(userSourceServerSynced);

		this.notAToyUser.setInitialValue(notAToyUser);

		this.friendshipId.setInitialValue(friendshipId);
	}

	/** called by internal mechanisms, do not call yourself. */
	public void __setDaoSession(DaoSession daoSession)
	{
		// Passing null detaches the entity: myDao becomes null as well, and delete, update and
		// refresh then throw DaoException.
		this.daoSession = daoSession;
		myDao = daoSession != null ? daoSession.getUserDao() : null;
	}

	@Override
	public Long getUserID()
	{
		return userID.getValue();
	}

	// Returns the field itself, so callers read, set or listen to the same Property that getUserID
	// and setUserID use; the other get...Property methods work the same way.
	public Callback<Long> getUserIDProperty()
	{
		return userID;
	}

	public void setUserID(Long userID)
	{
		this.userID.setValue(userID);
	}

	@Override
	public Date getBirthday()
	{
		return birthday.getValue();
	}

	public Callback<Date> getBirthdayProperty()
	{
		return birthday;
	}

	public void setBirthday(Date birthday)
	{
		this.birthday.setValue(birthday);
	}

	@Override
	public String getCity()
	{
		return city.getValue();
	}

	public Callback<String> getCityProperty()
	{
		return city;
	}

	public void setCity(String city)
	{
		this.city.setValue(city);
	}

	@Override
	public String getEmail()
	{
		return email.getValue();
	}

	public Callback<String> getEmailProperty()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email.setValue(email);
	}

	@Override
	public String getFirstName()
	{
		return firstName.getValue();
	}

	public Callback<String> getFirstNameProperty()
	{
		return firstName;
	}

	public void setFirstName(String firstName)
	{
		this.firstName.setValue(firstName);
	}

	public Integer getGetFriendshipRequestsVia()
	{
		return getFriendshipRequestsVia.getValue();
	}

	public Callback<Integer> getGetFriendshipRequestsViaProperty()
	{
		return getFriendshipRequestsVia;
	}

	public void setGetFriendshipRequestsVia(Integer getFriendshipRequestsVia)
	{
		this.getFriendshipRequestsVia.setValue(getFriendshipRequestsVia);
	}

	@Override
	public String getLastName()
	{
		return lastName.getValue();
	}

	public Callback<String> getLastNameProperty()
	{
		return lastName;
	}

	public void setLastName(String lastName)
	{
		this.lastName.setValue(lastName);
	}

	public Date getProfileLastChange()
	{
		return profileLastChange.getValue();
	}

	public Callback<Date> getProfileLastChangeProperty()
	{
		return profileLastChange;
	}

	public void setProfileLastChange(Date profileLastChange)
	{
		this.profileLastChange.setValue(profileLastChange);
	}

	@Override
	public Date getProfileImageLastChange()
	{
		return profileImageLastChange.getValue();
	}

	public Callback<Date> getProfileImageLastChangeProperty()
	{
		return profileImageLastChange;
	}

	@Override
	public void setProfileImageLastChange(Date profileImageLastChange)
	{
		this.profileImageLastChange.setValue(profileImageLastChange);
	}

	// Null is reported as false, so an unset flag and an explicit false look the same to callers,
	// although the Property itself still holds null.
	public boolean getListedInDirectory()
	{
		Boolean value = listedInDirectory.getValue();
		return value == null ? false : value.booleanValue();
	}

	public Callback<Boolean> getListedInDirectoryProperty()
	{
		return listedInDirectory;
	}

	public void setListedInDirectory(Boolean listedInDirectory)
	{
		this.listedInDirectory.setValue(listedInDirectory);
	}

	public Long getOwnerID()
	{
		return ownerID.getValue();
	}

	public Callback<Long> getOwnerIDProperty()
	{
		return ownerID;
	}

	public void setOwnerID(Long ownerID)
	{
		this.ownerID.setValue(ownerID);
	}

	public Integer getGetNewThoughtsVia()
	{
		return getNewThoughtsVia.getValue();
	}

	public Callback<Integer> getGetNewThoughtsViaProperty()
	{
		return getNewThoughtsVia;
	}

	public void setGetNewThoughtsVia(Integer getNewThoughtsVia)
	{
		this.getNewThoughtsVia.setValue(getNewThoughtsVia);
	}

	public Integer getGetBirthdayRemindersVia()
	{
		return getBirthdayRemindersVia.getValue();
	}

	public Callback<Integer> getGetBirthdayRemindersViaProperty()
	{
		return getBirthdayRemindersVia;
	}

	public void setGetBirthdayRemindersVia(Integer getBirthdayRemindersVia)
	{
		this.getBirthdayRemindersVia.setValue(getBirthdayRemindersVia);
	}

	@Override
	public String getPhone()
	{
		return phone.getValue();
	}

	public Callback<String> getPhoneProperty()
	{
		return phone;
	}

	public void setPhone(String phone)
	{
		this.phone.setValue(phone);
	}

	@Override
	public String getUserSourceId()
	{
		return userSourceId.getValue();
	}

	public Callback<String> getUserSourceIdProperty()
	{
		return userSourceId;
	}

	public void setUserSourceId(String userSourceId)
	{
		this.userSourceId.setValue(userSourceId);
	}

	@Override
	public String getUserSource()
	{
		return userSource.getValue();
	}

	public Callback<String> getUserSourceProperty()
	{
		return userSource;
	}

	public void setUserSource(String userSource)
	{
		this.userSource.setValue(userSource);
	}

	// Same null-as-false rule as getListedInDirectory.
	public boolean getUserSourceServerSynced()
	{
		Boolean value = userSourceServerSynced.getValue();
		return value == null ? false : value.booleanValue();
	}

	public Callback<Boolean> getUserSourceServerSyncedProperty()
	{
		return userSourceServerSynced;
	}

	public void setUserSourceServerSynced(Boolean userSourceServerSynced)
	{
		this.userSourceServerSynced.setValue(userSourceServerSynced);
	}

	// Same null-as-false rule as getListedInDirectory.
	@Override
	public boolean getNotAToyUser()
	{
		Boolean value = notAToyUser.getValue();
		return value == null ? false : value.booleanValue();
	}

	public Callback<Boolean> getNotAToyUserProperty()
	{
		return notAToyUser;
	}

	public void setNotAToyUser(Boolean notAToyUser)
	{
		this.notAToyUser.setValue(notAToyUser);
	}

	@Override
	public Long getFriendshipId()
	{
		return friendshipId.getValue();
	}

	public Callback<Long> getFriendshipIdProperty()
	{
		return friendshipId;
	}

	public void setFriendshipId(Long friendshipId)
	{
		this.friendshipId.setValue(friendshipId);
	}

	/** To-one relationship, resolved on first access. */
	@Override
	public Friendship getFriendship()
	{
		// The cached object is reused only when it is non-null, was resolved, and the key it was
		// resolved for still equals friendshipId. Example: after resolving for key 5,
		// setFriendshipId(7) makes the next call load key 7. If the load finds no row, the value
		// stays null and every later call loads again.
		if (friendship.getValue() == null
				|| friendship__resolvedKey == null
				|| !friendship__resolvedKey.equals(friendshipId.getValue()))
		{
			// A detached entity can still return an already resolved friendship; the exception is
			// thrown only when a load is needed.
			if (daoSession == null)
			{
				throw new DaoException("Entity is detached from DAO context");
			}
			Friendship friendshipNew = daoSession.getFriendshipDao().load(
					friendshipId.getValue());
			// Writes only when the loaded instance differs by identity, so the same instance
			// returned again by the DAO is not set a second time.
			if (friendship.getValue() != friendshipNew)
			{
				synchronized (this)
				{
					friendship.setValue(friendshipNew);
				}
			}
			// Recorded even when the load returned null, which is why the null check above still
			// forces a reload on the next call.
			friendship__resolvedKey = friendshipId.getValue();
		}
		return friendship.getValue();
	}

	public Callback<Friendship> getFriendshipProperty()
	{
		return friendship;
	}

	/** Sets a new to-one relationship and updates the foreign key. */
	public void setFriendship(Friendship friendship)
	{
		// Object, foreign key and resolved key change together under the entity's lock. Setting
		// the resolved key to the new id keeps the next getFriendship from reloading, and a null
		// friendship clears the foreign key.
		synchronized (this)
		{
			this.friendship.setValue(friendship);
			friendshipId.setValue(friendship == null ? null : friendship
					.getFriendshipUID());
			friendship__resolvedKey = friendshipId.getValue();
		}
	}

	/** Deletes this entity through its DAO. Entity must be attached to an entity context. */
	public void delete()
	{
		// myDao is set only by __setDaoSession, so an entity built with new must be attached
		// before it can delete, update or refresh itself.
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

	// Builds an array of the twenty properties in declaration order, leaving out those passed in
	// except. The size 20 - except.length assumes each entry of except is one of these properties
	// and appears once; e.g. except = {friendship} gives 19 slots, all filled. A new property
	// needs both a higher count and its own check here.
	public Callback<?>[] getProperties(Callback<?>... except)
	{
		Callback<?>[] res = new Callback[20 - except.length];

		int i = 0;
		if (!ArrayUtils.contains(except, userID))
			res[i++] = userID;
		if (!ArrayUtils.contains(except, birthday))
			res[i++] = birthday;
		if (!ArrayUtils.contains(except, city))
			res[i++] = city;
		if (!ArrayUtils.contains(except, email))
			res[i++] = email;
		if (!ArrayUtils.contains(except, firstName))
			res[i++] = firstName;
		if (!ArrayUtils.contains(except, getFriendshipRequestsVia))
			res[i++] = getFriendshipRequestsVia;
		if (!ArrayUtils.contains(except, lastName))
			res[i++] = lastName;
		if (!ArrayUtils.contains(except, profileLastChange))
			res[i++] = profileLastChange;
		if (!ArrayUtils.contains(except, profileImageLastChange))
			res[i++] = profileImageLastChange;
		if (!ArrayUtils.contains(except, listedInDirectory))
			res[i++] = listedInDirectory;
		if (!ArrayUtils.contains(except, ownerID))
			res[i++] = ownerID;
		if (!ArrayUtils.contains(except, getNewThoughtsVia))
			res[i++] = getNewThoughtsVia;
		if (!ArrayUtils.contains(except, getBirthdayRemindersVia))
			res[i++] = getBirthdayRemindersVia;
		if (!ArrayUtils.contains(except, phone))
			res[i++] = phone;
		if (!ArrayUtils.contains(except, userSourceId))
			res[i++] = userSourceId;
		if (!ArrayUtils.contains(except, userSource))
			res[i++] = userSource;
		if (!ArrayUtils.contains(except, userSourceServerSynced))
			res[i++] = userSourceServerSynced;
		if (!ArrayUtils.contains(except, notAToyUser))
			res[i++] = notAToyUser;
		if (!ArrayUtils.contains(except, friendshipId))
			res[i++] = friendshipId;
		if (!ArrayUtils.contains(except, friendship))
			res[i++] = friendship;

		return res;
	}

	public PropertyBroadcaster getChangeSupport()
	{
		return changeSupport;
	}

	public ChangeTracker getPropertyChangeTracker()
	{
		return propertyChangeTracker;
	}

	// Combines the hashes of the Property wrappers, not their raw values, over thirteen fields.
	// getBirthdayRemindersVia is compared in equals but left out here, which still keeps equal
	// users hashing equal. userSource, userSourceId, userSourceServerSynced, notAToyUser,
	// friendshipId and friendship take part in neither method.
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((birthday == null) ? 0 : birthday.hashCode());
		result = prime * result + ((city == null) ? 0 : city.hashCode());
		result = prime * result + ((email == null) ? 0 : email.hashCode());
		result = prime * result + ((firstName == null) ? 0 : firstName.hashCode());
		result = prime * result
				+ ((getFriendshipRequestsVia == null) ? 0 : getFriendshipRequestsVia.hashCode());
		result = prime * result + ((lastName == null) ? 0 : lastName.hashCode());
		result = prime * result
				+ ((profileLastChange == null) ? 0 : profileLastChange.hashCode());
		result = prime * result
				+ ((profileImageLastChange == null) ? 0 : profileImageLastChange.hashCode());
		result = prime * result
				+ ((listedInDirectory == null) ? 0 : listedInDirectory.hashCode());
		result = prime * result
				+ ((getNewThoughtsVia == null) ? 0 : getNewThoughtsVia.hashCode());
		result = prime * result + ((ownerID == null) ? 0 : ownerID.hashCode());
		result = prime * result + ((phone == null) ? 0 : phone.hashCode());
		result = prime * result + ((userID == null) ? 0 : userID.hashCode());
		return result;
	}

	// Requires the exact same runtime class, so a subclass instance never equals a plain User; the
	// fourteen fields are compared through the Property wrappers' own equals.
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		User other = (User) obj;
		if (birthday == null)
		{
			if (other.birthday != null)
				return false;
		}
		else if (!birthday.equals(other.birthday))
			return false;
		if (city == null)
		{
			if (other.city != null)
				return false;
		}
		else if (!city.equals(other.city))
			return false;
		if (email == null)
		{
			if (other.email != null)
				return false;
		}
		else if (!email.equals(other.email))
			return false;
		if (firstName == null)
		{
			if (other.firstName != null)
				return false;
		}
		else if (!firstName.equals(other.firstName))
			return false;
		if (getFriendshipRequestsVia == null)
		{
			if (other.getFriendshipRequestsVia != null)
				return false;
		}
		else if (!getFriendshipRequestsVia.equals(other.getFriendshipRequestsVia))
			return false;
		if (getBirthdayRemindersVia == null)
		{
			if (other.getBirthdayRemindersVia != null)
				return false;
		}
		else if (!getBirthdayRemindersVia.equals(other.getBirthdayRemindersVia))
			return false;
		if (lastName == null)
		{
			if (other.lastName != null)
				return false;
		}
		else if (!lastName.equals(other.lastName))
			return false;
		if (profileLastChange == null)
		{
			if (other.profileLastChange != null)
				return false;
		}
		else if (!profileLastChange.equals(other.profileLastChange))
			return false;
		if (profileImageLastChange == null)
		{
			if (other.profileImageLastChange != null)
				return false;
		}
		else if (!profileImageLastChange.equals(other.profileImageLastChange))
			return false;
		if (listedInDirectory == null)
		{
			if (other.listedInDirectory != null)
				return false;
		}
		else if (!listedInDirectory.equals(other.listedInDirectory))
			return false;
		if (getNewThoughtsVia == null)
		{
			if (other.getNewThoughtsVia != null)
				return false;
		}
		else if (!getNewThoughtsVia.equals(other.getNewThoughtsVia))
			return false;
		if (ownerID == null)
		{
			if (other.ownerID != null)
				return false;
		}
		else if (!ownerID.equals(other.ownerID))
			return false;
		if (phone == null)
		{
			if (other.phone != null)
				return false;
		}
		else if (!phone.equals(other.phone))
			return false;
		if (userID == null)
		{
			if (other.userID != null)
				return false;
		}
		else if (!userID.equals(other.userID))
			return false;
		return true;
	}

	// Delegates to the static form so that any IUser, not only a User, gets the same fallback
	// rules.
	public CharSequence getDisplayNameShort()
	{
		return getDisplayNameShort(this);
	}

	/**
	 * Returns the friendship nickname, else the first name, else the last
	 * name, or null if none of them is set.
	 */
	public static CharSequence getDisplayNameShort(IUser user)
	{
		// The nickname counts only if it is non-blank after trimming, while first and last names
		// are only checked against the empty string, so a first name of "  " is returned as it is.
		// Example: nickname " " and first name "Ann" give "Ann". user must be non-null, and on a
		// detached User the getFriendship call can throw DaoException.
		return (user.getFriendship() != null
				&& user.getFriendship().getNickname() != null && !user
					.getFriendship().getNickname().toString().trim().equals("")) ? user
				.getFriendship().getNickname()
				: ((user.getFirstName() != null && !user.getFirstName()
						.equals("")) ? user.getFirstName()
						: ((user.getLastName() != null && !user.getLastName()
								.equals("")) ? user.getLastName() : null));
	}

	public CharSequence getDisplayNameLong()
	{
		return getDisplayNameLong(this);
	}

	public static CharSequence getDisplayNameLong(IUser user)
	{
		return user == null ? null : (user.getFriendship() != null
				&& user.getFriendship().getNickname() != null && !user
					.getFriendship().getNickname().toString().trim().equals("")) ? user
				.getFriendship().getNickname()
				: ((user.getFirstName() != null && !user.getFirstName()
						.equals("")) ? ((user.getLastName() != null && !user
						.getLastName().equals("")) ? String.format("%s %s",
						user.getFirstName(), user.getLastName()) : (user
						.getFirstName() != null && !user.getFirstName().equals(
						"")) ? user.getFirstName() : ((user.getEmail() != null && !user
						.getEmail().equals("")) ? user.getEmail() : user
						.getPhone())) : ((user.getLastName() != null && !user
						.getLastName().equals("")) ? user.getLastName()
						: ((user.getEmail() != null && !user.getEmail().equals(
								"")) ? user.getEmail() : user.getPhone())));
	}

	@Override
	public String toString()
	{
		// Shows only the id, first name and source fields, so email, phone and birthday never
		// appear in logs built from it.
		return "User [userID=" + userID.getValue() + " firstName="
				+ firstName.getValue() + " userSourceId="
				+ userSourceId.getValue() + " userSource="
				+ userSource.getValue() + "]";
	}

	// Jackson builds users through this factory from the uid, phone and email keys, so an incoming
	// record is merged with what the local database already holds instead of always becoming a
	// fresh object. It is also called recursively from the notAToyUser branch below.
	@JsonCreator
	public static User create(@JsonProperty("uid") Long id,
			@JsonProperty("phone") String phone,
			@JsonProperty("email") String email)
	{
		if (Logger.isDebugEnabled())
		{
			Logger.getLogger(User.class).debug(
					"create: id: " + id + " phone: " + phone + " email: "
							+ email);
		}
		// A missing uid aborts deserialization with IllegalArgumentException before any database
		// access.
		if (id == null)
		{
			throw new IllegalArgumentException("id must not be null");
		}
		// Looks the id up through the globally shared DAO session, not through a session attached
		// to any instance.
		UserDao dao = DaoAccess.getManager().getSession().getUserDao();
		User user = dao.load(id);
		if (email != null)
		{
			try
			{
				email = email.toLowerCase(Locale.ENGLISH);
			}
			catch (Exception e)
			{
			}
		}
		if (user == null)
		{
			if (Logger.isDebugEnabled())
			{
				Logger.getLogger(User.class)
						.debug("create: id: " + id + " no user in DB");
			}

			// No row exists under this id, so search for a stored user with the same phone or
			// email. Both non-empty give an OR query, one gives a single condition, and neither
			// gives no query and therefore a new user. Only the first match is taken, so with
			// several matches the database decides which one is used.
			QueryBuilder<User> q = dao.queryBuilder();
			if (phone != null && !phone.equals("") && email != null
					&& !email.equals(""))
			{
				q = q.whereOr(UserDao.Properties.Phone.eq(phone),
						UserDao.Properties.Email.eq(email));
			}
			else if (phone != null && !phone.equals(""))
			{
				q = q.where(UserDao.Properties.Phone.eq(phone));
			}
			else if (email != null && !email.equals(""))
			{
				q = q.where(UserDao.Properties.Email.eq(email));
			}
			else
			{
				q = null;
			}
			List<User> res = q == null ? null : q.limit(1).list();
			if (res != null && res.size() > 0)
			{
				user = res.get(0);
				if (Logger.isDebugEnabled())
				{
					Logger.getLogger(User.class).debug(
							"got old User with phone: " + phone + " or email: "
									+ email);
				}
				// A match under a different id is re-keyed: its row is deleted, the notAToyUser
				// flag is cleared and the row is inserted again under the server id, so the
				// contact keeps its data but takes the new key. The asserts run only when
				// assertions are enabled.
				if (!user.getUserID().equals(id))
				{
					if (Logger.isDebugEnabled())
					{
						Logger.getLogger(User.class)
								.debug("old User does not have id: "
										+ id
										+ ", but "
										+ user.getUserID()
										+ "(NotAToyUser:"
										+ user.getNotAToyUser()
										+ ") need to insert old user as a new one to generate a new user id");
					}
					assert user.getNotAToyUser();
					assert id != user.getUserID();
					dao.delete(user);
					user.setNotAToyUser(false);
					user.setUserID(id);
					// Inserts from this factory lock on the shared DAO instance, so concurrent
					// create calls don't interleave their inserts.
					synchronized (dao)
					{
						dao.insertInTx(user);
					}
				}
			}
			else
			{
				if (Logger.isDebugEnabled())
				{
					Logger.getLogger(User.class).debug(
							"create new User id: " + id);
				}
				// This new user is not inserted here; it only receives phone and email below and
				// is returned unsaved.
				user = new User(id);
			}
		}
		else
		{
			// A stored row under this id flagged notAToyUser must give up the id to the server
			// user. The row is deleted, the object's id is cleared, the user for the id is created
			// again, and the old object is reinserted so that it is stored under a new key.
			if (user.getNotAToyUser())
			{
				if (Logger.isDebugEnabled())
				{
					Logger.getLogger(User.class)
							.debug("old with id: "
									+ id
									+ " is not the serverUser with that id. needed to insert old user as a new one to generate a new user id: "
									+ user.getUserID());
				}
				// After this delete, load(id) finds nothing, so the recursive call below takes the
				// no-row branch, which never recurses; the recursion therefore ends after one
				// level.
				dao.deleteByKey(id);
				if (Logger.isDebugEnabled())
				{
					Logger.getLogger(User.class)
							.debug("create: deleteByKey(" + id
									+ ") dao.load(" + id + "): " + dao.load(id));
					// With debug logging on, the process is terminated if the row still loads
					// after being deleted.
					if (dao.load(id) != null)
					{
						System.exit(-1);
					}
				}
				user.setUserID(null);
				// The recursive call has already applied phone and email and fired
				// INSTANCE_CREATED for newUser, which is why this branch returns directly and
				// skips the tail below.
				User newUser = create(id, phone, email);
				// newUser may be the unsaved instance from the new-user path, so it is inserted
				// unless the DAO already tracks it and its row is present.
				if (!dao.isAttached(newUser) || dao.load(id) == null)
				{
					synchronized (dao)
					{
						dao.insertInTx(newUser);
					}
				}
				// The old object goes in last, with a null id, once the server user holds the id.
				synchronized (dao)
				{
					dao.insertInTx(user);
				}
				return newUser;
			}
			if (Logger.isDebugEnabled())
			{
				Logger.getLogger(User.class).debug(
						"load db User id: " + id);
			}
		}


		
		
		// Only null leaves a stored value alone; an empty string still overwrites it.
		if (phone != null)
		{
			user.setPhone(phone);
		}
		if (email != null)
		{
			user.setEmail(email);
		}

		// Every path except the notAToyUser branch announces its result here; that branch relies
		// on the announcement made inside the recursive call.
		BaseJsonRequest.firePropertyChange("INSTANCE_CREATED", null, user);

		return user;
	}

	// Writes only the fields that are set and non-empty into the given object and returns it, so
	// callers can chain; ids and flags are never written. The source and its id go out as "src"
	// and "srcId", and the birthday as milliseconds since the epoch from Date.getTime.
	@Override
	public JSONObject toJson(JSONObject toJson) throws JSONException
	{

		if (getEmail() != null && !"".equals(getEmail()))
		{
			toJson.put("email", getEmail());
		}
		if (getFirstName() != null && !"".equals(getFirstName()))
		{
			toJson.put("firstName", getFirstName());
		}
		if (getLastName() != null && !"".equals(getLastName()))
		{
			toJson.put("lastName", getLastName());
		}
		if (getCity() != null && !"".equals(getCity()))
		{
			toJson.put("city", getCity());
		}
		if (getPhone() != null && !"".equals(getPhone()))
		{
			toJson.put("phone", getPhone());
		}
		if (getUserSource() != null && !"".equals(getUserSource()))
		{
			toJson.put("src", getUserSource());
		}
		if (getUserSourceId() != null && !"".equals(getUserSourceId()))
		{
			toJson.put("srcId", getUserSourceId());
		}
		if (getBirthday() != null)
		{
			toJson.put("birthday", getBirthday().getTime());
		}


		return toJson;
	}

	// Returns the same Property as getFirstNameProperty, so the two names are interchangeable.
	public Callback<String> getFirstnameProperty()
	{
		return firstName;
	}

	// Delegates to ToyUser.isMe with this entity.
	public boolean isMe()
	{
		return ToyUser.isMe(this);
	}

}

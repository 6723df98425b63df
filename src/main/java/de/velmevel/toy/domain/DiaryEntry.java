package de.velmevel.toy.domain;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.velmevel.is.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseJsonRequest;
import unnamed.Callback;
import unnamed.ChangeTracker;
import unnamed.DaoAccess;
import unnamed.DaoException;
import unnamed.Logger;
import unnamed.ObservableList;
import unnamed.Property;
import unnamed.PropertyBroadcaster;

@JsonIgnoreProperties(ignoreUnknown = true, value = { "changeSupport" })
public class DiaryEntry implements ContentEntry {

	protected transient DaoSession daoSession;

	protected Long diary__resolvedKey;

	protected transient PropertyBroadcaster changeSupport;

	protected Property<Long> diaryUid;

	protected Property<Long> diaryEntryUid;

	protected Property<String> clientId;

	protected Property<Boolean> serverSynced;

	protected Property<String> text;

	protected Property<String> descText;

	protected Property<String> attachmentUuid;

	protected Property<Integer> attachmentType;

	protected Property<Date> created;

	protected Property<Date> lastChanged;

	protected Property<Boolean> hidden;

	protected Property<String> metaData;

	protected Property<Long> commentUid;

	protected Property<Long> thoughtUid;

	protected Property<Integer> state;

	protected Property<Diary> diary;

	protected ObservableList<Comment> comments;

	private transient DiaryEntryDao myDao;

	protected ChangeTracker propertyChangeTracker;

	public DiaryEntry() {
		super();
		this.changeSupport = new PropertyBroadcaster(this);

		this.diaryUid = new Property<Long>(this.getClass()
				.getSimpleName() + "_diaryUid", null, this.changeSupport);
		this.diaryEntryUid = new Property<Long>(this
				.getClass().getSimpleName() + "_diaryEntryUid", null, this.changeSupport);
		this.clientId = new Property<String>(this
				.getClass().getSimpleName() + "_clientId", null, this.changeSupport);
		this.serverSynced = new Property<Boolean>(this
				.getClass().getSimpleName() + "_serverSynced", null, this.changeSupport);
		this.text = new Property<String>(this
				.getClass().getSimpleName() + "_text", null, this.changeSupport);
		this.descText = new Property<String>(this
				.getClass().getSimpleName() + "_descText", null, this.changeSupport);
		this.attachmentUuid = new Property<String>(this
				.getClass().getSimpleName() + "_attachmentUuid", null, this.changeSupport);
		this.attachmentType = new Property<Integer>(this
				.getClass().getSimpleName() + "_attachmentType", null, this.changeSupport);
		this.created = new Property<Date>(this
				.getClass().getSimpleName() + "_created", null, this.changeSupport);
		this.lastChanged = new Property<Date>(this
				.getClass().getSimpleName() + "_lastChanged", null, this.changeSupport);
		this.hidden = new Property<Boolean>(this
				.getClass().getSimpleName() + "_hidden", null, this.changeSupport);
		this.metaData = new Property<String>(this
				.getClass().getSimpleName() + "_metaData", null, this.changeSupport);
		this.commentUid = new Property<Long>(this
				.getClass().getSimpleName() + "_commentUid", null, this.changeSupport);
		this.thoughtUid = new Property<Long>(this
				.getClass().getSimpleName() + "_thoughtUid", null, this.changeSupport);
		this.state = new Property<Integer>(this
				.getClass().getSimpleName() + "_state", null, this.changeSupport);
		this.diary = new Property<Diary>(this.getClass()
				.getSimpleName() + "_diary", null, this.changeSupport);
		this.comments = new ObservableList<Comment>(this.getClass()
				.getSimpleName() + "_comments", new ArrayList<Comment>(),
				this.changeSupport);

		this.propertyChangeTracker = new ChangeTracker(this.getProperties(this.comments, this.diary));
	}

	public DiaryEntry(final Long diaryEntryUid) {
		this();
		this.diaryEntryUid.setInitialValue(diaryEntryUid);
	}

	public DiaryEntry(final Long DiaryUid, final Long DiaryEntryUid,
			final String clientId, final Boolean serverSynced,
			final String text, final String descText,
			final String attachmentUuid, final Integer attachmentType,
			final Date created, final Date lastChanged, final Boolean hidden,
			final String metaData, final Long commentUid,
			final Long thoughtUid, final Integer state) {
		this();
		this.diaryUid.setInitialValue(DiaryUid);
		this.diaryEntryUid.setInitialValue(DiaryEntryUid);
		this.clientId.setInitialValue(clientId);
		this.serverSynced.setInitialValue(serverSynced);
		this.text.setInitialValue(text);
		this.descText.setInitialValue(descText);
		this.attachmentUuid.setInitialValue(attachmentUuid);
		this.attachmentType.setInitialValue(attachmentType);
		this.created.setInitialValue(created);
		this.lastChanged.setInitialValue(lastChanged);
		this.hidden.setInitialValue(hidden);
		this.metaData.setInitialValue(metaData);
		this.commentUid.setInitialValue(commentUid);
		this.thoughtUid.setInitialValue(thoughtUid);
		this.state.setInitialValue(state);
	}

	/** called by internal mechanisms, do not call yourself. */
	public void __setDaoSession(final DaoSession daoSession) {
		this.daoSession = daoSession;
		this.myDao = daoSession != null ? daoSession.getDiaryEntryDao() : null;
	}

	public Long getDiaryUid() {
		return this.diaryUid.get();
	}

	public Callback<Long> getDiaryUidProperty() {
		return this.diaryUid;
	}

	public void setDiaryUid(final Long diaryUid) {
		this.diaryUid.set(diaryUid);
	}

	public Long getDiaryEntryUid() {
		return this.diaryEntryUid.get();
	}

	public Callback<Long> getDiaryEntryUidProperty() {
		return this.diaryEntryUid;
	}

	public void setDiaryEntryUid(final Long diaryEntryUid) {
		this.diaryEntryUid.set(diaryEntryUid);
	}

	public String getClientId() {
		return this.clientId.get();
	}

	public Callback<String> getClientIdProperty() {
		return this.clientId;
	}

	public void setClientId(final String clientId) {
		this.clientId.set(clientId);
	}

	public boolean getServerSynced() {
		final Boolean value = this.serverSynced.get();
		return value == null ? false : value.booleanValue();
	}

	public Callback<Boolean> getServerSyncedProperty() {
		return this.serverSynced;
	}

	public void setServerSynced(final Boolean serverSynced) {
		this.serverSynced.set(serverSynced);
	}

	@Override
	public String getText() {
		return this.text.get();
	}

	public Callback<String> getTextProperty() {
		return this.text;
	}

	@Override
	public void setText(final String text) {
		this.text.set(text);
	}

	public String getDescText() {
		return this.descText.get();
	}

	public Callback<String> getDescTextProperty() {
		return this.descText;
	}

	public void setDescText(final String descText) {
		this.descText.set(descText);
	}

	@Override
	public String getAttachmentUuid() {
		return this.attachmentUuid.get();
	}

	public Callback<String> getAttachmentUuidProperty() {
		return this.attachmentUuid;
	}

	public void setAttachmentUuid(final String attachmentUuid) {
		this.attachmentUuid.set(attachmentUuid);
	}

	@Override
	public Integer getAttachmentType() {
		return this.attachmentType.get();
	}

	public Callback<Integer> getAttachmentTypeProperty() {
		return this.attachmentType;
	}

	public void setAttachmentType(final Integer attachmentType) {
		this.attachmentType.set(attachmentType);
	}

	public Date getCreated() {
		return this.created.get();
	}

	public Callback<Date> getCreatedProperty() {
		return this.created;
	}

	public void setCreated(final Date created) {
		this.created.set(created);
	}

	public Date getLastChanged() {
		return this.lastChanged.get();
	}

	public Callback<Date> getLastChangedProperty() {
		return this.lastChanged;
	}

	public void setLastChanged(final Date lastChanged) {
		this.lastChanged.set(lastChanged);
	}

	@Override
	public boolean getHidden() {
		final Boolean value = this.hidden.get();
		return value == null ? false : value.booleanValue();
	}

	public Callback<Boolean> getHiddenProperty() {
		return this.hidden;
	}

	public void setHidden(final Boolean hidden) {
		this.hidden.set(hidden);
	}

	public String getMetaData() {
		return this.metaData.get();
	}

	public Callback<String> getMetaDataProperty() {
		return this.metaData;
	}

	/**
	 * Special case; use getMetaDataJson and setMetaJson to handle.
	 */
	public void setMetaData(final String metaData) {
		this.metaData.set(metaData);
	}

	public Long getCommentUid() {
		return this.commentUid.get();
	}

	public Callback<Long> getCommentUidProperty() {
		return this.commentUid;
	}

	public void setCommentUid(final Long commentUid) {
		this.commentUid.set(commentUid);
	}

	public Long getThoughtUid() {
		return this.thoughtUid.get();
	}

	public Callback<Long> getThoughtUidProperty() {
		return this.thoughtUid;
	}

	public void setThoughtUid(final Long thoughtUid) {
		this.thoughtUid.set(thoughtUid);
	}

	@Override
	public Integer getState() {
		return this.state.get();
	}

	public Callback<Integer> getStateProperty() {
		return this.state;
	}

	@Override
	public void setState(final Integer state) {
		this.state.set(state);
	}

	/** To-one relationship, resolved on first access. */
	public Diary getDiary() {
		if (this.diary.get() == null || this.diary__resolvedKey == null
				|| !this.diary__resolvedKey.equals(this.diaryUid.get())) {
			if (this.daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			final DiaryDao targetDao = this.daoSession.getDiaryDao();
			final Diary diary01New = targetDao.load(this.diaryUid.get());
			if (this.diary.get() != diary01New) {
				synchronized (this) {
					this.diary.set(diary01New);
				}
			}
			this.diary__resolvedKey = this.diaryUid.get();
		}
		return this.diary.get();
	}

	public Callback<Diary> getDiaryProperty() {
		return this.diary;
	}

	/** Sets the to-one relationship together with its foreign key. */
	public void setDiary(final Diary bDiary02) {
		synchronized (this) {
			this.diary.set(bDiary02);
			this.diaryUid.set(bDiary02 == null ? null
					: bDiary02.getDiaryUid());
			this.diary__resolvedKey = this.diaryUid.get();
		}
	}

	/**
	 * To-many relationship, resolved on first access (and after reset).
	 */
	public synchronized List<Comment> getComments() {
		if (this.comments.get().size() == 0) {
			if (this.daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			final CommentDao targetDao = this.daoSession.getCommentDao();
			final List<Comment> commentsNew = targetDao
					._queryDiaryEntry_Comments(this.diaryEntryUid.get());
			this.comments.set(commentsNew);
		}
		return this.comments.get();
	}

	/** Resets a to-many relationship, making the next get call to query for a fresh result. */
	public synchronized void resetComments() {
		this.comments.get().clear();
	}

	protected void setComments(final List<Comment> comments) {
		this.comments.set(comments);
	}

	public ObservableList<Comment> getCommentsProperty() {
		return this.comments;
	}

	/** Convenient call for the DAO's delete. */
	public void delete() {
		if (this.myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		this.myDao.delete(this);
	}

	/** Convenient call for the DAO's update. */
	public void update() {
		if (this.myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		this.myDao.update(this);
	}

	/** Convenient call for the DAO's refresh. */
	public void refresh() {
		if (this.myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		this.myDao.refresh(this);
	}

	public Callback<?>[] getProperties(final Callback<?>... override) {

		final Callback<?>[] properties = new Callback[17 - override.length];
		int i = 0;
		if (!ArrayUtils.contains(override, this.diaryUid)) {
			properties[i++] = this.diaryUid;
		}
		if (!ArrayUtils.contains(override, this.diaryEntryUid)) {
			properties[i++] = this.diaryEntryUid;
		}
		if (!ArrayUtils.contains(override, this.clientId)) {
			properties[i++] = this.clientId;
		}
		if (!ArrayUtils.contains(override, this.serverSynced)) {
			properties[i++] = this.serverSynced;
		}
		if (!ArrayUtils.contains(override, this.text)) {
			properties[i++] = this.text;
		}
		if (!ArrayUtils.contains(override, this.descText)) {
			properties[i++] = this.descText;
		}
		if (!ArrayUtils.contains(override, this.attachmentUuid)) {
			properties[i++] = this.attachmentUuid;
		}
		if (!ArrayUtils.contains(override, this.attachmentType)) {
			properties[i++] = this.attachmentType;
		}
		if (!ArrayUtils.contains(override, this.created)) {
			properties[i++] = this.created;
		}
		if (!ArrayUtils.contains(override, this.lastChanged)) {
			properties[i++] = this.lastChanged;
		}
		if (!ArrayUtils.contains(override, this.hidden)) {
			properties[i++] = this.hidden;
		}
		if (!ArrayUtils.contains(override, this.metaData)) {
			properties[i++] = this.metaData;
		}
		if (!ArrayUtils.contains(override, this.commentUid)) {
			properties[i++] = this.commentUid;
		}
		if (!ArrayUtils.contains(override, this.thoughtUid)) {
			properties[i++] = this.thoughtUid;
		}
		if (!ArrayUtils.contains(override, this.state)) {
			properties[i++] = this.state;
		}
		if (!ArrayUtils.contains(override, this.diary)) {
			properties[i++] = this.diary;
		}
		if (!ArrayUtils.contains(override, this.comments)) {
			properties[i++] = this.comments;
		}

		return properties;
	}

	public PropertyBroadcaster getChangeSupport() {
		return this.changeSupport;
	}

	public ChangeTracker getPropertyChangeTracker() {
		return this.propertyChangeTracker;
	}

	@JsonCreator
	public static DiaryEntry create(
			@JsonProperty("clientId") final String clientId,
			// as id
			@JsonProperty("diaryEntryUid") final Long id) {
		if (id == null) {
			throw new IllegalArgumentException("id must not be null");
		}

		// get from db - clientId
		DiaryEntry diaryEntryDb = null;
		if (clientId != null) {
			diaryEntryDb = DaoAccess
					.getManager()
							.getDaoSession()
							.getDiaryEntryDao()
							.queryBuilder()
							.where(
									DiaryEntryDao.Properties.ClientId.eq(clientId)).unique();
			if (diaryEntryDb != null
					&& !id.equals(diaryEntryDb.getDiaryEntryUid())) {
				// clientId collision
				if (Logger.isDebugEnabled()) {
					Logger.getLogger(DiaryEntry.class).debug(
						"create: load db DiaryEntry clientId: " + clientId);
				}
				try {
					// delete old DiaryEntry from local DB
					DaoAccess.getManager().getDaoSession()
							.callInTx(new DeleteDiaryEntryTask(diaryEntryDb));
				} catch (final Exception e) {
					Logger.getLogger(DiaryEntry.class).fatalException(
						"create: delete old local DiaryEntry clientId: "
								+ clientId + " id: "
								+ id,
						Logger.isDebugEnabled() ? e : null);
					throw new IllegalStateException("create: delete old local DiaryEntry clientId: "
							+ clientId + " id: " + id, e);
				}
				diaryEntryDb.setDiaryEntryUid(id);
			}
		}

		// get from db - server uid
		if (diaryEntryDb == null) {
			diaryEntryDb = DaoAccess.getManager().getDaoSession()
					.getDiaryEntryDao().load(id);
		}

		DiaryEntry diaryEntry;
		if (diaryEntryDb == null) {
			if (Logger.isDebugEnabled()) {
				Logger.getLogger(DiaryEntry.class).debug(
						"create: new DiaryEntry id: " + id);
			}
			diaryEntry = new DiaryEntry(id);
		} else {
			if (Logger.isDebugEnabled()) {
				Logger.getLogger(DiaryEntry.class).debug(
						"create: load db DiaryEntry id: " + id);
			}
			diaryEntry = diaryEntryDb;
		}

		// if new entry not synced
		if (!diaryEntry.getServerSynced()) {
			// sync it
			diaryEntry.setServerSynced(true);
		}

		BaseJsonRequest.firePropertyChange("INSTANCE_CREATED", null, diaryEntry);

		return diaryEntry;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public User getUser() {
		return ToyUser.getI();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Date getCreationTimestamp() {
		return getCreated();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public JSONObject getMetaDataJson() {
		try {
			final String metaData = getMetaData();
			if (metaData != null) {
				return new JSONObject(metaData);
			}
		} catch (JSONException e) {
			// ignore
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setMetaJson(final JSONObject metaData) {
		this.metaData.set(metaData.toString());
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("DiaryEntry [diaryUid=").append(this.diaryUid.get())
				.append(", diaryEntryUid=").append(this.diaryEntryUid.get())
				.append(", text=").append(this.text.get())
				.append(", attachmentUuid=").append(this.attachmentUuid.get())
				.append(", attachmentType=").append(this.attachmentType.get())
				.append(", created=").append(this.created.get())
				.append(", lastChanged=").append(this.lastChanged.get())
				.append(", hidden=").append(this.hidden.get())
				.append(", metaData=").append(this.metaData.get())
				.append("]");
		return builder.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ (this.attachmentType == null ? 0 : this.attachmentType
						.hashCode());
		result = prime
				* result
			+ (this.attachmentUuid == null ? 0 : this.attachmentUuid.hashCode());
		result = prime * result + (this.created == null ? 0 : this.created.hashCode());
		result = prime * result + (this.diary == null ? 0 : this.diary.hashCode());
		result = prime
				* result
			+ (this.diaryEntryUid == null ? 0 : this.diaryEntryUid.hashCode());
		result = prime * result + (this.diaryUid == null ? 0 : this.diaryUid.hashCode());
		result = prime * result + (this.hidden == null ? 0 : this.hidden.hashCode());
		result = prime * result + (this.lastChanged == null ? 0 : this.lastChanged.hashCode());
		result = prime * result + (this.metaData == null ? 0 : this.metaData.hashCode());
		result = prime * result + (this.text == null ? 0 : this.text.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		final DiaryEntry other = (DiaryEntry) obj;
		if (this.attachmentType == null) {
			if (other.attachmentType != null) {
				return false;
			}
		} else if (!this.attachmentType.equals(other.attachmentType)) {
			return false;
		}
		if (this.attachmentUuid == null) {
			if (other.attachmentUuid != null) {
				return false;
			}
		} else if (!this.attachmentUuid.equals(other.attachmentUuid)) {
			return false;
		}
		if (this.created == null) {
			if (other.created != null) {
				return false;
			}
		} else if (!this.created.equals(other.created)) {
			return false;
		}
		if (this.diary == null) {
			if (other.diary != null) {
				return false;
			}
		} else if (!this.diary.equals(other.diary)) {
			return false;
		}
		if (this.diaryEntryUid == null) {
			if (other.diaryEntryUid != null) {
				return false;
			}
		} else if (!this.diaryEntryUid.equals(other.diaryEntryUid)) {
			return false;
		}
		if (this.diaryUid == null) {
			if (other.diaryUid != null) {
				return false;
			}
		} else if (!this.diaryUid.equals(other.diaryUid)) {
			return false;
		}
		if (this.hidden == null) {
			if (other.hidden != null) {
				return false;
			}
		} else if (!this.hidden.equals(other.hidden)) {
			return false;
		}
		if (this.lastChanged == null) {
			if (other.lastChanged != null) {
				return false;
			}
		} else if (!this.lastChanged.equals(other.lastChanged)) {
			return false;
		}
		if (this.metaData == null) {
			if (other.metaData != null) {
				return false;
			}
		} else if (!this.metaData.equals(other.metaData)) {
			return false;
		}
		if (this.text == null) {
			if (other.text != null) {
				return false;
			}
		} else if (!this.text.equals(other.text)) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isSharedDiaryEntry() {
		return true;
	}

	public boolean getCommentsHiddenForRecipient() {
		if (this.comments.get().size() == 0 && this.daoSession == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		final List<Comment> comments = this.comments.get().size() == 0 ? this.daoSession
			.getCommentDao().queryBuilder().where(
				CommentDao.Properties.DiaryEntryUid.eq(this.diaryEntryUid.get()))
			.build().list()
				: getComments();
		return Util.eachB(comments, new HiddenForRecipientFilter());
	}

	public boolean isUnread() {
		return !getHidden() &&
			getState() != null && getState() == ContentEntryStatus.StatusUnread.ordinal();
	}

	public boolean isUnreadOrHasCommentsWithStateUnread() {
		if (getHidden()) {
			return false;
		}
		// get state of diaryEntry
		if (getState() != null && getState() == ContentEntryStatus.StatusUnread.ordinal()) {
			return true;
		}
		// get state of comments
		final List<Comment> comments = this.comments.get().size() == 0 ? this.daoSession
			.getCommentDao().queryBuilder().where(
				CommentDao.Properties.DiaryEntryUid.eq(this.diaryEntryUid.get()))
			.build().list()
				: getComments();
			return Util.eachB(comments, new UnreadCommentFilter());
	}

}

package unnamed;

import de.velmevel.is.gui.ReqResult;
import de.velmevel.toy.domain.Comment;
import de.velmevel.toy.domain.ContentEntry.ContentEntryStatus;
import de.velmevel.toy.domain.Diary;
import de.velmevel.toy.domain.DiaryEntry;
import de.velmevel.toy.domain.ToyUser;

/**
 * Diary operations against the backend (toy/33/diary/..., toy/33/diaryEntry/...). Every reply is
 * {"result": X} and is stored locally before the listener hears of it. The read-state requests
 * and the local cache are left to the subclass.
 */
public abstract class DiaryServiceBase implements DiaryApi {

	protected final Logger log = Logger.getLogger(getClass());

	protected static DiaryServiceBase instance;

	public static synchronized DiaryServiceBase getInstance() {
		if (instance == null)
			instance = new ContentStateSender();
		return instance;
	}

	public void createDiary(NameQuery request, RequestListener2<ReqResult<Diary>> listener) {
		RequestManager.getInstance().execute(request, listener);
	}

	public void updateDiary2(ProfileRequest request, RequestListener2<ReqResult<Diary>> listener) {
		RequestManager.getInstance().execute(request, listener);
	}

	public void shareDiary(ListRequest request, RequestListener2<ReqResult<Diary>> listener) {
		RequestManager.getInstance().execute(request, listener);
	}

	public void deleteDiary(DeleteRequest request, RequestListener2<ReqResult<Boolean>> listener) {
		RequestManager.getInstance().execute(request, listener);
	}

	public void addDiaryComment(CreateRequest request, RequestListener2<ReqResult<Comment>> listener) {
		RequestManager.getInstance().execute(request, listener);
	}

	public void addDiaryEntryComment(SearchRequest request, RequestListener2<ReqResult<Comment>> listener) {
		RequestManager.getInstance().execute(request, listener);
	}

	public void safeSendDiaryStateRead(ItemRequest request, RequestListener2<ReqResult<Boolean>> listener) {
		send(request, listener);
	}

	public void safeSendDiaryEntryStateRead(RangeRequest request, RequestListener2<ReqResult<Boolean>> listener) {
		send(request, listener);
	}

	public void safeSendCommentStateRead(PageRequest request, RequestListener2<ReqResult<Comment>> listener) {
		send(request, listener);
	}

	/**
	 * Read states are sent in the background; a failure is only logged.
	 */
	protected <T> void send(DiaryRequest<T> request, RequestListener2<T> listener) {
		try {
			RequestManager.getInstance().execute(request, listener);
		} catch (Exception e) {
			log.fatalException("send: " + request + " ex: " + e.getMessage(), log.debugOn ? e : null);
		}
	}

	/**
	 * The first visible diary entry that is unread or has unread comments, or null.
	 */
	public DiaryEntry findDiaryEntry(Diary diary) {
		for (DiaryEntry entry : diary.getDiaryEntries()) {
			if (!entry.getHidden() && entry.isUnreadOrHasCommentsWithStateUnread())
				return entry;
		}
		return null;
	}

	/**
	 * The first visible unread comment of the diary, or null.
	 */
	public Comment findComment(Diary diary) {
		for (Comment comment : diary.getComments()) {
			if (!comment.getHidden() && comment.getState() != null
					&& comment.getState() == ContentEntryStatus.StatusUnread.ordinal())
				return comment;
		}
		return null;
	}

	@Override
	public void fetchDiary(NameQuery nameQuery, RequestListener2<ReqResult<Diary>> listener) {
		createDiary(nameQuery, listener);
	}

	@Override
	public void postDiaryEntry(MessageRequest messageRequest, RequestListener2<ReqResult<DiaryEntry>> listener) {
		RequestManager.getInstance().execute(messageRequest, listener);
	}

	@Override
	public void fetchDiaryEntry(ContactUpdate contactUpdate, RequestListener2<ReqResult<DiaryEntry>> listener) {
		RequestManager.getInstance().execute(contactUpdate, listener);
	}

	@Override
	public void fetchComment(FriendsRequest friendsRequest, RequestListener2<ReqResult<Comment>> listener) {
		RequestManager.getInstance().execute(friendsRequest, listener);
	}

	@Override
	public void setDiaryFlag(UserIdRequest userIdRequest, RequestListener2<ReqResult<Boolean>> listener) {
		RequestManager.getInstance().execute(userIdRequest, listener);
	}

	@Override
	public void setDiaryStatus(DeleteRequest deleteRequest, RequestListener2<ReqResult<Boolean>> listener) {
		deleteDiary(deleteRequest, listener);
	}

	@Override
	public void saveComment(CreateRequest createRequest, RequestListener2<ReqResult<Comment>> listener) {
		addDiaryComment(createRequest, listener);
	}

	@Override
	public void deleteComment(SearchRequest searchRequest, RequestListener2<ReqResult<Comment>> listener) {
		addDiaryEntryComment(searchRequest, listener);
	}

	@Override
	public Comment getLastComment(Diary diary) {
		return findComment(diary);
	}

	@Override
	public DiaryEntry getLastEntry(Diary diary) {
		return findDiaryEntry(diary);
	}

	@Override
	public void postDiary(ListRequest listRequest, RequestListener2<ReqResult<Diary>> listener) {
		shareDiary(listRequest, listener);
	}

	@Override
	public void updateDiary(ProfileRequest profileRequest, RequestListener2<ReqResult<Diary>> listener) {
		updateDiary2(profileRequest, listener);
	}

	/**
	 * Only the owner edits a diary.
	 */
	@Override
	public Boolean canEditDiary(Diary diary) {
		return diary.getUserUid() != null && diary.getUserUid().equals(ToyUser.getI().getUserID());
	}

	@Override
	public Boolean hasPendingChanges() {
		return RequestManager.getInstance().hasPendingRequests();
	}
}

/*
 * Declares the diary operations a client can call: fetching, posting and updating diaries,
 * fetching and posting entries, fetching, saving and deleting comments, setting flags and status,
 * and clearing a cache. Request methods report their outcome to a RequestListener2 typed with a
 * ReqResult of Diary, DiaryEntry, Comment or Boolean, while the other members return values
 * directly.
 */
package unnamed;

import de.velmevel.is.gui.ReqResult;
import de.velmevel.toy.domain.Comment;
import de.velmevel.toy.domain.Diary;
import de.velmevel.toy.domain.DiaryEntry;

public interface DiaryApi {

	void fetchDiary(NameQuery nameQuery, RequestListener2<ReqResult<Diary>> listener);

	void clearCache();

	void postDiaryEntry(MessageRequest messageRequest, RequestListener2<ReqResult<DiaryEntry>> listener);

	void fetchDiaryEntry(ContactUpdate contactUpdate, RequestListener2<ReqResult<DiaryEntry>> listener);

	void fetchComment(FriendsRequest friendsRequest, RequestListener2<ReqResult<Comment>> listener);

	void setDiaryFlag(UserIdRequest userIdRequest, RequestListener2<ReqResult<Boolean>> listener);

	void setDiaryStatus(DeleteRequest deleteRequest, RequestListener2<ReqResult<Boolean>> listener);

	void saveComment(CreateRequest createRequest, RequestListener2<ReqResult<Comment>> listener);

	void deleteComment(SearchRequest searchRequest, RequestListener2<ReqResult<Comment>> listener);

	/**
	 * The three discard methods take a request but no listener, so callers get no result back.
	 */
	void discardDiary(PageRequest pageRequest);

	void discardComment(RangeRequest rangeRequest);

	void discardDiaryEntry(ItemRequest itemRequest);

	Comment getLastComment(final Diary diary);

	DiaryEntry getLastEntry(final Diary diary);

	void postDiary(ListRequest listRequest, RequestListener2<ReqResult<Diary>> listener);

	void updateDiary(ProfileRequest profileRequest, RequestListener2<ReqResult<Diary>> listener);

	Boolean canEditDiary(Diary diary);

	Boolean hasPendingChanges();

}

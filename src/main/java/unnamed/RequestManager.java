/*
 * Holds one lazily created instance. execute tracks each DiaryRequest in a synchronized set until
 * its listener gets success, error or cancelled, so hasPendingRequests reports whether any is
 * still open. enqueue instead dispatches by request type to a DiaryServiceBase method and never
 * touches that set.
 */
package unnamed;

import de.velmevel.is.gui.ReqResult;
import de.velmevel.toy.domain.Comment;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Sends the diary requests and keeps track of the ones still on their way. Queued requests
 * (marking diaries, entries and comments read) go through DiaryServiceBase, which updates the
 * local state once the server confirms.
 */
public class RequestManager {

	protected static RequestManager instance;

	/**
	 * A set, so adding the same request twice keeps one entry and the first callback for it
	 * removes it.
	 */
	protected final Set<DiaryRequest<?>> pending = Collections.synchronizedSet(new HashSet<DiaryRequest<?>>());

	public static synchronized RequestManager getInstance() {
		if (instance == null)
			instance = new RequestManager();
		return instance;
	}

	public <T> void execute(final DiaryRequest<T> request, RequestListener2<T> listener) {
		// Added before the request starts, so a callback that fires at once still finds the entry
		// to remove.
		pending.add(request);
		request.execute(new DelegatingListener<T>(listener) {
			@Override
			public boolean success(RequestDescriptor<T> requestDesc, NetworkingResult<T> result) {
				pending.remove(request);
				return super.success(requestDesc, result);
			}

			@Override
			public boolean error(RequestDescriptor<T> requestDesc, String errorMsg, NetworkingResult<T> result) {
				pending.remove(request);
				return super.error(requestDesc, errorMsg, result);
			}

			@Override
			public boolean cancelled(RequestDescriptor<T> requestDesc, NetworkingResult<T> result) {
				pending.remove(request);
				return super.cancelled(requestDesc, result);
			}
		});
	}

	public void enqueue(DiaryRequest<?> request) {
		// ItemRequest, RangeRequest and PageRequest are checked in turn; any other type, including
		// null, falls through to the IllegalArgumentException.
		if (request instanceof ItemRequest) {
			DiaryServiceBase.getInstance().discardDiaryEntry((ItemRequest) request);
		} else if (request instanceof RangeRequest) {
			DiaryServiceBase.getInstance().discardComment((RangeRequest) request);
		} else if (request instanceof PageRequest) {
			DiaryServiceBase.getInstance().discardDiary((PageRequest) request);
		} else {
			throw new IllegalArgumentException("not a queued request: " + request);
		}
	}

	public void hideCommentForAllRecipients(FriendsRequest request, RequestListener2<ReqResult<Comment>> listener) {
		DiaryServiceBase.getInstance().fetchComment(request, listener);
	}

	public boolean hasPendingRequests() {
		return !pending.isEmpty();
	}
}

/*
 * Backs a list adapter with a list fetched over HTTP and kept in a cache. The first loadDomains
 * call starts a serial HttpRequestTask and returns an empty list; on success the listener stores
 * the result in cachedItems and calls notifyDataSetChanged, after which loadDomains returns the
 * cache. The updating property blocks a second load and suppresses refreshes while set, and
 * loadTask tracks the task in flight so a new load cancels the old one.
 */
package unnamed;

import android.app.Activity;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;

public abstract class RemoteListAdapter<DOMAIN> extends LazyDomainAdapter<DOMAIN> {

	/**
	 * Task in flight, or null once it completes or fails, or when it is cancelled and still
	 * current.
	 */
	protected HttpRequestTask<List<DOMAIN>> loadTask;

	protected HttpRequestHandler<List<DOMAIN>> listener;

	protected String resPath;

	protected String title;

	protected Property<Boolean> updating;
 
	/**
	 * Null until a load succeeds; a successful load with a null result leaves it null, so the next
	 * loadDomains loads again.
	 */
	protected List<DOMAIN> cachedItems;

	public RemoteListAdapter(Activity activity, int layoutRefId, String resPath, String title, HttpRequestHandler<List<DOMAIN>> listener) {
		super(activity, layoutRefId);
		this.resPath = resPath;
		this.title = title;
		this.listener = listener;
		updating = new Property<Boolean>("updateing_" + this.resPath, false, observer);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as id, so ids change when items shift between reloads.
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		if (logger.debugOn) logger.debug("notifyDataSetChanged: enter updateing: " + updating.get());
		// Refreshes are dropped, not deferred, while updating is true.
		if (!updating.get()) {
			super.notifyDataSetChanged();
		}
	}

	@Override
	protected List<DOMAIN> loadDomains() {
		if (cachedItems == null) {
			loadRemoteList();
			return new ArrayList<DOMAIN>();
		} else {
			return cachedItems;
		}
	}

	public void loadRemoteList() {
		if (updating.get()) {
			if (logger.debugOn) logger.debug("updateRemoteList: already updateing.");
			return;
		}
		if (loadTask != null) {
			// The old task's cancelled callback will later see loadTask pointing at the new task
			// and leave it alone.
			loadTask.cancel(true);
		}

		final HttpRequestTask<List<DOMAIN>> task = createLoadTask();
		loadTask = task;

		loadTask.startSerial(new LoadingRequestListener() {

			@Override
			public boolean started(RequestDescriptor requestDescriptor) {
				if (logger.debugOn) logger.debug("started: enter");
				// updating is true only for the span of super.started and reset in finally, so the
				// guard covers startup, not the whole request.
				synchronized (RemoteListAdapter.this) {
					updating.set(true);
				}
				try {
					return super.started(requestDescriptor);
				} finally {
					synchronized (RemoteListAdapter.this) {
						updating.set(false);
					}
				}
			}

			@Override
			public boolean success(RequestDescriptor requestDescriptor, NetworkingResult networkResult) {
				synchronized (RemoteListAdapter.this) {
					updating.set(false);
				}
				onLoadComplete(networkResult);
				return super.success(requestDescriptor, networkResult);
			}

			@Override
			public boolean error(RequestDescriptor requestDescriptor, String errorText,
			                     NetworkingResult networkResult) {
				synchronized (RemoteListAdapter.this) {
					updating.set(false);
				}
				// Cleared without an identity check, unlike the cancelled callback.
				loadTask = null;
				return super.error(requestDescriptor, errorText, networkResult);
			}

			@Override
			public boolean cancelled(RequestDescriptor requestDescriptor, NetworkingResult networkResult) {
				synchronized (RemoteListAdapter.this) {
					updating.set(false);
				}
				// Keeps a newer task's reference when an older cancelled task reports late.
				if (loadTask == task) {
					loadTask = null;
				}
				return super.cancelled(requestDescriptor, networkResult);
			}

		}, new HttpEntity[0]);
	}


	protected HttpRequestTask<List<DOMAIN>> createLoadTask() {
		logger.fatal("WARNING: method createAServer2LocalDaoAsyncTask should be overloaded from subclasses.");

		// An anonymous subclass is needed because HttpRequestTask is abstract.
		return new HttpRequestTask<List<DOMAIN>>(createTypeReference(), this.resPath, this.title,
																						 this.listener) {};
	}

	protected abstract TypeReference<List<DOMAIN>> createTypeReference();

	protected void onLoadComplete(NetworkingResult<List<DOMAIN>> networkResult) {
		loadTask = null;
		cachedItems = networkResult.result;
		notifyDataSetChanged();
	}


}

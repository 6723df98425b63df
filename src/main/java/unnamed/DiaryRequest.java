package unnamed;

import com.fasterxml.jackson.core.type.TypeReference;

import de.velmevel.is.gui.ReqResult;
import de.velmevel.toy.bl.req.AuthedJSONObject;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the diary requests: each one knows its backend path, its JSON body (always with uid and
 * token) and its result type. The setters return the request, so calls can be chained.
 */
public abstract class DiaryRequest<RESULT> {

	protected boolean sortAscending;
	protected boolean includeDeleted;
	/** the diary entry a comment belongs to */
	protected Long offset;

	public DiaryRequest<RESULT> setSortAscending(boolean sortAscending) {
		this.sortAscending = sortAscending;
		return this;
	}

	public DiaryRequest<RESULT> setIncludeDeleted(boolean includeDeleted) {
		this.includeDeleted = includeDeleted;
		return this;
	}

	public DiaryRequest<RESULT> setOffset(Long offset) {
		this.offset = offset;
		return this;
	}

	protected abstract String getPath();

	protected abstract TypeReference<RESULT> getResultType();

	protected abstract void fillBody(JSONObject body) throws JSONException;

	/**
	 * Sends the request on the app-wide spice manager. A returned diary, entry or comment is
	 * stored locally (on the worker thread) before the listener hears of the success.
	 */
	public NetworkRequest<RESULT> execute(RequestListener2<RESULT> listener) {
		try {
			JSONObject body = new AuthedJSONObject();
			fillBody(body);
			SpiceJsonTask<RESULT> task = new SpiceJsonTask<RESULT>(getResultType(), getPath(), null, false, new PortalRequest<RESULT>()) {
				@Override
				protected void notifySuccess(NetworkingResult<RESULT> result) {
					Object payload = result.result instanceof ReqResult ? ((ReqResult<?>) result.result).getResult() : null;
					if (payload != null && !(payload instanceof Boolean))
						DaoManager.getInstance().getDaoSession().insertOrReplace(payload);
					super.notifySuccess(result);
				}
			};
			return task.execute(listener, new StringEntity(body.toString(), "UTF-8"));
		} catch (Exception e) {
			throw new IllegalStateException("could not send " + this, e);
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [path=" + getPath() + ", offset=" + offset + ", sortAscending=" + sortAscending
				+ ", includeDeleted=" + includeDeleted + "]";
	}
}

/*
 * Runs one HTTP request on an AsyncTask background thread and sends its outcome to a listener or,
 * failing that, to an alert dialog. The background step asks the HttpRequestHandler for the URL
 * and the request, executes it with a fresh AndroidHttpClient, reads the possibly gzipped body as
 * UTF-8 text and hands it back to the handler to parse into a NetworkingResult, publishing
 * progress along the way. That same result object reaches the listener twice: first through the
 * doInBackground callbacks on the worker thread, then through success, error or cancelled on the
 * UI thread. Each start method stores the listener before executing, so onPreExecute can already
 * report started.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Build;

import com.fasterxml.jackson.core.type.TypeReference;

import de.velmevel.is.ISApplication;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The background input is the request entities; the output is a NetworkingResult carrying status
 * code, parsed result, error or exception.
 */
public abstract class HttpRequestTask<RESULT> extends ProgressTask<HttpEntity, NetworkingResult<RESULT>> implements RequestDescriptor<RESULT> {
	/**
	 * Returned by getResultTypeReference; the handler receives this task as its descriptor and can
	 * read the target type from it.
	 */
	protected TypeReference<RESULT> resultType;
	/**
	 * Passed to buildUrl, to the NetworkingResult constructor, returned by getUrl and used in
	 * every log line.
	 */
	protected String resPath;
	/**
	 * Dialog title for failures, also returned by getDescription; null or the text "null" falls
	 * back to a resource title plus the app name.
	 */
	protected String errorTitle;
	protected HttpRequestHandler<RESULT> requestHandler;

	/**
	 * Set by the start methods and dropped at the end of onPostExecute.
	 */
	protected RequestListener2<RESULT> listener;

	@SuppressWarnings({"rawtypes", "unchecked"})
	@Override
	protected NetworkingResult<RESULT> doInBackground(HttpEntity... httpEntities) {
		// Naming the worker thread after the path, in debug mode only, lets thread dumps show
		// which request is running.
		if (resPath != null && Logger.isDebugEnabled()) {
			Thread.currentThread().setName(resPath);
		}

		// Created before the try so every return path, including the catch, hands back this same
		// object.
		NetworkingResult<RESULT> backNetworkSure = new NetworkingResult<RESULT>(resPath);

		AndroidHttpClient httpclient = null;
		try {
			String url = resolveUrl();

			publishStart();

			// Cancellation is checked before the request, after the response and after reading the
			// body; each early return skips parsing and the background listener callbacks.
			if (isCancelled()) {
				if (logger.debugOn) logger.debug("doInBackground: isCancelled for resPath: " + resPath);
				return backNetworkSure;
			}

			HttpRequestBase request = requestHandler.createRequest(this, url, httpEntities);

			httpclient = AndroidHttpClient.newInstance("Android");

			// Defaults go on the client only where the request's own params lack them, so a
			// handler-set timeout wins over the 50000 ms default.
			if (request.getParams().getParameter("http.protocol.version") == null) {
				httpclient.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
			}
			if (request.getParams().getParameter("http.socket.timeout") == null) {
				httpclient.getParams().setParameter("http.socket.timeout", new Integer(50000));
			}
			if (request.getParams().getParameter("http.protocol.content-charset") == null) {
				httpclient.getParams().setParameter("http.protocol.content-charset", "UTF-8");
			}
			// Adds the gzip Accept-Encoding header; the body is then read through
			// getUngzippedContent below.
			AndroidHttpClient.modifyRequestToAcceptGzipResponse(request);

			if (logger.debugOn) logger.debug("doInBackground: request: " + request.getClass().getSimpleName() + " " +
					"request.uri: " + request.getURI());
			HttpResponse response = httpclient.execute(request);

			if (isCancelled()) {
				if (logger.debugOn) logger.debug("doInBackground: isCancelled for resPath: " + resPath);
				return backNetworkSure;
			}

			// Recorded before parsing, so the status code is present even when parseResponse
			// throws.
			backNetworkSure.httpStatusCode = response.getStatusLine().getStatusCode();

			String responseText = null;

			HttpEntity entity = response.getEntity();

			// A decompressing stream comes back for a gzip-encoded entity, otherwise null, which
			// selects the plain UTF-8 read below.
			InputStream gzipInputStream = AndroidHttpClient.getUngzippedContent(entity);

			if (gzipInputStream != null) {
				// compressed
				if (logger.debugOn) logger.debug("doInBackground: server response  is compressed (gzip) for resPath: " + resPath);
				responseText = IOUtils.toString(gzipInputStream, "UTF-8");
				gzipInputStream.close();
			} else {
				if (logger.debugOn) logger.debug("doInBackground: server response is NOT compressed for resPath: " + resPath);
				// A response without an entity yields null text, which is passed on to
				// parseResponse as is.
				responseText = (entity == null ? null : EntityUtils.toString(entity, "UTF-8"));
			}

			httpclient.close();

			if (isCancelled()) {
				if (logger.debugOn) logger.debug("doInBackground: isCancelled for resPath: " + resPath);
				return backNetworkSure;
			}

			publishMidway();

			if (logger.debugOn) logger.debug("doInBackground: responseText: " + responseText);

			// The handler fills result or error; success later requires both error and exception
			// to be null.
			requestHandler.parseResponse(this, backNetworkSure, responseText);

			publishDone();

		} catch (Exception ex) {
			// Any failure, from URL building to parsing, is stored as the exception and returned
			// at once without the background callbacks; onPostExecute then takes the failure path.
			logger.fatalException("doInBackground: could not get domains for resPath: + " + resPath + ". ex: " + ex
					.getMessage(), (logger.debugOn ? ex : null));

			backNetworkSure.exception = ex;
			return backNetworkSure;
		} finally {
			// Releases the client on early returns and exceptions; a failure while closing is
			// ignored.
			if (httpclient != null) {
				try {
					httpclient.close();
				} catch (Exception ex1) {
				}
			}
		}
		// Listener background callbacks run on the worker thread here; an exception from them is
		// only logged and leaves the result unchanged.
		try {
			if (isCancelled()) {
				if (logger.debugOn) logger.debug("onPostExecute: isCancelled for resPath: " + resPath);

				notifyBackgroundCancelled(backNetworkSure);
			} else if (backNetworkSure.error == null && backNetworkSure.exception == null) {
				notifySuccess(backNetworkSure);
			} else {
				notifyError(backNetworkSure);
			}
		} catch (Exception ex2) {
			logger.fatalException("doInBackground: could not handle doInBackground domains for resPath: + " +
					resPath + ". ex: " + ex2.getMessage(), (logger.debugOn ? (Exception) ex2 : null));
		}

		return backNetworkSure;
	}

	protected void notifyError(NetworkingResult<RESULT> result) {
		if (this.listener != null) this.listener.doInBackgroundError(this, result);
	}

	protected void notifySuccess(NetworkingResult<RESULT> result) {
		if (this.listener != null) this.listener.doInBackgroundSuccess(this, result);
	}

	protected void notifyBackgroundCancelled(NetworkingResult<RESULT> result) {
		if (this.listener != null) this.listener.doInBackgroundCancelled(this, result);
	}

	/**
	 * Overridable hook; by default the handler builds the URL from resPath.
	 */
	protected String resolveUrl() {
		return requestHandler.buildUrl(this, resPath);
	}

	/**
	 * Progress 10, 50 and 99 mark request start, body read and parse done.
	 */
	protected void publishStart() {
		publishProgress(new Integer[]{10});
	}

	protected void publishMidway() {
		publishProgress(new Integer[]{50});
	}

	protected void publishDone() {
		publishProgress(new Integer[]{99});
	}

	public HttpRequestTask(TypeReference<RESULT> resultType, String resPath, String errorTitle, HttpRequestHandler<RESULT> requestHandler) {
		this.resultType = resultType;
		this.resPath = resPath;
		this.errorTitle = errorTitle;
		this.requestHandler = requestHandler;
	}

	public HttpRequestTask(TypeReference<RESULT> resultType, String resPath, String errorTitle, boolean showProcess,
	                       HttpRequestHandler<RESULT> requestHandler) {
		// Unlike the constructor above, this passes showProcess to ProgressTask.
		super(showProcess);
		this.resultType = resultType;
		this.resPath = resPath;
		this.errorTitle = errorTitle;
		this.requestHandler = requestHandler;
	}

	@Override
	protected void onCancelled(NetworkingResult<RESULT> backNetworkSure) {
		// AsyncTask calls this instead of onPostExecute for a cancelled task; the listener is not
		// cleared here.
		if (this.listener != null) this.listener.cancelled(this, backNetworkSure);
		super.onCancelled(backNetworkSure);
	}

	@Override
	protected void onPreExecute() {
		if (this.listener != null) this.listener.started(this);
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(NetworkingResult<RESULT> backNetworkSure) {
		super.onPostExecute(backNetworkSure);

		// Every branch drops the listener afterwards so it is not reached again.
		if (isCancelled()) {
			if (logger.debugOn) logger.debug("onPostExecute: isCancelled for resPath: " + resPath);
			handleCancelled(backNetworkSure);
			this.listener = null;
		} else if (backNetworkSure.error == null && backNetworkSure.exception == null) {
			// An exception from the listener's success or from onResult turns the run into a
			// failure, so handleFailure reports it using that exception.
			try {
				handleSuccess(backNetworkSure);
				this.listener = null;
				return;
			} catch (Exception ex) {
				backNetworkSure.exception = ex;
				//noinspection ThrowableResultOfMethodCallIgnored
				logger.fatalException("onPostExecute: resPath: " + resPath + " requestListener.success " +
						"threw ex: " + ex.getMessage(), (logger.debugOn ? (Exception) ex : null));
			}
			handleFailure(backNetworkSure);
			this.listener = null;
		} else {
			handleFailure(backNetworkSure);
			this.listener = null;
		}
	}

	protected void handleCancelled(NetworkingResult<RESULT> backNetworkSure) {
		if (this.listener != null) this.listener.cancelled(this, backNetworkSure);
	}

	protected void handleSuccess(NetworkingResult<RESULT> backNetworkSure) {
		// A listener returning false suppresses onResult; with no listener onResult is always
		// called.
		if (this.listener == null || this.listener.success(this, backNetworkSure)) {
			this.onResult(backNetworkSure.result);
		}
	}

	@Deprecated
	protected void onResult(RESULT result) {}

	protected void handleFailure(NetworkingResult<RESULT> backNetworkSure) {

		// error takes priority over exception; this path is only reached when one of them is set.
		String errorMessage = backNetworkSure.error == null ? backNetworkSure.exception.getLocalizedMessage() :
				backNetworkSure.error.message;

		// A listener returning true consumes the error; otherwise an alert is shown.
		if (this.listener == null || !this.listener.error(this, errorMessage, backNetworkSure)) {
			String message = (backNetworkSure.error == null ? backNetworkSure.exception.getLocalizedMessage() :
					getErrorMessage
							(backNetworkSure.error));

			// Message falls back from the localized message to getMessage to the class name, e.g.
			// a NullPointerException without a message shows "NullPointerException".
			if (message == null && backNetworkSure.exception != null) {
				message = backNetworkSure.exception.getMessage();
			}

			if (message == null && backNetworkSure.exception != null) {
				message = (backNetworkSure.exception.getClass()).getSimpleName();
			}

			String title = errorTitle == null || errorTitle.equals("null") ? ISApplication.getRessourceText
					("error_dialog_title", "Error") + ": " + ISApplication.getApplication().getAppName() : errorTitle;

			sendRequest(message, title);
		}
	}

	/**
	 * Shows a one-button alert labelled OK; a NotificationException is printed, not rethrown.
	 */
	public void sendRequest(String message, String title) {
		try {
			DialogHelper.getInstance().showAlert(title, message , new AlertOptions() {
				@Override
				public String getStatusText() {
					return "OK";
				}
			});

		} catch (NotificationException ax) {
			ax.printStackTrace();
		}  
	}

	/**
	 * Overridable to map ErrorInfo to display text; by default it is the raw message.
	 */
	protected String getErrorMessage(ErrorInfo error) {
		return error.message;
	}

	@SuppressLint("NewApi")
	public HttpRequestTask<RESULT> start(RequestListener2<RESULT> requestListener, HttpEntity... httpEntities) {
		this.listener = requestListener;
		// From API 11 on, the thread pool executor lets several tasks run in parallel instead of
		// on the serial default executor.
		if (Build.VERSION.SDK_INT < 11) {
			return (HttpRequestTask) execute(httpEntities);
		} else {
			return (HttpRequestTask) executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, httpEntities);
		}
	}

	/**
	 * Uses plain execute, which on API 11 and later runs tasks one after another.
	 */
	public HttpRequestTask<RESULT> startSerial(RequestListener2<RESULT> requestListener, HttpEntity... httpEntities) {
		this.listener = requestListener;
		return (HttpRequestTask) execute(httpEntities);
	}

	/**
	 * The JSON text becomes a single UTF-8 StringEntity, which createRequest receives as the only
	 * entity; it runs serially like startSerial.
	 */
	public HttpRequestTask<RESULT> startWithJson(RequestListener2<RESULT> requestListener, JSONObject body)
			throws UnsupportedEncodingException {
		this.listener = requestListener;
		return (HttpRequestTask) execute(new HttpEntity[]{new StringEntity(body.toString(), "UTF-8")});
	}

	@Override
	public TypeReference<RESULT> getResultTypeReference() {
		return resultType;
	}

	@Override
	public String getUrl() {
		return resPath;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [resPath=" + resPath + "]";
	}

	@Override
	public String getDescription() {
		return errorTitle;
	}
}

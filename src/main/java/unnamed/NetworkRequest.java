/*
 * Runs one HTTP call on a RoboSpice worker and wraps the outcome in a NetworkingResult, where a
 * set error or exception marks failure. execute stores the listener and body entities, hands the
 * request to a single shared SpiceManager, and can open a loading dialog. fetchResponse asks the
 * HttpRequestHandler for the URL and request, runs it with a fresh AndroidHttpClient, reads the
 * body as UTF-8 and lets the handler parse it. It checks for cancellation between steps, publishes
 * progress at fixed points, and tells the RequestListener2 about cancel, error or success.
 * Running-state changes feed class-wide counters through a RunningCountListener.
 */
package unnamed;

import android.net.http.AndroidHttpClient;

import com.fasterxml.jackson.core.type.TypeReference;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.UncachedSpiceService;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestProgressListener;
import com.octo.android.robospice.request.listener.RequestStatus;

import de.velmevel.is.ISApplication;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.map.type.TypeFactory;

/**
 * A SpiceRequest that runs one HTTP call through the HttpRequestHandler and returns a
 * NetworkingResult, in which a set error or exception marks failure. Progress, status and running
 * state are published as properties so dialogs and counters can follow them.
 */
public class NetworkRequest<RESULT> extends SpiceRequest
        implements RequestDescriptor<RESULT> {

    protected final Logger logger = Logger.getLogger(getClass());
    /**
     * Class-wide broadcaster shared by every instance; the three static running-request sums
     * report their changes through it.
     */
    protected static PropertyBroadcaster LOG = new PropertyBroadcaster(NetworkRequest.class.getSimpleName());

    protected String resourcePath;
    protected String errorTitle;
    protected HttpRequestHandler<RESULT> callback;
    protected RequestListener2<RESULT> requestListener;
    protected TypeReference<RESULT> resultType;
    /**
     * Set by execute and passed to createRequest, so it stays null until execute has run.
     */
    protected HttpEntity[] entities;
    protected boolean showDialog;

    /**
     * Per-request broadcaster; the progress, status and running properties below all fire through
     * it under their own names.
     */
    protected PropertyBroadcaster changeSupport = new PropertyBroadcaster(this);
    protected Callback<Float> progressProperty = new Property<>("PROPERTY_REQUEST_PROGRESS", 0f, changeSupport);
    protected Callback<RequestStatus> statusProperty = new Property<>("PROPERTY_REQUEST_STATUS", RequestStatus.PENDING, changeSupport);
    protected Callback<Boolean> runningProperty = new Property<>("PROPERTY_REQUEST_RUNNING", false, changeSupport);
    protected boolean cancelable = true;

    /**
     * Shared by all requests; RunningCountListener adds each running request to this total and to
     * exactly one of the foreground or background sums.
     */
    protected static LongSumProperty runningRequests = new LongSumProperty("PROPERTY_REQUESTS_RUNNING", 0L, LOG);
    protected static LongSumProperty runningForegroundRequests = new LongSumProperty("PROPERTY_REQUESTS_RUNNING_FORGROUND", 0L, LOG);
    protected static LongSumProperty runningBackgroundRequests = new LongSumProperty("PROPERTY_REQUESTS_RUNNING_BACKGROUND", 0L, LOG);

    /**
     * With this constructor showDialog stays false and cancelable stays true.
     */
    public NetworkRequest(TypeReference<RESULT> resultType, String resourcePath, String errorTitle,
                          HttpRequestHandler<RESULT> callback) {
        super(resolveResultClass(resultType));
        this.resourcePath = resourcePath;
        this.errorTitle = errorTitle;
        this.callback = callback;
        this.resultType = resultType;
    }

    public NetworkRequest(TypeReference<RESULT> resultType, String resourcePath, String errorTitle, boolean showDialog,
            HttpRequestHandler<RESULT> callback) {
        super(resolveResultClass(resultType));
        this.resourcePath = resourcePath;
        this.errorTitle = errorTitle;
        this.callback = callback;
        this.resultType = resultType;
        this.showDialog = showDialog;
    }

    public NetworkRequest(TypeReference<RESULT> resultType, String resourcePath, String errorTitle, boolean showDialog,
                          boolean cancelable, HttpRequestHandler<RESULT> callback) {
        super(resolveResultClass(resultType));
        this.resourcePath = resourcePath;
        this.errorTitle = errorTitle;
        this.callback = callback;
        this.resultType = resultType;
        this.showDialog = showDialog;
        this.cancelable = cancelable;
    }

    public LoadingDialogController createProgressDialog() {
        // The running property is passed twice and the progress property once; cancelling the
        // dialog also cancels this request.
        return new LoadingDialogController(this.cancelable, this.getRunningProperty(), this.getProgressProperty(), this.getRunningProperty() ) {
            @Override
            public String getTitle() {
                return "Bitte warten...";
            }

            @Override
            public String getMessage() {
                return "Lade";
            }

            @Override
            protected void onCancel() {
                super.onCancel();
                NetworkRequest.this.cancel();
            }
        };
    }

    @SuppressWarnings("unchecked")
    private static <RESULT> Class<NetworkingResult<RESULT>> resolveResultClass(TypeReference<RESULT> resultType) {
        TypeFactory fact = TypeFactory.defaultInstance();
        TypeReference<NetworkingResult<RESULT>> typeRef = new TypeReference<NetworkingResult<RESULT>>() {};
        return (Class<NetworkingResult<RESULT>>) fact.constructType(typeRef.getType()).getRawClass();
    }

    @Override
    public Object loadDataFromNetwork() {
        return fetchResponse();
    }

    public NetworkingResult<RESULT> fetchResponse() {
        // Every exit returns this object, keyed by the unresolved resourcePath.
        final NetworkingResult<RESULT> result = new NetworkingResult<>(resourcePath);
        AndroidHttpClient httpClient = null;
        try {
            String resolvedPath = resolvePath();

            // Progress goes 10, then 50 once the body is read, then 99 after parsing.
            publishStarted();

            // An early cancel returns the empty result with no listener call.
            if (isCancelled()) {
                if (logger.debugOn) logger.debug("loadDataFromNetwork: isCancelled for resPath: " + resourcePath);
                return result;
            }

            // The handler builds the concrete HTTP method from the resolved URL and the entities
            // stored by execute.
            HttpRequestBase request = callback.createRequest(this, resolvedPath, entities);

            // A new client is created for each call and closed again in the finally block.
            httpClient = AndroidHttpClient.newInstance("Android");
            // Each client default here is set only when the request lacks its own value: HTTP/1.1,
            // a 5000 ms socket timeout and a UTF-8 content charset.
            if(request.getParams().getParameter(CoreProtocolPNames.PROTOCOL_VERSION)==null)
                httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            if(request.getParams().getParameter(CoreConnectionPNames.SO_TIMEOUT)==null)
                httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, new Integer(5000));
            if(request.getParams().getParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET)==null)
                httpClient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);
            // Adds the gzip accept header; the response is unwrapped by getUngzippedContent below.
            AndroidHttpClient.modifyRequestToAcceptGzipResponse(request);        // make request accept gzipped responses
            // When the request had no socket timeout of its own, it gets 10000 ms here, while the
            // client default above was 5000 ms.
            if(request.getParams().getParameter(CoreConnectionPNames.SO_TIMEOUT)==null)
                request.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, new Integer(10000));

            if (logger.debugOn) logger.debug("loadDataFromNetwork: request: " +  request.getClass().getSimpleName() + " request.uri: " + request.getURI());

            HttpResponse response = httpClient.execute(request);

            // Cancel is checked again after the network round trip, before the body is read.
            if (isCancelled()) {
                if (logger.debugOn) logger.debug("loadDataFromNetwork: isCancelled for resPath: " + resourcePath);
                return result;
            }

            // The status code is stored before parsing so the handler can read it from result.
            result.httpStatusCode = response.getStatusLine().getStatusCode();
            HttpEntity httpEntity = response.getEntity();
            InputStream is = AndroidHttpClient.getUngzippedContent(httpEntity);
            String responseText = null;
            // When getUngzippedContent yields a stream it is read as UTF-8; otherwise the entity,
            // if any, is read directly, and responseText stays null for a response with no entity.
            if(is != null)  {
                if (logger.debugOn) logger.debug("loadDataFromNetwork: server response  is compressed (gzip) for resPath: " + resourcePath);
                responseText = IOUtils.toString(is, HTTP.UTF_8);
            } else  {
                if (logger.debugOn) logger.debug("loadDataFromNetwork: server response is NOT compressed for resPath: " + resourcePath);
                responseText =  httpEntity == null ? null : EntityUtils.toString(httpEntity, HTTP.UTF_8);
            }

            httpClient.close();

            if (isCancelled()) {
                if (logger.debugOn) logger.debug("loadDataFromNetwork: isCancelled for resPath: " + resourcePath);
                return result;
            }

            publishHalf();

            if (logger.infoOn) logger.info("loadDataFromNetwork: responseText: " + responseText + " request.uri: " + request.getURI() + " entities: " + entities);

            // The handler fills result with the parsed value or with an error; an exception thrown
            // here ends in the catch below.
            callback.parseResponse(this, result, responseText);

            publishNearlyDone();

        } catch (Exception ex) {
            logger.fatalException("loadDataFromNetwork: could not get domains for resPath: + " + resourcePath +
                    ". ex: " + ex.getMessage(), logger.debugOn ? ex : null);

            result.exception = ex;
            return result;
        } finally {
            // Runs on every exit, including the early cancel returns, so the client is closed
            // whether or not the call succeeded.
            if (httpClient != null) {
                try {
                    httpClient.close();
                } catch (Exception ex) {
                }
            }
        }

        // Listener callbacks run here on the worker thread; an exception from a listener is logged
        // and the result is still returned.
        try {
            if (isCancelled()) {
                if (logger.debugOn) logger.debug("onPostExecute: isCancelled for resPath: " + resourcePath);
                notifyCancelled(result);
                // A late cancel returns null to RoboSpice instead of the result, after the
                // listener has been told.
                return null;
            }

            // on error
            if (result.error != null || result.exception != null) {
                notifyError(result);
            } else {
                notifySuccess(result);
            }
        } catch (Exception ex) {
            logger.fatalException("loadDataFromNetwork: could not handle doInBackground domains for resPath: + " + resourcePath +
                    ". ex: " + ex.getMessage(), logger.debugOn ? ex : null);
        }

        return result;
    }

    /**
     * This method may be overridden to translate the error stored in result
     * to a more specific language sensitive error string.
     */
    protected String getErrorMessage(ErrorInfo errorInfo) {
        return errorInfo.message;
    }

    protected void publishNearlyDone() {
        publishProgress(99.0f);
    }

    protected void publishHalf() {
        publishProgress(50.0f);
    }

    protected void publishStarted() {
        publishProgress(10.0f);
    }

    protected void notifyCancelled(NetworkingResult<RESULT> result) {
        if (requestListener != null) {
            requestListener.doInBackgroundCancelled(this, result);
        }
    }

    protected void notifySuccess(NetworkingResult<RESULT> result) {
        if (requestListener != null) {
            requestListener.doInBackgroundSuccess(this, result);
        }
    }

    protected void notifyError(NetworkingResult<RESULT> result) {
        if (requestListener != null) {
            requestListener.doInBackgroundError(this, result);
        }
    }

    /**
     * Same as execute; kept as a second entry point.
     */
    public NetworkRequest<RESULT> executeWith(RequestListener2<RESULT> requestListener, HttpEntity... networkEntities) {
        return execute(requestListener, networkEntities);
    }

    /**
     * Listener and entities are stored before the spice manager gets the request, because
     * fetchResponse reads both. All calls share one SpiceManager bound to the application
     * context.
     */
    public NetworkRequest<RESULT> execute(RequestListener2<RESULT> requestListener, HttpEntity... networkEntities) {
        // Both must be stored before the spice manager takes the request, because fetchResponse
        // reads them on the worker thread.
        this.requestListener = requestListener;
        this.entities = networkEntities;

        final SpiceManager spiceManager = createSpiceManager();
        final SpiceRequestCallback spiceCallback = new SpiceRequestCallback(this);

        // One SpiceRequestCallback receives cancellation, progress and the final result of this
        // request.
        setRequestCancellationListener(spiceCallback);
        setRequestProgressListener(spiceCallback);
        spiceManager.execute(this, spiceCallback);

        // Registered after the request is queued; the listener removes itself once running turns
        // false.
        this.getRunningProperty().addListener(propertyListener);

        // A dialog is built only when showDialog was given to the constructor.
        if(showDialog) {
            LoadingDialogController dialog = createProgressDialog();
            dialog.setCancelable(cancelable);
            dialog.setShowDialog(showDialog);
        }

        return this;
    }

    /**
     * One per request instance, holding a reference back to this request.
     */
    private AppPropertyListener propertyListener = new RunningCountListener(this);


    protected boolean isRemoteSyncRequired() {
        // True unless the listener is a LoadModeRequestListener whose mode is
        // LOCAL_DB_AND_REMOTE_DB_SYNC; for example a plain RequestListener2 gives true, so the
        // request counts as foreground.
        return !(requestListener instanceof LoadModeRequestListener) ||
                ((LoadModeRequestListener)requestListener).getLoadMode() != LoadMode.LOCAL_DB_AND_REMOTE_DB_SYNC;
    }

    private static SpiceManager sharedSpiceManager;

    /**
     * Lazily creates one SpiceManager under the class lock and starts it once with the application
     * context; later calls from any instance return that same manager.
     */
    protected SpiceManager createSpiceManager() {
        synchronized (NetworkRequest.class) {
            if (sharedSpiceManager == null) {
                final SpiceManager spiceManager = new SpiceManager(UncachedSpiceService.class);
                spiceManager.start(ISApplication.getAppContext());
                sharedSpiceManager = spiceManager;
            }
            return sharedSpiceManager;
        }
    }

    /**
     * Made reachable for SpiceRequestCallback, which drops its listeners when the request ends.
     */
    @Override
    protected void setRequestProgressListener(RequestProgressListener requestProgressListener) {
        super.setRequestProgressListener(requestProgressListener);
    }

    protected String resolvePath() {
        // The handler turns resourcePath into the full URL; this runs inside the try, so a failure
        // here is caught like any other.
        return callback.buildUrl(this, resourcePath);
    }

    @Override
    public TypeReference<RESULT> getResultTypeReference() {
        return resultType;
    }

    @Override
    public String getDescription() {
        return errorTitle;
    }

    @Override
    public String getUrl() {
        return resourcePath;
    }

    public BoundProperty<Float> getProgressProperty() {
        return progressProperty;
    }

    public BoundProperty<Boolean> getRunningProperty() {
        return runningProperty;
    }
}

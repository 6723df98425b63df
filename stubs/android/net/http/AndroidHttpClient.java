// Stand-in for android.net.http.AndroidHttpClient, which android-all 15 (the class path here) does
// not hold. Only the members this app calls; the work is handed on to Apache httpclient 4.5.
package android.net.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * An HTTP client with Android's defaults (user agent, timeouts, no redirects), backed by
 * httpclient's DefaultHttpClient so that parameters set through getParams() take effect.
 */
@SuppressWarnings("deprecation")
public final class AndroidHttpClient {

	private final DefaultHttpClient delegate;

	private AndroidHttpClient(DefaultHttpClient delegate) {
		this.delegate = delegate;
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		HttpConnectionParams.setConnectionTimeout(params, 60 * 1000);
		HttpConnectionParams.setSoTimeout(params, 60 * 1000);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		params.setBooleanParameter("http.protocol.handle-redirects", false);
		HttpProtocolParams.setUserAgent(params, userAgent);
		return new AndroidHttpClient(new DefaultHttpClient(new PoolingClientConnectionManager(), params));
	}

	public HttpParams getParams() {
		return delegate.getParams();
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return delegate.execute(request);
	}

	/** Releases the connections. */
	public void close() {
		delegate.getConnectionManager().shutdown();
	}

	/** Asks the server for a gzip-compressed body. */
	public static void modifyRequestToAcceptGzipResponse(HttpRequest request) {
		request.addHeader("Accept-Encoding", "gzip");
	}

	/**
	 * @return the uncompressed body of a gzip-encoded entity, or null when the entity is missing
	 *         or not gzip-encoded (then the caller reads the entity itself)
	 */
	public static InputStream getUngzippedContent(HttpEntity entity) throws IOException {
		if (entity == null) {
			return null;
		}
		Header contentEncoding = entity.getContentEncoding();
		if (contentEncoding == null || contentEncoding.getValue() == null
				|| !contentEncoding.getValue().toLowerCase().contains("gzip")) {
			return null;
		}
		InputStream content = entity.getContent();
		return content == null ? null : new GZIPInputStream(content);
	}
}

package unnamed;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.ObjectMetadata;

import de.velmevel.toy.ToyApplication;

import org.apache.http.conn.socket.PlainConnectionSocketFactory;

import java.io.InputStream;
import java.net.URL;

/**
 * Image storage through the S3 API. The endpoint is the portal host from the app settings
 * (path-style access, bucket BUCKET), so images live next to the backend.
 */
public class S3Storage {

	public static final String BUCKET = "toy-images";

	protected static S3Storage instance;

	protected final AmazonS3 s3;

	protected final String portalBaseUrl;

	/**
	 * Made anew when the portal settings changed (the app definition may move the portal at runtime).
	 */
	public static synchronized S3Storage getInstance() {
		String portalBaseUrl = ToyApplication.getI().getPortalBaseUrl();
		if (instance == null || !instance.portalBaseUrl.equals(portalBaseUrl))
			instance = new S3Storage(portalBaseUrl);
		return instance;
	}

	protected S3Storage(String portalBaseUrl) {
		this.portalBaseUrl = portalBaseUrl;
		String endpoint;
		try {
			URL url = new URL(portalBaseUrl);
			endpoint = url.getProtocol() + "://" + url.getHost() + (url.getPort() == -1 ? "" : ":" + url.getPort());
		} catch (Exception e) {
			throw new IllegalArgumentException("portal base url: " + portalBaseUrl, e);
		}
		// The portal speaks plain HTTP. No TLS socket factory is built: Android's own bundled
		// org.apache.http classes clash with the one of httpclient 4.5 that the SDK would create.
		ClientConfiguration clientConfiguration = new ClientConfiguration();
		clientConfiguration.getApacheHttpClientConfig().setSslSocketFactory(PlainConnectionSocketFactory.getSocketFactory());
		s3 = AmazonS3ClientBuilder.standard()
				.withEndpointConfiguration(new AwsClientBuilder.EndpointConfiguration(endpoint, "us-east-1"))
				.withPathStyleAccessEnabled(true)
				.withCredentials(new AWSStaticCredentialsProvider(new AnonymousAWSCredentials()))
				.withClientConfiguration(clientConfiguration)
				.build();
	}

	public void uploadObject(String key, InputStream in, ObjectMetadata metaData) {
		s3.putObject(BUCKET, key, in, metaData);
	}

	/**
	 * Throws AmazonS3Exception (status 404) when there is no such image.
	 */
	public InputStream downloadObject(String key) {
		return s3.getObject(BUCKET, key).getObjectContent();
	}
}

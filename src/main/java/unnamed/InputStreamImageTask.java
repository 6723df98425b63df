/*
 * Fetches the image bytes from S3 storage, using the key that ImageProvider derives from each
 * request's URL.
 */
package unnamed;

import java.io.InputStream;

public class InputStreamImageTask extends ImageLoadTask2 {

	public InputStreamImageTask() {
		super();
	}

	public InputStreamImageTask(boolean genetateThumbnails) {
		super(genetateThumbnails);
	}

	@Override
	protected InputStream openImageStream(ImageLoadTask p) {
		// The URL is turned into a storage key string before the download.
		String inputStreamUrl = ImageProvider.getInstance().getUrlString(p.url);
		if (log.debugOn) {
			log.debug("createInputStream: p.url: \n\t" + p.url + "\n\t -> \n\t" + inputStreamUrl);
		}
		return S3Storage.getInstance().downloadObject(inputStreamUrl);
	}

}

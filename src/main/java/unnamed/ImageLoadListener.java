package unnamed;

/**
 * Callbacks for one ImageUploadTask. onStart gets only the task; all other callbacks also get the
 * ImageLoadResult for that load.
 */
public interface ImageLoadListener
{
    
	/**
	 * Called just before the task starts.
	 */
	void onStart(ImageUploadTask task);
	
	/**
     * Called when the async task is completed.
     */
    void onComplete(ImageUploadTask task, ImageLoadResult result);
 
    /**
     * Called when the download is started
     */
    void onDownloadStarted(ImageUploadTask task, ImageLoadResult result);
    
    /**
     * Called when the download progress is updated
     */
    void onDownloadProgress(ImageUploadTask task, ImageLoadResult result);
     
    /**
     * Called when the download is finished
     */
    void onDownloadFinished(ImageUploadTask task, ImageLoadResult result);
    
    /**
     * Called with the same task and result as the download callbacks.
     */
    void onDecodeStarted(ImageUploadTask task, ImageLoadResult result);
    void onDecodeFinished(ImageUploadTask task, ImageLoadResult result);

    // ////////////////////////////////////////////////////////////////////////
    // ERROR/CANCEL
    // ////////////////////////////////////////////////////////////////////////

    /**
     * Called when the load fails
     */
    void onLoadFailed(ImageUploadTask task, ImageLoadResult result);
    
    /**
     * Called when load is cancelled
     */
    void onLoadCancelled(ImageUploadTask task, ImageLoadResult result);
    
}

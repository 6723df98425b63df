/*
 * Comment listener for text-only comments. Every image-upload callback overridden here throws a
 * RuntimeException, so any image event reaching this listener fails loudly instead of being
 * silently ignored. Subclasses supply the Comment result handling. Using it for a comment that
 * carries an image therefore throws at the first upload callback it receives.
 */
package unnamed;

public abstract class TextCommentListener extends CommentListener {
    
    @Override
    public void onStart(ImageUploadTask task) {
        // A RuntimeException needs no throws clause, so these overrides keep the interface
        // signatures unchanged.
        throw new RuntimeException("NO IMAGE MUST BE SENT HERE THIS SHOULD BE A TEXT COMMENT");
    }

    @Override
    public void onComplete(ImageUploadTask task, ImageLoadResult result) {
        
       throw new RuntimeException("NO IMAGE MUST BE SENT HERE THIS SHOULD BE A TEXT COMMENT"); 

    }

    @Override
    public void onDownloadStarted(ImageUploadTask task, ImageLoadResult result) {
        throw new RuntimeException("NO IMAGE MUST BE SENT HERE THIS SHOULD BE A TEXT COMMENT");
    }

    @Override
    public void onDownloadProgress(ImageUploadTask task, ImageLoadResult result) {
        throw new RuntimeException("NO IMAGE MUST BE SENT HERE THIS SHOULD BE A TEXT COMMENT");        
    }

    @Override
    public void onDownloadFinished(ImageUploadTask task, ImageLoadResult result) {
        throw new RuntimeException("NO IMAGE MUST BE SENT HERE THIS SHOULD BE A TEXT COMMENT");
    }

    @Override
    public void onDecodeFinished(ImageUploadTask task, ImageLoadResult result) {
        throw new RuntimeException("NO IMAGE MUST BE SENT HERE THIS SHOULD BE A TEXT COMMENT");
    }

    @Override
    public void onLoadFailed(ImageUploadTask task, ImageLoadResult result) {
        throw new RuntimeException("NO IMAGE MUST BE SENT HERE THIS SHOULD BE A TEXT COMMENT");
    }

    @Override
    public void onLoadCancelled(ImageUploadTask task, ImageLoadResult result) {
        throw new RuntimeException("NO IMAGE MUST BE SENT HERE THIS SHOULD BE A TEXT COMMENT");
    }

    @Override
    public void onDecodeStarted(ImageUploadTask task, ImageLoadResult result) {
        throw new RuntimeException("NO IMAGE MUST BE SENT HERE THIS SHOULD BE A TEXT COMMENT");
    }
    
    
}

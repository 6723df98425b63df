/*
 * Combines Comment result handling with image-load callbacks and adds no members.
 */
package unnamed;

import de.velmevel.toy.domain.Comment;

public abstract class CommentListener extends ErrorHandlingListener<Comment> implements ImageLoadListener {
    
}

/*
 * Abstract access point for thoughts and their comments. It covers unread counts, searching,
 * sending thoughts and comments with optional images, loading details, and checks for validity,
 * delete rights and likes. getInstance creates a ThoughtSender on its first call and stores it in
 * the shared static field.
 */
package unnamed;

import android.graphics.Bitmap;

import de.velmevel.toy.domain.Comment;
import de.velmevel.toy.domain.IUser;
import de.velmevel.toy.domain.Thought;

import java.util.List;

import org.json.JSONObject;

public abstract class ThoughtService {

    protected final Logger log = Logger.getLogger(getClass());

    protected static ThoughtService instance;

    public abstract int getUnreadCount(IUser backface);

    public abstract List<Thought> findThoughts(String b);

    public abstract void sendComment(Comment item, Bitmap imageBitmap, String message, CommentListener callback);

    public abstract void sendThought(Thought item, Bitmap imageBitmap, IUser[] users, String bodyText, ThoughtListener callback);

    public abstract void loadThoughtDetails(Thought ths, ErrorHandlingListener<JSONObject> l);

    public abstract void loadThoughtCallback(Thought thought, String id, ThoughtItem thoughtItem);

    public abstract void sendCommentOnThought(Thought thought, String string, CommentListener commentListener);

    /**
     * Later calls return the same object; nothing here resets instance.
     */
    public static ThoughtService getInstance() {
        if (instance == null)
            instance = new ThoughtSender();

        return instance;
    }

    public abstract boolean isThoughtValid(Thought th);
    
    public abstract boolean canDeleteThought(Thought th);

    public abstract boolean isThoughtLiked(Thought th);

}

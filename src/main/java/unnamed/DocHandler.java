/*
 * Defines the operations for handling Doc objects and keeps one shared instance. getInstance
 * creates a DefaultDocHandler on the first call and returns that same object afterwards.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import de.velmevel.toy.activity.AToyActivity;
import de.velmevel.toy.domain.Doc;
import de.greenrobot.dao.query.QueryBuilder;

public abstract class DocHandler {
    /**
     * Shared by all callers. A subclass can assign it before the first getInstance call, and that
     * object is then returned instead of the default.
     */
    protected static DocHandler instance;
    protected final Logger log = Logger.getLogger(getClass());

    // lazily creates the default implementation
    public static DocHandler getInstance() {
        if (instance == null) {
            instance = new DefaultDocHandler();
        }
        return instance;
    }

    public abstract Intent createIntent(Context context, Doc doc);

    public abstract <DOC extends Doc> QueryBuilder<DOC> prepareQuery(QueryBuilder<DOC> query);

    public abstract void process(Doc doc);

    public abstract boolean openDoc(Context context, Long docId);

    public abstract boolean attach(AToyActivity activity);

    public abstract boolean isSupported(Long docId);

    public abstract boolean handleDoc(Context context, Doc doc);
}

package unnamed;

import android.content.Context;

import de.velmevel.toy.activity.AToyActivity;
import de.velmevel.toy.domain.Doc;
import de.greenrobot.dao.query.QueryBuilder;

/**
 * Opens the server-provided docs (web pages, mails, screens, help overlays) and filters which docs
 * are due. It is the DocHandler under the names its callers use; the single instance is the one
 * DocHandler.getInstance() creates.
 */
public abstract class DocManager extends DocHandler {

    public static DocManager getInstance() {
        return (DocManager) DocHandler.getInstance();
    }

    /**
     * Starts whatever shows the doc; false when it cannot be shown.
     */
    public abstract boolean showDoc(Context context, Doc doc);

    /**
     * Loads the doc with this id and opens it.
     */
    public abstract boolean showDocById(Context context, Long id);

    /**
     * Deletes the doc with this id.
     */
    public abstract boolean deleteDoc(Long id);

    /**
     * Narrows the query to the docs that are due to be shown.
     */
    public abstract <DOC extends Doc> QueryBuilder<DOC> applyFilter(QueryBuilder<DOC> qb);

    /**
     * Shows the first help view doc whose rules apply to the activity.
     */
    public abstract boolean showFirstHelpViewDoc(AToyActivity activity);

    @Override
    public <DOC extends Doc> QueryBuilder<DOC> prepareQuery(QueryBuilder<DOC> query) {
        applyFilter(query);
        return query;
    }

    @Override
    public boolean openDoc(Context context, Long docId) {
        return showDocById(context, docId);
    }

    @Override
    public boolean attach(AToyActivity activity) {
        return showFirstHelpViewDoc(activity);
    }

    @Override
    public boolean isSupported(Long docId) {
        return deleteDoc(docId);
    }

    @Override
    public boolean handleDoc(Context context, Doc doc) {
        return showDoc(context, doc);
    }
}

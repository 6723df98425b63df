/*
 * Turns stored Doc records into what the user sees: a mailto ACTION_SENDTO intent for mail docs,
 * an explicit activity intent with extras parsed from a query string for view-controller docs, a
 * WebView activity intent for web docs, and an in-place HelpView_ for help-view docs whose
 * reflective rules all pass. showDoc picks the path and, after launching a non-mail intent,
 * process stamps LastShown and ShowNext, which applyFilter reads to hide docs already shown once
 * or not yet due. showFirstHelpViewDoc shows the first passing help-view child of an activity's
 * ViewControllerDoc.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.text.Html;

import de.velmevel.toy.activity.AToyActivity;
import de.velmevel.toy.activity.WebViewActivity;
import de.velmevel.toy.activity.WebViewPopupActivity;
import de.velmevel.toy.domain.Doc;
import de.velmevel.toy.domain.DocDao;
import de.velmevel.toy.domain.DocRule;
import de.velmevel.toy.domain.HelpViewDoc;
import de.velmevel.toy.domain.HelpViewDocDao;
import de.velmevel.toy.domain.MailDoc;
import de.velmevel.toy.domain.ViewControllerDoc;
import de.velmevel.toy.domain.ViewControllerDocDao;
import de.velmevel.toy.domain.WebDoc;
import de.velmevel.toy.ui.view.HelpView;
import de.velmevel.toy.ui.view.HelpView_;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import de.greenrobot.dao.query.QueryBuilder;

public class HelpDocManager extends DocManager {

    // logs under the HelpController tag, which LogFilterConfig mutes for debug output
    protected final Logger log = Logger.getLogger(HelpController.class);

    /**
     * Returns null when any step throws and when the doc is not a MailDoc, ViewControllerDoc or
     * WebDoc, so callers must check the result.
     */
    @Override
    public Intent createIntent(Context context, Doc doc) {
        Intent intent = null;
        try {
            if (doc instanceof MailDoc) {
                MailDoc mailDoc = (MailDoc) doc;
                // An html MailDoc is only logged as unsupported; the intent is still built, with
                // the content passed through Html.fromHtml and appended as text.
                if (mailDoc.getHtml()) {
                    log.error("createIntentForDoc: MailDoc.html not yet supported.");
                }
                // Recipient and subject are appended as they are, and null content leaves the body
                // empty: subject "Hi there" with no content ends as
                // "mailto:...?subject=Hi%20there&body=".
                StringBuffer sb = new StringBuffer();
                sb.append("mailto:").append(mailDoc.getRecipient());
                sb.append("?subject=").append(mailDoc.getSubject());
                sb.append("&body=");
                if (mailDoc.getContent() != null) {
                    //noinspection deprecation
                    sb.append(mailDoc.getHtml() ?
                            Html.fromHtml(mailDoc.getContent()) :
                            mailDoc.getContent());
                }
                // Only spaces are percent-encoded before Uri.parse; every other character passes
                // through unchanged.
                String mail = sb.toString().replace(" ", "%20");
                intent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse(mail));
            } else if (doc instanceof ViewControllerDoc) {
                ViewControllerDoc viewControllerDoc = (ViewControllerDoc) doc;
                String className = viewControllerDoc.getViewControllerClassName();

                String[] s = null;
                if (className.contains("?")) { // parameters follow the class name: className?KEY=value&KEY=value
                    // "a.B?X=1&Y=2" splits into ["a.B", "X=1&Y=2"]; text after a second "?" would
                    // land in s[2], which is never read.
                    s = className.split("\\?");
                    className = s[0];
                }
                // A name ending in "_" is loaded as given; otherwise the name plus "_" is tried
                // first and the plain name is the fallback. If neither class exists, the exception
                // reaches the outer catch and the method returns null.
                if (className.endsWith("_")) {
                    intent = new Intent(context, Class.forName(className));
                } else {
                    try {
                        intent = new Intent(context, Class.forName(className + "_"));
                    } catch (ClassNotFoundException e) {
                        // retry without "_'
                        intent = new Intent(context, Class.forName(className));
                    }
                }
                if (s != null) {
                    // Pairs are split on "&", then on "=" after "%20" is turned back into a space.
                    // A pair with no "=" throws at p[1] on the next line, outside the inner try,
                    // so the whole method returns null.
                    String[] vcParamsS = s[1].split("&");
                    for (String vcParamS : vcParamsS) {
                        String[] p = vcParamS.replace("%20", " ").split("=");
                        // The value is stored first as a String; the typed putExtra calls below
                        // reuse the key and replace it. Traces: COUNT=5 ends as Long 5, RATE=1.5
                        // as Double, NAME=abc stays String after parseLong fails, FLAG=1 ends as
                        // Boolean TRUE.
                        intent.putExtra(p[0], p[1]);
                        try {
                            // The two user keys swap the String for Parcelables looked up by id
                            // through UserParcelConverter and skip the boolean step; a non-numeric
                            // id throws before continue, so the String stays and the boolean step
                            // runs.
                            if (p[0].equals("USER_PARCELABLE")) {
                                Long userId = Long.parseLong(p[1]);
                                Parcelable userP = UserParcelConverter.getInstance().findParcelable(userId);
                                intent.putExtra(p[0], userP);
                                continue;
                            } else if (p[0].equals("USER_PARCELABLE_ARRAY")) {
                                String[] userIds = p[1].split(",");
                                Parcelable[] usersP = new Parcelable[userIds.length];
                                for (int idx = 0; idx < usersP.length; idx++) {
                                    Long userId = Long.parseLong(userIds[idx]);
                                    usersP[idx] = UserParcelConverter.getInstance().findParcelable(userId);
                                }
                                intent.putExtra(p[0], usersP);
                                continue;
                            } else if (p[1] != null && p[1].contains(",")) { // eg. IDS=123,435
                                String[] a = p[1].trim().split(",");
                                intent.putExtra(p[0], a);
                                continue;
                            } else if (p[1].contains(".")) {
                                intent.putExtra(p[0], Double.parseDouble(p[1]));
                            } else {
                                intent.putExtra(p[0], Long.parseLong(p[1]));
                            }
                        } catch (Exception ignore) {
                        }
                        // try boolean
                        try {
                            // Runs for every value not ended by continue, so 1 and 0 replace the
                            // Long stored above with TRUE and FALSE.
                            if ("1".equals(p[1]) || "true".equals(p[1]) || "YES".equals(p[1])) {
                                intent.putExtra(p[0], Boolean.TRUE);
                            } else if ("0".equals(p[1]) || "false".equals(p[1]) || "NO".equals(p[1])) {
                                intent.putExtra(p[0], Boolean.FALSE);
                            }
                        } catch (Exception ignore) {
                        }
                    }
                }
                // Set after the parameters, so a DOC_ID from the query string is overwritten by
                // the doc's own id.
                intent.putExtra("DOC_ID", doc.getId());
            } else if (doc instanceof WebDoc) {
                WebDoc webDoc = (WebDoc) doc;
                // getShowAsPopup() picks WebViewPopupActivity or WebViewActivity; only the doc id
                // goes into the intent.
                Class clazz = webDoc.getShowAsPopup() ? WebViewPopupActivity.class : WebViewActivity.class;
                intent = new Intent(context, clazz);
                intent.putExtra("DOC_ID", webDoc.getId());
            }
        } catch (Exception ex) {
            log.warn("createIntentForDoc: doc: " + doc + " ex: " + ex.getMessage(),
                    (log.debugEnabled ? ex : null));
            return null;
        }
        if (intent == null) {
            log.error("createIntentForDoc: doc: " + doc + " no intent");
        }
        return intent;
    }

    /**
     * Returns whether the doc was shown. A HelpViewDoc goes through the rule check in
     * showHelpViewDoc; anything else needs a non-null intent from createIntent.
     */
    @Override
    public boolean showDoc(Context context, Doc doc) {
        if (log.debugEnabled) {
            log.debug("startIntentForDoc: doc: " + doc);
        }
        boolean ok;
        if (doc instanceof HelpViewDoc) {
            ok = showHelpViewDoc(context, (HelpViewDoc) doc);
        } else {
            Intent intent = createIntent(context, doc);
            ok = intent != null;

            try {
                if (ok) {
                    // Mail opens through a chooser titled with the doc name and is never passed to
                    // process, so its LastShown stays unchanged; other docs are recorded only
                    // after startActivity returns without throwing.
                    if (doc instanceof MailDoc) {
                        context.startActivity(Intent.createChooser(intent, doc.getName()));
                    } else {
                        context.startActivity(intent);
                        process(doc);
                    }
                }
            } catch (Exception ex) {
                // A failed launch returns false and skips process, so the doc's schedule is not
                // advanced.
                log.warn("startIntentForDoc: doc: " + doc + " ex: " + ex.getMessage(),
                        (log.debugEnabled ? ex : null));
                ok = false;
            }
        }
        return ok;
    }

    @Override
    public boolean showDocById(Context context, final Long id) {
        // With no row for the id, load yields null; showDoc then gets no intent from createIntent,
        // logs it and returns false.
        Doc doc = DaoManager.getInstance().getDaoSession().getDocDao().load(id);
        // Delegates to showDoc, which opens the doc.
        return showDoc(context, doc);
    }

    /**
     * Always returns true; it does not report whether a row was removed.
     */
    @Override
    public boolean deleteDoc(Long id) {
        DaoManager.getInstance().getDaoSession().getDocDao().deleteByKey(id);
        return true;
    }

    //region Rules

    @Override
    public <DOC extends Doc> QueryBuilder<DOC> applyFilter(QueryBuilder<DOC> qb) {
        // Adds four OR-ed cases to qb in place and returns the same builder: no scheduling at all;
        // ShowOnce false without an interval; ShowOnce true and never shown; or ShowOnce not true,
        // ShowEveryXMs set and ShowNext unset or before now. Example: a doc with interval 3600000
        // shown at T gets ShowNext T+3600000 from process and is filtered out until then. The
        // current time is read when this method runs, not when the query is listed.
        qb.whereOr(qb.and(DocDao.Properties.ShowOnce.isNull(), DocDao.Properties.ShowEveryXMs.isNull(), DocDao.Properties.ShowNext.isNull()),
                qb.and(DocDao.Properties.ShowOnce.eq(false), DocDao.Properties.ShowEveryXMs.isNull(), DocDao.Properties.ShowNext.isNull()),
                qb.and(DocDao.Properties.ShowOnce.eq(true), DocDao.Properties.LastShown.isNull()),
                qb.and(qb.or(DocDao.Properties.ShowOnce.isNull(), DocDao.Properties.ShowOnce.eq(false)),
                        qb.or(qb.and(DocDao.Properties.ShowEveryXMs.isNotNull(), DocDao.Properties.ShowNext.isNull()),
                                qb.and(DocDao.Properties.ShowEveryXMs.isNotNull(), DocDao.Properties.ShowNext.isNotNull(), DocDao.Properties.ShowNext.lt(System.currentTimeMillis())))));
        return qb;
    }

    /**
     * Compares a rule-method result with the rule's expected value under "==", "<" or ">"; any
     * exception, such as a failed conversion or a null operator, counts as not applying.
     */
    @SuppressWarnings("unchecked")
    private boolean evaluateRule(Object value, DocRule docRule) {
        boolean rc;
        try {
            if (value == null) {
                rc = docRule.getResult() == null && docRule.getOperator().equals("==");
            } else {
                // The stored result is converted to the value's runtime class by TypeUtils.convert
                // so equals and compareTo see like types. Example: value 3, result converted to 5,
                // operator "<": 3.compareTo(5) < 0, so the rule applies.
                Object ruleValue = TypeUtils.convert(docRule.getResult(), value.getClass());
                if (docRule.getOperator().equals("==")) {
                    rc = ruleValue.equals(value);
                } else if (value instanceof Comparable) {
                    Comparable v = (Comparable) value;
                    int cmp = v.compareTo(ruleValue);
                    if (cmp < 0) {
                        rc = docRule.getOperator().equals("<");
                    } else if (cmp > 0) {
                        rc = docRule.getOperator().equals(">");
                    } else {
                        // Equal values fail every operator other than "==", so "<=" and ">=" never
                        // match; a value that is not Comparable fails any ordering operator.
                        rc = false;
                    }
                } else {
                    rc = false;
                }
                if (log.debugEnabled) {
                    log.debug("showHelpViewDocIfNeeded): docRule: rule " + (rc ? "" : "not") + " apply. "
                            + (rc ? "" : "!") + "(" + value + docRule.getOperator() + ruleValue + ")"
                            + " docRule: " + docRule);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            rc = false;
        }
        return rc;
    }


    /**
     * Rules are ANDed in list order: the first that fails stops the loop and nothing is shown,
     * while an empty rule list shows the view at once. Returns true only after HelpView_.build is
     * called; process is not invoked on this path.
     */
    public boolean showHelpViewDoc(Context context, final HelpViewDoc helpViewDoc) {
        boolean rc = false;
        DocRule docRule = null;
        List<DocRule> rules = helpViewDoc.getRules();
        // getRules() must not be null. With rules present okApply starts false, so a list of only
        // SQL rules, which are skipped, never shows the view.
        boolean okApply = rules.size() == 0;
        for (DocRule rule : rules) {
            docRule = rule;
            if ("CONTEXT".equals(docRule.getType())) {
                try {
                    Object value = invokeRuleMethod(context, docRule, context.getClass());
                    // Mapping the context to null means such a rule passes only as "==" with a
                    // null result.
                    if (value == context) { // viewController itself
                        value = null;
                    }
                    okApply = evaluateRule(value, docRule);
                } catch (Exception ex) {
                    okApply = false;
                    log.warn("showHelpViewDocIfNeeded: could not process docRule: "
                            + docRule, (log.debugEnabled ? ex : null));
                }
                if (!okApply) {
                    break;
                }
            } else if ("CLASS".equals(docRule.getType())) {
                try {
                    // No target object is passed, so the first method in a CLASS chain must be
                    // static.
                    Object value = invokeRuleMethod(null, docRule, Class.forName(docRule.getClassName()));
                    okApply = evaluateRule(value, docRule);
                } catch (Exception ex) {
                    okApply = false;
                    log.warn("showHelpViewDocIfNeeded: could not process docRule: "
                            + docRule, (log.debugEnabled ? ex : null));
                }
                if (!okApply) {
                    break;
                }
            } else if ("SQL".equals(docRule.getType())) {
                // SQL rules are not implemented and are skipped
                log.error("showHelpViewDocIfNeeded(" + context.getClass().getSimpleName() + "): type " + docRule.getType() + " NOT YET IMPL"
                        + " rules " + docRule + " apply."
                        + " helpViewDoc: " + helpViewDoc);
                continue;
            } else {
                // unknown rule type: nothing is shown
                log.error("showHelpViewDocIfNeeded(" + context.getClass().getSimpleName() + "): unknonw type"
                        + " for rules " + docRule + " apply."
                        + " helpViewDoc: " + helpViewDoc);
                // An unknown rule type returns false at once, even if earlier rules passed.
                return rc;
            }
        }
        if (!okApply) {
            if (log.debugEnabled) {
                log.debug("showHelpViewDocIfNeeded(" + context.getClass().getSimpleName() + "): no rules apply. helpViewDoc: " + helpViewDoc);
            }
        } else {
            if (log.infoEnabled) {
                log.info("showHelpViewDocIfNeeded(" + context.getClass().getSimpleName() + "): rule apply."
                        + " docRule: " + docRule + " helpViewDoc: " + helpViewDoc);
            }
            HelpView_.build(context, helpViewDoc);
            rc = true;
        }
        return rc;
    }

    /**
     * Shows at most one help view per call and returns whether it did. Gives up when a HelpView is
     * already showing or when the ViewControllerDoc matched by the activity's fully qualified
     * class name is missing or has no children.
     */
    @Override
    public boolean showFirstHelpViewDoc(AToyActivity activity) {
        boolean rc;
        if (HelpView.isHelpViewShowing(activity)) {
            if (log.debugEnabled) {
                log.debug("showHelpViewDocIfNeeded(" + activity.getClass().getSimpleName() + "): another HelpView is already Displayed."
                        + activity.getState());
            }
            rc = false;
        } else {
            // find ui.doc for given viewController
            final ViewControllerDoc myDoc = DaoManager.getInstance().getDaoSession().getViewControllerDocDao().queryBuilder()
                    .where(ViewControllerDocDao.Properties.ViewControllerClassName.eq((Object) activity.getClass().getName())).unique();
            if (myDoc == null || myDoc.getChildren() == null || myDoc.getChildren().size() == 0) {
                rc = false;
                if (log.debugEnabled) {
                    log.debug("showHelpViewDocIfNeeded(" + activity.getClass().getSimpleName() + "): no children."
                            + " myDoc: " + myDoc
                            + " state: " + activity.getState());
                }
            } else {
                // load helpViewDocs
                QueryBuilder<HelpViewDoc> qb = DaoManager.getInstance().getDaoSession().getHelpViewDocDao().queryBuilder();
                // The filter comes from DocManager.getInstance(), not necessarily this instance.
                // applyFilter, where and orderAsc modify qb in place, so qb.list() below sees
                // every condition although the chained result is dropped.
                DocManager.getInstance().applyFilter(qb).where(DocDao.Properties.ParentUid.eq(myDoc.getId()))
                        .orderAsc(HelpViewDocDao.Properties.Id);
                List<HelpViewDoc> helpViewDocs = qb.list();
                if (log.debugEnabled) {
                    log.debug("showHelpViewDocIfNeeded(" + activity.getClass().getSimpleName() + "): check helpViewDocs.size: " + helpViewDocs.size()
                            + ". state: " + activity.getState());
                }
                if (helpViewDocs == null || helpViewDocs.size() == 0) {
                    rc = false;
                } else {
                    rc = false;
                    HelpViewDoc helpViewDoc = null;
                    // find first helpViewDoc which rules aply
                    for (HelpViewDoc hvd : helpViewDocs) {
                        helpViewDoc = hvd;
                        // Candidates are tried in ascending id order; the first whose rules pass
                        // is built and the loop stops.
                        rc = showHelpViewDoc(activity, helpViewDoc);
                        if (rc) {
                            break;
                        }
                    }
                    if (!rc) {
                        if (log.debugEnabled) {
                            log.debug("showHelpViewDocIfNeeded(" + activity.getClass().getSimpleName() + "): no helpViewDoc to show."
                                    + " state: " + activity.getState());
                        }
                    } else {
                        if (log.infoEnabled) {
                            log.info("showHelpViewDocIfNeeded(" + activity.getClass().getSimpleName() + "): show: helpViewDoc: " + helpViewDoc
                                    + ". state: " + activity.getState());
                        }
                    }
                }
            }
        }
        return rc;
    }


    protected Object invokeRuleMethod(Object object, DocRule docRule, Class<?> clazz)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // methodName is a dot-separated chain of public no-argument methods: "a.b" calls a() on
        // object, then b() on that result, each looked up on the runtime class of the previous
        // value.
        String[] m = docRule.getMethodName().split("\\.");
        Object value = object;
        for (String name : m) {
            Method method = clazz.getMethod(name);
            value = method.invoke(value);
            // getClass() runs after every call, including the last, so a null anywhere in the
            // chain throws NullPointerException, which callers count as a failed rule.
            clazz = value.getClass();
        }
        return value;
    }
    //endregion

    //region Updates

    @Override
    public void process(Doc doc) {
        // Sets ShowNext = LastShown + ShowEveryXMs for repeating docs, e.g. 1000 + 60000 = 61000,
        // after which applyFilter hides the doc until then; failures are logged, never rethrown.
        try {
            doc.setLastShown(System.currentTimeMillis());
            if (doc.getShowEveryXMs() != null) {
                doc.setShowNext(doc.getLastShown() + doc.getShowEveryXMs());
            }
            doc.update();
        } catch (Exception ex) {
            // A detached entity, matched by the exact exception message, is logged only at trace
            // level; other failures are warned.
            if (ex instanceof DaoException && "Entity is detached from DAO context".equals(((DaoException) ex).getMessage())) {
                if (log.debugEnabled) {
                    log.trace("updateLastShown: ex: " + ex.getMessage(), ex);
                }
            } else {
                log.warn("updateLastShown: ex: " + ex.getMessage(), (log.debugEnabled ? ex : null));
            }
        }
    }
    //endregion
}

/*
 * Bundles one DAO per entity over a shared SQLiteDatabase for one session. The constructor takes
 * the master's per-class configs and clones each one. It sets the session's identity scope type on
 * the clone, builds the DAO on it with this session as owner, and registers that DAO under its
 * entity class with the base class. clear() empties the identity scopes of all fourteen configs.
 * The getters return the same DAO instances for the session's whole life.
 */
package de.velmevel.toy.domain;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import unnamed.AbstractDao;
import unnamed.DaoSession2;
import unnamed.DaoConfig;
import unnamed.SessionType;

public class DaoSession extends DaoSession2 {

    /**
     * These session-local config copies are kept as fields because clear() reaches each identity
     * scope through them rather than through the DAOs.
     */
    private final DaoConfig userDaoConfig;
    private final DaoConfig friendshipDaoConfig;
    private final DaoConfig thoughtDaoConfig;
    private final DaoConfig thoughtRecipientDaoConfig;
    private final DaoConfig commentDaoConfig;
    private final DaoConfig diaryDaoConfig;
    private final DaoConfig diaryEntryDaoConfig;
    private final DaoConfig diaryRecipientDaoConfig;
    private final DaoConfig docDaoConfig;
    private final DaoConfig docRuleDaoConfig;
    private final DaoConfig mailDocDaoConfig;
    private final DaoConfig viewControllerDocDaoConfig;
    private final DaoConfig webDocDaoConfig;
    private final DaoConfig helpViewDocDaoConfig;

    /**
     * Built once per session and final, so repeated getter calls return the same instance.
     */
    private final UserDao userDao;
    private final FriendshipDao friendshipDao;
    private final ThoughtDao thoughtDao;
    private final ThoughtRecipientDao thoughtRecipientDao;
    private final CommentDao commentDao;
    private final DiaryDao diaryDao;
    private final DiaryEntryDao diaryEntryDao;
    private final DiaryRecipientDao diaryRecipientDao;
    private final DocDao docDao;
    private final DocRuleDao docRuleDao;
    private final MailDocDao mailDocDao;
    private final ViewControllerDocDao viewControllerDocDao;
    private final WebDocDao webDocDao;
    private final HelpViewDocDao helpViewDocDao;

    public DaoSession(final SQLiteDatabase db, final SessionType type, final Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The base class receives only the database; the scope type reaches the DAOs solely
        // through the configs set below.
        super(db);

        // The map must contain UserDao.class, as DaoMaster registers it; a missing entry returns
        // null and clone() then throws NullPointerException. Cloning first keeps the scope change
        // on the next line off the master's map entry, so sessions opened with different
        // SessionType values do not alter each other's configs.
        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        // Each of the fourteen configs receives this same type, so all DAOs of one session follow
        // one scope policy.
        userDaoConfig.setIdentityScopeType(type);

        friendshipDaoConfig = daoConfigMap.get(FriendshipDao.class).clone();
        friendshipDaoConfig.setIdentityScopeType(type);

        thoughtDaoConfig = daoConfigMap.get(ThoughtDao.class).clone();
        thoughtDaoConfig.setIdentityScopeType(type);

        thoughtRecipientDaoConfig = daoConfigMap.get(ThoughtRecipientDao.class).clone();
        thoughtRecipientDaoConfig.setIdentityScopeType(type);

        commentDaoConfig = daoConfigMap.get(CommentDao.class).clone();
        commentDaoConfig.setIdentityScopeType(type);

        diaryDaoConfig = daoConfigMap.get(DiaryDao.class).clone();
        diaryDaoConfig.setIdentityScopeType(type);

        diaryEntryDaoConfig = daoConfigMap.get(DiaryEntryDao.class).clone();
        diaryEntryDaoConfig.setIdentityScopeType(type);

        diaryRecipientDaoConfig = daoConfigMap.get(DiaryRecipientDao.class).clone();
        diaryRecipientDaoConfig.setIdentityScopeType(type);

        docDaoConfig = daoConfigMap.get(DocDao.class).clone();
        docDaoConfig.setIdentityScopeType(type);

        docRuleDaoConfig = daoConfigMap.get(DocRuleDao.class).clone();
        docRuleDaoConfig.setIdentityScopeType(type);

        mailDocDaoConfig = daoConfigMap.get(MailDocDao.class).clone();
        mailDocDaoConfig.setIdentityScopeType(type);

        viewControllerDocDaoConfig = daoConfigMap.get(ViewControllerDocDao.class).clone();
        viewControllerDocDaoConfig.setIdentityScopeType(type);

        webDocDaoConfig = daoConfigMap.get(WebDocDao.class).clone();
        webDocDaoConfig.setIdentityScopeType(type);

        helpViewDocDaoConfig = daoConfigMap.get(HelpViewDocDao.class).clone();
        helpViewDocDaoConfig.setIdentityScopeType(type);

        // The DAOs are built only after every config is cloned and scoped, so each one starts with
        // its final scope type; passing this ties each DAO to the session that owns it.
        userDao = new UserDao(userDaoConfig, this);
        friendshipDao = new FriendshipDao(friendshipDaoConfig, this);
        thoughtDao = new ThoughtDao(thoughtDaoConfig, this);
        thoughtRecipientDao = new ThoughtRecipientDao(thoughtRecipientDaoConfig, this);
        commentDao = new CommentDao(commentDaoConfig, this);
        diaryDao = new DiaryDao(diaryDaoConfig, this);
        diaryEntryDao = new DiaryEntryDao(diaryEntryDaoConfig, this);
        diaryRecipientDao = new DiaryRecipientDao(diaryRecipientDaoConfig, this);
        docDao = new DocDao(docDaoConfig, this);
        docRuleDao = new DocRuleDao(docRuleDaoConfig, this);
        mailDocDao = new MailDocDao(mailDocDaoConfig, this);
        viewControllerDocDao = new ViewControllerDocDao(viewControllerDocDaoConfig, this);
        webDocDao = new WebDocDao(webDocDaoConfig, this);
        helpViewDocDao = new HelpViewDocDao(helpViewDocDaoConfig, this);

        // Keys each DAO by the entity class it stores in the base class registry, pairing User
        // with UserDao and so on for all fourteen entities.
        registerDao(User.class, userDao);
        registerDao(Friendship.class, friendshipDao);
        registerDao(Thought.class, thoughtDao);
        registerDao(ThoughtRecipient.class, thoughtRecipientDao);
        registerDao(Comment.class, commentDao);
        registerDao(Diary.class, diaryDao);
        registerDao(DiaryEntry.class, diaryEntryDao);
        registerDao(DiaryRecipient.class, diaryRecipientDao);
        registerDao(Doc.class, docDao);
        registerDao(DocRule.class, docRuleDao);
        registerDao(MailDoc.class, mailDocDao);
        registerDao(ViewControllerDoc.class, viewControllerDocDao);
        registerDao(WebDoc.class, webDocDao);
        registerDao(HelpViewDoc.class, helpViewDocDao);
    }

    @Override
    public void clear() {
        // Issues no SQL: only the in-memory identity scopes are emptied, and the database rows
        // stay as they are.
        userDaoConfig.getIdentityScope().clear();
        friendshipDaoConfig.getIdentityScope().clear();
        thoughtDaoConfig.getIdentityScope().clear();
        thoughtRecipientDaoConfig.getIdentityScope().clear();
        commentDaoConfig.getIdentityScope().clear();
        diaryDaoConfig.getIdentityScope().clear();
        diaryEntryDaoConfig.getIdentityScope().clear();
        diaryRecipientDaoConfig.getIdentityScope().clear();
        docDaoConfig.getIdentityScope().clear();
        docRuleDaoConfig.getIdentityScope().clear();
        mailDocDaoConfig.getIdentityScope().clear();
        viewControllerDocDaoConfig.getIdentityScope().clear();
        webDocDaoConfig.getIdentityScope().clear();
        helpViewDocDaoConfig.getIdentityScope().clear();
    }

    /**
     * DAOs handed out by one session share its configs and scopes, while a session from another
     * newSession() call has its own.
     */
    public UserDao getUserDao() {
        return userDao;
    }

    public FriendshipDao getFriendshipDao() {
        return friendshipDao;
    }

    public ThoughtDao getThoughtDao() {
        return thoughtDao;
    }

    public ThoughtRecipientDao getThoughtRecipientDao() {
        return thoughtRecipientDao;
    }

    public CommentDao getCommentDao() {
        return commentDao;
    }

    public DiaryDao getDiaryDao() {
        return diaryDao;
    }

    public DiaryEntryDao getDiaryEntryDao() {
        return diaryEntryDao;
    }

    public DiaryRecipientDao getDiaryRecipientDao() {
        return diaryRecipientDao;
    }

    public DocDao getDocDao() {
        return docDao;
    }

    public DocRuleDao getDocRuleDao() {
        return docRuleDao;
    }

    public MailDocDao getMailDocDao() {
        return mailDocDao;
    }

    public ViewControllerDocDao getViewControllerDocDao() {
        return viewControllerDocDao;
    }

    public WebDocDao getWebDocDao() {
        return webDocDao;
    }

    /**
     * Last of the fourteen getters; a new entity needs its own config field, DAO field,
     * constructor block, clear() line and getter in this class.
     */
    public HelpViewDocDao getHelpViewDocDao() {
        return helpViewDocDao;
    }
}

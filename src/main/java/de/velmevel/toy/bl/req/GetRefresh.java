/*
 * Holds content deserialized from JSON and copies it into the local database through the DAO
 * session from DaoManager. update() runs the helpers in a fixed order, each only when its part is
 * present: thoughts, diaries, friendships, profiles, then the app layout. usermsg, version and
 * deletedUserUids are only held here and are not written by update. updateFriendships reads
 * birthdays, so birthdays and its uid list must be set whenever friendships is non-empty.
 */
package de.velmevel.toy.bl.req;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.velmevel.toy.domain.Comment;
import de.velmevel.toy.domain.CommentDao;
import de.velmevel.toy.domain.Diary;
import de.velmevel.toy.domain.DiaryDao;
import de.velmevel.toy.domain.DiaryEntry;
import de.velmevel.toy.domain.DiaryEntryDao;
import de.velmevel.toy.domain.Doc;
import de.velmevel.toy.domain.DocDao;
import de.velmevel.toy.domain.DocRule;
import de.velmevel.toy.domain.DocRuleDao;
import de.velmevel.toy.domain.Friendship;
import de.velmevel.toy.domain.FriendshipDao;
import de.velmevel.toy.domain.Thought;
import de.velmevel.toy.domain.ThoughtDao;
import de.velmevel.toy.domain.User;
import de.velmevel.toy.domain.UserDao;

import java.util.ArrayList;
import java.util.List;

import unnamed.Logger;
import unnamed.DaoManager;
import unnamed.DaoException;

/**
 * JSON properties without a matching setter are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class GetRefresh {
	protected final Logger log = Logger.getLogger(this.getClass());
    protected UserMsg usermsg;
	protected List<Thought> thoughts;
	protected List<Diary> diaries;
    protected List<User> profiles;
	protected List<Friendship> friendships;
	protected Birthdays birthdays;
	protected String version;
	protected Doc applayout;


    protected List<Long> deletedUserUids;




    public UserMsg getUsermsg() {
		return usermsg;
	}

	public void setUsermsg(UserMsg usermsg) {
		this.usermsg = usermsg;
	}

	public List<Thought> getThoughts() {
		return thoughts;
	}

	public void setThoughts(List<Thought> thoughts) {
		this.thoughts = thoughts;
	}

	public List<Diary> getDiaries() {
		return diaries;
	}

	public void setDiaries(List<Diary> diaries) {
		this.diaries = diaries;
	}

	public List<User> getProfiles() {
		return profiles;
	}

	public void setProfiles(List<User> profiles) {
		this.profiles = profiles;
	}

	public List<Friendship> getFriendships() {
		return friendships;
	}

	public void setFriendships(List<Friendship> friendships) {
		this.friendships = friendships;
	}

	public Birthdays getBirthdays() {
		return birthdays;
	}

	public void setBirthdays(Birthdays birthdays) {
		this.birthdays = birthdays;
	}


	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Doc getApplayout() {
		return applayout;
	}
	public void setApplayout(Doc applayout) {
		this.applayout = applayout;
	}

    public void setDeletedUserUids(List<Long> deletedUserUids) {
        this.deletedUserUids = deletedUserUids;
    }

    public List<Long> getDeletedUserUids() {
        return deletedUserUids;
    }


    /**
     * Null and empty lists are skipped alike, so an empty list never removes anything; only
     * updateApplayout deletes stored rows.
     */
    public void update(){
		//add incoming usercontent to database
		if (getThoughts() != null && getThoughts().size()>0){
			updateThoughts();
		}
		
		if (getDiaries() != null && getDiaries().size()>0){
			updateDiaries();
		}
		if (friendships != null && friendships.size()>0){
			updateFriendships();
		}		
		if (getProfiles() != null && getProfiles().size()>0){
			updateProfiles();
		}
		if (getApplayout() != null){
			updateApplayout();
		}
	}

    // UpdateHelper-Methods  ...

    protected void updateThoughts() {
        // update all changed or new thoughts
        ThoughtDao thoughtDao = DaoManager.getInstance().getDaoSession().getThoughtDao();
        CommentDao commentDao = DaoManager.getInstance().getDaoSession().getCommentDao();

        // Each thought is stored before its comments; getComments is iterated without a null
        // check, so it must return a list, empty if there are none.
        for (Thought thought : this.getThoughts()) {
            thoughtDao.insertOrReplace(thought);
            List<Comment> comments = thought.getComments();
            for (Comment comment : comments) {
                commentDao.insertOrReplace(comment);
            }
        }
    }


    protected void updateDiaries() {
        DiaryDao diaryDao = DaoManager.getInstance().getDaoSession().getDiaryDao();
        DiaryEntryDao diaryEntryDao = DaoManager.getInstance().getDaoSession().getDiaryEntryDao();
        CommentDao commentDao = DaoManager.getInstance().getDaoSession().getCommentDao();

        // For each diary the order is diary row, its comments, then each entry followed by that
        // entry's comments; the comments variable is reused for the entry lists.
        for (Diary diary : this.getDiaries()) {
            diaryDao.insertOrReplace(diary);
            List<Comment> comments = diary.getComments();
            for (Comment comment : comments) {
                commentDao.insertOrReplace(comment);
            }
            for (DiaryEntry entry : diary.getDiaryEntries()) {
                diaryEntryDao.insertOrReplace(entry);
                comments = entry.getComments();
                for (Comment comment : comments) {
                    commentDao.insertOrReplace(comment);
                }
            }
        }
    }

    protected void updateFriendships() {
        FriendshipDao friendshipDao = DaoManager.getInstance().getDaoSession().getFriendshipDao();
        // Every friendship is checked against every birthday uid. Example: with birthday uids [7,
        // 9], a friendship with friendUid 9 is stored with birthdayState FALSE, while one with
        // friendUid 4 keeps the state it arrived with.
        for (Friendship friendship : this.friendships) {
            // reset birthday read marker to false for friends listed in birthdays
            for (Long friend : this.getBirthdays().getFriendUids()) {
                if (friend.equals(friendship.getFriendUid())){
                    friendship.setBirthdayState(Boolean.FALSE);
                    if (log.debugOn) log.debug("friendship birthday update (to " + friendship.getBirthdayState() + ") id : " + friendship.getFriendUid());
                }
            }
            friendshipDao.insertOrReplace(friendship);
        }
    }

    protected void updateProfiles() {
        UserDao userDao = DaoManager.getInstance().getDaoSession().getUserDao();
        for (User user : this.getProfiles()) {
            // Whatever the JSON carried for these two flags is overwritten before the row is
            // replaced.
            user.setNotAToyUser(Boolean.FALSE);
            user.setUserSourceServerSynced(Boolean.TRUE);
            userDao.insertOrReplace(user);
        }
    }

    protected void updateApplayout() {
        final DocDao docDao = DaoManager.getInstance().getDaoSession().getDocDao();
        final DocRuleDao docRuleDao = DaoManager.getInstance().getDaoSession().getDocRuleDao();

        // docs is the root doc followed by all its descendants, with parent links and child rule
        // docIds already filled in by updateDoc.
        ArrayList<Doc> docs = updateDoc(getApplayout());

        // generate List<DocRule> allDocRules
        final ArrayList<DocRule> allRules = new ArrayList<>();
        final ArrayList<Long> ids = new ArrayList<>();

        // ids decides which stored docs survive the cleanup below; getRules must be non-null for
        // every doc here, since addAll does not accept null.
        for (Doc doc : docs) {
            ids.add(doc.getId());
            allRules.addAll(doc.getRules());
        }

        // docs not in the new docs and not local
        final List docNotInNewDocsAndNoLocalDocs = docDao.queryBuilder()
                .where(DocDao.Properties.Id.notIn(ids),
                        DocDao.Properties.Local.notEq(true))
                .list();

        // Stale docs are stored docs whose id is outside ids and whose Local value is not true.
        // Their rules are deleted in one transaction before the docs themselves, then new docs and
        // all rules are inserted or replaced. Example: stored docs 1, 2 and local 3, new docs 1
        // and 4: doc 2 and its rules go, 3 stays, 1 is replaced, 4 is added.
        docDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (Doc doc : (List<Doc>) docNotInNewDocsAndNoLocalDocs) {
                    try {
                        // A doc with null rules is skipped, and any exception while loading or
                        // deleting its rules is swallowed so the remaining stale docs are still
                        // processed.
                        if (doc.getRules() != null)
                            docRuleDao.deleteInTx(doc.getRules());
                    } catch (Exception e) {
                    }   // ignore docs whose rules cannot be resolved
                }
            }
        });
        docDao.deleteInTx(docNotInNewDocsAndNoLocalDocs);
        docDao.insertOrReplaceInTx(docs);
        docRuleDao.insertOrReplaceInTx(allRules);

        Logger.getLogger(getClass()).debug(" updateApplayout: docDao.count: " + docDao.count() + " docRuleDao.count: " + docRuleDao.count());
    }


    /**
     * Flattens a doc tree depth-first, parent before children: root A with children B (which has
     * child C) and D yields [A, B, C, D]; a null doc yields an empty list. Each doc is attached to
     * the DocDao before its children are read.
     */
    private ArrayList<Doc> updateDoc(Doc doc) {
        ArrayList<Doc> resultDocs = new ArrayList<>();

        if (doc != null) {
            resultDocs.add(doc);
            // set link from main docs
            DaoManager.getInstance().getDaoSession().getDocDao().attachEntity(doc);

            // children?
            List<Doc> childDocs = doc.getChildren();

            // Each child gets this doc's id as parentUid before recursing, so every descendant
            // points to its direct parent.
            if (childDocs != null)
                for (Doc childs : childDocs) {
                    // set link from previous (main) doc
                    childs.setParentUid(doc.getId());

                    // add to main list
                    ArrayList<Doc> childsResult = updateDoc(childs);
                    resultDocs.addAll(childsResult);

                    //fix details missing information in JSON DocRule DocId
                    try {
                    // Only child docs get their rules' docId set here, after the child's own
                    // subtree is flattened; the root doc's rules keep the docId they came with. A
                    // DaoException from getRules counts as having no rules.
                    List<DocRule> details = childs.getRules();
                    if (details != null)
                        for (DocRule detail : details) {

                            detail.setDocId(childs.getId());

                        }
                    } catch (DaoException e) {
                        //nop (child doc has no rules)
                    }

                }
        }

        return resultDocs;
    }

}

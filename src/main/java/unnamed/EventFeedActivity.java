/*
 * Builds a feed of friends' activity (thoughts, comments on thoughts, diaries, diary entries,
 * comments on diary entries and birthdays), merges it into one sorted list, shows it through an
 * ActivityEventAdapter on a ListView, and opens the matching detail screen when a row is tapped.
 * Each paged database query reads a window of 10 rows starting at the shared offset. Paging
 * therefore adds 10 to offset and rebuilds from a copy of the current events plus the next window.
 * A full rebuild resets offset to 0 and happens in getEvents once the global refresh time passes
 * lastRefreshTime, or in updateDomains(false). listView must be assigned before setupListView
 * runs, and events must exist before updateDomains runs.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.velmevel.toy.activity.DiaryShowActivity_;
import de.velmevel.toy.activity.ThoughtThreadActivity_;
import de.velmevel.toy.activity.UserActivity;
import de.velmevel.toy.domain.Comment;
import de.velmevel.toy.domain.CommentDao;
import de.velmevel.toy.domain.Diary;
import de.velmevel.toy.domain.DiaryDao;
import de.velmevel.toy.domain.DiaryEntry;
import de.velmevel.toy.domain.DiaryEntryDao;
import de.velmevel.toy.domain.FriendshipDao;
import de.velmevel.toy.domain.Thought;
import de.velmevel.toy.domain.ThoughtDao;
import de.velmevel.toy.domain.ToyEvent;
import de.velmevel.toy.domain.ToyUser;
import de.velmevel.toy.domain.User;
import de.velmevel.toy.domain.UserDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class EventFeedActivity extends NotificationActivity2 implements AdapterView.OnItemClickListener {

    /**
     * Must be assigned before setupListView is called; onItemClick reads rows back through it, and
     * onDestroy clears it.
     */
    protected ListView listView;
    /**
     * Created in setupListView; while it is null, updateDomains does nothing, and onDestroy closes
     * it and sets it back to null.
     */
    protected ActivityEventAdapter adapter;
    /**
     * Used only by getDiaryList, so it must be set before the first list build; the other queries
     * go through the DaoManager session.
     */
    protected DiaryDao diaryDao;

    /**
     * Start time of the last list build in milliseconds; the initial -1 is lower than any real
     * refresh time, so the first getEvents call always builds.
     */
    protected Long lastRefreshTime = -1L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
    }

    protected void setupListView() {
        listView.setOnItemClickListener(this);
        adapter = new ActivityEventAdapter(this, this);
        listView.setAdapter(adapter);
    }

    /**
     * The current feed; null until the first getEvents call, and replaced with a new list by each
     * build.
     */
    List<ToyEvent> events;

    protected List<ToyEvent> getEvents() {

        // A refresh recorded after this list was built makes it stale; for example, a list built
        // at 1000 and a refresh at 1500 give 1000 < 1500, so the list is rebuilt from the first
        // page.
        if (lastRefreshTime < AbstractRefreshable.getInstance().getLastRefreshTime() ||
                events == null) {
            // A fresh build starts from an empty list, so each query must read its newest window
            // again.
            offset = 0;
            hasMoreEvents = true;
            events = createSortedList(new ArrayList<ToyEvent>());
        }

        return events;
    }


    /**
     * Set for the length of a rebuild in updateDomains, so a nested call during it is ignored
     * instead of starting a second build.
     */
    boolean updating;


    /**
     * Checks if events are to be updated. If so an updateDomains is triggered
     * @param itemCount the total number of items in the list
     * @param position the position of the currently bound row
     */
    void checkForMoreEvents(int itemCount,
                            int position) {
        // Fires only when the bound row is the last one: with 25 items, position 24 gives 24 <= 24
        // and the next page is requested; position 23 does not.
        if (itemCount - 1 <= position) {
            if (log.debugEnabled)
                log.debug("checkForDomainUpdate: checkMoreEvents: "+hasMoreEvents+" count: "+itemCount+" position: "+position);
            if (hasMoreEvents)
                updateDomains(true);
        }
    }

    /**
     * Turns false when a paging build adds no events and back to true on any full rebuild; while
     * it is false, reaching the last row loads nothing.
     */
    boolean hasMoreEvents = true;

    /**
     * Row offset used in the LIMIT clause of all five paged queries; they share it, so they always
     * advance together by 10.
     */
    int offset = 0;
    /**
     * With fromLoader true, this loads the next page and keeps earlier events; with false, it
     * rebuilds from the first page and always notifies the adapter.
     */
    public void updateDomains(boolean fromLoader) {
        if (adapter != null && !updating) {
            updating = true;

            // Read before the rebuild so growth can be measured; events must already exist, which
            // getEvents ensures.
            int oldSize = events.size();

            if (fromLoader) {
                offset += 10;

                // The current events are copied, so the build appends the next window to a new
                // list, and the result replaces events.
                events = createSortedList(new ArrayList<>(events));

                // If the rebuild added nothing, paging stops until the next full rebuild. The
                // adapter is then not notified.
                hasMoreEvents = oldSize == events.size() ? false : true;

                if (hasMoreEvents) {
                    adapter.notifyDataSetChanged();
                }

            } else {
                offset = 0;
                hasMoreEvents = true;
                events = createSortedList(new ArrayList<ToyEvent>());
                adapter.notifyDataSetChanged();
            }
            updating = false;

        }
    }


    /**
     * Fills the given list in stages. Thoughts and comments are added, sorted and pruned of
     * near-duplicates; then diaries, diary entries and their comments are added and the list is
     * sorted again; last, birthdays are added and a third sort runs. The same list object is
     * returned, and the elapsed-time variables only feed debug logs.
     */
    protected List<ToyEvent> createSortedList(List<ToyEvent> allEvents) {

        long allDuration = System.currentTimeMillis();

        if (log.debugEnabled) log.debug("createSortedList: enter offset: "+offset);

        // Recorded at the start, so a refresh stamped while this build runs counts as newer and
        // triggers another rebuild in getEvents.
        lastRefreshTime = new Date().getTime();

        long thoughtListDuration = System.currentTimeMillis();

        List<Thought> thoughtList = getThoughtList();
        for (Thought thought : thoughtList) {
            // only show thoughts that were sent by others
            if (!thought.getSenderUid().equals(ToyUser.getI().getUserID())) {
                // The event time is the scheduled date when one is set, otherwise the creation
                // time; the thought uid is stored as the event info, which onItemClick reads back
                // as a Long.
                allEvents.add(new ToyEvent(thought.getScheduledDate() != null ? thought.getScheduledDate() : thought.getCreationTimestamp(),
                        thought.getUser(), thought.getThoughtUid(),
                        ToyEvent.ACTIVITY_TYPE.THOUGHT));
            }
        }

        if (log.debugEnabled) log.debug("createSortedList: getThoughtList duration: "+(System.currentTimeMillis() - thoughtListDuration));

        long commentListDuration = System.currentTimeMillis();

        List<Comment> commentList = getCommentList();
        for (Comment comment : commentList) {
            // only show comments that were sent by others
            if (!comment.getSenderUid().equals(ToyUser.getI().getUserID())) {
                // A comment event stores the uid of its thought, not of the comment, so tapping it
                // opens the whole thread.
                allEvents.add(new ToyEvent(comment.getCreationTimestamp(),
                        comment.getUser(), comment.getThoughtUid(),
                        ToyEvent.ACTIVITY_TYPE.COMMENT));
            }
        }

        if (log.debugEnabled) log.debug("createSortedList: getCommentList duration: "+(System.currentTimeMillis() - commentListDuration));

        long sortDuration = System.currentTimeMillis();

        // The pass below compares only neighbours, so it depends on this sort by ToyEvent's
        // natural order.
        Collections.sort(allEvents);

        if (log.debugEnabled) log.debug("createSortedList: sort duration: "+(System.currentTimeMillis() - sortDuration));

        long dedupDuration = System.currentTimeMillis();

        // drop comments that follow a thought or comment of the same user on the same thread within a second
        List<ToyEvent> deleteToyEvents = new ArrayList<>();
        // Each index i is paired with i + 1. For example, a thought at 10:00:00.700 followed in
        // the array by a comment from the same user on the same thought at 10:00:00.200 gives 700
        // - 200 = 500 < 1000, so the comment is marked.
        ToyEvent[] arr = allEvents.toArray(new ToyEvent[allEvents.size()]);
        for (int i = 0; i < arr.length; i++) {
            if (i + 1 < arr.length) {
                ToyEvent toyEvent = arr[i];

                ToyEvent toyEvent1 = arr[i + 1];

                if ((toyEvent.getType() == ToyEvent.ACTIVITY_TYPE.THOUGHT || toyEvent.getType() == ToyEvent.ACTIVITY_TYPE.COMMENT) &&
                        toyEvent1.getType() == ToyEvent.ACTIVITY_TYPE.COMMENT &&
                        toyEvent.getUser().getUserID().equals(toyEvent1.getUser().getUserID()) &&
                        toyEvent.getInfo().equals(toyEvent1.getInfo()) &&
                        toyEvent.getDatetime().getTime() - toyEvent1.getDatetime().getTime() < 1000) {

                    // Only the second element of a pair is marked; in a run of three matching
                    // comments both neighbour pairs are tested, so the second and third are
                    // marked.
                    deleteToyEvents.add(toyEvent1);
                }
            }
        }

        int size = allEvents.size();

        for (ToyEvent toyEvent : deleteToyEvents) {

            // remove(Object) drops the first element equal to the marked event; a marked event
            // that cannot be found stops the build with an exception.
            if (!allEvents.remove(toyEvent)) {
                throw new IllegalStateException("Could not delete toyEvent: "+toyEvent);
            }
        }

        if (log.debugEnabled) log.debug("createSortedList: deleteToyEvents duration: "+(System.currentTimeMillis() - dedupDuration));

        long getDiaryList = System.currentTimeMillis();

        // Only with debug logging on, checks that exactly one element left the list per marked
        // event; for example, 40 before and 3 marked must leave 37.
        if (log.debugEnabled && size - deleteToyEvents.size() != allEvents.size()) {
            throw new IllegalStateException("size before: "+size+ " size now: "+allEvents.size()+" deleteToyEvents: "+deleteToyEvents.size());
        }


        List<Diary> diaryList = getDiaryList();
        for (Diary diary : diaryList) {
            // Diaries owned by the current user are left out; the event info is the diary uid,
            // which onItemClick opens by id.
            if (!diary.getUserUid().equals(ToyUser.getI().getUserID())) {
                allEvents.add(new ToyEvent(diary.getCreated(),
                        diary.getUser(), diary.getDiaryUid(), ToyEvent.ACTIVITY_TYPE.DIARY));
            }
        }

        if (log.debugEnabled) log.debug("createSortedList: getDiaryList duration: "+(System.currentTimeMillis() - getDiaryList));

        long getDiaryEntryList = System.currentTimeMillis();

        List<DiaryEntry> diaryEntryList = getDiaryEntryList();
        for (DiaryEntry diaryEntry : diaryEntryList) {
            // Entries and their comments are not filtered here because their queries already
            // exclude the current user's diaries and comments; the info holds the whole DiaryEntry
            // or Comment, so onItemClick can reach the diary.
            allEvents.add(new ToyEvent(diaryEntry.getCreated(),
                    diaryEntry.getDiary().getUser(), diaryEntry, ToyEvent.ACTIVITY_TYPE.DIARY_ENTRY));
        }

        if (log.debugEnabled) log.debug("createSortedList: getDiaryEntryList duration: "+(System.currentTimeMillis() - getDiaryEntryList));

        long getDiaryEntryCommentList = System.currentTimeMillis();

        List<Comment> diaryEntryCommentList = getDiaryEntryCommentList();
        for (Comment comment : diaryEntryCommentList) {
            allEvents.add(new ToyEvent(comment.getCreationTimestamp(),
                    comment.getUser(), comment, ToyEvent.ACTIVITY_TYPE.DIARY_ENTRY_COMMENT));
        }

        if (log.debugEnabled) log.debug("createSortedList: getDiaryEntryCommentList duration: "+(System.currentTimeMillis() - getDiaryEntryCommentList));

        long sortAll = System.currentTimeMillis();

        Collections.sort(allEvents);

        if (log.debugEnabled) log.debug("createSortedList: sort all duration: "+(System.currentTimeMillis() - sortAll)+" allDuration: "+(System.currentTimeMillis() - allDuration));

        long birthdayTime = System.currentTimeMillis();

        Date lastToyEventDate;

        // An empty list uses the epoch, so the cut-off below keeps every birthday.
        if (allEvents.size() == 0){
            lastToyEventDate = new Date(0l);
        } else {
            // The date of the last element after the sort above is the cut-off; birthdays earlier
            // than it are skipped below.
            lastToyEventDate = allEvents.get(allEvents.size() - 1).getDatetime();
        }

        Date date = new Date();

        // getUserList has no LIMIT, so every friend with a birthday is examined on every build,
        // including paging builds.
        List<User> userList = getUserList();
        for (User user : userList) {
            if (!ToyUser.isMe(user)) {
                // A new Date, so setting the year and time below leaves the user's stored birthday
                // unchanged.
                Date birthDay = new Date(user.getBirthday().getTime());

                // use the most recent birthday that is not in the future
                if (birthDay.getMonth() > date.getMonth() || (birthDay.getDate() > date.getDate() && birthDay.getMonth() == date.getMonth())) {
                    // Reached when the birthday falls in a later month, or later in the current
                    // month; with today on 10 March, a 20 March birthday becomes 20 March of last
                    // year, since getYear and setYear share the same base.
                    birthDay.setYear(date.getYear() - 1);
                } else {
                    // Reached for earlier dates in the year and for today; a 10 March birthday
                    // seen on 10 March keeps this year.
                    birthDay.setYear(date.getYear());
                }

                // Moved to 23:59:59 on that day, so the cut-off test and the final sort use the
                // end of the birthday rather than its stored time of day.
                birthDay.setHours(23);
                birthDay.setMinutes(59);
                birthDay.setSeconds(59);

                // For example, with the last event on 1 June, a birthday on 15 May lies before the
                // cut-off and is skipped.
                if (birthDay.getTime() < lastToyEventDate.getTime()) {
                    if (log.debugEnabled) log.debug("createSortedList: birthDay: "+birthDay+" lastToyEventDate: "+lastToyEventDate);
                    continue;
				}

                ToyEvent toyEvent = new ToyEvent(birthDay,
                        user, null, ToyEvent.ACTIVITY_TYPE.BIRTHDAY);

                // ToyEvent.equals decides duplicates; a paging build starts from a copy that may
                // already hold this birthday, and this check stops it being added twice when
                // equals matches.
                if (!allEvents.contains(toyEvent)) {
                    allEvents.add(toyEvent);
                }
            }
        }

        if (log.debugEnabled) log.debug("createSortedList: birthDay duration: "+(System.currentTimeMillis() - birthdayTime));

        long lastSortAll = System.currentTimeMillis();

        // Third sort places the birthdays among the other events.
        Collections.sort(allEvents);

        if (log.debugEnabled) log.debug("createSortedList: sort all duration: "+(System.currentTimeMillis() - lastSortAll)+" allDuration: "+(System.currentTimeMillis() - allDuration));

        long finalTime = System.currentTimeMillis();

        return allEvents;
    }

	protected List<User> getUserList() {
        // queryRaw appends this text to the DAO's own select from table T, so the leading comma
        // joins FRIENDSHIP; only friends with a non-cancelled friendship and a stored birthday are
        // returned, latest birthday first.
        List<User> userList = DaoManager.getInstance().getDaoSession().getUserDao().queryRaw(", FRIENDSHIP" +
                " WHERE T." + UserDao.Properties.UserID.columnName + " = FRIENDSHIP." + FriendshipDao.Properties.FriendUid.columnName +
                " AND FRIENDSHIP." + FriendshipDao.Properties.Cancelled.columnName + " = 0" +
                " AND " + UserDao.Properties.Birthday.columnName + " IS NOT NULL ORDER BY T." + UserDao.Properties.Birthday.columnName + " DESC");
        if (log.debugOn) log.trace("getUserList: size: "+userList.size());

        return userList;
    }

    protected List<Thought> getThoughtList() {
        // Selects visible thoughts that are unscheduled or whose scheduled time has passed, sent
        // by an active friend other than the current user, newest change first; the LIMIT offset,
        // 10 form skips offset rows, so offset 20 returns rows 21 to 30.
        List<Thought> thoughtList = DaoManager.getInstance().getDaoSession().getThoughtDao().queryRaw(", FRIENDSHIP" +
                " WHERE T." + ThoughtDao.Properties.Hidden.columnName + " = 0" +
                " AND ( T." + ThoughtDao.Properties.ScheduledDate.columnName + " IS NULL OR T." + ThoughtDao.Properties.ScheduledDate.columnName + " < " + new Date().getTime() + ")" +
                " AND T." + ThoughtDao.Properties.SenderUid.columnName + " = FRIENDSHIP." + FriendshipDao.Properties.FriendUid.columnName +
                " AND FRIENDSHIP." + FriendshipDao.Properties.Cancelled.columnName + " = 0" +
                " AND T." + ThoughtDao.Properties.SenderUid.columnName +
                " != " + ToyUser.getI().getUserID() +
                " ORDER BY T." + ThoughtDao.Properties.LastChangedTimestamp.columnName + " DESC LIMIT "+offset+", 10");
        if (log.debugOn) log.trace("getThoughtList: size: "+thoughtList.size());

        return thoughtList;
    }

    protected List<Comment> getCommentList() {
        // Also joins THOUGHT, so comments on a hidden thought are left out, along with hidden
        // comments and the current user's own.
        List<Comment> commentList =
                DaoManager.getInstance().getDaoSession().getCommentDao().queryRaw(", FRIENDSHIP, THOUGHT" +
                " WHERE T." + CommentDao.Properties.SenderUid.columnName + "=FRIENDSHIP." + FriendshipDao.Properties.FriendUid.columnName +
                " AND FRIENDSHIP." + FriendshipDao.Properties.Cancelled.columnName + " = 0" +
                " AND T." + CommentDao.Properties.ThoughtUid.columnName + " = THOUGHT." + ThoughtDao.Properties.ThoughtUid.columnName +
                " AND THOUGHT." + ThoughtDao.Properties.Hidden.columnName + " = 0" +
                " AND T." + CommentDao.Properties.SenderUid.columnName + " != " + ToyUser.getI().getUserID() +
                " AND T." + CommentDao.Properties.Hidden.columnName + " = 0" +
                " ORDER BY T." + CommentDao.Properties.CreationTimestamp.columnName + " DESC LIMIT "+offset+", 10");
        if (log.debugOn) log.trace("getCommentList: size: "+commentList.size());

        return commentList;
    }


    protected List<Diary> getDiaryList() {
        // Same window as the other queries, but ordered by the diary's last change.
        List<Diary> diaryList = diaryDao.queryRaw(", FRIENDSHIP" +
                " WHERE T." + DiaryDao.Properties.UserUid.columnName + "=FRIENDSHIP." + FriendshipDao.Properties.FriendUid.columnName +
                " AND FRIENDSHIP." + FriendshipDao.Properties.Cancelled.columnName + " = 0" +
                " AND T." + DiaryDao.Properties.UserUid.columnName + " != " + ToyUser.getI().getUserID() +
                " AND T." + DiaryDao.Properties.Hidden.columnName + " = 0" +
                " ORDER BY T." + DiaryDao.Properties.LastChanged.columnName + " DESC LIMIT "+offset+", 10");
        if (log.debugOn) log.trace("getDiaryList: size: "+diaryList.size());

        return diaryList;
    }

    protected List<DiaryEntry> getDiaryEntryList() {
        // Joins DIARY to apply its owner's friendship and hidden flag; an entry also needs its own
        // hidden flag cleared.
        List<DiaryEntry> diaryEntryList = DaoManager.getInstance().getDaoSession().getDiaryEntryDao().queryRaw(", DIARY, FRIENDSHIP" +
                " WHERE T." + DiaryEntryDao.Properties.DiaryUid.columnName + "=DIARY." + DiaryDao.Properties.DiaryUid.columnName +
                " AND DIARY." + DiaryDao.Properties.UserUid.columnName + "=FRIENDSHIP." + FriendshipDao.Properties.FriendUid.columnName +
                " AND FRIENDSHIP." + FriendshipDao.Properties.Cancelled.columnName + " = 0" +
                " AND DIARY." + DiaryDao.Properties.UserUid.columnName + " != " + ToyUser.getI().getUserID() +
                " AND DIARY." + DiaryDao.Properties.Hidden.columnName + " = 0" +
                " AND T." + DiaryEntryDao.Properties.Hidden.columnName + " = 0" +
                " ORDER BY T." + DiaryEntryDao.Properties.LastChanged.columnName + " DESC LIMIT "+offset+", 10");
        if (log.debugOn) log.trace("getDiaryEntryList: size: "+diaryEntryList.size());

        return diaryEntryList;
    }

    protected List<Comment> getDiaryEntryCommentList() {
        // Unlike the other paged queries, this one has no FRIENDSHIP join, so comments from any
        // sender except the current user are returned when the entry and its diary are visible.
        List<Comment> commentList =
                DaoManager.getInstance().getDaoSession().getCommentDao().queryRaw(", DIARY_ENTRY, DIARY" +
                        " WHERE T." + CommentDao.Properties.DiaryEntryUid.columnName + "=DIARY_ENTRY." + DiaryEntryDao.Properties.DiaryEntryUid.columnName +
                        " AND DIARY_ENTRY." + DiaryEntryDao.Properties.DiaryUid.columnName + "=DIARY." + DiaryDao.Properties.DiaryUid.columnName +
                        " AND DIARY." + DiaryDao.Properties.Hidden.columnName + " = 0" +
                        " AND DIARY_ENTRY." + DiaryEntryDao.Properties.Hidden.columnName + " = 0" +
                        " AND T." + CommentDao.Properties.Hidden.columnName + " = 0" +
                        " AND T." + CommentDao.Properties.SenderUid.columnName + " != " + ToyUser.getI().getUserID() +
                        " AND T." + CommentDao.Properties.DiaryEntryUid.columnName + " IS NOT NULL" +
                        " ORDER BY T." + CommentDao.Properties.CreationTimestamp.columnName + " DESC LIMIT "+offset+", 10");
        if (log.debugOn) log.trace("getDiaryEntryCommentList: size: "+commentList.size());
        return commentList;
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The row is read back from the list's adapter by position, and its info is cast according
        // to the event type set in createSortedList.
        ToyEvent toyEvent = (ToyEvent) listView.getAdapter().getItem(i);

        switch(toyEvent.getType()) {
            case THOUGHT:
                ThoughtThreadActivity_.intent(this).thoughtUid((Long)toyEvent.getInfo()).start();
                break;

            // Comment events hold their thought's uid, so they open the same thread as a thought.
            case COMMENT:
                ThoughtThreadActivity_.intent(this).thoughtUid((Long) toyEvent.getInfo()).start();
                break;

            case BIRTHDAY:
                // Birthday events carry no info, so the user itself is passed as a parcelable
                // extra under USER_PARCELABLE.
                Intent intent = new Intent(this, UserActivity.class);
                intent.putExtra("USER_PARCELABLE", UserParcelConverter.getInstance().toParcelable(toyEvent.getUser()));
                startActivity(intent);
                break;

            case DIARY:
                DiaryShowActivity_.intent(this).withDiaryId((Long)toyEvent.getInfo()).start();
                break;

            case DIARY_ENTRY:
                DiaryEntry diaryEntry = (DiaryEntry)toyEvent.getInfo();
                DiaryShowActivity_.intent(this)
                        .withDiary(diaryEntry.getDiary())
                        .withDiaryEntryId(diaryEntry.getDiaryEntryUid())
                        .start();
                break;

            case DIARY_ENTRY_COMMENT:
                Comment comment = (Comment)toyEvent.getInfo();
                // The diary is reached through the comment's entry, and the comment id is passed
                // as well.
                DiaryShowActivity_.intent(this)
                        .withDiary(comment.getDiaryEntry().getDiary())
                        .withDiaryEntryId(comment.getDiaryEntryUid())
                        .withDiaryCommentId(comment.getCommentUid())
                        .start();
                break;

            // Any other type is ignored.
            default:
                break;
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();

        // Requires setupListView to have run; once the fields are cleared, updateDomains does
        // nothing because adapter is null.
        adapter.close2();
        adapter = null;
        listView = null;
    }

}

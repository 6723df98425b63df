/*
 * Lists thoughts newest first by last change time, optionally limited to those from one sender.
 * The "SENDER_OR_RECV_USER_ID" extra selects the sender, and -1 or missing extras mean no filter.
 * The rows come from a lazy query, and an empty result asks the adapter to refresh. Tapping a row
 * opens the thread for that thought.
 */
package de.velmevel.toy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.velmevel.toy.R;
import de.velmevel.toy.domain.Thought;
import de.velmevel.toy.domain.ThoughtDao;

import unnamed.DaoManager;
import unnamed.EntryListActivity;
import de.greenrobot.dao.query.QueryBuilder;
import unnamed.ThoughtAdapter;

public class ThoughtListActivity extends EntryListActivity<Thought> {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (setContentViewFinishOnError(R.layout.activity_friends_menu)) {
            final Bundle extras = getIntent().getExtras();
            // -1 is the no-filter marker, used both when there are no extras and when the key is
            // absent.
            final long userUid = extras == null ? -1
                    : extras.getLong(
                    "SENDER_OR_RECV_USER_ID", -1);
            final QueryBuilder<Thought> query = DaoManager
                    .getInstance().getDaoSession().getThoughtDao()
                    .queryBuilder().orderDesc(ThoughtDao.Properties.LastChangedTimestamp);
            if (userUid != -1) {
                query.where(ThoughtDao.Properties.SenderUid.eq(userUid));
            }
            // listLazy loads entities as the adapter reaches them rather than all at once.
            adapter = new ThoughtAdapter(this, query.listLazy());
            final ListView listView = (ListView) this.findViewById(R.id.listView);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            listView.setOnItemLongClickListener(this);
            // An empty local result triggers a refresh through the adapter.
            if (adapter.getCount() == 0) {
                adapter.refresh();
            }
            // Adds the count of rows loaded at creation to the title, e.g. "Thoughts c: 12".
            setTitle(getTitle() + " c: " + adapter.getCount());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        super.onItemClick(parent, view, position, id);
        // Any exception while opening the thread is printed, and the list stays open.
        try {
            final Thought thought = adapter.getItem(position);
            if (log.debugEnabled) {
                log.debug("onClick: thought.uid: "
                        + thought.getThoughtUid()
                        + " thought.text: " + thought.getText());
            }
            ThoughtThreadActivity_.intent(this)
                    .thoughtUid(thought.getThoughtUid()).start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}

/*
 * Base list screen that owns an ObservingDomainAdapter and ties it to the activity lifecycle. The
 * adapter is paused in onPause, resumed in onStart after a restart or in onResume after a pause,
 * and closed and cleared in onDestroy. A refresh button and a refresh menu action reload it, a
 * clear action empties the thought table, and item clicks only log the tapped element. The adapter
 * may be null at any time, so each use checks it.
 */
package unnamed;

import de.velmevel.toy.R;
import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.fasterxml.jackson.databind.ObjectMapper;

public abstract class EntryListActivity<ENTRY> extends NotificationActivity2 implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
    /**
     * Assigned by subclasses; null before that and again after onDestroy.
     */
    protected ObservingDomainAdapter<ENTRY> adapter;
        
    @Override
    public void onDestroy() 
    {
        super.onDestroy();
        
        if(adapter != null)
        {
            // Closed and set to null so that later callbacks skip it.
            adapter.close2();
            adapter = null;
        }
    }

    public void onButtonRefresh(View view)
    {
        if (log.debugOn) log.debug("onButtonRefresh: call updateRemoteList. adapter: " + adapter);

        if (adapter !=null)
            adapter.refresh();
    }

    @Override
    public void onStart()
    {
        // Read before super.onStart(), which may advance state, so the test sees the state left by
        // the previous callback; the adapter resumes only after RESTART, not on a first start.
        boolean restarting = state == LifecycleState.RESTART;
        super.onStart();
        if (restarting && adapter != null)
            adapter.resume();
    }

    @Override
    public void onResume()
    {
        // Captured before super.onResume() for the same reason, so the adapter resumes only when
        // returning from PAUSE.
        boolean paused = state == LifecycleState.PAUSE;
        super.onResume();
        if (paused && adapter != null)
            adapter.resume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (adapter != null)
            adapter.pause();
    }
    
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        try
        {
            // Debug only: logs the item and its JSON form through Jackson. A serialization or
            // lookup failure is printed and ignored, and false leaves the long click unconsumed.
            if (log.debugOn) log.debug("onItemLongClick: position: "  + position + " id: " + id + " domain: " + adapter.getItem(position) + " domainjson: " +  new ObjectMapper().writeValueAsString(adapter.getItem(position)));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        try
        {
            // Only logs the tapped item; subclasses that override this add the real action.
            if (log.debugOn) log.debug("onItemClick: position: "  + position + " id: " + id + " domain: " + adapter.getItem(position));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        case R.id.action_refresh:
            if (adapter !=null)
                adapter.refresh();
            return true;
        case R.id.action_clear: 
            // Deletes every row through the thought DAO; the adapter is not refreshed here.
            DaoManager.getInstance().getDaoSession().getThoughtDao().deleteAll();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getSupportMenuInflater().inflate(R.menu.entry_list, menu);
        return true;
    } 
}

/*
 * Lets the user search for YouTube videos and hands the picked video back to the caller as a JSON
 * string. A YoutubeSearchAdapter backs the list, and the action-bar SearchView feeds it queries.
 * Typing searches once three characters are entered, with caching off, and submitting searches
 * with caching on. Selecting a row sets RESULT_OK with the YOUTUBE_VIDEO extra and finishes the
 * activity. The ImageLoadTask2 cache exists only between onStart and onStop.
 */
package de.velmevel.toy.activity.content;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;

import org.json.JSONObject;

import de.velmevel.toy.R;

import unnamed.ImageLoadTask2;
import unnamed.NotificationActivity2;
import unnamed.YoutubeSearchAdapter;

public class YoutubeSearchActivity extends NotificationActivity2 implements AdapterView.OnItemClickListener {
	
	/**
	 * Extra key for the result. The value is the chosen video's JSONObject.toString(), which the
	 * receiver can parse back into a JSONObject.
	 */
	public static String YOUTUBE_VIDEO_EXTRA = "YOUTUBE_VIDEO";
	
	protected YoutubeSearchAdapter videoAdapter = null;
    
    SearchView searchView = null;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        if(setContentViewFinishOnError(R.layout.activity_youtube_search)) {
        	videoAdapter = new YoutubeSearchAdapter(this);
        	// The layout uses the id activityAudioSearchListView for this list, and the submit
        	// handler looks up the same id to move focus to it.
        	ListView videoListView = (ListView)findViewById(R.id.activityAudioSearchListView);
        	videoListView.setAdapter(videoAdapter);
        	videoListView.setOnItemClickListener(this);
            
            // The list is wired up only when the layout call returns true.
            setTitle(getTitle());
        }
	}
	
	@Override
	public void onItemClick(AdapterView<?> a, View v, int i, long l) {
		try {
			if(log.debugOn) log.debug("onItemClick: position: " + i + " id: " + l + " domain: " + videoAdapter.getItem(i));
			
			JSONObject youtubeVideo = videoAdapter.getItem(i);
			
    		Intent data = new Intent();
    		data.putExtra(YOUTUBE_VIDEO_EXTRA, youtubeVideo.toString());
    		setResult(RESULT_OK, data);
    		finish();
		} catch(Exception ex) {
			// On any exception the message is logged, with the stack trace only when debug logging
			// is on. No result is set and the activity stays open.
			log.fatalException("onItemClick: ex: " + ex.getMessage(), log.debugOn ? ex:null);
		}
	}
	
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	
	    getSupportMenuInflater().inflate(R.menu.youtube_video_search_menu, menu);
	    
	    MenuItem searchItem = menu.findItem(R.id.menu_search);
        // Kept as a field so that onPrepareOptionsMenu can expand it again.
        searchView = (SearchView) searchItem.getActionView();
	    
        searchView.setQueryHint(getResources().getString(R.string.search_youtube_video));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
            	if(log.debugOn) log.debug("onQueryTextSubmit: query: " + query);
            	
				// just perform the search on a real query
            	if(query == null || query.length() < 1) return false;

            	// A submitted query loads with the adapter cache enabled. Live typing below loads
            	// with it disabled.
            	videoAdapter.setEnableCache(true);
            	videoAdapter.setSearchTerm(query);
            	videoAdapter.loadRemoteList();

            	findViewById(R.id.activityAudioSearchListView).requestFocus();

            	InputMethodManager imm = (InputMethodManager)getSystemService(
            			  INPUT_METHOD_SERVICE);
            	// Focus moves to the list and the keyboard is hidden so the results can be seen.
            	imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);

            	// Returning false even after a search leaves the submit to the SearchView's
            	// default handling as well.
            	return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
            	if(log.debugOn) log.debug("onQueryTextChange: newText: " + newText);
            	
            	// Fewer than three characters do nothing: "ab" returns early and "abc" starts a
            	// load.
            	if(newText == null || newText.length() < 3) return false;

            	videoAdapter.setEnableCache(false);
            	videoAdapter.setSearchTerm(newText);
            	videoAdapter.loadRemoteList();
            	            	
                return false;
            }
        });

	    return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Expands the search field each time the menu is prepared, so it opens ready for input.
		searchView.setIconified(false);
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// The cache is rebuilt on every start because onStop clears it.
		ImageLoadTask2.setCache(ImageLoadTask2.createDefaultCache());
	}
	
	@Override
	public void onStop() {
		ImageLoadTask2.clearCache();
		
		super.onStop();
	}
}

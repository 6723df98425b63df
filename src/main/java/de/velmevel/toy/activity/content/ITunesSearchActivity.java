/*
 * Lets the user search for songs from an action-bar SearchView and returns the chosen song to the
 * calling activity. Queries typed or submitted in the search view go to a SongSearchAdapter, which
 * loads matches into the list. Tapping a row sends that row's JSON back as a string extra and
 * finishes the activity. An ImageLoadTask2 cache is installed in onStart and cleared in onStop,
 * and the music search is cancelled when the activity stops.
 */
package de.velmevel.toy.activity.content;

import android.content.Intent;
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
import unnamed.MusicSearchService;
import unnamed.NotificationActivity2;
import unnamed.SongSearchAdapter;

public class ITunesSearchActivity extends NotificationActivity2 implements AdapterView.OnItemClickListener {
	
	/**
	 * Key of the result extra. Its value is the selected song's JSONObject as a string, so the
	 * receiver parses it back with new JSONObject.
	 */
	public static String ITUNES_AUDIO_EXTRA = "ITUNES_AUDIO";
	
	protected SongSearchAdapter audioAdapter = null;
    
    SearchView searchView = null;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // The list and action bar are set up only when this call returns true.
        if(setContentViewFinishOnError(R.layout.activity_itunes_search)) {
        	audioAdapter = new SongSearchAdapter(this);
        	ListView audioListView = (ListView)findViewById(R.id.activityAudioSearchListView);
        	audioListView.setAdapter(audioAdapter);
        	audioListView.setOnItemClickListener(this);
        	
        	setupActionBar();
        }
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		ImageLoadTask2.setCache(ImageLoadTask2.createDefaultCache());
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	
	    getSupportMenuInflater().inflate(R.menu.audio_search_menu, menu);
	    
	    MenuItem searchItem = menu.findItem(R.id.menu_search);
	    // Kept as a field so that onPrepareOptionsMenu can expand the same view each time the menu
	    // is prepared.
	    searchView = (SearchView) searchItem.getActionView();
    	
	    searchView.setQueryHint(getResources().getString(R.string.search_audio));
	    
	    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
            	if(log.debugOn) log.debug("onQueryTextSubmit: query: " + query);
            	
            	// just perform the search on a real query
            	if(query == null || query.length() < 1) return false;
            	
            	// A submitted query runs with the adapter cache enabled, while live typing below
            	// runs with it disabled.
            	audioAdapter.setEnableCache(true);
            	audioAdapter.setSearchTerm(query);
            	audioAdapter.loadRemoteList();
            	
            	// Moving focus to the list and hiding the keyboard leaves the results visible.
            	// Returning true marks the submit as handled.
            	findViewById(R.id.activityAudioSearchListView).requestFocus();
            	
            	InputMethodManager imm = (InputMethodManager)getSystemService(
            			  INPUT_METHOD_SERVICE);
            	imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            	
            	return true;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
            	if(log.debugOn) log.debug("onQueryTextChange: newText: " + newText);
            	
            	// Live search starts only at three characters: "ab" is ignored and "abc" loads
            	// results. Returning false leaves the SearchView's own handling in place.
            	if(newText == null || newText.length() < 3) return false;
            	
            	audioAdapter.setEnableCache(false);
            	audioAdapter.setSearchTerm(newText);
            	audioAdapter.loadRemoteList();
            	
                return false;
            }
        });

	    return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		searchView.setIconified(false);
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onItemClick(AdapterView<?> a, View v, int i, long l) {
		try {
			if(log.debugOn) log.debug("onItemClick: position: " + i + " id: " + l + " domain: " + audioAdapter.getItem(i));
			
			// The row's JSONObject is passed back whole as its string form, and RESULT_OK tells
			// the caller an item was picked.
			JSONObject itunesAudio = audioAdapter.getItem(i);
			
    		Intent data = new Intent();
    		data.putExtra(ITUNES_AUDIO_EXTRA, itunesAudio.toString());
    		setResult(RESULT_OK, data);
    		finish();
		} catch(Exception ex) {
			;
		}
	}
	
	@Override
	public void onStop() {
		// The search is cancelled before the image cache is cleared, and super.onStop runs last.
		MusicSearchService.getInstance().cancel();
		
		ImageLoadTask2.clearCache();
		
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}

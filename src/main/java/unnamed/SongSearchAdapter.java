/*
 * Shows music track search results as rows with title, collection and artist, genre, artwork and a
 * preview button. A caller sets the search term and cache flag, then calls loadRemoteList, which
 * does nothing for an empty term. Otherwise the superclass runs the task from createLoadTask,
 * which sends term, country, media and limit through MusicSearchService and parses the reply into
 * a list of JSONObject. bindView reads each track field through ITunesTrackField and caches
 * looked-up views in a SongViewHolder kept as the row's tag.
 */
package unnamed;

import de.velmevel.toy.R;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;

import de.velmevel.toy.ui.view.BufferingButton;
import de.velmevel.toy.ui.view.LoadingImageViewContainer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SongSearchAdapter extends RemoteListAdapter<JSONObject>
{

    protected String searchTerm;
    private int pageOffset = 0;
    private Context context = null;
    /**
     * Passed to the JsonTask and also to getImageSize, whose result becomes the limit parameter of
     * the search.
     */
    protected boolean enableCache = true;
    
    
    public SongSearchAdapter(Activity activity)
    {
        // The base URL comes from the preview player singleton and the error text from string
        // resources.
        super(
                activity,
                R.layout.listitem_song,
                ItunesPreviewPlayer.getInstance().getBaseUrl(),
                activity.getString(R.string.error_general_load),
                null);
        
        // Kept for reading the current locale when the request is built.
        context = activity;
        
    }

    public void setSearchTerm(String searchTerm)
    {
        this.searchTerm = searchTerm;
    }

    public void setEnableCache(boolean enableCache)
    {
        this.enableCache = enableCache;
    }    
    
    @Override
    protected TypeReference<List<JSONObject>> createTypeReference()
    {
        // The anonymous subclass keeps the generic List<JSONObject> type available at run time for
        // Jackson.
        return new TypeReference<List<JSONObject>>()
        {
        };
    }

    @Override
    protected View createErrorView(int position, View convertView, Exception ex)
    {
        if (logger.debugOn)
            logger.verbose("entering getview with error");
        // Error rows show the localized exception message in the title; a layout without songtitle
        // only logs an error.
        final TextView titleView = (TextView) convertView.findViewById(R.id.songtitle);
        if (titleView != null)
        {
            titleView.setText(ResourceLookup.getLocalizedText(ex.getLocalizedMessage()));
        } else
        {
            logger.error("text view not found");
        }

        return convertView;
    }
    

    @Override
    protected View bindView(int position, View convertView, JSONObject domain)
    {
        if (logger.debugOn)
            logger.verbose("entering getview: position: " + position);

        if (convertView.getTag() == null)
            convertView.setTag(new SongViewHolder());

        final SongViewHolder songtag = (SongViewHolder) convertView.getTag();
        songtag.position = position;
 
        if (songtag.titleView == null)
            songtag.titleView = (TextView) convertView.findViewById(R.id.songtitle);
        // Each field is read in its own try block, so a missing or unreadable field blanks just
        // that text view.
        try
        {
            songtag.titleView.setText(ITunesTrackField.trackName.readValue(domain));
        }  catch (Exception e)
        {
            songtag.titleView.setText("");
            e.printStackTrace();
        }        
        

        if (songtag.artistView == null)
            songtag.artistView = (TextView) convertView.findViewById(R.id.songartist);

        try
        {
            // When a collection name exists the line reads "collection - artist", otherwise just
            // the artist.
            if (ITunesTrackField.hasKey(domain, ITunesTrackField.collectionName))
                songtag.artistView.setText(ITunesTrackField.collectionName.readValue(domain) + " - " + ITunesTrackField.artistName.readValue(domain));
            else
                songtag.artistView.setText(ITunesTrackField.artistName.readValue(domain));
        } catch (Exception e)
        {
            songtag.artistView.setText("");
            e.printStackTrace();
        }      

        if (songtag.genreView == null)
            songtag.genreView = (TextView) convertView.findViewById(R.id.songgenre);
            
        try
        {
            songtag.genreView.setText( ITunesTrackField.primaryGenreName.readValue(domain));

        } catch (Exception e)
        {
            songtag.genreView.setText("");
            e.printStackTrace();
        }      
       

        if (songtag.artworkView == null)
            songtag.artworkView = (LoadingImageViewContainer) convertView.findViewById(R.id.imageView1);

        // The button is found and bound to the search service only on the first bind of this row
        // view, not on each recycle.
        if (songtag.previewButton == null) {
        	
        	BufferingButton button = (BufferingButton) convertView.findViewById(R.id.songbutton);
            songtag.previewButton = button;
            
            MusicSearchService.getInstance().bindButton(button);
        }
        
        // Stays null if the preview URL cannot be read; that null is still stored as the tag and
        // passed to loadPreview.
        String imageUrl = null;

        try
        {
            imageUrl = ITunesTrackField.previewUrl.readValue(domain);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        
        // the preview url is kept as tag so a recycled row can be recognized
        String tagValue = (String) songtag.previewButton.getTag();
        // The tags change only when the URL differs, as when a recycled row moves to another
        // track; rebinding the same track leaves them as they are.
        if(tagValue == null || !tagValue.equals(imageUrl))
        {
        	songtag.previewButton.setTag(imageUrl);
        	songtag.artworkView.setTag(imageUrl);
        }
        
        // The button is unbound before loadPreview receives the track, the artwork view and the
        // preview URL.
        MusicSearchService.getInstance().unbindButton(songtag.previewButton);
        MusicSearchService.getInstance().loadPreview(domain, songtag.artworkView, imageUrl);
        
        return convertView;
    }
    
    
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {	    	
        return super.getView(position, convertView, parent);
    }

    @Override
    public void loadRemoteList()
    {
        // A null or empty term skips loading entirely, so createLoadTask is never reached with it
        // through this path.
        if (searchTerm == null || searchTerm.equals(""))
        {
            if (logger.debugOn)
                logger.debug("updateRemoteList: searchTerm is empty");
        } else
        {
            super.loadRemoteList();
        }
    }

    @Override
    protected HttpRequestTask<List<JSONObject>> createLoadTask()
    {

        if (searchTerm == null || searchTerm.equals(""))
            throw new IllegalArgumentException("search term must not be empty");       

        // term, country, media, limit

        Locale current = context.getResources().getConfiguration().locale;
        // Only the locale's country code is sent as the country parameter, for example DE for a
        // German locale.
        String lang = current.getCountry();
        
        String encoded = null;
        try
        {
            // UTF-8 encoding turns "a b" into "a+b"; the catch exists because the checked
            // exception must be handled, and it falls back to the platform default encoder.
            encoded = URLEncoder.encode(searchTerm, "UTF-8");
        } catch (UnsupportedEncodingException e)
        {
            encoded = URLEncoder.encode(searchTerm);
        }

        NameValuePair term = new BasicNameValuePair("term", encoded);
        NameValuePair language = new BasicNameValuePair("country", lang);
        NameValuePair media = new BasicNameValuePair("media", "music");
        // The limit is the string form of getImageSize for the current cache flag.
        NameValuePair limit = new BasicNameValuePair("limit", MusicSearchService.getInstance().getImageSize(enableCache) + "");

        PortalRequest request = MusicSearchService.getInstance().search(term, language, media, limit);
        
        return new JsonTask<List<JSONObject>>(createTypeReference(), resPath, title, enableCache, request);
    }
    
}

/*
 * Shows video search results as rows with title, thumbnail and play button, followed by one extra
 * row that requests the next page. setSearchTerm resets the page index. loadRemoteList ignores an
 * empty term and otherwise lets the superclass run the task from createLoadTask: an authenticated
 * request whose reply is split into one JSONObject per video. onLoadComplete appends each page to
 * cachedItems, while getCount and getView add and draw the extra row. Both row kinds share one
 * layout, so bindView undoes what the extra row changes on a recycled view.
 */
package unnamed;

import de.velmevel.toy.R;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;

import de.velmevel.is.ISApplication;
import de.velmevel.toy.ui.view.LoadingImageViewContainer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class YoutubeSearchAdapter extends RemoteListAdapter<JSONObject>
{

    protected String searchTerm;
    protected boolean enableCache = true;
    /**
     * Zero means the first page; the extra row's click raises it and setSearchTerm resets it.
     */
    protected int pageIndex = 0;
    protected Activity activity;

    public YoutubeSearchAdapter(Activity activity)
    {
        // Relative endpoint path for the video list, plus the text shown when loading fails.
        super(activity, R.layout.listitem_youtube, "toy/33/content/youtube/list",
                ISApplication.getRessourceText("error_youtube_general", "Konnte keine Videos abfragen."), null);
        // Needed to start the view intent from the play button.
        this.activity = activity;
    }

    @Override
    protected TypeReference<List<JSONObject>> createTypeReference()
    {
        return new TypeReference<List<JSONObject>>()
        {
        };
    }

    @Override
    protected View createErrorView(int position, View convertView, Exception ex)
    {
        final TextView titleView = (TextView) convertView.findViewById(R.id.title);
        // Unlike the song adapter there is no null check here, so the layout must contain the
        // title view.
        titleView.setText(ResourceLookup.getLocalizedText(ex.getLocalizedMessage()));

        return convertView;
    }

    @Override
    protected View bindView(final int position, View convertView, JSONObject domain)
    {
        if (convertView.getTag() == null)
            convertView.setTag(new YoutubeViewHolder());

        final YoutubeViewHolder tag = (YoutubeViewHolder) convertView.getTag();
        tag.position = position;

        if (tag.titleView == null)
            tag.titleView = (TextView) convertView.findViewById(R.id.title);

        // A recycled extra row leaves a click listener on the title, which makes it clickable;
        // clearing that stops content rows from running the next-page action on a tap.
        tag.titleView.setClickable(false);

        try
        {
            tag.titleView.setText(domain.getString(YoutubeField.Title.getKey()));
        } catch (Exception e)
        {
            tag.titleView.setText("");
            e.printStackTrace();
        }

        if (tag.imageContainer == null)
        {
            tag.imageContainer = (LoadingImageViewContainer) convertView.findViewById(R.id.imageView1);
            tag.imageContainer.setImageViewID(R.id.imageView_loading_ImageViewContainer);
        }

        // The extra row hides the image container, so content rows make it visible again.
        if (tag.imageContainer.getVisibility() != View.VISIBLE)
            tag.imageContainer.setVisibility(View.VISIBLE);

        if (tag.playButton == null)
        {
            tag.playButton = (ImageButton) convertView.findViewById(R.id.songbutton);
        }

        try
        {
            // The URL is read once per bind and captured by the listener, so each tap opens the
            // video of the item last bound to this row.
            final String videoUrl = YoutubeField.getString(domain, YoutubeField.VideoUrl);
            
            tag.playButton.setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    if(logger.debugOn)
                        logger.debug("onClick: youtube play : " + videoUrl);
                    
                    Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
                    activity.startActivity(appIntent);
                    
                }
            });
        } catch (Exception e1)
        {
            // Cleared so a recycled row cannot open the previous video when this item has no
            // readable URL.
            tag.playButton.setOnClickListener(null);
            logger.warn("getView: could not get videoURL from domain: " + domain, logger.debugOn ? e1 : null);
        }

        // only show the thumbnail if the row has not been recycled for another position meanwhile
        YoutubeService.getInstance().playVideo(domain, new CachedImageView(tag.imageContainer)
        {
            @Override
            public void setImageBitmap(Bitmap bm)
            {
                if (tag.position == position)
                    super.setImageBitmap(bm);
            }
        });

        return convertView;
    }

    @Override
    public void loadRemoteList()
    {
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
    protected void onLoadComplete(NetworkingResult<List<JSONObject>> result)
    {
        // Only the first page also goes through the superclass handler; on every page the task is
        // cleared, the results are appended to cachedItems and the list is redrawn.
        if (pageIndex == 0)
        {
            super.onLoadComplete(result);
        }

        loadTask = null;

        cachedItems.addAll(result.result);

        notifyDataSetChanged();
    }

    @Override
    protected HttpRequestTask<List<JSONObject>> createLoadTask()
    {
        if (searchTerm == null || searchTerm.equals(""))
            throw new IllegalArgumentException("search term must not be empty");

        String encoded = null;

        try
        {
            encoded = URLEncoder.encode(searchTerm, "UTF-8");
        } catch (UnsupportedEncodingException e2)
        {
            encoded = URLEncoder.encode(searchTerm);
        }

        NameValuePair query = new BasicNameValuePair("query", encoded);

        ToyAuthRequest<List<JSONObject>> request = new ToyAuthRequest<List<JSONObject>>(query)
        {
            @Override
            protected void parseResult(RequestDescriptor<List<JSONObject>> desc, NetworkingResult<List<JSONObject>> result, String resultString) throws JsonMappingException
            {
                try
                {
                    // The reply must be an object with a "result" array; each element becomes one
                    // list entry, and any parsing error surfaces as a JsonMappingException.
                    JSONObject all = new JSONObject(resultString);

                    List<JSONObject> returnList = new ArrayList<JSONObject>();
                    JSONArray resultArray = all.getJSONArray("result");

                    int length = resultArray.length();
                    for (int i = 0; i < length; i++)
                    {
                        JSONObject videoJson = resultArray.getJSONObject(i);

                        returnList.add(videoJson);
                    }

                    result.result = returnList;

                } catch (Exception e)
                {
                    throw new JsonMappingException(e.getMessage(), e);
                }

            }

        };
        return new JsonTask<List<JSONObject>>(createTypeReference(), resPath, title, enableCache, request);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        // With 10 loaded items getCount reports 11, and position 10 equals the list size, so it
        // becomes the next-page row; position 0 always takes the normal path.
        if (position == 0 || position != getDomains().size())
            view = super.getView(position, convertView, parent);
        else
        {
            // extra last row that loads the next page of results

            if (convertView == null)
                convertView = inflater.inflate(layoutId, null);

            if (convertView.getTag() == null)
                convertView.setTag(new YoutubeViewHolder());
            
            YoutubeViewHolder tag = (YoutubeViewHolder) convertView.getTag();
            
            if(tag.titleView == null)
                tag.titleView = (TextView) convertView.findViewById(R.id.title);
            
            tag.titleView.setText("nächsten Ergebnisse");
            tag.titleView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The page counter rises before the reload, so onLoadComplete sees a non-zero
                    // index and only appends.
                    pageIndex++;
                    loadRemoteList();
                }
            });
            
            if(tag.imageContainer == null)
                tag.imageContainer =  (LoadingImageViewContainer) convertView.findViewById(R.id.imageView1);
            
            if(tag.imageContainer.getVisibility() != View.GONE)
                tag.imageContainer.setVisibility(View.GONE);
            
            view = convertView;

        }
        return view;
    }

    @Override
    public int getCount()
    {
        int count = super.getCount();

        // An empty result gets no extra row, so nothing is shown until the first page arrives.
        if (count != 0)
            return count + 1;
        else
            return count;
    }

    public void setSearchTerm(String searchTerm)
    {
        this.searchTerm = searchTerm;
        // A new term always starts again from the first page.
        setPageIndex(0);
    }

    public void setPageIndex(int pageindent)
    {
        this.pageIndex = pageindent;
    }

    public void setEnableCache(boolean enableCache)
    {
        this.enableCache = enableCache;
    }

}

/*
 * Handles fetched video metadata for one row. When the holder still shows the captured position,
 * success sets the title, tags the image with the video id, stores the JSON on the entry, saves
 * the entry through GreenDBUtil and starts the thumbnail load; a null result is passed to error.
 * error shows a default image only for the matching position, but it logs in every case.
 */
package unnamed;

import android.view.View;

import de.velmevel.toy.domain.ContentEntry;

import org.json.JSONException;
import org.json.JSONObject;

class YoutubeMetaCallback extends LoadingRequestListener<JSONObject> {

    final ContentEntryAdapter adapter;

    private final ContentViewHolder holder;
    private final int position;
    private final ContentEntry entry;

    YoutubeMetaCallback(ContentEntryAdapter adapter, ContentViewHolder holder, int position, ContentEntry entry) {
        super();
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
        this.entry = entry;
    }

    @Override
    public boolean success(NetworkingResult<JSONObject> result) {

        // A stale row still reaches the superclass, unlike in the music callback, but no view is
        // changed.
        if (holder.position != position) {
            return super.success(result);
        } else if (result.result != null) {
            try {
                String title = JsonKey.getString(result.result, JsonKey.Title);
                holder.titleView.setText(title);
                holder.titleView.setVisibility(View.VISIBLE);
            } catch (JSONException ex) {
                // A missing title only logs, and the thumbnail is still loaded.
                log.error("getViewTypeYoutube$success: Error retrieving title from json!");
            }

            holder.imageContainer.getImageView().setTag(
                    YoutubeService.getInstance().getVideoId(entry.getText()));
            entry.setMetaJson(result.result);
            GreenDBUtil.getInstance().updateDomain(entry);
            YoutubeService.getInstance().playVideo(result.result,
                    new YoutubeMetaImageView(this, holder.imageContainer, holder, position));
            return super.success(result);
        } else {
            return error(result);
        }
    }

    @Override
    public boolean error(NetworkingResult<JSONObject> result) {
        // The default image is only set while the holder still shows this row.
        if (holder.position == position) {
            holder.imageContainer.setImageResource(ImageProvider.getInstance().getDefaultCountResId(false));
        }
        log.error("getViewTypeYoutube$error: Error while trying to get json and image for youtube thought : "
                + result.error + " | " + result.exception);
        return true;
    }

    @Override
    public boolean started() {
        // Unlike success and error, this runs without a position check.
        holder.imageContainer.onDataChanged();
        return super.started();
    }
}

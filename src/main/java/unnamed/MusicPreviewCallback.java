/*
 * Receives the result of an asynchronous track search for one audio row. Each method first checks
 * that the holder still shows the position captured at creation; if not, it returns true without
 * touching the view or calling the superclass. Otherwise, an error or a search with no tracks
 * shows the placeholder, and a hit applies the first track through the preview transformer.
 */
package unnamed;

import de.velmevel.toy.domain.ContentEntry;

import java.util.List;

import org.json.JSONObject;

class MusicPreviewCallback extends LoadingRequestListener<List<JSONObject>> {

    final ContentEntryAdapter adapter;

    private final ContentViewHolder holder;
    private final int position;
    private final Transformer placeholderTransformer;
    private final Transformer previewTransformer;
    private final ContentEntry entry;

    MusicPreviewCallback(ContentEntryAdapter adapter, ContentViewHolder holder, int position,
                         Transformer placeholderTransformer,
                         Transformer previewTransformer,
                         ContentEntry entry) {
        super();
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
        this.placeholderTransformer = placeholderTransformer;
        this.previewTransformer = previewTransformer;
        this.entry = entry;
    }

    @Override
    public boolean success(NetworkingResult<List<JSONObject>> result) {

        if (holder.position != position) {
            return true;
        } else if (result.result == null || result.result.size() == 0) {
            placeholderTransformer.apply(null);
            return super.success(result);
        } else {
            JSONObject fullTrackData = result.result.get(0);
            previewTransformer.apply(fullTrackData);
            //Store if alright
            entry.setMetaJson(fullTrackData);
            return super.success(result);
        }
    }

    @Override
    public boolean error(NetworkingResult<List<JSONObject>> result) {
        if (holder.position != position) {
            return true;
        } else {
            placeholderTransformer.apply(null);
            return super.error(result);
        }
    }

    @Override
    public boolean started() {
        if (holder.position != position) {
            return true;
        } else {
            // Tells the image container that loading has started.
            holder.imageContainer.onDataChanged();
            return super.started();
        }
    }
}

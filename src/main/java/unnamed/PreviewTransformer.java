/*
 * Applies a track's JSON to an audio row. The preview is loaded into the image container, then the
 * play button is bound and given the title, the preview URL as its tag, and the track view URL.
 */
package unnamed;

import org.json.JSONObject;

class PreviewTransformer implements Transformer<Boolean, JSONObject> {

    final ContentEntryAdapter adapter;

    private final ContentViewHolder holder;
    private final Transformer<Void, Void> fallbackTransformer;

    PreviewTransformer(ContentEntryAdapter adapter, ContentViewHolder holder,
                       Transformer<Void, Void> fallbackTransformer) {
        this.adapter = adapter;
        this.holder = holder;
        this.fallbackTransformer = fallbackTransformer;
    }

    @Override
    public Boolean apply(JSONObject value) {

        // This call sits outside the try, so exceptions it throws are not caught here.
        MusicSearchService.getInstance().playPreview(value, holder.imageContainer);

        try {
            MusicSearchService.getInstance().bindButton(holder.audioButton);
            holder.titleView.setText(MusicSearchService.getInstance().getTrackTitle(value));
            holder.audioButton.setTag(ITunesTrackField.previewUrl.getValue(value));
            holder.audioButton.setTrackViewUrl(ITunesTrackField.trackViewUrl.getValue(value));
            return true;
        } catch (Exception ex) {
            // Any exception while reading the fields logs a warning and shows the placeholder.
            // True is returned either way.
            adapter.logger.warn("Error trying to read audio preview URL", adapter.logger.debugEnabled ? ex : null);
            fallbackTransformer.apply(null);
            return true;
        }
    }
}

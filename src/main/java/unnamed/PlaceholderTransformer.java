/*
 * Shows the fixed music placeholder drawable in the holder's image container. The input is ignored
 * and null is returned, so it works as a fallback.
 */
package unnamed;

import de.velmevel.toy.R;

class PlaceholderTransformer implements Transformer<Void, Void> {

    final ContentEntryAdapter adapter;

    private final ContentViewHolder holder;

    PlaceholderTransformer(ContentEntryAdapter adapter, ContentViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public Void apply(Void value) {
        holder.imageContainer.setImageResource(R.drawable.utils_music_copy);
        return null;
    }
}

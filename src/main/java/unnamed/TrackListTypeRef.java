/*
 * Captures the List<JSONObject> type for JsonTask and keeps a reference to the player that created
 * it.
 */
package unnamed;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import org.json.JSONObject;

class TrackListTypeRef extends TypeReference<List<JSONObject>> {
    final ItunesPreviewPlayer owner;

    TrackListTypeRef(ItunesPreviewPlayer owner) {
        super();
        this.owner = owner;
    }
}

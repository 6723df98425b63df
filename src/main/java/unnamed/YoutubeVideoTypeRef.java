/*
 * Captures the JSONObject type for JsonTask and keeps a reference to the provider that created it.
 */
package unnamed;

import com.fasterxml.jackson.core.type.TypeReference;

import org.json.JSONObject;

class YoutubeVideoTypeRef extends TypeReference<JSONObject> {
    final YoutubeVideoProvider owner;

    YoutubeVideoTypeRef(YoutubeVideoProvider owner) {
        super();
        this.owner = owner;
    }

}

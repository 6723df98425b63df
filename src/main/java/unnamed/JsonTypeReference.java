/*
 * Jackson type token that makes the birthday-state task read its response as a JSONObject.
 */
package unnamed;

import com.fasterxml.jackson.core.type.TypeReference;

import org.json.JSONObject;

class JsonTypeReference extends TypeReference<JSONObject> {
    JsonTypeReference() {
    }
}

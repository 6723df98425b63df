/*
 * Searches users by name prefix. send builds an authenticated JSON body and starts the request
 * with the listener given to the constructor. The pattern gets a trailing %, so "ann" is sent as
 * "ann%"; orderType is 1 and results are capped at 50.
 */
package unnamed;

import de.velmevel.toy.bl.req.AuthedJSONObject;
import de.velmevel.toy.bl.req.UserSearchResults;

import com.fasterxml.jackson.core.type.TypeReference;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class UserSearchRequest extends JsonTask<UserSearchResults>{
    
    protected String query;
    protected ErrorHandlingListener<UserSearchResults> listener2;
    
    public UserSearchRequest(String query, ErrorHandlingListener<UserSearchResults> l2) {
        super(new TypeReference<UserSearchResults>(){}, "toy/33/user/search", null, false, new ToyAuthRequest());
        this.query = query;
        this.listener2 = l2;
    }
    
    public UserSearchRequest send() {
        try {
            JSONObject params = new AuthedJSONObject();
            // A null query becomes the pattern "null%" through string concatenation.
            params.put("pattern", query + "%");
            params.put("orderType", 1);
            params.put("maxResults", 50);
            
            return (UserSearchRequest) super.start(listener2, new StringEntity(params.toString(), "UTF-8"));
        } catch (Throwable t) {
            // Any failure, including JSON and encoding errors, is rethrown unchecked with its
            // original type.
            throw sneakyThrow(t);
        }

        
    }

    public String getQuery() {
        return query;
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}

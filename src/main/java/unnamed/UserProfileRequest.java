/*
 * Authenticated request that carries the userUid parameter for a profile fetch; parseResponse only
 * delegates to the base class, so the response is parsed unchanged.
 */
package unnamed;

import com.fasterxml.jackson.databind.JsonMappingException;

import de.velmevel.toy.domain.User;

import org.apache.http.NameValuePair;

class UserProfileRequest extends ToyAuthRequest<User> {

    UserProfileRequest(NameValuePair... data) {
        super(data);
    }

    @Override
    public void parseResponse(RequestDescriptor<User> request,
                               NetworkingResult<User> result,
                               String contentResult)
            throws JsonMappingException {
        super.parseResponse(request, result, contentResult);
    }
}

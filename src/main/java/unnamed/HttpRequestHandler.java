/*
 * Three steps of one HTTP exchange for a RequestDescriptor: build the URL from a root path, create
 * the request with its entities, parse the response text.
 */
package unnamed;

import com.fasterxml.jackson.databind.JsonMappingException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpRequestBase;

public interface HttpRequestHandler<RESULT> {
    /**
     * Fills target rather than returning a result, and lets a JSON mapping failure escape as
     * JsonMappingException.
     */
    public void parseResponse(RequestDescriptor<RESULT> info, NetworkingResult<RESULT> target, String entity) throws JsonMappingException;

    public String buildUrl(RequestDescriptor<?> loadInfo,String rootPath);

    HttpRequestBase createRequest(RequestDescriptor<RESULT> info, String path, HttpEntity entity[]);
}

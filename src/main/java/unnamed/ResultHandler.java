package unnamed;

import com.fasterxml.jackson.databind.JsonMappingException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * parseResponse gets the body as a String and may throw JsonMappingException. createRequest takes
 * an entity array.
 */
public interface ResultHandler<RESULT> {
    public void parseResponse(RequestInfo<RESULT> info, RequestResponse<RESULT> target, String entity) throws JsonMappingException;

    public String buildUrl(RequestInfo<?> loadInfo,String rootPath);

    HttpRequestBase createRequest(RequestInfo<RESULT> info, String path, HttpEntity entity[]);
}

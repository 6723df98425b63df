/*
 * Sends JSON HTTP requests to the remote app portal and maps their replies. Query parameters given
 * at construction are URL-encoded and appended to the URL; a single entity makes a JSON POST, no
 * entity makes a GET, and both get 50-second timeouts. A reply that contains an "errorDesc" object
 * or does not map to the result type is mapped to ToyServerException and stored as the error
 * instead; if that fails as well, the first mapping exception propagates. toJsonEntity builds a
 * JSON body from name and value pairs.
 */
package unnamed;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;

import de.velmevel.is.ARemoteAppPortalISApplication;
import de.velmevel.is.gui.toy.ToyServerException;

import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

public class PortalRequest<RESULT> extends BaseJsonRequest<RESULT>{
    /**
     * Null when the no-argument constructor is used, and then createRequest appends nothing.
     */
    protected NameValuePair[] queryParams;

    public PortalRequest() {
        super();
    }

    public PortalRequest(NameValuePair... queryParams) {
        this();
        this.queryParams = queryParams;
    }

    /**
     * Each pair becomes a string field of one JSON object, e.g. (a,1) and (b,x) give fields a:"1"
     * and b:"x"; a repeated name keeps its last value, and any failure is wrapped in
     * ServerException.
     */
    public static HttpEntity toJsonEntity(NameValuePair... nameValuePairs) {
        try{
            JSONObject json = new JSONObject();
            for (NameValuePair nameValuePair : nameValuePairs) {
                json.put(nameValuePair.getName(), nameValuePair.getValue());
            }
            return new StringEntity(json.toString(), "UTF-8");
        } catch(Exception e) {
            throw new ServerException(e.getMessage(), e);
        }
    }

    @Override
    public String buildUrl(RequestDescriptor<?> requestDescriptor, String baseUrl) {
        // The descriptor is not used; the URL comes from the portal application's createUrl
        // applied to baseUrl.
        return ARemoteAppPortalISApplication.getRemoteAppPortalApp().createUrl(baseUrl);
    }

    @Override
    public HttpRequestBase createRequest(RequestDescriptor<RESULT> requestDescriptor, String url, HttpEntity[] entities) {
        try{
            if( queryParams != null ){
                // The first pair is joined with "?" and later ones with "&" (all of them with "&"
                // if the URL already has a query); values are URL-encoded as UTF-8 and names are
                // not, so "/p" with (q,"a b") becomes "/p?q=a+b".
                for (NameValuePair nameValuePair : queryParams) {
                    url = (url.contains("?")?url+"&":url+"?")+nameValuePair.getName()+"="+ URLEncoder.encode(nameValuePair.getValue(), "UTF-8");
                }
            }

            HttpRequestBase request;

            // An empty array counts as no entity and gives a GET; exactly one entity gives a POST;
            // more than one throws.
            if( entities != null && entities.length != 0 ) {
                if( entities.length > 1 ){
                    throw new Exception("more than one HttpEntity parameter is not supported.");
                }
                HttpPost httpPost = new HttpPost(url);
                if( entities[0] instanceof StringEntity){
                    ((StringEntity)entities[0]).setContentEncoding(new BasicHeader("Content-Type", "application/json;charset=UTF-8"));
                }
                // The POST always declares JSON in UTF-8, whatever kind of entity it carries.
                httpPost.setHeader("Content-type", "application/json;charset=UTF-8");
                httpPost.setEntity(entities[0]);
                request = httpPost;
            } else {
                request = new HttpGet(url);
            }

            BasicHttpParams httpParameters = new BasicHttpParams();
            // Both the connect timeout and the socket read timeout are 50000 ms, that is 50
            // seconds.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 50000);
            HttpConnectionParams.setSoTimeout(httpParameters, 50000);
            request.setParams(httpParameters);

            return request;
        } catch(Throwable e) {
            // Any failure, checked or not, leaves this method unchanged and unwrapped.
            throw sneakyThrow(e);
        }
    }

    /**
     * Maps the whole response to the descriptor's result type and stores it in re.result.
     */
    protected void parseResult(RequestDescriptor<RESULT> requestDescriptor, NetworkingResult<RESULT> re, String response) throws JsonMappingException {
        TypeReference<RESULT> resultTyp = requestDescriptor.getResultTypeReference();
        try {
            re.result =  getMapper().readValue(response, resultTyp);
        } catch (JsonMappingException e) {
            throw e;
        } catch (JsonProcessingException e) {
            // not JSON at all: handed on unchanged, the request then fails with this exception
            throw sneakyThrow(e);
        }
    }

    @Override
    public void parseResponse(RequestDescriptor<RESULT> requestDescriptor, NetworkingResult<RESULT> re, String response) throws JsonMappingException {
        try{
            // A response that contains {"errorDesc anywhere, nested or not, skips result mapping
            // and goes straight to the error path.
            if (response.contains("{\"errorDesc")) {
                throw new JsonMappingException("errorDesc field unexpected");
            }
            parseResult(requestDescriptor, re, response);
            if( log.debugOn ){
                log.debug("mapResponse: got domains for server. responseText: "+response+
                        " re.result: "+(re.result==null?"null":re.result));
            }
        } catch( JsonMappingException e) {
            if( log.debugOn ){
                log.debugException("mapResponse: could not map domains of resultTyp("+requestDescriptor.getResultTypeReference().getType()+")."+
                        " Try to get "+ToyServerException.class+". exception: " + e.getMessage(), e);
                log.debug("mapResponse: could not map domains responseText: " + response);
            } else {
                // Without debug logging only this fatal line is written, and the response text is
                // left out.
                log.fatal("mapResponse: could not map domains. try to map response to " + ToyServerException.class);
            }
            try{
                re.error = getMapper().readValue(response, ToyServerException.class);
            } catch( Exception e2){
                if( log.debugOn ){
                    log.debugException("mapResponse: Could not get "+ToyServerException.class+" from responseText ", e2);
                }
                throw e;
            }
        }
    }

    // rethrows any throwable unchanged, checked or not
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable is thrown as it is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(e), and no value
        // is ever returned.
        throw (T) thrown;
    }
}

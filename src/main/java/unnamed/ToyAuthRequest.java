/*
 * Portal request that appends the current user's uid and token to whatever parameters it is given.
 */
package unnamed;

import de.velmevel.toy.domain.ToyUser;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * PortalRequest that adds the user session parameters (uid and token) to the request parameters.
 */
public class ToyAuthRequest<T> extends PortalRequest<T> {
	public ToyAuthRequest (){
		super(withAuthParams());
	}

	public ToyAuthRequest (NameValuePair... params){
		super(withAuthParams(params));
	}

	public static NameValuePair[] withAuthParams(NameValuePair... params){
		int count = params == null ? 0 : params.length;
		// Two extra slots follow the copied parameters: given [a, b], the result is [a, b, uid,
		// token], and null input gives just [uid, token].
		NameValuePair[] nParams = new NameValuePair[count+2];
		if (params != null) System.arraycopy(params, 0, nParams, 0, count);
		nParams[count] = new BasicNameValuePair("uid",""+ ToyUser.getI().getUserID());
		nParams[count+1] = new BasicNameValuePair("token", ToyUser.getI().getToken());
		return nParams;
	}

}

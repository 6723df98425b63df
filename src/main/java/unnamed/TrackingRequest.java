/*
 * Reports a delivery status for a notification's trackable token to the server as a
 * fire-and-forget request. The status and optional message are joined into the URL path, and the
 * response goes to a SimpleRequestListener. The static helpers take either a raw token or an
 * Intent that carries it under NOTIFICATION_TRACKABLE_TOKEN, and they replace a null status with
 * UNKNOWN. They catch every Throwable, so callers never see an exception. Failures are logged only
 * with debug on or in non-release builds.
 */
package unnamed;

import android.content.Intent;

import com.fasterxml.jackson.core.type.TypeReference;

import de.velmevel.is.gui.ReqResult;
import de.velmevel.toy.ToyApplication;

public class TrackingRequest extends SpiceJsonTask<ReqResult<Boolean>>{
    
    protected static final Logger logger2 = Logger.getLogger(TrackingRequest.class);
    
    public TrackingRequest(String id, DeliveryStatus status, String msg) {
        // Path example: id "abc", status READ and msg "x" give toy/s/t/abc/READ/x; a null msg ends
        // the path at /READ. The values are joined as given.
        super(new TypeReference<ReqResult<Boolean>>(){}, "toy/s/t/" + id + "/" + status.toString() + (msg == null ? "" : "/" + msg), null, 
                false, false,
                ToyApplication.getI().isUserAuthTokenSet() ? new ToyAuthRequest() : new PortalRequest());
    }
    
    public NetworkRequest<ReqResult<Boolean>> send() {
        return super.execute(new SimpleRequestListener());
    }
    
    public static void sendTrackableToken(String t, DeliveryStatus status) {
        sendTrackableTokenWithTag(t, status, null);
    }
    
    public static void sendTrackableTokenWithTag(String t, DeliveryStatus status, String msg) {
        // nothing to track without a token
        if (t != null) {
            try {                
                if (status == null)
                    status = DeliveryStatus.UNKNOWN;
                TrackingRequest tr = new TrackingRequest(t, status, msg);
                tr.send();
            } catch(Throwable t2) {
                if (logger2.debugOn || ! ToyApplication.release)
                    logger2.fatalException("tryFor: Could not send trackableToken: " + t + " ex: " + t2.getMessage(), t2);                
            }
        }
    }
    
    public static void sendTrackableFromIntent(Intent i, DeliveryStatus status) {
        sendTrackableFromIntentWithTag(i, status, null);
    }
        
    public static void sendTrackableFromIntentWithTag(Intent i, DeliveryStatus status, String tag) {
        try {
            if (i != null && i.hasExtra("NOTIFICATION_TRACKABLE_TOKEN"))
                sendTrackableTokenWithTag(i.getStringExtra("NOTIFICATION_TRACKABLE_TOKEN"), status, tag);
        } catch (Throwable t) { 
            if (logger2.debugOn || ! ToyApplication.release)
                logger2.fatalException("tryFor: Could not send intent: " + i + " ex: " + t.getMessage(), t);
        }
    }
    
}

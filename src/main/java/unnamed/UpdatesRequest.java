/*
 * Asks the server for updates since a given timestamp, sending that timestamp, the last installed
 * app version and the current device time as parameters. It runs as a database-backed JSON task
 * that cannot be cancelled. After the base class stores the result, updateDb also removes the
 * users the server reports as deleted. Both request methods start the task with no body entity,
 * using either the caller's listener or a default one.
 */
package unnamed;

import de.velmevel.toy.ToyApplication;
import de.velmevel.toy.bl.req.UpdatesForNewAppVersion;

import com.fasterxml.jackson.core.type.TypeReference;

import org.apache.http.HttpEntity;
import org.apache.http.message.BasicNameValuePair;

public class UpdatesRequest extends DbJsonTask<UpdatesForNewAppVersion> {

    
    /**
     * A null l is sent as the text "null" because it is joined to an empty string.
     */
    public UpdatesRequest(Long l, String desc, boolean _async) {
        super(new TypeReference<UpdatesForNewAppVersion>(){}, "toy/33/refresh/updatesForNewAppVersion", desc, _async, 
                new ToyAuthRequest<UpdatesForNewAppVersion>(new BasicNameValuePair("sinceTimestamp", "" + l),
                                                            new BasicNameValuePair("appvo", ToyApplication.getI().getLastInstalledAppVersion()), 
                                                            new BasicNameValuePair("localTs", "" + System.currentTimeMillis())
                                                             
                        ));
        setCancellable(false);
    }

    public UpdatesRequest requestUpdatesWith(ErrorHandlingListener<UpdatesForNewAppVersion> callback) {
        if (callback != null) {
            return (UpdatesRequest) start(callback, new HttpEntity[] {  } );
        }
        else
            return requestUpdates();
    }
    
    public UpdatesRequest requestUpdates()  {
        
        final ErrorHandlingListener<UpdatesForNewAppVersion> listener = new ErrorHandlingListener<UpdatesForNewAppVersion>();
       
        return (UpdatesRequest) start(listener, new HttpEntity[] {  } );
    }
    
    @Override
    public void updateDb(NetworkingResult<UpdatesForNewAppVersion> inResult) {
        super.updateDb(inResult);
        
        // inResult.result is used without a null check, so this relies on a parsed result being
        // present.
        if (inResult.result.getDeletedUserUids() != null)
            SyncManager.getInstance().deleteUsers(inResult.result.getDeletedUserUids());
    }

}

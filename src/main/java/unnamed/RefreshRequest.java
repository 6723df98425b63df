/*
 * Defines the refresh call against the server's getRefresh endpoint with a localized failure text,
 * and after the inherited database update removes the local users that the response lists as
 * deleted.
 */
package unnamed;

import com.fasterxml.jackson.core.type.TypeReference;

import de.velmevel.is.ISApplication;
import de.velmevel.toy.bl.req.GetRefresh;

public class RefreshRequest extends DbSpiceTask<GetRefresh> {

    final ServerRefreshManager service;

    public RefreshRequest(final ServerRefreshManager service, final HttpRequestHandler requestHandler) {
        super(new TypeReference<GetRefresh>() {
        }, "toy/33/refresh/getRefresh", ISApplication.getRessourceText("error_refresh_faild", "Refresh faild"), requestHandler);
        this.service = service;
    }

    @Override
    protected void updateDb(NetworkingResult<GetRefresh> result) {

        super.updateDb(result);

        // Runs after the inherited update; a null id list skips deletion, which goes through
        // SyncManager.
        if (result.result.getDeletedUserUids() != null) {
            SyncManager.getInstance().deleteUsers(result.result.getDeletedUserUids());
        }
    }
}

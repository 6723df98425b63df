/*
 * Request task for the birthday-state call sent by
 * FriendsSyncManager.sendFriendshipStateReadIfNeeded; a success marks the local friendship's
 * birthday state as read and stores it.
 */
package unnamed;

import com.fasterxml.jackson.core.type.TypeReference;

import de.velmevel.toy.domain.Friendship;
import de.velmevel.toy.domain.IFriendship;

import org.json.JSONObject;

class BirthdayStateTask extends JsonTask<JSONObject> {
    private final IFriendship friendship;

    BirthdayStateTask(TypeReference<JSONObject> o, String setbirthdaystateResPath, String string, boolean b, DomainsRequest domainsRequest, IFriendship friendship) {
        super(o, setbirthdaystateResPath, string, b, domainsRequest);
        this.friendship = friendship;
    }

    @Override
    protected void handleSuccess(NetworkingResult<JSONObject> result) {
        super.handleSuccess(result);
        // Only the concrete Friendship entity has the setter and update, so other IFriendship
        // implementations are sent to the server but left unchanged locally.
        if (friendship instanceof Friendship) {
            Friendship f = (Friendship) friendship;
            f.setBirthdayState(true);
            f.update();
        }
    }

    @Override
    protected void handleFailure(NetworkingResult<JSONObject> result) {
        if (logger.debugOn)
            logger.debug(
                    "onPostExecuteError: resPath: "
                            + result.resPath
                            + " error: "
                            + result.error);
        // Failures are always logged, but passed to the base handling only when a listener is
        // attached.
        if (listener != null)
            super.handleFailure(result);
    }
}

package unnamed;

import de.velmevel.toy.bl.req.EmptyResult;
import de.velmevel.toy.domain.ToyUser;

/**
 * The shared UserApi (a UserService) with the login, logout and password names the screens use.
 */
public abstract class UserParcelConverter extends SyncManager {

    public static UserParcelConverter getInstance() {
        return (UserParcelConverter) SyncManager.getInstance();
    }

    /**
     * Logs in with email or phone and password; message is the request's error description.
     */
    public void login(String emailOrPhone, String password, String message, RequestListener2<ToyUser> requestListener) {
        registerUser(emailOrPhone, password, message, requestListener);
    }

    /**
     * Logs the device out at the server; message is the progress text.
     */
    public void logout(String message, RequestListener2<EmptyResult> requestListener) {
        deleteAccount(message, requestListener);
    }

    public String encodePassword(String password) {
        return hashPassword(password);
    }

    public abstract String hashPassword(String password);
}

/*
 * Declares user operations: loading a user by id or the own id with a session, registering and
 * deleting an account, deleting users by id, formatting a pseudonym, and converting users to and
 * from Parcelable form singly or in bulk. Load, register and delete-account calls report through a
 * RequestListener2.
 */
package unnamed;

import android.os.Parcelable;

import de.velmevel.toy.bl.req.EmptyResult;
import de.velmevel.toy.domain.IUser;
import de.velmevel.toy.domain.ToyUser;
import de.velmevel.toy.domain.User;

import java.util.List;

public interface UserApi {

	void loadUser(boolean useOwnUserId, Long userId, String sessionId, RequestListener2<User> requestListener);

	String formatUserName(final String pseudonym);

	void deleteUsers(List<Long> userIds);

	void deleteAccount(final String password, RequestListener2<EmptyResult> requestListener);

	void registerUser(final String firstname, final String email, final String passwort, RequestListener2<ToyUser> requestListener);

	IUser fromParcelable(Parcelable parcelable);

	Parcelable toParcelable(IUser user);

	Parcelable[] toParcelables(List<IUser> users);

	List<IUser> fromParcelables(Parcelable[] parcelable);

	Parcelable findParcelable(Long recipientId);
}

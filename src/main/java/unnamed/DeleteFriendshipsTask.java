/*
 * Deletes the friendship attached to each user in the list and skips users that have none.
 * DeleteListener runs it inside one session transaction, so the deletions are applied together.
 */
package unnamed;

import de.velmevel.toy.domain.Friendship;
import de.velmevel.toy.domain.User;

import java.util.List;

class DeleteFriendshipsTask implements Runnable {
	final DeleteListener deleteListener;
	private final List<User> users;
	
	DeleteFriendshipsTask(DeleteListener deleteListener, List<User> users) {
		this.deleteListener=deleteListener;
		this.users = users;
	}

	@Override
	public void run() {
		for (User user : users) {
			Friendship friend = user.getFriendship();
			if (friend != null) {
				friend.delete();
			}
		}
	}

}

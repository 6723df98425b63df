/*
 * Handles user deletion events from the user DAO by deleting the matching friendships. For a
 * single user it deletes the friendship directly; for a list it runs DeleteFriendshipsTask inside
 * one transaction.
 */
package unnamed;

import de.velmevel.toy.domain.Friendship;
import de.velmevel.toy.domain.User;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

class DeleteListener implements PropertyChangeListener {
	final DaoManager daoManager;
	DeleteListener(DaoManager daoManager) {
		this.daoManager=daoManager;
	}
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Any failure, including a cast error from an unexpected event value, is logged as fatal
		// and not rethrown. The DAO that fired the event therefore carries on.
		try{
			if("DELETED".equals(event.getPropertyName())){
				Friendship friend = ((User)event.getNewValue()).getFriendship();
				if(friend != null){
					friend.delete();
				}
			}else if("DELETED_LIST".equals(event.getPropertyName())){
				@SuppressWarnings("unchecked")
				final List<User> users = (List<User>) event.getNewValue();
				daoManager.getDaoSession().runInTx(new DeleteFriendshipsTask(this, users));
			}
		}catch(Exception e){
			daoManager.logger.fatalException("DaoManagerImpl.propertyChange: user was deleted event but could not delete relations: " +e.getMessage(),e);
		}
	}
}

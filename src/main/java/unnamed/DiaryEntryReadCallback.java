/*
 * Handles the server's reply to a diary entry read-state request. When the result is true, the
 * local entry with id params.friendId is marked read and saved, and then the base listener's
 * result is returned.
 */
package unnamed;

import de.velmevel.is.gui.ReqResult;
import de.velmevel.toy.domain.ContentEntry.ContentEntryStatus;
import de.velmevel.toy.domain.DiaryEntry;

class DiaryEntryReadCallback extends LoadingRequestListener<ReqResult<Boolean>>{
	final ContentStateSender sender;
	DiaryEntryReadCallback(ContentStateSender sender, RangeRequest params){
		super();
		this.sender=sender;
		this.params=params;
	}
	private final RangeRequest params;
	
	@Override
	public boolean success(NetworkingResult<ReqResult<Boolean>> response) {
		if(response.result.getResult()){
			DiaryEntry entry = DaoManager.getInstance().getDaoSession().getDiaryEntryDao().load(params.friendId);
			// Only an unread entry is changed. Entries in any other state are left as they are,
			// and no update is written for them.
			if(entry.getState() == ContentEntryStatus.StatusUnread.ordinal()){
				entry.setState(ContentEntryStatus.StatusRead.ordinal());
				entry.update();
			}
			if(log.infoOn){
				log.info("sendDiaryEntryStateRead$success: params: " +params+ " diaryEntry: " + entry);
			}
			return super.success(response);
		}
		return super.success(response);
	}
}

/*
 * Handles the reply to a diary read-state request. When the result is true, the diary loaded by
 * params.itemId gets the ordinal of StatusRead as its state and is saved. In either case the base
 * listener's result is returned.
 */
package unnamed;

import de.velmevel.is.gui.ReqResult;
import de.velmevel.toy.domain.ContentEntry.ContentEntryStatus;
import de.velmevel.toy.domain.Diary;

class DiaryReadCallback extends LoadingRequestListener<ReqResult<Boolean>> {
	final ContentStateSender sender;
	private final ItemRequest params;
	DiaryReadCallback(ContentStateSender sender, ItemRequest params){
		super();
		this.sender=sender;
		this.params=params;
	}
	
	@Override
	public boolean success(NetworkingResult<ReqResult<Boolean>> response) {
		if(response.result.getResult()){
			Diary diary = DaoManager.getInstance().getDaoSession().getDiaryDao().load(params.itemId);
			diary.setState(ContentEntryStatus.StatusRead.ordinal());
			diary.update();
		}
		return super.success(response);
	}
}

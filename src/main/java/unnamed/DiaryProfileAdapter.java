/*
 * Turns the bound Diary into list rows: the diary itself first, then its recipients, or a single
 * EmptyRecipient row when it has none. A null or hidden diary gives an empty list, and a
 * DaoException while reading recipients leaves only the diary row. inflateView chooses the view
 * class by the item's type and bindView fills it the same way, while position 0 gets a view type
 * of its own. setDiary binds the diary together with the ProfileModel that the diary row reports
 * to.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import de.velmevel.toy.domain.Diary;
import de.velmevel.toy.domain.DiaryRecipient;
import de.velmevel.toy.domain.User;
import de.velmevel.toy.ui.view.DiaryProfileViewRecipient;
import de.velmevel.toy.ui.view.DiaryProfileViewRecipient_;
import de.velmevel.toy.ui.view.DiaryProfileViewRow0;
import de.velmevel.toy.ui.view.DiaryProfileViewRow0_;

import java.util.List;

/**
 * Adapter for the diary and its recipients shown by {@link DiaryDetailActivity}.
 */
public class DiaryProfileAdapter extends LazyDomainAdapter<Object> {

	Context context;

	protected Diary diary;

	protected ProfileModel diaryListener;

    public DiaryProfileAdapter(Context context) {
        super(context, -1);
        this.context = context;
    }

	/**
	* {@inheritDoc}
	*/
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	* {@inheritDoc}
	*/
	@Override
	public View inflateView(int position, View convertView, ViewGroup parent) {
		// Reuses convertView only for the diary row and only if it is already a
		// DiaryProfileViewRow0_; recipient rows are created anew each time.
		View ret = convertView;
		if(getItem(position) instanceof Diary){
			if(!(convertView instanceof DiaryProfileViewRow0_)){
				ret = DiaryProfileViewRow0_.create(context, diaryListener);
			}
		} else {
			ret = DiaryProfileViewRecipient_.create(context);
		}
		return ret;
	}

	/**
	* {@inheritDoc}
	*/
	@Override
	protected View bindView(int position, View convertView, Object item) {
		if(item instanceof Diary){
            ((DiaryProfileViewRow0)convertView).bind((Diary) item);		
        } else {
        	// Recipient rows hold a User, an EmptyRecipient or a DiaryRecipient; anything else
        	// reaching this branch is cast to DiaryRecipient.
        	DiaryProfileViewRecipient dpvr = (DiaryProfileViewRecipient)convertView;
			if(item instanceof User){
	        	dpvr.bindUser(((User)item));
			} else if(item instanceof EmptyRecipient){
	        	dpvr.showEmpty((EmptyRecipient)item);
			} else {
	        	dpvr.bind((DiaryRecipient)item);
			}
        }
		return convertView;
	}

	/**
	* {@inheritDoc}
	*/
	@Override
	protected View createErrorView(int position, View convertView, Exception ex) {
		return null;
	}

	/**
	* {@inheritDoc}
	*/
	@Override
	public int getItemViewType(int position) {
		// Position 0, the diary row, reports type 1, and getViewTypeCount adds one type to make
		// room for it.
		int ret = position == 0 ? 1 : super.getItemViewType(position);
		return ret;
	}

	/**
	* {@inheritDoc}
	*/
	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount() + 1;
	}


	/**
	* {@inheritDoc}
	*/
	@Override
	protected List<Object> loadDomains() {
		ExtendedList<Object> diaryProfileItems = new ExtendedList<Object>();
		if(diary == null || diary.getHidden()){
			return diaryProfileItems;
		}
		diaryProfileItems.add(this.diary);
		
		List<DiaryRecipient> recipients = null;
		try{
			recipients = diary.getRecipients();
			if(recipients.size() == 0){
				diaryProfileItems.add(new EmptyRecipient());
			} else {
				diaryProfileItems.addAll(recipients);
			}
		} catch (DaoException ex){
			// recipients could not be loaded, only the diary is shown
		}

		if(logger.debugOn) logger.debug("createDomains: diaryProfileItems: " + diaryProfileItems);

		return diaryProfileItems;
	}

	public void setDiary(Diary diary, ProfileModel listener) {
		// Only a replacement triggers notifyDataSetChanged, even when the same diary is passed
		// again; on the first call the list is filled once the adapter is attached.
		boolean diaryChanged = this.diary != null;
		this.diary = diary;
		this.diaryListener = listener;
		if(diaryChanged){
			notifyDataSetChanged();
		}
	}

}

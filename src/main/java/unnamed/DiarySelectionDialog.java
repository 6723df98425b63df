package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.view.View;

import de.velmevel.is.gui.ReqResult;
import de.velmevel.toy.domain.ContentEntry;
import de.velmevel.toy.domain.Diary;
import de.velmevel.toy.domain.DiaryDao;
import de.velmevel.toy.domain.DiaryEntry;
import de.velmevel.toy.domain.ToyUser;

import java.util.List;

/**
 * Click listener of an entry's share button: lets the user pick one of the own diaries and writes
 * the entry (the button's tag) into it. Once the diary entry is created, the observer is told that
 * the data changed, so the list shows the entry as shared.
 */
public class DiarySelectionDialog implements View.OnClickListener {

	protected final Logger log = Logger.getLogger(getClass());

	protected final Activity activity;
	protected final DataSetObserver observer;

	public DiarySelectionDialog(Activity activity, DataSetObserver observer) {
		this.activity = activity;
		this.observer = observer;
	}

	@Override
	public void onClick(View view) {
		final ContentEntry entry = (ContentEntry) view.getTag();
		if (entry == null)
			return;

		final List<Diary> diaries = DaoManager.getInstance().getDaoSession().getDiaryDao().queryBuilder()
				.where(DiaryDao.Properties.UserUid.eq(ToyUser.getI().getUserID()), DiaryDao.Properties.Hidden.eq(false))
				.list();
		String[] titles = new String[diaries.size()];
		for (int i = 0; i < titles.length; i++)
			titles[i] = diaries.get(i).getTitle();

		new AlertDialog.Builder(activity).setItems(titles, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				shareInto(diaries.get(which), entry);
			}
		}).show();
	}

	protected void shareInto(Diary diary, ContentEntry entry) {
		if (log.debugOn)
			log.debug("shareInto: diary: " + diary + " entry: " + entry);
		MessageRequest request = MessageRequest.create(diary.getDiaryUid(), entry.getText(), null, entry.getAttachmentUuid(),
				entry.getAttachmentType());
		DiaryServiceBase.getInstance().postDiaryEntry(request, new LoadingRequestListener<ReqResult<DiaryEntry>>() {
			@Override
			public boolean success(RequestDescriptor<ReqResult<DiaryEntry>> request, NetworkingResult<ReqResult<DiaryEntry>> result) {
				observer.onChanged();
				return true;
			}
		});
	}
}

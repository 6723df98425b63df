package de.velmevel.toy.activity;

import android.view.View;

import de.velmevel.is.gui.toy.ToyServerException;
import de.velmevel.toy.R;
import de.velmevel.toy.domain.Diary;
import de.velmevel.toy.domain.DiaryEntry;
import de.velmevel.toy.domain.Thought;

import unnamed.ContentInputActivity;
import unnamed.DialogHelper;
import unnamed.MessageDialogListener;
import unnamed.NotificationException;

/**
 * Writes a text comment on a thought, a diary entry or a diary, whichever of the three fields is
 * set (CreateCommentActivity_ loads them from the intent). A successful send closes the screen;
 * a failure shows a dialog that offers a retry.
 */
public class CreateCommentActivity extends ContentInputActivity {

	protected Thought thought;
	protected DiaryEntry diaryEntry;
	protected Diary diary;

	@Override
	public void onSendRequest(View view) {
		if (thought != null)
			sendThoughtComment(thought);
		else if (diaryEntry != null)
			sendDiaryEntryComment(diaryEntry);
		else if (diary != null)
			sendDiaryComment(diary);
		else
			log.error("onSendRequest: nothing to comment on");
	}

	@Override
	protected void onSendResult(boolean success, Object result) {
		if (success)
			return;
		String title = getString(R.string.dialog_title_error), cause = getString(R.string.generic_sendfailed_try_with_station);
		if (result instanceof ToyServerException)
			cause += "\n" + ((ToyServerException) result).getErrorDesc();
		else if (result instanceof Exception)
			cause += "\n" + result;
		try {
			DialogHelper.getInstance().showDialog(title, cause, new MessageDialogListener() {

				@Override
				public void onShown(Object descriptor) {
				}

				@Override
				public void onPositiveClick() {
					onSendRequest(null);
				}

				@Override
				public String getPositiveText() {
					return getString(R.string.dialog_botton_retry);
				}

				@Override
				public void onNegativeClick() {
				}

				@Override
				public String getNegativeText() {
					return getString(R.string.generic_close);
				}

				@Override
				public boolean isCancelable() {
					return false;
				}
			}, false);
		} catch (NotificationException e) {
			log.fatalException("onSendResult: could not show user popup", e);
		}
	}
}

package de.velmevel.toy.activity;

import android.view.View;

import de.velmevel.toy.domain.Diary;
import de.velmevel.toy.domain.DiaryEntry;
import de.velmevel.toy.domain.Thought;

import unnamed.ContentInputActivity;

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
		if (!success)
			showSendFailedDialog(result);
	}
}

/*
 * Writes a new diary entry and sends it to the server. onCreate loads the diary from the local
 * database before the base screen starts. onSendRequest either uploads the chosen image first and
 * sends from the upload callback, or sends the text alone. sendEntry posts the entry and hands the
 * created entry to onEntityCreated, or a failure to onSendResult, which logs it and shows a short
 * toast.
 */
package de.velmevel.toy.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import de.velmevel.is.gui.ReqResult;
import de.velmevel.toy.R;
import de.velmevel.toy.domain.ContentType;
import de.velmevel.toy.domain.Diary;
import de.velmevel.toy.domain.DiaryEntry;

import java.util.UUID;

import unnamed.ContentInputActivity;
import unnamed.DaoAccess;
import unnamed.DiaryEditIntentBuilder;
import unnamed.DiaryServiceBase;
import unnamed.ImageLoadResult;
import unnamed.ImageProvider;
import unnamed.ImageUploadTask;
import unnamed.LoadingRequestListener;
import unnamed.MessageRequest;
import unnamed.NetworkingResult;
import unnamed.RequestDescriptor;
import unnamed.UploadErrorHandler;

/**
 * Writes a new entry into the diary given by the "diaryUid" extra: a text with an optional image.
 * An image is uploaded first; then the entry is created on the server and the screen closes.
 */
public class DiaryCreateOrUpdateEntryActivity_ extends ContentInputActivity<DiaryEntry> {

	/** the diary the entry is written into */
	protected Diary diary;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("diaryUid")) {
			// The extra is read as a long key; if no diary is loaded here, diary stays null and
			// onSendRequest later logs and closes the screen instead of sending.
			diary = DaoAccess.getManager().getDaoSession().getDiaryDao().load(extras.getLong("diaryUid"));
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_comment_layout);
		initViews();
		// titleView may still be null after initViews, and then no title is shown.
		if (diary != null && titleView != null) {
			titleView.setText(diary.getTitle());
		}
	}

	public static DiaryEditIntentBuilder intent(Context context) {
		return new DiaryEditIntentBuilder(context);
	}

	public static DiaryEditIntentBuilder intent(Fragment fragment) {
		return new DiaryEditIntentBuilder(fragment);
	}

	@Override
	public void onSendRequest(View view) {
		// A diary that exists locally but has no server uid also stops the send, since both the
		// entry and the request are built from getDiaryUid.
		if (diary == null || diary.getDiaryUid() == null) {
			log.fatal("onSendRequest: no saved diary to write into");
			finish();
			return;
		}
		hideSoftInput();
		// The image path needs both a chosen image and the Image content type; otherwise only the
		// text is sent, even if an image is held.
		if (image != null && contentType == ContentType.Image) {
			final DiaryEntry entry = new DiaryEntry();
			entry.setDiaryUid(diary.getDiaryUid());
			entry.setAttachmentType(ContentType.Image.getValue());
			// This random UUID names the upload and is later passed to sendEntry, so the posted
			// entry points at the uploaded image.
			entry.setAttachmentUuid("" + UUID.randomUUID());
			// the entry is sent once its image is uploaded
			ImageProvider.getInstance().createEntryImageData(entry, image, new UploadErrorHandler() {
				@Override
				public void onComplete(ImageUploadTask task, ImageLoadResult result) {
					// The send starts from this callback with the entry's own UUID; the upload
					// result is not consulted here.
					sendEntry(entry.getAttachmentUuid(), ContentType.Image);
				}
			});
		} else {
			sendEntry(null, ContentType.Text);
		}
	}

	protected void sendEntry(String attachmentUuid, ContentType type) {
		// The text is read when sendEntry runs, so for an image entry it is whatever the field
		// holds once the upload completes.
		MessageRequest request = MessageRequest.create(diary.getDiaryUid(), textEdit.getText().toString(), null, attachmentUuid,
				type.getValue());
		DiaryServiceBase.getInstance().postDiaryEntry(request, new LoadingRequestListener<ReqResult<DiaryEntry>>() {
			@Override
			public boolean success(RequestDescriptor<ReqResult<DiaryEntry>> request, NetworkingResult<ReqResult<DiaryEntry>> result) {
				// result.result is the ReqResult wrapper, and getResult unwraps the created
				// DiaryEntry that onEntityCreated receives.
				onEntityCreated(result.result.getResult());
				return true;
			}

			@Override
			public boolean error(RequestDescriptor<ReqResult<DiaryEntry>> request, String errorMessage,
					NetworkingResult<ReqResult<DiaryEntry>> result) {
				// The failure is passed on only when the base listener's error handling returns
				// false; a server error is preferred over the exception as the detail.
				if (!super.error(request, errorMessage, result))
					onSendResult(false, result.error != null ? result.error : result.exception);
				return true;
			}
		});
	}

	@Override
	protected void onSendResult(boolean bSuccess, Object result) {
		if (!bSuccess) {
			log.fatal("onSendResult: entry not created: " + result);
			// The toast shows only the generic error title; the detail of the failure reaches the
			// log alone.
			Toast.makeText(this, R.string.popup_error_title, Toast.LENGTH_SHORT).show();
		}
	}
}

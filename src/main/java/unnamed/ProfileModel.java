package unnamed;

import android.graphics.Bitmap;

/**
 * What the diary profile row (DiaryProfileViewRow0) needs from the screen that shows it: the
 * change tracker and the picked cover image to listen to, and the requests its buttons send.
 */
public interface ProfileModel {

	BoundProperty<Boolean> getDiaryUpdateableOrSaveableTracker();

	BoundProperty<Bitmap> getImageProperty();

	void onChangeImageDiaryRequest();

	void onShareDiaryRequest();

	void onCreateDiaryRequest();

	void onChangeDiaryRequest();
}

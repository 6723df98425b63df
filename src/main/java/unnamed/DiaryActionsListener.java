/*
 * Callbacks for diary share, create, change and image-change requests, plus trackers for the diary
 * image and for whether it can be updated or saved.
 */
package unnamed;

import android.graphics.Bitmap;

public interface DiaryActionsListener
{

    void onShareDiaryRequest();

    void onCreateDiaryRequest();

    void onChangeImageDiaryRequest();

    void onChangeDiaryRequest();

    Tracker<Bitmap> getImageProperty();

    Tracker<Boolean> getDiaryUpdateableOrSaveableTracker();

}

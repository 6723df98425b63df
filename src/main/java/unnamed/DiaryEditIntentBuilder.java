/*
 * Builds an intent for DiaryCreateOrUpdateEntryActivity_, using either a Context or a fragment's
 * current activity. setDiary stores the diary's uid under "diaryUid" through the inherited put and
 * returns this builder for chaining.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.Fragment;

import de.velmevel.toy.activity.DiaryCreateOrUpdateEntryActivity_;
import de.velmevel.toy.domain.Diary;

public class DiaryEditIntentBuilder extends IntentBuilder<DiaryEditIntentBuilder> {


    private Fragment fragment;

    public DiaryEditIntentBuilder(Context context) {
        super(context, DiaryCreateOrUpdateEntryActivity_.class);
    }
    public DiaryEditIntentBuilder(Fragment fragment) {
        super(fragment.getActivity(), DiaryCreateOrUpdateEntryActivity_.class);
        this.fragment = fragment;
    }

    public DiaryEditIntentBuilder setDiary(Diary aDiary) {
        return super.put("diaryUid", aDiary.getDiaryUid());
    }
}

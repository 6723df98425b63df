/*
 * Builds intents that open DiaryProfileActivity_ with a diary uid under "diaryUid", taken directly
 * or read from a non-null Diary. The fragment constructor takes its context from the fragment's
 * activity and also keeps the fragment.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.Fragment;

import de.velmevel.toy.activity.DiaryProfileActivity_;
import de.velmevel.toy.domain.Diary;

public class DiaryProfileIntentBuilder extends IntentBuilder<DiaryProfileIntentBuilder> {

  private Fragment fragment;

  public DiaryProfileIntentBuilder(Context context) {
    super(context, DiaryProfileActivity_.class);
  }

  public DiaryProfileIntentBuilder(Fragment fragment) {
    super(fragment.getActivity(), DiaryProfileActivity_.class);
    this.fragment = fragment;
  }

  public DiaryProfileIntentBuilder withDiaryUid(Long diaryUid) {
    return super.put("diaryUid", diaryUid);
  }

  public DiaryProfileIntentBuilder withDiary(Diary diary) {
    return super.put("diaryUid", diary.getDiaryUid());
  }

}

/*
 * Builds intents that open DiaryShowActivity_ with ids under separate keys: "diaryId",
 * "diaryEntryId" and "diaryEntryCommentId", plus "diaryUid" from withDiary. The fragment
 * constructor takes its context from the fragment's activity and also keeps the fragment.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.Fragment;

import de.velmevel.toy.activity.DiaryShowActivity_;
import de.velmevel.toy.domain.Diary;

public class DiaryShowIntentBuilder extends IntentBuilder<DiaryShowIntentBuilder> {

  private Fragment fragment;

  public DiaryShowIntentBuilder(Context context) {
    super(context, DiaryShowActivity_.class);
  }

  public DiaryShowIntentBuilder(Fragment fragment) {
    super(fragment.getActivity(), DiaryShowActivity_.class);
    this.fragment = fragment;
  }

  public DiaryShowIntentBuilder withDiaryCommentId(Long diaryEntryCommentUid) {
    return super.put("diaryEntryCommentId", diaryEntryCommentUid);
  }

  public DiaryShowIntentBuilder withDiaryId(Long diaryId) {
    return super.put("diaryId", diaryId);
  }

  public DiaryShowIntentBuilder withDiaryEntryId(Long diaryEntryId) {
    return super.put("diaryEntryId", diaryEntryId);
  }

  /**
   * Stores the diary's server uid under "diaryUid", not under "diaryId" as withDiaryId does; the
   * diary must not be null.
   */
  public DiaryShowIntentBuilder withDiary(Diary diary) {
    return super.put("diaryUid", diary.getDiaryUid());
  }

}

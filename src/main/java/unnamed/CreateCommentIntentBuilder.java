/*
 * Builds an intent for CreateCommentActivity_, using either a Context or a fragment's current
 * activity. setDiaryEntry stores the entry's uid under "diaryEntryUid" through the inherited put
 * and returns this builder so calls can be chained.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.Fragment;

import de.velmevel.toy.activity.CreateCommentActivity_;
import de.velmevel.toy.domain.DiaryEntry;

public class CreateCommentIntentBuilder extends IntentBuilder<CreateCommentIntentBuilder> {

    public CreateCommentIntentBuilder(Context context) {
        super(context, CreateCommentActivity_.class);
    }


    private Fragment fragment;

    public CreateCommentIntentBuilder(Fragment fragment) {
        super(fragment.getActivity(), CreateCommentActivity_.class);
        this.fragment = fragment;
    }

    public CreateCommentIntentBuilder setDiaryEntry(DiaryEntry diaryEntry) {
        return super.put("diaryEntryUid", diaryEntry.getDiaryEntryUid());
    }
}

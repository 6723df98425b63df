/*
 * Fluent builder for intents that open ThoughtThreadActivity_. It adds the command, thought id,
 * user id and comment id as extras under fixed keys.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.Fragment;

import de.velmevel.toy.activity.ThoughtThreadActivity_;

/**
 * Hilft die initialen Parameter zu verwenden
 *
 */
public class ThoughtThreadIntentBuilder extends IntentBuilder<ThoughtThreadIntentBuilder> {
	
	/**
	 * Set only by the fragment constructor; the context constructor leaves it null.
	 */
	private Fragment fragment;
	
    public ThoughtThreadIntentBuilder(Context context) {
        super(context, ThoughtThreadActivity_.class);
    }
    
    public ThoughtThreadIntentBuilder(Fragment fragment) {
        super(fragment.getActivity(), ThoughtThreadActivity_.class);
        this.fragment = fragment;
    }

    /**
     * Each method returns the builder that extra gives back, so calls can be chained, as in
     * withCommand(c).thoughtUid(id).withUserId(u).
     */
    public ThoughtThreadIntentBuilder withCommand(String cmdView) {
        return super.extra("cmd", cmdView);
    }

    public ThoughtThreadIntentBuilder thoughtUid(Long id) {
        return super.extra("THOUGHT_ID", id);
    }

    public ThoughtThreadIntentBuilder withUserId(Long id) {
        return super.extra("uid", id);
    }
    
    public ThoughtThreadIntentBuilder withCommentId(Long id) {
        return super.extra("COMMENT_ID", id);
    }
}

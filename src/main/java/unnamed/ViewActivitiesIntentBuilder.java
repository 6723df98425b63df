/*
 * Builds intents that open ViewActivitiesActivity_, starting either from a Context or from a
 * Fragment; for a Fragment, its host activity becomes the context and the fragment is kept.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.Fragment;

import de.velmevel.toy.activity.ViewActivitiesActivity_;

public class ViewActivitiesIntentBuilder extends IntentBuilder<ViewActivitiesIntentBuilder>
{

    private Fragment fragment;
    public ViewActivitiesIntentBuilder(Context context)
    {
        super(context, ViewActivitiesActivity_.class);
    }

    public ViewActivitiesIntentBuilder(Fragment fragment)
    {
        super(fragment.getActivity(), ViewActivitiesActivity_.class);
        this.fragment = fragment;
    }

}

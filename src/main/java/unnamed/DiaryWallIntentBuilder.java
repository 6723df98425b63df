/*
 * Builds intents that start DiaryWallActivity_, either from a Context or from a Fragment whose
 * activity serves as the context. The fragment is also kept in a field.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.Fragment;

import de.velmevel.toy.activity.DiaryWallActivity_;

public class DiaryWallIntentBuilder extends IntentBuilder<DiaryWallIntentBuilder>
{
	private Fragment fragment;


	public DiaryWallIntentBuilder(Context context)
	{
		super(context, DiaryWallActivity_.class);
	}

	public DiaryWallIntentBuilder(Fragment fragment)
	{
		super(fragment.getActivity(), DiaryWallActivity_.class);
		this.fragment = fragment;
	}


}

/*
 * Adapter that shows thoughts from a lazy list as rows of text with alternating colors. It
 * registers itself as a property change listener on the user DAO when constructed and on resume.
 * It removes that registration on pause and in close2, so it hears user changes only while active.
 */
package unnamed;

import de.velmevel.toy.R;
import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import de.velmevel.toy.domain.Thought;
import de.greenrobot.dao.query.LazyList;

public class ThoughtAdapter extends ObservingDomainAdapter<Thought> {

	public ThoughtAdapter(Activity activity,
			LazyList<Thought> repo) {
		super(activity, R.layout.thought_entry, DaoManager.getInstance()
				.getDaoSession().getThoughtDao(), new DirectQuery<Thought>(repo));
		DaoManager.getInstance().getDaoSession().getUserDao()
				.addPropertyChangeListenerStdProperties(this);
	}

	@Override
	protected View bindView(int pos, View row, Thought cur) {
		// Even rows are light gray (217, 217, 217) and odd rows light blue (192, 210, 238); for
		// example, position 3 is blue.
		if (pos % 2 == 0) {
			row.setBackgroundColor(Color.rgb(217, 217, 217));
		} else {
			row.setBackgroundColor(Color.rgb(192, 210, 238));
		}

		TextView opt = (TextView) row.findViewById(R.id.test_text);
		opt.setText(cur.getText());
		
		return row;
	}

	@Override
	protected View createErrorView(int position, View row, Exception e) {
		TextView opt = (TextView) row.findViewById(R.id.test_text);
		// Shows the exception's message, localized through ResourceLookup, in place of the thought
		// text.
		opt.setText(ResourceLookup.getLocalizedText(e.getLocalizedMessage()));
		return row;
	}

	@Override
	public void close2() {
		super.close2();
		DaoManager.getInstance().getDaoSession().getUserDao()
				.removePropertyChangeListenerStdProperties(this);
	}

	@Override
	public void resume() {
		super.resume();
		// Removing before adding leaves exactly one registration, whether or not one already
		// existed.
		try {
			DaoManager.getInstance().getDaoSession().getUserDao()
					.removePropertyChangeListenerStdProperties(this);
		} catch (Exception e) {
			// the listener may not have been registered
		}
		DaoManager.getInstance().getDaoSession().getUserDao()
				.addPropertyChangeListenerStdProperties(this);
	}

	@Override
	public void pause() {
		super.pause();
		DaoManager.getInstance().getDaoSession().getUserDao()
				.removePropertyChangeListenerStdProperties(this);
	}
}

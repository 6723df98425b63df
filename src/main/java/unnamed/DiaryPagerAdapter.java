package unnamed;

import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.velmevel.toy.domain.Diary;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per diary on the diary wall. A page shows the diary's title and carries the diary as
 * its tag; a tap on it opens the diary through the activity's onDiaryClicked.
 */
public class DiaryPagerAdapter extends PagerAdapter {

	protected final DiaryActivity2 activity;

	protected List<Diary> diaries = new ArrayList<Diary>();

	public DiaryPagerAdapter(DiaryActivity2 activity) {
		this.activity = activity;
	}

	/**
	 * A null list empties the wall.
	 */
	public void setDiaries(List<Diary> diaries) {
		this.diaries = diaries == null ? new ArrayList<Diary>() : diaries;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return diaries.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Diary diary = diaries.get(position);
		TextView page = new TextView(activity);
		page.setGravity(Gravity.CENTER);
		page.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		page.setText(diary.getTitle());
		page.setTag(diary);
		page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.onDiaryClicked(view);
			}
		});
		container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Pages are rebuilt after every change of the diary list.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}

/*
 * Shows the non-hidden diaries in a ViewPager with a circle page indicator and reloads them from
 * the local DiaryDao on updateView, onResume and onDiaryChanged. updateDiaries(true) queries rows
 * whose Hidden column equals 0 and passes them to updateDiariesResult, which feeds pagerAdapter
 * and shows the indicator only when there are two or more pages. A click on a diary view opens the
 * profile screen when the view carries no diary tag. Otherwise it opens the show screen with the
 * entry or comment ids that the diary service finds for that diary. finish ends an active search
 * before closing with a slide transition.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.viewpagerindicator.CirclePageIndicator;

import de.velmevel.toy.R;
import de.velmevel.toy.activity.DiaryProfileActivity_;
import de.velmevel.toy.activity.DiaryShowActivity_;
import de.velmevel.toy.domain.Comment;
import de.velmevel.toy.domain.Diary;
import de.velmevel.toy.domain.DiaryDao;
import de.velmevel.toy.domain.DiaryEntry;
import de.velmevel.toy.domain.DiaryEntryDao;

import java.util.List;

public class DiaryActivity2 extends NotificationActivity2
{
	protected final Logger log = Logger.getLogger(getClass());

	protected CirclePageIndicator pageIndicator;
	protected ViewPager viewPager = null;
	protected DiaryPagerAdapter pagerAdapter;
	protected MenuItem searchMenuItem;
	protected ActivityObserver activityObserver;

	protected DiaryDao diaryDao;

	protected DiaryEntryDao diaryEntryDao;

	private SearchView searchView = null;
	protected boolean searchActive = false;
	private String searchQuery = "";


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		if (log.debugOn)
			log.debug("onCreate: enter");
		super.onCreate(savedInstanceState);
		// Entering slides in from the right; finish plays the mirrored pair so leaving slides back
		// the other way.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * Precondition: viewPager, pageIndicator and pagerAdapter must already be set, since none is
	 * assigned here. The indicator starts invisible until updateDiariesResult sees data.
	 */
	public void updateView()
	{
		viewPager.setAdapter(pagerAdapter);
		pageIndicator.setViewPager(viewPager);
		pageIndicator.setSnap(true);
		pageIndicator.setVisibility(View.INVISIBLE);
		updateDiaries(true);
	}

	public void updateDiariesResult(List<Diary> _diaries)
	{
		if (log.debugOn)
			log.debug("updateDiariesResult: _diaries.size: " + (_diaries == null ? "null" : _diaries.size()));

		// Before the adapter exists the result is dropped.
		if (pagerAdapter != null)
		{
			pagerAdapter.setDiaries(_diaries);
			// A null or empty list still reaches setDiaries but leaves the indicator as it was.
			// One diary gives count 1, below 2, so the indicator stays invisible; three diaries
			// make it visible.
			if (_diaries != null && !_diaries.isEmpty())
				pageIndicator.setVisibility(pagerAdapter.getCount() < 2 ? View.INVISIBLE : View.VISIBLE);
		}
	}

	public void onDiaryChanged()
	{
		if (log.debugOn)
		{
			log.debug("onDoaChanged: enter" + "  diaryDao.count: " + diaryDao.count());
		}
		updateDiaries(true);
	}

	public void updateDiaries(boolean forceLoadFromCacheFirst)
	{
		if (log.debugOn)
		{
			log.debug("updateDiaries: loadLocalsFirst: " + forceLoadFromCacheFirst + " diaryDao.count: "
					+ diaryDao.count());
		}
		// With false nothing is loaded; only the log line runs.
		if (forceLoadFromCacheFirst)
		{
			List<Diary> diaries = diaryDao.queryBuilder().where(DiaryDao.Properties.Hidden.eq(0)).list();
			updateDiariesResult(diaries);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Skips the reload until the pager adapter exists, which onResume can see before
		// updateView has run.
		if (pagerAdapter != null)
		{
			updateDiaries(true);
		}
	}

	public void finish()
	{
		// closeSearch reads searchView's window token, so searchView must be set whenever
		// searchActive is true.
		if (searchActive)
		{
			closeSearch();
		}
		super.finish();
		// Called after super.finish so that it replaces the default exit animation.
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}



	public void onDiaryClicked(View view)
	{
		Diary diary = (Diary) view.getTag();
		// An untagged view means the profile screen.
		if (diary == null)
		{
			DiaryProfileActivity_.intent(DiaryActivity2.this).start();
		}
		else
		{
			DiaryShowIntentBuilder intentBuilder = DiaryShowActivity_.intent(this).withDiary(diary);
			DiaryEntry wrappedEntry = DiaryServiceBase.getInstance().findDiaryEntry(diary);
			// An entry id found for the diary wins. The comment lookup runs only when no entry is
			// found, and it sets both the entry id and the comment id.
			if (wrappedEntry != null)
			{
				intentBuilder.withDiaryEntryId(wrappedEntry.getDiaryEntryUid());
			}
			else
			{
				Comment wrappedComment = DiaryServiceBase.getInstance().findComment(diary);
				if (wrappedComment != null)
				{
					intentBuilder.withDiaryEntryId(wrappedComment.getDiaryEntryUid());
					intentBuilder.withDiaryCommentId(wrappedComment.getCommentUid());
				}
			}
			intentBuilder.start();
		}
	}
	/**
	 * This overload ignores any view and always opens the profile screen.
	 */
	public void onDiaryClicked()
	{
		DiaryProfileActivity_.intent(DiaryActivity2.this).start();
	}

	/**
	 * The keyboard is hidden even when no search was active.
	 */
	protected void closeSearch()
	{
		if (searchActive)
		{
			searchActive = false;
		}
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchView
				.getWindowToken(), 0);
	}


}

/*
 * Shows the diary wall, a pager of diaries with a circle indicator, and wires the activity's
 * dependencies by hand. onCreate makes this activity's own Injector current while the dependencies
 * are built and the superclass is created, then restores the previous one. Setting the content
 * view registers the activity for view changes, and onViewChanged then binds the pager and
 * indicator and refreshes them. Diary change events are only listened to between onResume and
 * onPause. Loading diaries runs on a background TaskRunner, and the result is posted back to the
 * main thread before the superclass handles it.
 */
package de.velmevel.toy.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.viewpagerindicator.CirclePageIndicator;

import de.velmevel.toy.R;
import de.velmevel.toy.domain.Diary;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import unnamed.ActivityObserver;
import unnamed.DaoAccess;
import unnamed.DiaryActivity2;
import unnamed.DiaryPagerAdapter;
import unnamed.DiaryWallIntentBuilder;
import unnamed.Injector;
import unnamed.RunnableTask;
import unnamed.StartupListener;
import unnamed.TaskRunner;
import unnamed.ViewChangeListener;

public final class DiaryWallActivity_ extends DiaryActivity2
    implements ViewChangeListener, StartupListener {
  /**
   * Created in initDependencies and cleared in onDestroy; onResume and onPause test it for null
   * before registering or removing it.
   */
  private PropertyChangeListener diaryChangeListener;
  private final Injector presenter = new Injector();
  /**
   * Bound to the main looper, so anything posted here runs on the UI thread whatever thread posts
   * it.
   */
  private Handler     handler   = new Handler(Looper.getMainLooper());

  public void onCreate(Bundle savedInstanceState) {
    // The injector swap brackets only dependency setup and super.onCreate, so any lookups during
    // those calls resolve against this activity's presenter. The previous injector is restored
    // before the layout is set.
    Injector previousInjector = Injector.swap(presenter);
    this.initDependencies(savedInstanceState);
    super.onCreate(savedInstanceState);
    Injector.swap(previousInjector);
    this.setContentView(R.layout.activity_diary_wall);
  }

  private void initDependencies(Bundle savedInstanceState) {
    Injector.registerStartupListener(this);
    {
      this.activityObserver = ActivityObserver.observe(this);
    }
    {
      this.pagerAdapter = new DiaryPagerAdapter(this);
    }
    {
      diaryChangeListener =
        new PropertyChangeListener() {
          public void propertyChange(PropertyChangeEvent event) {
            // Change events can still arrive while the activity is finishing; those are dropped.
            if (!isFinishing()) {
              onDiaryChanged();
            }
          }
        };
    }
    {
      diaryDao = DaoAccess.getManager().getDaoSession().getDiaryDao();
    }
    {
      diaryEntryDao = DaoAccess.getManager().getDaoSession().getDiaryEntryDao();
    }
  }

  public void setContentView(int resId) {
    super.setContentView(resId);
    // Each setContentView overload registers for view changes, so onViewChanged is triggered
    // however the layout is set.
    this.presenter.addViewChangeListener(this);
  }

  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    this.presenter.addViewChangeListener(this);
  }

  public void setContentView(View view) {
    super.setContentView(view);
    this.presenter.addViewChangeListener(this);
  }

  public static DiaryWallIntentBuilder intent(Context context) {
    return new DiaryWallIntentBuilder(context);
  }

  public static DiaryWallIntentBuilder intent(Fragment supportFragment) {
    return new DiaryWallIntentBuilder(supportFragment);
  }

  public void onViewChanged(ViewChangeListener view) {
    this.pageIndicator = ((CirclePageIndicator)view.findViewById(R.id.diary_wall_indicator));
    this.viewPager = ((ViewPager)view.findViewById(R.id.diary_wall_pager));
    // updateView runs only after both views are looked up, so it can use the freshly bound pager
    // and indicator.
    this.updateView();
  }

  public boolean onCreateOptionsMenu(Menu menu) {
    this.getSupportMenuInflater().inflate(R.menu.diary_wall, menu);
    this.searchMenuItem = menu.findItem(R.id.menu_diary_wall_diary);
    return super.onCreateOptionsMenu(menu);
  }

  public boolean onOptionsItemSelected(MenuItem item) {
    // The superclass gets the first chance; the diary menu item is only handled here when it
    // returns false.
    boolean ret = super.onOptionsItemSelected(item);
    if (!ret) {
      boolean handled = false;
      if (item.getItemId() == R.id.menu_diary_wall_diary) {
        handled = true;
        this.onDiaryClicked();
      }
      ret = handled;
    }
    return ret;
  }

  public void onDestroy() {
    // The observer is unregistered once and nulled, so a repeated onDestroy skips it.
    if (this.activityObserver != null) {
      this.activityObserver.unregister();
      this.activityObserver = null;
    }
    diaryChangeListener = null;
    super.onDestroy();
  }

  public void onResume() {
    super.onResume();
    if (diaryChangeListener != null) {
      DaoAccess.getManager().getDaoSession().getDiaryDao().addPropertyChangeListenerStdProperties(diaryChangeListener);
    }
  }

  public void onPause() {
    if (diaryChangeListener != null) {
      DaoAccess.getManager().getDaoSession().getDiaryDao().removePropertyChangeListenerStdProperties(diaryChangeListener);
    }
    super.onPause();
  }

  public void updateDiariesResult(final List<Diary>diaries) {
    handler.post(new Runnable() {
      public void run() {
        // Runs on the main thread through the handler, whichever thread delivered the diaries.
        DiaryWallActivity_.super.updateDiariesResult(diaries);
      }
    });
  }

  public void updateDiaries(final boolean refreshAfterSync) {
    TaskRunner
      .execute(new RunnableTask("", 0, "") {
                 public void run() {
                   try {
                     // Runs off the UI thread. Any Throwable goes to the default uncaught
                     // exception handler rather than being lost inside the task.
                     DiaryWallActivity_.super.updateDiaries(refreshAfterSync);
                   } catch (Throwable e) {
                     Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                   }

                 }
               });
  }
}

/*
 * Shows a list of diary entries, reusing the feed behaviour of its superclass and wiring views
 * through an Injector. During onCreate it makes its own Injector current, registers itself and
 * sets diaryDao before the superclass runs, then restores the previous Injector. Each
 * setContentView variant tells the injector the view changed, which leads to onViewChanged binding
 * the list view and calling setupListView. updateDomains moves the superclass refresh onto a
 * TaskRunner task. Static intent methods give builders for starting the screen from a Context or a
 * support Fragment.
 */
package de.velmevel.toy.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import de.velmevel.toy.R;

import unnamed.DaoAccess;
import unnamed.EventFeedActivity;
import unnamed.Injector;
import unnamed.RunnableTask;
import unnamed.StartupListener;
import unnamed.TaskRunner;
import unnamed.ViewActivitiesIntentBuilder;
import unnamed.ViewChangeListener;

public final class ViewActivitiesActivity_ extends EventFeedActivity implements ViewChangeListener, StartupListener {

	private final Injector injector = new Injector();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// replaceCurrent returns the Injector that was current, and it is put back after
		// super.onCreate, so the swap covers only this setup.
		final Injector previousInjector = Injector.replaceCurrent(injector);
		// diaryDao is set before super.onCreate, so it is already assigned while the superclass
		// onCreate runs.
		initDiaryDao(savedInstanceState);
		super.onCreate(savedInstanceState);
		Injector.replaceCurrent(previousInjector);
		// Goes through the override below, which notifies the injector and so binds the list view.
		setContentView(R.layout.activity_activity);
	}

	private void initDiaryDao(final Bundle savedInstanceState) {
		Injector.register(this);
		diaryDao = DaoAccess.getManager().getDaoSession().getDiaryDao();
	}

	@Override
	public void setContentView(int layoutResId) {
		super.setContentView(layoutResId);
		injector.notifyViewChanged(this);
	}

	@Override
	public void setContentView(final View view, final ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		injector.notifyViewChanged(this);
	}

	@Override
	public void setContentView(final View view) {
		super.setContentView(view);
		injector.notifyViewChanged(this);
	}

	public static ViewActivitiesIntentBuilder intent(final Context context) {
		return new ViewActivitiesIntentBuilder(context);
	}

	public static ViewActivitiesIntentBuilder intent(final Fragment supportFragment) {
		return new ViewActivitiesIntentBuilder(supportFragment);
	}

	@Override
	public void onViewChanged(final ViewChangeListener hasViews) {
		listView = (ListView) hasViews.findViewById(R.id.myActivityList);
		setupListView();
	}

	@Override
	public void updateDomains(final boolean userTriggered) {
		// The superclass refresh runs through the task runner instead of on the calling thread.
		// Any Throwable is passed to the default uncaught-exception handler instead of being lost
		// inside the task.
		TaskRunner.submit(new RunnableTask("", 0, "") {
			@Override
			public void execute() {
				try {
					// The Outer.super form calls the base implementation from inside the anonymous
					// class; calling updateDomains directly would resubmit this override.
					ViewActivitiesActivity_.super.updateDomains(userTriggered);
				} catch (final Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

}

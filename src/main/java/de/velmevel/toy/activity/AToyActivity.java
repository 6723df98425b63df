package de.velmevel.toy.activity;

import android.content.Intent;

import com.actionbarsherlock.view.MenuItem;

import de.velmevel.toy.ToyApplication;
import de.velmevel.toy.activity.irl.IntroActivity;

import unnamed.AsyncImageLoader;
import unnamed.BaseActivity;

/**
 * Base activity of the toy app. Screens that need a login send a user without one to the entry
 * screen, and the entry screens send a logged-in user on to the main screen.
 */
public abstract class AToyActivity extends BaseActivity {

	public AToyActivity() {
	}

	public AToyActivity(boolean invokeSuper) {
		super(invokeSuper);
	}

	/**
	 * Shows the action bar's up button, which closes the screen.
	 */
	protected void setupActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Without an auth token the entry screen is started in place of this one.
	 */
	protected void checkLoggedIn() {
		if (!ToyApplication.getI().isUserAuthTokenSet())
			startInsteadOfThis(IntroActivity.class);
	}

	/**
	 * With an auth token the main screen is started in place of this one.
	 */
	protected void checkNotLoggedIn() {
		if (ToyApplication.getI().isUserAuthTokenSet())
			startInsteadOfThis(MainActivity.class);
	}

	private void startInsteadOfThis(Class<?> activityClass) {
		if (log.debugOn)
			log.debug("startInsteadOfThis: " + activityClass.getSimpleName());
		Intent intent = new Intent(this, activityClass);
		intent.setData(getIntent().getData());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		AsyncImageLoader.onLowMemory(this);
	}
}

package de.velmevel.toy;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as Android would: the manifest's application is created by Robolectric, then the launcher activity is
 * resolved from the manifest and launched.
 */
public final class AppStarter {

	private AppStarter() {
	}

	public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("de.velmevel.toy");
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		return Robolectric.buildActivity(launcher, launch).setup();
	}

	/** The texts and buttons that a screen shows, one a line */
	public static String describe(View view) {
		StringBuilder out = new StringBuilder();
		describe(view, out);
		return out.toString();
	}

	private static void describe(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append(view instanceof Button ? "[button] " : "[text] ").append(((TextView) view).getText()).append('\n');
		else if (view.isClickable() && view.getContentDescription() != null)
			out.append("[button] ").append(view.getContentDescription()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				describe(((ViewGroup) view).getChildAt(i), out);
	}
}

package de.velmevel.is.facility.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import unnamed.AlertActivity;
import unnamed.DialogHelper;

/**
 * Shows the title and message of a notification (the DialogHelper extras) as an alert; the OK
 * button closes it. The system notification with the same id is removed.
 */
public class NotificationActivity extends AlertActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey(DialogHelper.class.getName() + ".uniqueMsgID")) {
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			manager.cancel(bundle.getInt(DialogHelper.class.getName() + ".uniqueMsgID"));
		}
	}

	@Override
	public String createMessage(Bundle bundle) {
		return bundle == null ? null : bundle.getString(DialogHelper.class.getName() + ".msg");
	}

	@Override
	protected String getDialogTitle(Bundle bundle) {
		return bundle == null ? null : bundle.getString(DialogHelper.class.getName() + ".title");
	}

	@Override
	protected String getPositiveButtonText() {
		return getString(android.R.string.ok);
	}

	@Override
	protected String getNegativeButtonText() {
		return null;
	}
}

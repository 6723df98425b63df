// Stand-in for com.google.android.gcm.GCMBaseIntentService (the GCM client helper library; no
// registry serves it). Only the members this app uses. It turns the intents of the push service
// into the app's callbacks. On this machine a message is handed to the app's GCMIntentService
// as an intent with the action com.google.android.c2dm.intent.RECEIVE whose extras are the message
// (startService with that intent, or onHandleIntent directly); GCMRegistrar.register delivers a
// com.google.android.c2dm.intent.REGISTRATION intent the same way.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String INTENT_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + (senderIds.length == 0 ? "" : senderIds[0]));
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onMessage(Context context, Intent intent);

	@Override
	public final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		if (context == null) {
			context = this;
		}
		String action = intent.getAction();
		if (INTENT_REGISTRATION.equals(action)) {
			String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
			String unregistered = intent.getStringExtra(EXTRA_UNREGISTERED);
			String error = intent.getStringExtra(EXTRA_ERROR);
			if (registrationId != null) {
				onRegistered(context, registrationId);
			} else if (unregistered != null) {
				onUnregistered(context, unregistered);
			} else if (error != null) {
				onError(context, error);
			}
		} else if (INTENT_RECEIVE.equals(action)) {
			onMessage(context, intent);
		}
	}
}

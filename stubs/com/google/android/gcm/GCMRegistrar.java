// Stand-in for com.google.android.gcm.GCMRegistrar (the GCM client helper library; no registry
// serves it, and there is no Google push service on this machine). Only the members this app
// calls. Registering yields a local registration id at once and hands it to the app's
// GCMIntentService, as the push service would.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/**
	 * @return the registration id of this device, or "" when it is not registered
	 */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	/**
	 * Registers this device for push messages: a local id is made, stored, and delivered to the
	 * app's GCMIntentService (onRegistered).
	 */
	public static void register(Context context, String... senderIds) {
		String registrationId = "local-" + UUID.randomUUID();
		getPreferences(context).edit().putString(PROPERTY_REG_ID, registrationId).commit();
		Intent intent = new Intent(GCMBaseIntentService.INTENT_REGISTRATION);
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, registrationId);
		context.startService(intent);
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}

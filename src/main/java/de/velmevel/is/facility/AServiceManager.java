/*
 * Broadcast receiver base whose logger is named after each concrete subclass.
 */
package de.velmevel.is.facility;

import android.content.BroadcastReceiver;

import unnamed.Logger;

public abstract class AServiceManager extends BroadcastReceiver {
	
	protected Logger log = Logger.getLogger(this.getClass());
	
}

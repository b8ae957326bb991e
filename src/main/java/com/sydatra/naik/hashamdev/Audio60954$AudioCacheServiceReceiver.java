/*
 * Receives broadcasts on behalf of the activity, but its onReceive takes no action on any intent.
 */
package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio60954$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity this receiver was created for; nothing in this class assigns or reads it.
	 */
	Audio60954 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}

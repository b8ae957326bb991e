/*
 * Registered by the activity for the ringtone service's RINGTONE_SET and ERROR broadcasts.
 * onReceive only compares the action against those two names and changes no state or view.
 */
package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio60962$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio60962 activity;

	public Audio60962$SetRingtoneReceiver(Audio60962 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (!"com.sydatra.naik.hashamdev.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.sydatra.naik.hashamdev.SetRingtoneService.ERROR".equals(action);
		}
	}

}

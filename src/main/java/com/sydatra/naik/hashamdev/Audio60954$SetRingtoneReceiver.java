/*
 * Listens for the ringtone service's result broadcasts; onReceive only compares the action with
 * the set and error names and changes nothing in the activity or the display.
 */
package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio60954$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio60954 activity;

	public Audio60954$SetRingtoneReceiver(Audio60954 activity) {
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

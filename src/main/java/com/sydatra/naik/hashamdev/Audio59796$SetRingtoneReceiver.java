/*
 * Receiver for the ringtone service's RINGTONE_SET and ERROR broadcasts, which the activity
 * registers in onStart and unregisters in onStop. It holds the activity passed to its constructor,
 * and onReceive changes no activity state for either action.
 */
package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio59796$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio59796 activity;

	public Audio59796$SetRingtoneReceiver(Audio59796 activity) {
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

/*
 * Receives the ringtone service's result broadcasts for one Audio59797 activity. onReceive tells
 * the RINGTONE_SET and ERROR actions apart but takes no further step for either.
 */
package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio59797$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio59797 activity;

	public Audio59797$SetRingtoneReceiver(Audio59797 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("com.sydatra.naik.hashamdev.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.sydatra.naik.hashamdev.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}

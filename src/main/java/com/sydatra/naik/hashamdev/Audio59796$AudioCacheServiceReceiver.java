/*
 * Broadcast receiver that keeps a package-visible reference to the audio list activity.
 */
package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio59796$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio59796 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts are ignored.
	}

}

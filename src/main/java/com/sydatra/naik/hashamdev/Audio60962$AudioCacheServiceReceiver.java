/*
 * Cache-service broadcast receiver whose onReceive only calls Audio60962.traceCacheChanges and
 * reads nothing from the intent.
 */
package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio60962$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio60962 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio60962.traceCacheChanges();
	}

}

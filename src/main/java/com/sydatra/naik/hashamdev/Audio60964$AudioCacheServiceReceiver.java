package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Cache service broadcasts change nothing on the screen; the rows follow the cache through
 * refreshCacheStates.
 */
public class Audio60964$AudioCacheServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}

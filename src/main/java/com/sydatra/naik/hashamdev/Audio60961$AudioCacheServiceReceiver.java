package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver of the cache service's broadcasts; the screen keeps its rows in step through its
 * refresh task instead, so nothing is done here.
 */
public class Audio60961$AudioCacheServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}

/*
 * Broadcast receiver holding an Audio59797 field; its onReceive takes no action on any broadcast.
 */
package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio59797$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio59797 activity;

	@Override
	public void onReceive(final Context context, final Intent intent) {
	}
}

/*
 * Receives broadcasts from the caching service for the Audio60960 screen held in activity;
 * onReceive only reads that field and calls Audio60960.traceCacheEnabled, which returns false.
 */
package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver of intents broadcast by caching service
 */
public class Audio60960$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio60960 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio60960 current = activity;
        Audio60960.traceCacheEnabled();
    }
}

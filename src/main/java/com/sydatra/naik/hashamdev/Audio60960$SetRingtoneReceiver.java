/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for an Audio60960 screen,
 * which registers it in onStart and unregisters it in onStop; onReceive only compares the action
 * with these names.
 */
package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handle ringtone set intents from the ringtone service.
 */
public class Audio60960$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio60960 activity;

    public Audio60960$SetRingtoneReceiver(Audio60960 activity) {
        super();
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

/*
 * Receiver built with its Audio60968 activity. onStart registers it for the ringtone service's
 * RINGTONE_SET and ERROR actions, which it tells apart by the intent's action string.
 */
package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio60968$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio60968 activity;

    public Audio60968$SetRingtoneReceiver(Audio60968 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.sydatra.naik.hashamdev.SetRingtoneService.RINGTONE_SET".equals(action)) {

        } else if ("com.sydatra.naik.hashamdev.SetRingtoneService.ERROR".equals(action)) {

        }
    }
    
}

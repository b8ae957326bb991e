package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives SetRingtoneService results; neither success nor error leads to any action here.
 */
public class Audio60952$SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio60952 activity;

    public Audio60952$SetRingtoneReceiver(Audio60952 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}

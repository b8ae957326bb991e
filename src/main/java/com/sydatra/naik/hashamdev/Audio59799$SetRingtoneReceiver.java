package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives SetRingtoneService results; neither success nor error leads to any action here.
 */
public class Audio59799$SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio59799 activity;

    public Audio59799$SetRingtoneReceiver(Audio59799 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}

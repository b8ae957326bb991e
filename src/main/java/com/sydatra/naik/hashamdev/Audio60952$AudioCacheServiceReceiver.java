package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver that holds an activity field but takes no action on any broadcast.
 */
public class Audio60952$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio60952 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}

/*
 * Declares a broadcast receiver subclass holding a package-visible reference to the Audio60968
 * activity that owns it.
 */
package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio60968$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio60968 activity;

    @Override
    public void onReceive(Context context, Intent intent) {

    }
    
}

/*
 * Broadcast receiver tied to the activity through its activity field; each broadcast only triggers
 * a call to Audio60953.cacheLoggingEnabled.
 */
package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio60953$AudioCacheServiceReceiver extends BroadcastReceiver {
   Audio60953 activity;

   @Override
   public void onReceive(Context context, Intent intent) {
      Audio60953 owner = this.activity;
      Audio60953.cacheLoggingEnabled();
   }
}

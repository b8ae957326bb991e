package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver for AudioCacheService; Audio60958 does not register it.
 */
public class Audio60958$AudioCacheServiceReceiver
  extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
  }

}

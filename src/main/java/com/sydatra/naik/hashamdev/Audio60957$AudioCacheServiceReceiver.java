/*
 * Broadcast receiver linked to the Audio60957 activity through its package-visible activity field,
 * which onReceive copies into a local on each broadcast.
 */
package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver for AudioCacheService.
 */
public class Audio60957$AudioCacheServiceReceiver
  extends BroadcastReceiver {

  Audio60957 activity;

  @Override
  public void onReceive(Context context, Intent intent) {
    Audio60957 theActivity = activity;
  }

}

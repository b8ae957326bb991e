/*
 * Receives the SetRingtoneService RINGTONE_SET and ERROR broadcasts for the Audio60957 activity;
 * both actions are matched but lead to no change.
 */
package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver for SetRingtoneService.
 */
public class Audio60957$SetRingtoneReceiver
extends BroadcastReceiver {

  final Audio60957 activity;

  /**
   * Registered by the activity in onStart and unregistered in onStop.
   */
  public Audio60957$SetRingtoneReceiver(final Audio60957 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    final String action = intent.getAction();
    if ("com.sydatra.naik.hashamdev.SetRingtoneService.RINGTONE_SET".equals(action)) {
      // Nothing to do.
    } else if ("com.sydatra.naik.hashamdev.SetRingtoneService.ERROR".equals(action)) {
      // Nothing to do.
    }
  }

}

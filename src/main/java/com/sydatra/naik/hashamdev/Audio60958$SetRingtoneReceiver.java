package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives SetRingtoneService's outcome for Audio60958; neither RINGTONE_SET nor ERROR needs
 * anything done.
 */
public class Audio60958$SetRingtoneReceiver
extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
  }

}

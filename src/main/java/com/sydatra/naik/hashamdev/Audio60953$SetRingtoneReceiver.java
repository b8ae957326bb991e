/*
 * Receives the result broadcasts of the ringtone service that setAsRingtoneType starts; onReceive
 * only reads the action and compares it with the RINGTONE_SET and ERROR names, changing nothing.
 */
package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio60953$SetRingtoneReceiver extends BroadcastReceiver {
   final Audio60953 activity;

   public Audio60953$SetRingtoneReceiver(Audio60953 activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if(!"com.sydatra.naik.hashamdev.SetRingtoneService.RINGTONE_SET".equals(action)) {
         "com.sydatra.naik.hashamdev.SetRingtoneService.ERROR".equals(action);
      }

   }
}

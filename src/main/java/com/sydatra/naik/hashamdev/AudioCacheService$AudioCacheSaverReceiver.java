/*
 * Applies the results of cache saves that the service started. A SAVED, CANCELLED or ERROR
 * broadcast is acted on only when its file name equals savingFileName. It relays the outcome,
 * clears savingFileName so saveCache accepts that name again, and then starts loading any pending
 * file. That last step completes switchCache. For example, with "a.dat" loaded,
 * switchCache("b.dat") saves "a.dat", and the SAVED for "a.dat" starts the load of "b.dat".
 */
package com.sydatra.naik.hashamdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver
extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService this$0) {
        this.service = this$0;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String fileName = null;
        if ("com.sydatra.naik.hashamdev.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            if ((fileName = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.FILENAME")) != null && fileName.equals(this.service.savingFileName)) {
                this.service.broadcastSaved(fileName);
                this.service.savingFileName = "";
                // The pending load starts whatever the outcome of the save, so a cancelled or
                // failed save still lets the switch go ahead.
                if (this.service.pendingFileName != null && this.service.pendingFileName.length() > 0) {
                    this.service.startLoad(this.service.pendingFileName);
                    // The pending name is also cleared here, because startLoad leaves it set when
                    // it declines, for example when that file is already loading.
                    this.service.pendingFileName = "";
                }
                return;
            }
        } else if ("com.sydatra.naik.hashamdev.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            if ((fileName = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.FILENAME")) != null && fileName.equals(this.service.savingFileName)) {
                this.service.broadcastCancelled(fileName);
                this.service.savingFileName = "";
                if (this.service.pendingFileName != null && this.service.pendingFileName.length() > 0) {
                    this.service.startLoad(this.service.pendingFileName);
                    this.service.pendingFileName = "";
                }
                return;
            }
        } else if ("com.sydatra.naik.hashamdev.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            if ((fileName = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.FILENAME")) != null && fileName.equals(this.service.savingFileName)) {
                this.service.broadcastError();
                this.service.savingFileName = "";
                if (this.service.pendingFileName != null && this.service.pendingFileName.length() > 0) {
                    this.service.startLoad(this.service.pendingFileName);
                    this.service.pendingFileName = "";
                }
            }
        }
    }
}

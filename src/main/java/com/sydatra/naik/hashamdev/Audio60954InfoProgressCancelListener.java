/*
 * On cancelling the waiting dialog, this cancels the running info task with interruption, drops
 * the task and the pending item, and removes dialog 3. Without a task nothing happens.
 */
package com.sydatra.naik.hashamdev;

import android.content.DialogInterface;

final class Audio60954InfoProgressCancelListener implements DialogInterface.OnCancelListener {
    final Audio60954 audio;

    Audio60954InfoProgressCancelListener(Audio60954 audio) {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialog) {
        if (audio.infoTask != null) {
            audio.infoTask.cancel(true);
            audio.infoTask = null;
            audio.pendingItem = null;
            audio.removeDialog(3);
        }
    }
}

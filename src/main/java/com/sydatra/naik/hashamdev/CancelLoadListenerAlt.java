/*
 * When its dialog is cancelled, cancels the Audio60968 screen's infoTask, clears it and
 * pendingItem, and closes dialog 3.
 */
package com.sydatra.naik.hashamdev;

import android.content.DialogInterface;

final class CancelLoadListenerAlt implements DialogInterface.OnCancelListener {
    final Audio60968 audio;

    CancelLoadListenerAlt(Audio60968 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // With no infoTask, nothing is cleared and dialog 3 is not removed.
        if (this.audio.infoTask != null) {
            this.audio.infoTask.cancel(true);
            this.audio.infoTask = null;
            this.audio.pendingItem = null;
            this.audio.removeDialog(3);
        }
    }
}

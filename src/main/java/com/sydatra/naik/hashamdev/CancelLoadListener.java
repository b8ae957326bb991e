/*
 * When its dialog is cancelled, cancels the running metadata load of an Audio60964 screen, clears
 * the task and the pending item, and closes dialog 3.
 */
package com.sydatra.naik.hashamdev;

import android.content.DialogInterface;

final class CancelLoadListener implements DialogInterface.OnCancelListener {
    final Audio60964 audio;

    CancelLoadListener(Audio60964 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // With no metadataTask, nothing is cleared and dialog 3 is not removed.
        if (this.audio.metadataTask != null) {
            this.audio.metadataTask.cancel(true);
            Audio60964.clearMetadataTask(this.audio);
            Audio60964.clearPendingItem(this.audio);
            this.audio.removeDialog(3);
        }
    }
}

package com.sydatra.naik.hashamdev;

import android.content.DialogInterface;

/**
 * Cancels Audio60969's running track info task when its progress dialog is cancelled.
 */
final class ProgressCancelListener implements DialogInterface.OnCancelListener {
    final Audio60969 audio;

    ProgressCancelListener(Audio60969 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // With no task, cancelling does nothing: state is not reset and dialog 3 stays.
        if (this.audio.pendingTask != null) {
            this.audio.pendingTask.cancel(true);
            this.audio.pendingTask = null;
            this.audio.pendingItem = null;
            this.audio.removeDialog(3);
        }
    }
}

/*
 * Cancelling the loading dialog cancels the running info load with interruption, forgets the
 * pending track and removes dialog 3.
 */
package com.sydatra.naik.hashamdev;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio60955 audio;

    LoadCancelListener(Audio60955 audio2) {
        this.audio = audio2;
    }

    public final void onCancel(DialogInterface dialog) {
        // With no load task, the cancel does nothing and dialog 3 stays as it is.
        if (audio.infoLoadTask != null) {
            audio.infoLoadTask.cancel(true);
            audio.infoLoadTask = null;
            audio.pendingTrackItem = null;
            audio.removeDialog(3);
        }
    }
}

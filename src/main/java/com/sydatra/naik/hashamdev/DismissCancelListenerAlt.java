/*
 * When its dialog is cancelled, clears showingTrackInfo on the Audio60968 screen; the track-info
 * runnables set that flag before showDialog(2).
 */
package com.sydatra.naik.hashamdev;

import android.content.DialogInterface;

final class DismissCancelListenerAlt implements DialogInterface.OnCancelListener {
    final Audio60968 audio;

    DismissCancelListenerAlt(Audio60968 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.audio.showingTrackInfo = false;
    }
}

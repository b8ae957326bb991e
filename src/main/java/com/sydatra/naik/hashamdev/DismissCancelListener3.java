/*
 * When its dialog is cancelled, clears showingTrackInfo on the Audio60964 screen; the track-info
 * runnables set that flag before showDialog(2).
 */
package com.sydatra.naik.hashamdev;

import android.content.DialogInterface;

final class DismissCancelListener3 implements DialogInterface.OnCancelListener {
    final Audio60964 audio;

    DismissCancelListener3(Audio60964 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.audio.showingTrackInfo = false;
    }
}

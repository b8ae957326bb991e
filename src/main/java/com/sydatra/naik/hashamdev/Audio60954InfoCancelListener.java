/*
 * Marks the track details as no longer showing when their dialog is cancelled, for example by
 * Back.
 */
package com.sydatra.naik.hashamdev;

import android.content.DialogInterface;

final class Audio60954InfoCancelListener implements DialogInterface.OnCancelListener {
    final Audio60954 audio;

    Audio60954InfoCancelListener(Audio60954 audio) {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}

package com.sydatra.naik.hashamdev;

import android.content.DialogInterface;

/**
 * Clears Audio60969's showingTrackInfo when the dialog is cancelled rather than clicked.
 */
final class Audio60969DialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio60969 audio;

    Audio60969DialogCancelListener(Audio60969 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.audio.showingTrackInfo = false;
    }
}

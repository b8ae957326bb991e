/*
 * Clears Audio60956's showingTrackInfo flag when a button of the track-info dialog is clicked.
 */
package com.sydatra.naik.hashamdev;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

    final Audio60956 audio;

    DismissClickListener(Audio60956 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        audio.showingTrackInfo = false;
    }
}

package com.sydatra.naik.hashamdev;

import android.content.DialogInterface;

/**
 * Clears Audio60969's showingTrackInfo on a click, whichever button was pressed.
 */
final class Audio60969DialogOkListener implements DialogInterface.OnClickListener {
    final Audio60969 audio;

    Audio60969DialogOkListener(Audio60969 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.audio.showingTrackInfo = false;
    }
}

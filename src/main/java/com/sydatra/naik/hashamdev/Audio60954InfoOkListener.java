/*
 * Marks the track details as no longer showing when a dialog button is pressed; which button it
 * was is not read.
 */
package com.sydatra.naik.hashamdev;

import android.content.DialogInterface;

final class Audio60954InfoOkListener implements DialogInterface.OnClickListener {
    final Audio60954 audio;

    Audio60954InfoOkListener(Audio60954 audio) {
        this.audio = audio;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.audio.showingTrackInfo = false;
    }
}

/*
 * Any button click on its dialog clears showingTrackInfo on the Audio60968 screen, whichever
 * button the which value names.
 */
package com.sydatra.naik.hashamdev;

import android.content.DialogInterface;

final class DismissClickListenerAlt implements DialogInterface.OnClickListener {
    final Audio60968 audio;

    DismissClickListenerAlt(Audio60968 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.audio.showingTrackInfo = false;
    }
}

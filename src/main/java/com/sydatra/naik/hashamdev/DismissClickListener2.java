/*
 * Any button click on its dialog clears showingTrackInfo on the Audio60964 screen, whichever
 * button the which value names.
 */
package com.sydatra.naik.hashamdev;

import android.content.DialogInterface;

final class DismissClickListener2 implements DialogInterface.OnClickListener {
    final Audio60964 audio;

    DismissClickListener2(Audio60964 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.audio.showingTrackInfo = false;
    }
}

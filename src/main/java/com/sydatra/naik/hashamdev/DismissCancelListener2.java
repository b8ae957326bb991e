/*
 * Clears Audio60956's showingTrackInfo flag when the track-info dialog is cancelled.
 */
package com.sydatra.naik.hashamdev;

import android.content.DialogInterface;

final class DismissCancelListener2 implements DialogInterface.OnCancelListener {

    final Audio60956 audio;

    DismissCancelListener2(Audio60956 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        audio.showingTrackInfo = false;
    }
}

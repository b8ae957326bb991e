/*
 * When the dialog this listener is attached to is cancelled, it clears showingTrackInfo so the
 * screen no longer treats the track info as shown.
 */
package com.sydatra.naik.hashamdev;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio60955 audio;

    DialogCancelListener2(Audio60955 audio) {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}

/*
 * Clicking any button of the dialog this listener is attached to clears showingTrackInfo; which
 * button was pressed does not matter.
 */
package com.sydatra.naik.hashamdev;

import android.content.DialogInterface;

final class DialogOkListener2 implements DialogInterface.OnClickListener {
    final Audio60955 audio;

    DialogOkListener2(Audio60955 audio) {
        this.audio = audio;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.audio.showingTrackInfo = false;
    }
}

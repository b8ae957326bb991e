/*
 * When the dialog is cancelled while a track-info loader exists, the loader is cancelled and
 * cleared, the pending item is dropped and dialog 3 is removed. With no loader, nothing happens.
 */
package com.sydatra.naik.hashamdev;

import android.content.DialogInterface;

final class CancelTaskListener4 implements DialogInterface.OnCancelListener {

    final Audio60956 audio;

    CancelTaskListener4(Audio60956 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (audio.trackInfoLoader != null) {
            audio.trackInfoLoader.cancel(true);
            Audio60956.clearTrackInfoLoader(audio);
            Audio60956.clearPendingTrackItem(audio);
            audio.removeDialog(3);
        }
    }
}

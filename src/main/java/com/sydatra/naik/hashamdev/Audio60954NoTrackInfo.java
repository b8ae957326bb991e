/*
 * Closes waiting dialog 3 and shows a long toast saying the track's information could not be
 * obtained.
 */
package com.sydatra.naik.hashamdev;

import android.widget.Toast;

final class Audio60954NoTrackInfo implements Runnable {
    final Audio60954 audio;

    Audio60954NoTrackInfo(Audio60954 audio) {
        this.audio = audio;
    }

    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

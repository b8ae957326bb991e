/*
 * Removes dialog 3 and shows a long toast saying the track info could not be loaded. Audio60956
 * serves as the Context for the toast.
 */
package com.sydatra.naik.hashamdev;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnable implements Runnable {

    final Audio60956 audio;

    ShowTrackInfoErrorRunnable(Audio60956 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

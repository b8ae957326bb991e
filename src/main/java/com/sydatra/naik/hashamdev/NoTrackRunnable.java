package com.sydatra.naik.hashamdev;

import android.widget.Toast;

/**
 * Closes Audio60969's dialog 3 and shows a long toast saying track info could not be fetched.
 */
final class NoTrackRunnable implements Runnable {
    final Audio60969 audio;

    NoTrackRunnable(Audio60969 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

/*
 * Closes waiting dialog 3 and shows a long toast saying the track's information could not be
 * obtained.
 */
package com.sydatra.naik.hashamdev;

import android.widget.Toast;

final class Audio60953NoTrackRunnable implements Runnable {
    final Audio60953 owner;

    Audio60953NoTrackRunnable(Audio60953 activity) {
        owner = activity;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

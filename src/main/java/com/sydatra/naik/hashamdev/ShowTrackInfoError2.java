package com.sydatra.naik.hashamdev;

import android.widget.Toast;

/**
 * Main-thread transition used by {@link Audio60958} to show metadata load errors.
 */
final class ShowTrackInfoError2 implements Runnable {
    /** Owning audio playback activity. */
    final Audio60958 activity;

    /**
     * @param activity owning audio playback activity
     */
    ShowTrackInfoError2(final Audio60958 activity) {
        this.activity = activity;
    }

    /** Reports track information load failure on the main thread. */
    @Override
    public final void run() {
        // 3 is the loading dialog
        activity.removeDialog(3);
        // Only the message is shown; unlike the cancel path, track fields and load state stay as
        // they were.
        Toast.makeText(
                activity,
                R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG)
                .show();
    }
}

package com.sydatra.naik.hashamdev;

import android.widget.Toast;

/**
 * Main-thread transition used by {@link Audio60957} to show metadata load errors.
 */
final class ShowTrackInfoError implements Runnable {
    /** Owning audio playback activity. */
    final Audio60957 activity;

    /**
     * @param activity owning audio playback activity
     */
    ShowTrackInfoError(final Audio60957 activity) {
        this.activity = activity;
    }

    /** Reports track information load failure on the main thread. */
    @Override
    public final void run() {
        // 3 is the loading dialog
        activity.removeDialog(3);
        // Only the message is shown after the loading dialog goes; track fields and load state are
        // left as they were.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
                .show();
    }
}

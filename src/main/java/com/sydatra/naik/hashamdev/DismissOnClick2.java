package com.sydatra.naik.hashamdev;

import android.content.DialogInterface;

/**
 * Dismiss listener used by {@link Audio60958} to hide track information after
 * the user presses a dialog button.
 */
final class DismissOnClick2 implements DialogInterface.OnClickListener {
    /** Owning audio playback activity. */
    final Audio60958 activity;

    /**
     * @param activity owning audio playback activity
     */
    DismissOnClick2(final Audio60958 activity) {
        this.activity = activity;
    }

    /** Clears dialog showing state. */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any button clears the flag; which is ignored, so every button closes track information.
        activity.showingTrackInfo = false;
    }
}

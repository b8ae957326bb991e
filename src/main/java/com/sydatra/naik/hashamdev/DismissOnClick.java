package com.sydatra.naik.hashamdev;

import android.content.DialogInterface;

/**
 * Dismiss listener used by {@link Audio60957} to hide track information after
 * the user presses a dialog button.
 */
final class DismissOnClick implements DialogInterface.OnClickListener {
    /** Owning audio playback activity. */
    final Audio60957 activity;

    /**
     * @param activity owning audio playback activity
     */
    DismissOnClick(final Audio60957 activity) {
        this.activity = activity;
    }

    /** Clears dialog showing state. */
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Any button clears the flag; which is ignored, so every button counts as closing the
        // track information dialog.
        activity.showingTrackInfo = false;
    }
}

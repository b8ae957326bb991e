package com.sydatra.naik.hashamdev;

import android.content.DialogInterface;

/**
 * Dismiss listener used by {@link Audio60958} to hide track information when
 * the dialog is cancelled.
 */
final class DismissOnCancel2 implements DialogInterface.OnCancelListener {
    /** Owning audio playback activity. */
    final Audio60958 activity;

    /**
     * @param activity owning audio playback activity
     */
    DismissOnCancel2(final Audio60958 activity) {
        this.activity = activity;
    }

    /** Clears dialog showing state. */
    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling with the back key skips the button listener, so the flag is cleared here too.
        activity.showingTrackInfo = false;
    }
}

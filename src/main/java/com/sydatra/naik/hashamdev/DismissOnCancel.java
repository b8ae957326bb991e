package com.sydatra.naik.hashamdev;

import android.content.DialogInterface;

/**
 * Dismiss listener used by {@link Audio60957} to hide track information when
 * the dialog is cancelled.
 */
final class DismissOnCancel implements DialogInterface.OnCancelListener {
    /** Owning audio playback activity. */
    final Audio60957 activity;

    /**
     * @param activity owning audio playback activity
     */
    DismissOnCancel(final Audio60957 activity) {
        this.activity = activity;
    }

    /** Clears dialog showing state. */
    @Override
    public final void onCancel(final DialogInterface dialog) {
        // Cancelling with the back key skips the button listener, so the flag has to be cleared
        // here as well.
        activity.showingTrackInfo = false;
    }
}

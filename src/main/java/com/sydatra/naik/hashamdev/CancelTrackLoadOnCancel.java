package com.sydatra.naik.hashamdev;

import android.content.DialogInterface;

/**
 * Loading dialog cancellation listener used by {@link Audio60957}.
 */
final class CancelTrackLoadOnCancel implements DialogInterface.OnCancelListener {
    /** Owning audio playback activity. */
    final Audio60957 activity;

    /**
     * @param activity owning audio playback activity
     */
    CancelTrackLoadOnCancel(final Audio60957 activity) {
        this.activity = activity;
    }

    /** Cancels the current metadata load when the loading dialog is dismissed. */
    @Override
    public final void onCancel(final DialogInterface dialog) {
        // With no loader set, nothing is undone and dialog 3 is not removed here.
        if (activity.trackInfoLoader != null) {
            // cancel(true) may interrupt the worker thread; load state and fields are cleared only
            // after the cancel is requested.
            activity.trackInfoLoader.cancel(true);
            activity.trackInfoLoader = null;
            activity.pendingTrack = null;
            // 3 is the loading dialog
            activity.removeDialog(3);
        }
    }
}

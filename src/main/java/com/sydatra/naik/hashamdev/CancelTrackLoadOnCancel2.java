package com.sydatra.naik.hashamdev;

import android.content.DialogInterface;

/**
 * Loading dialog cancellation listener used by {@link Audio60958}.
 */
final class CancelTrackLoadOnCancel2 implements DialogInterface.OnCancelListener {
    /** Owning audio playback activity. */
    final Audio60958 activity;

    /**
     * @param activity owning audio playback activity
     */
    CancelTrackLoadOnCancel2(final Audio60958 activity) {
        this.activity = activity;
    }

    /** Cancels the current metadata load when the loading dialog is dismissed. */
    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no load task set, nothing is undone and dialog 3 is not removed here.
        if (activity.loadTask != null) {
            // cancel(true) may interrupt the worker thread; load state and fields are cleared only
            // after the cancel is requested.
            activity.loadTask.cancel(true);
            Audio60958.clearLoadTask(activity);
            Audio60958.clearPendingTrack(activity);
            // 3 is the loading dialog
            activity.removeDialog(3);
        }
    }
}

/*
 * When the progress dialog is cancelled, stops the running track-info task and clears the
 * activity's task and pending item.
 */
package com.sydatra.naik.hashamdev;

import android.content.DialogInterface;

final class CancelTaskListener3 implements DialogInterface.OnCancelListener
{
    @Override
    public void onCancel(final DialogInterface dialog)
    {
        // With no task running the cancel does nothing, and dialog 3 is not removed.
        if (activity.trackInfoTask != null)
        {
            // cancel(true) lets the running task be interrupted.
            activity.trackInfoTask.cancel(true);
            Audio59799.clearTrackInfoTask(activity);
            Audio59799.clearPendingItem(activity);
            activity.removeDialog(3);
        }
    }

    CancelTaskListener3(final Audio59799 parent)
    {
        activity = parent;
    }

    final Audio59799 activity;
}

package com.sydatra.naik.hashamdev;

import android.content.DialogInterface;

final class Audio60952CancelTaskListener implements DialogInterface.OnCancelListener
{
    /**
     * Does nothing when no track-info task exists. cancel(true) lets AsyncTask interrupt the
     * worker thread if the task is already running.
     */
    @Override
    public void onCancel(final DialogInterface dialog)
    {
        if (activity.trackInfoTask != null)
        {
            activity.trackInfoTask.cancel(true);
            Audio60952.resetTrackInfoFields(activity);
            Audio60952.clearTrackInfo(activity);
            activity.removeDialog(3);
        }
    }

    Audio60952CancelTaskListener(final Audio60952 parent)
    {
        activity = parent;
    }

    final Audio60952 activity;
}

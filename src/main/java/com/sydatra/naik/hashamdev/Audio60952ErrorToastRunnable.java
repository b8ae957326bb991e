package com.sydatra.naik.hashamdev;

import android.widget.Toast;

final class Audio60952ErrorToastRunnable implements Runnable
{
    /**
     * Removes dialog 3 before the long toast, so the two are never on screen together.
     */
    @Override
    public void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    Audio60952ErrorToastRunnable(final Audio60952 parent)
    {
        activity = parent;
    }

    final Audio60952 activity;
}

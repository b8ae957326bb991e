package com.sydatra.naik.hashamdev;

import android.content.DialogInterface;

final class Audio60952DialogCancelListener implements DialogInterface.OnCancelListener
{
    /**
     * Clears showingTrackInfo when the dialog is cancelled, keeping the flag in step with what is
     * on screen.
     */
    @Override
    public void onCancel(final DialogInterface dialog)
    {
        activity.showingTrackInfo = false;
    }

    Audio60952DialogCancelListener(final Audio60952 parent)
    {
        activity = parent;
    }

    final Audio60952 activity;
}

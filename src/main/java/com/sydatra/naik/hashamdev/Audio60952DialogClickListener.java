package com.sydatra.naik.hashamdev;

import android.content.DialogInterface;

final class Audio60952DialogClickListener implements DialogInterface.OnClickListener
{
    /**
     * Any button press clears showingTrackInfo, the same as cancelling the dialog.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int button)
    {
        activity.showingTrackInfo = false;
    }

    Audio60952DialogClickListener(final Audio60952 parent)
    {
        activity = parent;
    }

    final Audio60952 activity;
}

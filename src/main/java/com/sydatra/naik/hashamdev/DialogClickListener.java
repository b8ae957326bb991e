/*
 * Clears showingTrackInfo when any button of the attached dialog is clicked. The button id is
 * ignored, so all buttons act alike.
 */
package com.sydatra.naik.hashamdev;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener
{
    @Override
    public void onClick(final DialogInterface dialog, final int button)
    {
        activity.showingTrackInfo = false;
    }

    DialogClickListener(final Audio59799 parent)
    {
        activity = parent;
    }

    final Audio59799 activity;
}

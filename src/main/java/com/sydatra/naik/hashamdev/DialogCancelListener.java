/*
 * Clears the activity's showingTrackInfo flag whenever the dialog it is attached to is cancelled.
 */
package com.sydatra.naik.hashamdev;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener
{
    @Override
    public void onCancel(final DialogInterface dialog)
    {
        activity.showingTrackInfo = false;
    }

    DialogCancelListener(final Audio59799 parent)
    {
        activity = parent;
    }

    final Audio59799 activity;
}

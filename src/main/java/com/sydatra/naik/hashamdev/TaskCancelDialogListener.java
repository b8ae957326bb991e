/*
 * When dialog 3 is cancelled, cancels the pending metadata task and allows it to be interrupted,
 * clears the stored task and item, and removes dialog 3.
 */
package com.sydatra.naik.hashamdev;

import android.content.DialogInterface;

final class TaskCancelDialogListener implements DialogInterface.OnCancelListener {
    final Audio60961 owner;

    TaskCancelDialogListener(Audio60961 activity) {
        owner = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // If no task is pending, the cancel does nothing else; dialog 3 is not removed here.
        if (owner.pendingInfoTask != null) {
            owner.pendingInfoTask.cancel(true);
            Audio60961.clearMetadataTask(owner);
            Audio60961.clearTrackInfoItem(owner);
            owner.removeDialog(3);
        }
    }
}

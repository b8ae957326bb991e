/*
 * When the waiting dialog is cancelled, this cancels the running info task, clears the task and
 * the pending item, and removes dialog 3; with no task it does nothing.
 */
package com.sydatra.naik.hashamdev;

import android.content.DialogInterface;

final class Audio60953ProgressCancelListener implements DialogInterface.OnCancelListener {
    final Audio60953 owner;

    Audio60953ProgressCancelListener(Audio60953 activity) {
        owner = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (owner.infoTask != null) {
            owner.infoTask.cancel(true);
            Audio60953.clearInfoTask(owner);
            Audio60953.clearPendingItem(owner);
            owner.removeDialog(3);
        }
    }
}

/*
 * On dialog cancel, if a task is running it is cancelled with interruption, then currentTask and
 * pendingItem are cleared and dialog 3 is removed; with no task nothing happens.
 */
package com.sydatra.naik.hashamdev;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio59796 player;

    CancelTaskListener(Audio59796 audio) {
        player = audio;
    }

    public final void onCancel(DialogInterface dialog) {
        if (player.currentTask != null) {
            player.currentTask.cancel(true);
            player.currentTask = null;
            player.pendingItem = null;
            player.removeDialog(3);
        }
    }
}

/*
 * Removes dialog 3 and shows the unable_to_get_track_info string in a long toast, using the player
 * as context.
 */
package com.sydatra.naik.hashamdev;

import android.widget.Toast;

final class ToastErrorTask implements Runnable {
    final Audio59796 player;

    ToastErrorTask(Audio59796 audio)
    {
        player = audio;
    }

    public final void run()
    {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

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
        // The literal 1 is Toast.LENGTH_LONG.
        Toast.makeText(player, R.string.unable_to_get_track_info, 1).show();
    }
}

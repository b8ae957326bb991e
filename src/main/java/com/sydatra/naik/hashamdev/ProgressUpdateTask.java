/*
 * Copies the playback service's position into the seek bar and current-time text, then reposts
 * mUpdateTimeTask one second later while the service plays; once playback stops the loop ends.
 */
package com.sydatra.naik.hashamdev;

final class ProgressUpdateTask implements Runnable {
    final Audio59796 player;

    ProgressUpdateTask(Audio59796 audio) {
        player = audio;
    }

    public final void run()
    {
        if (player.mService != null) {
            if (player.seekBar != null) {
                int i = player.mService.getPosition();
                // A position of -1 is still written to the seek bar, but the text shows 0:00
                // instead of a formatted time.
                if (i != -1) {
                    player.seekBar.setProgress(i);
                    player.setCurrentTime(Audio59796.formatTime(i));
                } else {
                    player.seekBar.setProgress(i);
                    player.setCurrentTime("0:00");
                }
                if (player.mService.isPlaying()) {
                    player.seekBar.postDelayed(player.mUpdateTimeTask, 1000L);
                }
            }
        }
    }
}

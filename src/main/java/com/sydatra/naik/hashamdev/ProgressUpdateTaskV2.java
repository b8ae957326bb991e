/*
 * Copies the playback service's position into the seek bar and current-time text, then reposts
 * seekRunnable one second later while the service plays; once playback stops the loop ends.
 */
package com.sydatra.naik.hashamdev;

final class ProgressUpdateTaskV2 implements Runnable {
    final Audio59797 player;

    ProgressUpdateTaskV2(Audio59797 audio) {
        player = audio;
    }

    public final void run()
    {
        if (player.audioService != null) {
            if (player.seekBar != null) {
                int i = player.audioService.getPosition();
                // A position of -1 is still written to the seek bar, but the text shows 0:00
                // instead of a formatted time.
                if (i != -1) {
                    player.seekBar.setProgress(i);
                    player.setCurrentTimeText(TimeFormatter.format(i));
                } else {
                    player.seekBar.setProgress(i);
                    player.setCurrentTimeText("0:00");
                }
                if (player.audioService.isPlaying()) {
                    player.seekBar.postDelayed(player.seekRunnable, 1000L);
                }
            }
        }
    }
}

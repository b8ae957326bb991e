/*
 * Updates Audio60957's seek bar and time text from the player's position. It reposts seekUpdater
 * after 1000 ms only while the player is playing, so the updates stop when playback stops.
 */
package com.sydatra.naik.hashamdev;

final class ProgressUpdateRunnable4 implements Runnable {

    final Audio60957 audio;

    ProgressUpdateRunnable4(Audio60957 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int i = audio.audioService.getPosition();
                if (i != -1) {
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTimeText(TimeFormatter.format(i));
                } else {
                    // A position of -1 is still passed to the seek bar as it is, while the text
                    // shows "0:00".
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTimeText("0:00");
                }
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.seekUpdater, 1000L);
                }
            }
        }
    }
}

/*
 * Polls the player position into the seek bar and time label. While playing, it reposts the
 * owner's seekBarUpdater after 1000 ms, so updates repeat about once a second until playback stops
 * or the service or seek bar is gone.
 */
package com.sydatra.naik.hashamdev;

final class ProgressUpdateRunnableAlt implements Runnable {
    final Audio60956 audio;

    ProgressUpdateRunnableAlt(Audio60956 audio) {
        this.audio = audio;
    }

    public final void run() {
        if (this.audio.audioService != null) {
            // Without a seek bar, no further update is scheduled.
            if (this.audio.seekBar == null) {
                return;
            }
            int nowPosmillis = this.audio.audioService.getPosition();
            // A -1 position is set on the bar without change, while the label falls back to 0:00.
            if (nowPosmillis != -1) {
                this.audio.seekBar.setProgress(nowPosmillis);
                this.audio.setCurrentTime(Audio60956.formatTime(nowPosmillis));
            } else {
                this.audio.seekBar.setProgress(nowPosmillis);
                this.audio.setCurrentTime("0:00");
            }
            if (this.audio.audioService.isPlaying()) {
                // Rescheduling happens only while isPlaying is true; a paused player gets one
                // final update.
                this.audio.seekBar.postDelayed(this.audio.seekBarUpdater, 1000);
            }
        }
    }
}

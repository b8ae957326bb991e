/*
 * Copies the service position into the Audio60964 seek bar and time label. While the service
 * reports playing, it posts seekUpdater to run again one second later. With no service or no seek
 * bar it does nothing.
 */
package com.sydatra.naik.hashamdev;

final class ProgressUpdater2 implements Runnable {
    final Audio60964 audio;

    ProgressUpdater2(Audio60964 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (this.audio.audioService != null) {
            if (this.audio.seekBar != null) {
                int i = this.audio.audioService.getPosition();
                // A position of -1 still goes to setProgress unchanged, but the label shows "0:00"
                // instead of a formatted time.
                if (i != -1) {
                    this.audio.seekBar.setProgress(i);
                    this.audio.setCurrentTime(Audio60964.formatTime(i));
                } else {
                    this.audio.seekBar.setProgress(i);
                    this.audio.setCurrentTime("0:00");
                }
                // Once playback stops, nothing is reposted, so the updates end until something
                // posts them again.
                if (this.audio.audioService.isPlaying()) {
                    this.audio.seekBar.postDelayed(this.audio.seekUpdater, 1000);
                }
            }
        }
    }
}

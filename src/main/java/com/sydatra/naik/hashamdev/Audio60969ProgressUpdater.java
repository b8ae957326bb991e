package com.sydatra.naik.hashamdev;

/**
 * Refreshes Audio60969's seek bar and time label from the service position, then reschedules
 * itself every second, but only while playing.
 */
final class Audio60969ProgressUpdater implements Runnable {
    final Audio60969 audio;

    Audio60969ProgressUpdater(Audio60969 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (this.audio.audioService != null && this.audio.seekBar != null) {
            int i = this.audio.audioService.getPosition();
            // A position of -1 shows "0:00" rather than a formatted time.
            this.audio.seekBar.setProgress(i);
            this.audio.setCurrentTime(i != -1 ? TimeFormatter.format(i) : "0:00");
            if (this.audio.audioService.isPlaying()) {
                this.audio.seekBar.postDelayed(this.audio.progressUpdater, 1000);
            }
        }
    }
}

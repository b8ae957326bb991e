/*
 * Periodic tick that copies the service's playback position into the seek bar and the time label.
 * It posts seekUpdater again after 1000 ms while the service is playing.
 */
package com.sydatra.naik.hashamdev;

final class ProgressUpdateRunnable6 implements Runnable {
    final Audio60962 owner;

    ProgressUpdateRunnable6(Audio60962 activity) {
        owner = activity;
    }

    @Override
    public final void run() {
        // Without a bound service there is nothing to read, and the tick is not posted again.
        if (owner.audioService == null) {
            return;
        }
        if (owner.seekBar != null) {
            int ms = owner.audioService.getPosition();
            // A position of -1 still goes to the bar, but the label shows "0:00" instead of a
            // formatted -1.
            if (ms != -1) {
                owner.seekBar.setProgress(ms);
                owner.setCurrentTime(Audio60962.formatTime(ms));
            } else {
                owner.seekBar.setProgress(ms);
                owner.setCurrentTime("0:00");
            }
            // Once playback stops, no further post is made, so the loop ends here.
            if (owner.audioService.isPlaying())
                owner.seekBar.postDelayed(owner.seekUpdater, 1000L);
        } else {
            Audio60962.tracePositionChanges();
        }
    }
}

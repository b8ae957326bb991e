package com.sydatra.naik.hashamdev;

/**
 * Main-thread progress runnable used by {@link Audio60958} to drive the seek bar
 * while playback is running.
 */
final class ProgressUpdater implements Runnable {
    /** Audio playback activity being controlled. */
    final Audio60958 activity;

    /**
     * @param activity audio playback activity being controlled
     */
    ProgressUpdater(final Audio60958 activity) {
        this.activity = activity;
    }

    /**
     * Polls AudioService position and updates progress + elapsed time text.
     * Reschedules the activity's updater while playback is running.
     */
    @Override
    public final void run() {
        // With no service, nothing is updated and the updater is not rescheduled.
        if (activity.audioService == null) return;
        if (activity.seekBar != null) {
            final int pos = activity.audioService.getPosition();
            // -1 means no position is available
            if (pos != -1) {
                activity.seekBar.setProgress(pos);
                activity.setTimeCurrent(Audio60958.formatTime(pos));
            } else {
                // The bar is given -1, which setProgress clamps to 0, and the label shows 0:00.
                activity.seekBar.setProgress(pos);
                activity.setTimeCurrent("0:00");
            }
            // Reschedule only while actively playing, so we don't spin when idle.
            if (activity.audioService.isPlaying()) {
                // Only a playing service reschedules, about one second later; paused or stopped
                // ends the polling until the updater is posted again.
                activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
            }
        }
    }
}

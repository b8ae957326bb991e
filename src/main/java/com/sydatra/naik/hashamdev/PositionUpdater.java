/*
 * Refreshes Audio60953's seek bar and elapsed-time label from the audio service's position. It
 * reposts itself through the seek bar every second for as long as playback continues.
 */
package com.sydatra.naik.hashamdev;

final class PositionUpdater implements Runnable {
    final Audio60953 owner;

    PositionUpdater(Audio60953 activity) {
        owner = activity;
    }

    @Override
    public final void run() {
        // With no bound service nothing is read and nothing is reposted, so the refresh loop ends
        // here.
        if (owner.audioService == null) {
            return;
        }
        if (owner.seekBar != null) {
            int ms = owner.audioService.getPosition();
            // -1 means no position is available, and the label then shows 0:00.
            if (ms != -1) {
                owner.seekBar.setProgress(ms);
                owner.setCurrentTimeText(Audio60953.formatTime(ms));
            } else {
                owner.seekBar.setProgress(ms);
                owner.setCurrentTimeText("0:00");
            }
            // Reposts itself every 1000 ms only while playing.
            if (owner.audioService.isPlaying())
                owner.seekBar.postDelayed(owner.positionUpdater, 1000L);
        } else {
            Audio60953.positionLoggingEnabled();
        }
    }
}

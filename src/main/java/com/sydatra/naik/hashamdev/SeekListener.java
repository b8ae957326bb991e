/*
 * Acts only on user changes once audioService is set; progress set from code and touch start or
 * stop do nothing.
 */
package com.sydatra.naik.hashamdev;

import android.widget.SeekBar;

/**
 * Seeks the player when the user drags Audio60969's seek bar.
 */
final class SeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio60969 audio;

    SeekListener(Audio60969 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.audio.audioService != null) {
            // Seeks only when isPlayingThisPlaylist holds, yet the label still shows the dragged
            // time.
            if (this.audio.isPlayingThisPlaylist()) {
                this.audio.audioService.seekTo(progress);
            }
            // Progress is in milliseconds, e.g. 61000 gives "1:01".
            this.audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}

/*
 * Handles seek bar drags by the user. Each drag updates the time label, and it also seeks the
 * player when this screen's playlist is the one playing.
 */
package com.sydatra.naik.hashamdev;

import android.widget.SeekBar;

final class ProgressSeekListener3 implements SeekBar.OnSeekBarChangeListener {
    final Audio60955 audio;

    ProgressSeekListener3(Audio60955 audio) {
        this.audio = audio;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set in code, such as by the periodic updater, arrives with fromUser false, so
        // it never triggers a seek.
        if (fromUser && this.audio.audioService != null) {
            if (this.audio.isPlayingThisPlaylist()) {
                this.audio.audioService.seekTo(progress);
            }
            // The label follows the drag even when no seek happens, because another playlist is
            // playing.
            audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}

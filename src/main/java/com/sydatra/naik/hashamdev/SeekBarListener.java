/*
 * Reacts only to user drags of Audio59796's seek bar once mService is set; touch start and stop
 * are ignored.
 */
package com.sydatra.naik.hashamdev;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio59796 player;

    SeekBarListener(Audio59796 audio) {
        player = audio;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && player.mService != null) {
            // Seeks only while isPlayingPlaylist is true; the time label below updates either way.
            if (player.isPlayingPlaylist()) {
                player.mService.seekTo(progress);
            }
            player.setCurrentTime(Audio59796.formatTime(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}

/*
 * Applies user drags of the seek bar. The service seeks only when this player's playlist is the
 * one playing, but the time text always follows the drag. Progress changes made by code are
 * ignored.
 */
package com.sydatra.naik.hashamdev;

import android.widget.SeekBar;

final class SeekBarListener2 implements SeekBar.OnSeekBarChangeListener {
    final Audio59797 player;

    SeekBarListener2(Audio59797 audio) {
        player = audio;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && player.audioService != null) {
            if (player.isPlayingThisPlaylist()) {
                player.audioService.seekTo(progress);
            }
            player.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}

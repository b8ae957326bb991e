/*
 * Seeks the player when the user drags the seek bar and updates the time label to match; touch
 * start and stop need no action.
 */
package com.sydatra.naik.hashamdev;

import android.widget.SeekBar;

final class Audio60953SeekListener
    implements android.widget.SeekBar.OnSeekBarChangeListener {

    final Audio60953 owner;

    Audio60953SeekListener(Audio60953 activity) {
        owner = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek. Progress set by the position updater arrives with fromUser false.
        if (fromUser && owner.audioService != null) {
            // The player seeks only when it plays this screen's playlist, but the label follows
            // the drag in either case.
            if (owner.isPlayingThisPlaylist())
                owner.audioService.seekTo(progress);
            owner.setCurrentTimeText(Audio60953.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) { }
}

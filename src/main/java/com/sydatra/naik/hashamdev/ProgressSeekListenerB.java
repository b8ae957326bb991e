/*
 * Seek bar listener for Audio60964 that reacts only to user drags. It seeks the service when this
 * screen's playlist is playing and updates the time label in either case.
 */
package com.sydatra.naik.hashamdev;

import android.widget.SeekBar;

final class ProgressSeekListenerB
    implements android.widget.SeekBar.OnSeekBarChangeListener {

    final Audio60964 owner;

    ProgressSeekListenerB(Audio60964 activity) {
        owner = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Calls to setProgress from code arrive with fromUser set to false and are ignored, so the
        // periodic updater does not trigger seeks.
        if (fromUser && owner.audioService != null) {
            if (owner.isPlayingPlaylist())
                owner.audioService.seekTo(progress);
            // The label follows the drag even when no seek is made, for example while another
            // playlist is playing.
            owner.setCurrentTime(Audio60964.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) { }
}

package com.sydatra.naik.hashamdev;

import android.widget.SeekBar;

/**
 * Reacts only to drags by the user, so progress set in code, such as by ProgressUpdateRunnable4,
 * is ignored.
 */
final class SeekBarListener4 implements SeekBar.OnSeekBarChangeListener {

    final Audio60957 audio;

    SeekBarListener4(Audio60957 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && audio.audioService != null) {
            if (audio.isPlayingPlaylist()) {
                // The player seeks only while the screen's playlist is playing, but the time text
                // below follows the drag either way.
                audio.audioService.seekTo(progress);
            }
            audio.setCurrentTimeText(TimeFormatter.format(progress));
        }

    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}

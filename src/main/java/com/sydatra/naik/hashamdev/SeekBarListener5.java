package com.sydatra.naik.hashamdev;

import android.widget.SeekBar;

/**
 * Listener for user-driven seek bar changes.
 * <p>Detects programmatic versus user changes and translates user seeks to the
 * audio service.</p>
 */
final class SeekBarListener5 implements SeekBar.OnSeekBarChangeListener {
    /** Audio playback activity being controlled. */
    final Audio60958 activity;

    /**
     * @param activity audio playback activity being controlled
     */
    SeekBarListener5(final Audio60958 activity) {
        this.activity = activity;
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }

    /**
     * User-driven seek — seeks the service when allowed and updates the
     * elapsed time label.
     */
    @Override
    public final void onProgressChanged(
            final SeekBar seekBar,
            final int progress,
            final boolean fromUser) {
        // setProgress calls from the progress updater arrive with fromUser false and are ignored,
        // so they never seek.
        if (!fromUser || activity.audioService == null) return;
        if (activity.isPlayingPlaylist()) {
            // Seeks only when isPlayingPlaylist holds; the elapsed label follows the thumb either
            // way.
            activity.audioService.seekTo(progress);
        }
        activity.setTimeCurrent(Audio60958.formatTime(progress));
    }
}

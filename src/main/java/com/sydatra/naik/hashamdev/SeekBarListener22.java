package com.sydatra.naik.hashamdev;

import android.widget.SeekBar;

/**
 * Listener for user-driven seek bar changes.
 * <p>Detects programmatic versus user changes and translates user seeks to the
 * audio service.</p>
 */
final class SeekBarListener22 implements SeekBar.OnSeekBarChangeListener {
    /** Audio playback activity being controlled. */
    final Audio60960 activity;

    /**
     * @param activity audio playback activity being controlled
     */
    SeekBarListener22(final Audio60960 activity) {
        this.activity = activity;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * User-driven seek — seeks the service when allowed and updates the
     * elapsed time label.
     */
    @Override
    public final void onProgressChanged(
            SeekBar seekBar,
            int progress,
            boolean fromUser) {
        // setProgress calls made from code arrive with fromUser false and are ignored, so they
        // never seek.
        if (!fromUser || activity.audioService == null) return;
        if (activity.isPlayingPlaylist()) {
            // Seeks only when isPlayingPlaylist holds; the elapsed label follows the thumb either
            // way.
            activity.audioService.seekTo(progress);
        }
        activity.setCurrentTime(Audio60960.formatTime(progress));
    }
}

package com.sydatra.naik.hashamdev;

import android.widget.ScrollView;

/**
 * Restores Audio60969's saved vertical offset trackInfoScrollY and keeps x at 0.
 */
final class Audio60969ScrollRestoreRunnable implements Runnable {
    final Audio60969 audio;
    final ScrollView view;

    Audio60969ScrollRestoreRunnable(Audio60969 audio, ScrollView view) {
        this.audio = audio;
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.scrollTo(0, this.audio.trackInfoScrollY);
    }
}

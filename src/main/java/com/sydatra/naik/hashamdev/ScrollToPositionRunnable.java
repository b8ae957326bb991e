package com.sydatra.naik.hashamdev;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
    final Audio60955 audio;
    final ScrollView view;

    ScrollToPositionRunnable(Audio60955 audio, ScrollView scrollView) {
        this.audio = audio;
        this.view = scrollView;
    }

    public final void run() {
        // Restores the saved vertical offset; the horizontal offset is always 0.
        this.view.scrollTo(0, this.audio.trackInfoScrollY);
    }
}

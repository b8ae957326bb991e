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
        int i = 0;
        int i2 = this.audio.trackInfoScrollY;
        // Restores the saved vertical offset; the horizontal offset is always 0.
        this.view.scrollTo(i, i2);
    }
}

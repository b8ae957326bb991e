/*
 * Scrolls the given view to x 0 and to Audio60956's trackInfoScrollY. The offset is read when the
 * runnable runs, not when it is built.
 */
package com.sydatra.naik.hashamdev;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable {

    final ScrollView scrollView;
    final Audio60956 audio;

    ScrollToPositionRunnable2(Audio60956 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}

/*
 * Scrolls the given ScrollView to the Audio60968 screen's trackInfoScrollY, read when run()
 * executes rather than when the runnable was built.
 */
package com.sydatra.naik.hashamdev;

import android.widget.ScrollView;

final class ScrollToEndRunnableAlt implements Runnable {
    final Audio60968 audio;
    final ScrollView view;

    ScrollToEndRunnableAlt(Audio60968 audio, ScrollView view) {
        this.audio = audio;
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.scrollTo(0, this.audio.trackInfoScrollY);
    }
}

/*
 * Scrolls a track-info ScrollView back to the owner's saved vertical offset, with the horizontal
 * offset kept at 0.
 */
package com.sydatra.naik.hashamdev;

import android.widget.ScrollView;

final class ScrollToPositionRunnable4 implements Runnable {
    final Audio60961 owner;
    final ScrollView scrollView;

    ScrollToPositionRunnable4(Audio60961 activity, ScrollView view) {
        owner = activity;
        scrollView = view;
    }

    @Override
    public final void run() {
        // trackInfoScrollY is read when the runnable runs, not when it is built.
        scrollView.scrollTo(0, owner.trackInfoScrollY);
    }
}

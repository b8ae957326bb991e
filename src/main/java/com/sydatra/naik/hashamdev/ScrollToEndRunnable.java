/*
 * Scrolls a track-info ScrollView back to the owner's saved vertical offset, with the horizontal
 * offset kept at 0.
 */
package com.sydatra.naik.hashamdev;

import android.widget.ScrollView;

final class ScrollToEndRunnable implements Runnable {
    final Audio60962 owner;
    final ScrollView scrollView;

    ScrollToEndRunnable(Audio60962 activity, ScrollView view) {
        owner = activity;
        scrollView = view;
    }

    @Override
    public final void run() {
        // trackInfoScrollY is read when the runnable runs, not when it is built.
        scrollView.scrollTo(0, owner.trackInfoScrollY);
    }
}

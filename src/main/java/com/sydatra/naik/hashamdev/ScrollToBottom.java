package com.sydatra.naik.hashamdev;

import android.widget.ScrollView;

/**
 * Scrolls to the saved trackInfoScrollY offset; x is always 0.
 */
final class ScrollToBottom implements Runnable {
    final Audio60953 owner;
    final ScrollView scrollView;

    ScrollToBottom(Audio60953 activity, ScrollView view) {
        owner = activity;
        scrollView = view;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, owner.trackInfoScrollY);
    }
}

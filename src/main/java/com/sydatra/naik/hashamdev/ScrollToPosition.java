package com.sydatra.naik.hashamdev;

import android.widget.ScrollView;

/**
 * Scroll restoration runnable used by {@link Audio60957} track information views.
 */
final class ScrollToPosition implements Runnable {
    /** Owning audio playback activity. */
    final Audio60957 activity;
    /** Scroll view that should be restored. */
    final ScrollView scrollView;

    /**
     * @param activity owning audio playback activity
     * @param scrollView scroll view that should be restored
     */
    ScrollToPosition(final Audio60957 activity, final ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    /** Restores the saved vertical scroll offset. */
    @Override
    public final void run() {
        // Only the saved vertical offset is restored and x is always 0; ScrollView clamps an
        // offset past the content's end.
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}

package com.sydatra.naik.hashamdev;

import android.widget.ScrollView;

final class Audio60952ScrollRunnable implements Runnable
{
    /**
     * Restores only the vertical offset from trackInfoScrollY. The horizontal position is always
     * 0.
     */
    @Override
    public void run()
    {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

    Audio60952ScrollRunnable(final Audio60952 parent, final ScrollView view)
    {
        activity = parent;
        scrollView = view;
    }

    final Audio60952 activity;
    final ScrollView scrollView;
}

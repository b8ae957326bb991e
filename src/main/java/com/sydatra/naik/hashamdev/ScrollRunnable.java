/*
 * When run, scrolls the given ScrollView to the activity's stored trackInfoScrollY, with x fixed
 * at 0.
 */
package com.sydatra.naik.hashamdev;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable
{
    @Override
    public void run()
    {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

    ScrollRunnable(final Audio59799 parent, final ScrollView view)
    {
        activity = parent;
        scrollView = view;
    }

    final Audio59799 activity;
    final ScrollView scrollView;
}

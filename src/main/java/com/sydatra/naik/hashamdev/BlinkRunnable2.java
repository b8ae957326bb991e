package com.sydatra.naik.hashamdev;

import android.view.View;

/**
 * Each run applies the current blinkVisible value and then flips it, so the next run shows the
 * opposite state. It does not reschedule itself.
 */
final class BlinkRunnable2 implements Runnable
{
    //blink the current time view
    @Override
    public void run()
    {
        if (activity.timeCurrentView != null)
        {
            if (activity.blinkVisible) activity.timeCurrentView.setVisibility(View.VISIBLE);
            else activity.timeCurrentView.setVisibility(View.INVISIBLE);
            activity.blinkVisible = !activity.blinkVisible;
        }
    }

    BlinkRunnable2(final Audio60952 parent)
    {
        activity = parent;
    }

    final Audio60952 activity;
}

/*
 * Each run switches the current-time view between visible and invisible, so posting it again and
 * again makes the view blink; it does nothing while the view is null.
 */
package com.sydatra.naik.hashamdev;

import android.view.View;

final class BlinkRunnable5 implements Runnable {
    final Audio60962 owner;

    BlinkRunnable5(Audio60962 activity) {
        owner = activity;
    }

    @Override
    public final void run() {
        if (owner.currentTimeView != null) {
            // Visibility follows the flag's value before it is toggled: true shows the view, false
            // hides it.
            if (owner.blinkVisible)
                owner.currentTimeView.setVisibility(View.VISIBLE);
            else
                owner.currentTimeView.setVisibility(View.INVISIBLE);
            owner.blinkVisible = !owner.blinkVisible;
        }
    }
}

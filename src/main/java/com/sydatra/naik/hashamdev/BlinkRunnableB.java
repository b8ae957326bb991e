/*
 * Each run switches timeCurrentView between visible and invisible, so posting it again and again
 * makes the view blink; it does nothing while the view is null.
 */
package com.sydatra.naik.hashamdev;

import android.view.View;

final class BlinkRunnableB implements Runnable {
    final Audio60964 owner;

    BlinkRunnableB(Audio60964 activity) {
        owner = activity;
    }

    @Override
    public final void run() {
        if (owner.timeCurrentView != null) {
            // Visibility follows the flag's value before it is toggled: true shows the view, false
            // hides it.
            if (owner.blinkVisible)
                owner.timeCurrentView.setVisibility(View.VISIBLE);
            else
                owner.timeCurrentView.setVisibility(View.INVISIBLE);
            owner.blinkVisible = !owner.blinkVisible;
        }
    }
}

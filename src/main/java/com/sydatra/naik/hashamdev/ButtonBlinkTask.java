/*
 * Toggles the player's current-time view between visible and invisible on each run, flipping the
 * shared blinkVisible flag so that successive runs alternate; does nothing while the view is null.
 */
package com.sydatra.naik.hashamdev;

import android.view.View;

final class ButtonBlinkTask implements Runnable {
    final Audio59796 player;

    ButtonBlinkTask(Audio59796 audio) {
        player = audio;
    }

    public final void run() {
        if (player.timeCurrentView != null) {
            if (player.blinkVisible) {
                player.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                player.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            player.blinkVisible = !player.blinkVisible;
        }
    }
}

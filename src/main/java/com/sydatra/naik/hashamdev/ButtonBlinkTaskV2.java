/*
 * Toggles the player's currentTimeView between visible and invisible on each run, flipping the
 * shared blinkVisible flag so that successive runs alternate; does nothing while the view is null.
 */
package com.sydatra.naik.hashamdev;

import android.view.View;

final class ButtonBlinkTaskV2 implements Runnable {
    final Audio59797 player;

    ButtonBlinkTaskV2(Audio59797 audio) {
        player = audio;
    }

    public final void run() {
        if (player.currentTimeView != null) {
            if (player.blinkVisible) {
                player.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                player.currentTimeView.setVisibility(View.INVISIBLE);
            }
            player.blinkVisible = !player.blinkVisible;
        }
    }
}

/*
 * Scrolls the given ScrollView to the player's trackInfoScrollY at horizontal zero, reading the
 * value when it runs, not when it is constructed.
 */
package com.sydatra.naik.hashamdev;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {
    final Audio59796 player;
    final ScrollView view;

    ScrollToPositionTask(Audio59796 audio, ScrollView view) {
        player = audio;
        this.view = view;
    }

    public final void run()
    {
        view.scrollTo(0, player.trackInfoScrollY);
    }
}

package com.sydatra.naik.hashamdev;

import android.content.Context;

/**
 * Player settings the screens read on start.
 */
final class PodcastPreferences {

    private PodcastPreferences() {
    }

    /**
     * The app has one player type: tracks are streamed by AudioService.
     */
    static PlayerType getPlayerType(Context context) {
        return PlayerType.STREAM;
    }
}

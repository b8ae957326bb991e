/*
 * Fills the player's fields through setTrackInfo before showDialog(2), resets the scroll to the
 * top, and calls isNewHtml last with the item's URI; its return value is not used.
 */
package com.sydatra.naik.hashamdev;

/**
 * Replaces dialog 3 with dialog 2 built from the loaded metadata.
 */
final class ShowTrackRunnable implements Runnable {

    final Audio59797 player;
    final AudioItem item;
    final TrackMetadata result;

    ShowTrackRunnable(Audio59797 audio, AudioItem item, TrackMetadata result) {
        player = audio;
        this.item = item;
        this.result = result;
    }

    public final void run() {
        player.removeDialog(3);
        player.setTrackInfo(item, result);
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.showDialog(2);
        player.isNewHtml(item.getUri());
    }
}

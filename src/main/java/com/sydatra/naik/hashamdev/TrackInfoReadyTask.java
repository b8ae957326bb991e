/*
 * Runs on the UI thread once the metadata arrives. setTrackInfo and the flags are set before
 * showDialog(2) so the new dialog reads them, and isUnseenHtml is then called with the item's uri.
 */
package com.sydatra.naik.hashamdev;

/**
 * Replaces dialog 3 with dialog 2 built from the loaded metadata.
 */
final class TrackInfoReadyTask implements Runnable {

    final Audio59796 player;
    final AudioItem item;
    final TrackMetadata result;

    TrackInfoReadyTask(Audio59796 audio, AudioItem item, TrackMetadata result) {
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
        player.isUnseenHtml(item.getUri());
    }
}

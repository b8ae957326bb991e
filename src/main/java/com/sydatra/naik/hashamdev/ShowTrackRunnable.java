package com.sydatra.naik.hashamdev;

/**
 * Replaces dialog 3 with dialog 2 built from the loaded metadata. It then shows the item's name as
 * the track title.
 */
final class ShowTrackRunnable implements Runnable {

    final Audio59797 player;
    final AudioItem item;
    final TrackMetadata result;

    ShowTrackRunnable(Audio59797 audio, AudioItem audioitem, TrackMetadata trackmetadata) {
        player = audio;
        item = audioitem;
        result = trackmetadata;
    }

    public final void run() {
        player.removeDialog(3);
        player.showTrackInfo(item, result);
        Audio59797.refreshTrackInfo(player);
        player.showingTrackInfo = true;
        player.showDialog(2);
        player.setTrackTitle(item.getName());
    }
}

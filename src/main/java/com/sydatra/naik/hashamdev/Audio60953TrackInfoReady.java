/*
 * Runs once a track's metadata arrives. It closes waiting dialog 3, fills the track details from
 * the result, resets their scroll, marks them as showing, shows dialog 2, and then checks the
 * item's URI.
 */
package com.sydatra.naik.hashamdev;

final class Audio60953TrackInfoReady implements Runnable {
    final Audio60953 owner;
    final AudioItem item;
    final TrackMetadata result;

    Audio60953TrackInfoReady(Audio60953 activity, AudioItem audioItem, TrackMetadata metadata) {
        owner = activity;
        item = audioItem;
        result = metadata;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Audio60953.applyTrackMetadata(owner, item, result);
        Audio60953.resetTrackInfoScroll(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
        Audio60953.checkNewHtml(owner, item.getUri());
    }
}

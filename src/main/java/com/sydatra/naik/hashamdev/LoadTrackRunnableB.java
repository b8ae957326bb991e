/*
 * When run, replaces dialog 3 with dialog 2 and fills it with the loaded metadata for one
 * Audio60964 item.
 */
package com.sydatra.naik.hashamdev;

final class LoadTrackRunnableB implements Runnable {
    final Audio60964 owner;
    final AudioItem item;
    final TrackMetadata result;

    LoadTrackRunnableB(Audio60964 activity, AudioItem audioItem, TrackMetadata metadata) {
        owner = activity;
        item = audioItem;
        result = metadata;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Audio60964.fillTrackInfo(owner, item, result);
        Audio60964.resetTrackInfoScroll(owner);
        // The flag is set before showDialog, so dialog 2 is already marked as showing when it
        // appears.
        owner.showingTrackInfo = true;
        owner.showDialog(2);
        // The result of isNewMetadata is discarded here; only the call with the item's uri has an
        // effect.
        Audio60964.isNewMetadata(owner, item.getUri());
    }
}

package com.sydatra.naik.hashamdev;

/**
 * Shows the loaded track info in dialog 2 after closing dialog 3, then requests cache details for
 * the item's key.
 */
final class ReadyTrackRunnable implements Runnable {
    final Audio60968 audio;
    final AudioItem item;
    final TrackMetadata result;

    ReadyTrackRunnable(Audio60968 audio, AudioItem item, TrackMetadata result) {
        this.audio = audio;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Audio60968.applyTrackInfo(this.audio, this.item, this.result);
        Audio60968.prepareTrackInfo(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        Audio60968.requestCacheInfo(this.audio, this.item.getKey());
    }
}

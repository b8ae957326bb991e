package com.sydatra.naik.hashamdev;

/**
 * Shows the loaded track info in dialog 2 after closing dialog 3, then checks the item's URI with
 * hasNewHtml.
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
        this.audio.fillTrackInfo(this.item, this.result);
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        this.audio.hasNewHtml(this.item.getUri());
    }
}

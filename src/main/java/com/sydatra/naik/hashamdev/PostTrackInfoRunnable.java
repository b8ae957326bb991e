/*
 * Replaces Audio60969's progress dialog 3 with the stream-info dialog 2 for the item's loaded
 * metadata.
 */
package com.sydatra.naik.hashamdev;

/**
 * Shows a live stream's loaded status in dialog 2 after closing dialog 3.
 */
final class PostTrackInfoRunnable implements Runnable {
    final Audio60969 audio;
    final AudioItem item;
    final TrackMetadata result;

    PostTrackInfoRunnable(Audio60969 audio, AudioItem item, TrackMetadata result) {
        this.audio = audio;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.setStreamTrackInfo(this.item, this.result);
        // Reset before showing so the new info does not open at a scroll offset saved for earlier
        // info.
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        this.audio.hasNewTrackInfo(this.item.getUri());
    }
}

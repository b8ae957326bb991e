/*
 * Shows loaded track metadata on Audio60957. After opening the dialog it passes the item's uri to
 * isNewHtml.
 */
package com.sydatra.naik.hashamdev;

final class PlayTrackRunnable3 implements Runnable {

    final TrackMetadata result;
    final AudioItem item;
    final Audio60957 audio;

    PlayTrackRunnable3(Audio60957 audio, AudioItem item, TrackMetadata result) {
        this.audio = audio;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        // Closes dialog 3, fills the fields from the result, then opens dialog 2.
        audio.removeDialog(3);
        audio.setTrackInfo(item, result);
        // The saved scroll offset is reset so the dialog opens at the top.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        audio.isNewHtml(item.getUri());
    }
}

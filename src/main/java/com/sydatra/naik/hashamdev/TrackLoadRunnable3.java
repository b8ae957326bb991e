/*
 * Builds the track info from the item alone. It closes dialog 3 and drops the pending item and the
 * metadata task before filling the fields and opening dialog 2.
 */
package com.sydatra.naik.hashamdev;

/**
 * Opens dialog 2 with only the item's title and description, leaving artist, album, year and shoutcast
 * empty.
 */
final class TrackLoadRunnable3 implements Runnable {
    final Audio60964 audio;
    final AudioItem item;

    TrackLoadRunnable3(Audio60964 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed first, so it is already gone when dialog 2 is shown.
        this.audio.removeDialog(3);
        Audio60964.clearPendingItem(this.audio);
        Audio60964.clearMetadataTask(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        Audio60964.resetTrackInfoScroll(this.audio);
        // The flag is set before showDialog(2); the dismiss listeners clear it again.
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}

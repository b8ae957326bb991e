/*
 * Builds the track info from the item alone. It closes dialog 3 and clears pendingItem and
 * infoTask before filling the fields and opening dialog 2.
 */
package com.sydatra.naik.hashamdev;

/**
 * Opens dialog 2 with only the item's title and description, leaving artist, album, year and
 * shoutcast empty.
 */
final class TrackLoadRunnableAlt implements Runnable {
    final Audio60968 audio;
    final AudioItem item;

    TrackLoadRunnableAlt(Audio60968 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.pendingItem = null;
        this.audio.infoTask = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        // A zero offset makes ScrollToEndRunnableAlt move the info view back to the top.
        this.audio.trackInfoScrollY = 0;
        // The flag is set before showDialog(2); the dismiss listeners clear it again.
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}

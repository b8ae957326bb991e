package com.sydatra.naik.hashamdev;

/**
 * Opens Audio60969's dialog 2 with only the item's title and description, leaving artist, album,
 * year and shoutcast empty; posted when the item's asset cannot be opened.
 */
final class Audio60969TrackInfoErrorRunnable implements Runnable {
    final Audio60969 audio;
    final AudioItem item;

    Audio60969TrackInfoErrorRunnable(Audio60969 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before dialog 2 is shown.
        this.audio.removeDialog(3);
        this.audio.pendingItem = null;
        this.audio.pendingTask = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}

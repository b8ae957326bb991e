package com.sydatra.naik.hashamdev;

/**
 * Opens dialog 2 with only the item's title and source, leaving artist, album, year and shoutcast
 * empty.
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
        // Dialog 3 is removed before dialog 2 is shown.
        this.audio.removeDialog(3);
        Audio60968.clearTrackInfo(this.audio);
        Audio60968.resetTrackInfoState(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoSource = this.item.getSource();
        Audio60968.prepareTrackInfo(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}

package com.sydatra.naik.hashamdev;

/**
 * Shows dialog 2 with only the item's own title and description. Artist, album, year and shoutcast
 * are blanked.
 */
final class PrepareTrackRunnable implements Runnable {

    final AudioItem item;
    final Audio60956 audio;

    PrepareTrackRunnable(Audio60956 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio60956.clearPendingTrackItem(audio);
        Audio60956.clearTrackInfoLoader(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoExtra = item.getDescription();
        audio.resetTrackInfoScroll();
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}

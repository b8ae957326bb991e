package com.sydatra.naik.hashamdev;

final class ShowTrackInfoRunnable implements Runnable {
    final Audio60955 audio;
    final AudioItem item;

    ShowTrackInfoRunnable(Audio60955 audio2, AudioItem audioItem) {
        this.audio = audio2;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        // Shows dialog 2 with only the title and description. The other fields are blanked so no earlier
        // track's details remain.
        this.audio.removeDialog(3);
        audio.pendingTrackItem = null;
        audio.infoLoadTask = null;
        audio.trackInfoTitle = this.item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = this.item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}

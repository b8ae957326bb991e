package com.sydatra.naik.hashamdev;

final class Audio60954AssetInfoError implements Runnable {
    final Audio60954 audio;
    final AudioItem item;

    Audio60954AssetInfoError(Audio60954 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        // Shows dialog 2 with only the title and description. The other fields are blanked so no
        // earlier track's details remain.
        this.audio.removeDialog(3);
        audio.pendingItem = null;
        audio.infoTask = null;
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

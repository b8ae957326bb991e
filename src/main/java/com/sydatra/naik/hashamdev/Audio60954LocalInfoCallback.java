package com.sydatra.naik.hashamdev;

final class Audio60954LocalInfoCallback implements TrackInfoListener {
    final Audio60954 audio;
    final AudioItem item;

    Audio60954LocalInfoCallback(Audio60954 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    public final void onInfo(TrackInfo info) {
        // The waiting dialog is closed and the pending item cleared before any field is set.
        this.audio.removeDialog(3);
        this.audio.pendingItem = null;
        audio.trackInfoTitle = this.item.getTitle();
        // A null info blanks artist, album and year, so no earlier track's values remain.
        if (info != null) {
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoYear = info.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = this.item.getDescription();
        audio.trackInfoScrollY = 0;
        // The flag is set and the task cleared before dialog 2 is shown.
        audio.showingTrackInfo = true;
        audio.infoTask = null;
        audio.showDialog(2);
    }
}

package com.sydatra.naik.hashamdev;

final class TrackLoadCallback3 implements TrackInfoListener {
    final Audio60955 audio;
    final AudioItem item;

    TrackLoadCallback3(Audio60955 audio2, AudioItem audioItem) {
        this.audio = audio2;
        this.item = audioItem;
    }

    public final void onInfoLoaded(TrackInfo info) {
        // The waiting dialog is closed and pending info is cancelled before any field is set.
        this.audio.removeDialog(3);
        this.audio.cancelPendingInfo();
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
        audio.trackInfoUrl = this.item.getUrl();
        audio.updateTrackInfoViews();
        // The flag is set and the state reset before dialog 2 is shown.
        audio.showingTrackInfo = true;
        audio.resetTrackInfoState();
        audio.showDialog(2);
    }
}

/*
 * Fills the Audio60964 track info for one item from a TrackInfo lookup and opens dialog 2. It
 * first closes dialog 3 and drops the pending item. The metadata task is cleared only just before
 * the dialog is shown.
 */
package com.sydatra.naik.hashamdev;

final class TrackLoadedCallback implements TrackInfoListener {
    final Audio60964 audio;
    final AudioItem item;

    TrackLoadedCallback(Audio60964 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onInfo(TrackInfo trackInfo) {
        this.audio.removeDialog(3);
        Audio60964.clearPendingItem(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        // A null result still opens dialog 2. Artist, album and year are then blank strings rather
        // than null.
        if (trackInfo != null) {
            this.audio.trackInfoArtist = trackInfo.getArtist();
            this.audio.trackInfoAlbum = trackInfo.getAlbum();
            this.audio.trackInfoYear = trackInfo.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        // The shoutcast field is blank on both paths.
        this.audio.trackInfoShoutcast = "";
        // Title and description always come from the item, never from trackInfo.
        this.audio.trackInfoDescription = this.item.getDescription();
        Audio60964.resetTrackInfoScroll(this.audio);
        this.audio.showingTrackInfo = true;
        // metadataTask stays set until here, so a cancel through CancelLoadListener during the
        // earlier steps still finds the task.
        Audio60964.clearMetadataTask(this.audio);
        this.audio.showDialog(2);
    }
}

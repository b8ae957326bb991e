/*
 * Receives track info for one item and shows it in dialog 2, in place of dialog 3.
 */
package com.sydatra.naik.hashamdev;

final class TrackInfoCallback4 implements TrackInfoListener {
    final Audio60962 owner;
    final AudioItem item;

    TrackInfoCallback4(Audio60962 activity, AudioItem audioItem) {
        owner = activity;
        item = audioItem;
    }

    @Override
    public final void onInfo(TrackInfo trackInfo) {
        owner.removeDialog(3);
        Audio60962.clearPendingTrackItem(owner);
        owner.trackInfoTitle = item.getTitle();
        // Null info blanks artist, album and year, so values from an earlier track are not shown.
        if (trackInfo != null) {
            owner.trackInfoArtist = trackInfo.getArtist();
            owner.trackInfoAlbum = trackInfo.getAlbum();
            owner.trackInfoYear = trackInfo.getYear();
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        // Shoutcast is always blanked, and the title and description come from the item rather
        // than from trackInfo.
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();
        Audio60962.resetTrackInfoScroll(owner);
        owner.showingTrackInfo = true;
        // The pending task is cleared before dialog 2 is shown, so the two are not left out of
        // step.
        Audio60962.clearPendingInfoTask(owner);
        owner.showDialog(2);
    }
}

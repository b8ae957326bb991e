/*
 * Handles the tag lookup result for one item: closes dialog 3, clears the pending item and info
 * task, fills the info fields from the item and its tags, resets the scroll and opens dialog 2.
 */
package com.sydatra.naik.hashamdev;

/**
 * Fills the info fields for the item from its tags, then swaps dialog 3 for dialog 2.
 */
final class LocalMetadataCallback implements TrackInfoListener {
    final Audio60953 owner;
    final AudioItem item;

    LocalMetadataCallback(Audio60953 activity, AudioItem audioItem) {
        owner = activity;
        item = audioItem;
    }

    @Override
    public final void onInfo(TrackInfo trackInfo) {
        owner.removeDialog(3);
        Audio60953.clearPendingItem(owner);
        owner.trackInfoTitle = item.getTitle();
        // A null result still opens dialog 2, with blank artist, album and year.
        if (trackInfo != null) {
            owner.trackInfoArtist = trackInfo.getArtist();
            owner.trackInfoAlbum = trackInfo.getAlbum();
            owner.trackInfoYear = trackInfo.getYear();
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        // Shoutcast is always blank for this lookup.
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();
        Audio60953.resetTrackInfoScroll(owner);
        // OkListener and CancelListener set this back to false when the user presses the button or
        // cancels.
        owner.showingTrackInfo = true;
        Audio60953.clearInfoTask(owner);
        owner.showDialog(2);
    }
}

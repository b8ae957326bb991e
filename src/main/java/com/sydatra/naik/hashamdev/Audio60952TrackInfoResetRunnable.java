package com.sydatra.naik.hashamdev;

/**
 * Shows the track-info dialog with only the item's title and details filled in. The fields are
 * cleared and reset first, so no values from an earlier track remain.
 */
final class Audio60952TrackInfoResetRunnable implements Runnable
{
    @Override
    public void run()
    {
        activity.removeDialog(3);
        Audio60952.clearTrackInfo(activity);
        Audio60952.resetTrackInfoFields(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDetails = item.getDescription();
        Audio60952.updateTrackInfoViews(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    Audio60952TrackInfoResetRunnable(final Audio60952 parent, final AudioItem track)
    {
        activity = parent;
        item = track;
    }

    final Audio60952 activity;
    final AudioItem item;
}

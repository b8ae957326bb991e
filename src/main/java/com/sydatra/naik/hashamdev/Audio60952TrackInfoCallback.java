package com.sydatra.naik.hashamdev;

final class Audio60952TrackInfoCallback implements TrackInfoListener
{
    /**
     * Replaces the track-info fields with new values and opens dialog 2, removing dialog 3 first.
     */
    @Override
    public void onInfo(final TrackInfo info)
    {
        activity.removeDialog(3);
        Audio60952.clearTrackInfo(activity);
        // Title and details always come from the item. Artist, album and year come from info, or
        // become empty strings when info is null.
        activity.trackInfoTitle = item.getTitle();
        if (info != null)
        {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        }
        else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDetails = item.getDescription();
        Audio60952.updateTrackInfoViews(activity);
        activity.showingTrackInfo = true;
        // The fields are reset after the views are updated but before the dialog opens.
        Audio60952.resetTrackInfoFields(activity);
        activity.showDialog(2);
    }

    Audio60952TrackInfoCallback(final Audio60952 parent, final AudioItem track)
    {
        activity = parent;
        item = track;
    }

    final Audio60952 activity;
    final AudioItem item;
}

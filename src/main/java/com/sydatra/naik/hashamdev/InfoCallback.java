package com.sydatra.naik.hashamdev;

/**
 * Async track-info result callback used by {@link Audio60958}.
 * <p>Runs when background metadata loading finishes and updates the track
 * information dialog state.</p>
 */
final class InfoCallback implements TrackInfoListener {
    /** Owning audio playback activity. */
    final Audio60958 activity;
    /** Track whose information dialog is being loaded. */
    final AudioItem track;

    /**
     * @param activity owning audio playback activity
     * @param track track whose information dialog is being loaded
     */
    InfoCallback(final Audio60958 activity, final AudioItem track) {
        this.activity = activity;
        this.track = track;
    }

    @Override
    public final void onInfo(final TrackInfo trackInfo) {
        // 3 is the loading dialog, 2 the track information dialog
        activity.removeDialog(3);
        // The pending item is cleared, then the fields are rebuilt from the track and, when
        // present, the loaded info.
        Audio60958.clearPendingTrack(activity);
        activity.trackInfoTitle = track.getTitle();
        // A null result still opens the dialog, showing title and description with empty artist,
        // album and year.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // Shoutcast is always empty on this path.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = track.getDescription();
        Audio60958.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        // Load state is reset only after the fields are filled and the scroll is reset, just before
        // dialog 2 is shown.
        Audio60958.clearLoadTask(activity);
        activity.showDialog(2);
    }
}

package com.sydatra.naik.hashamdev;

/**
 * Main-thread transition used by {@link Audio60958} to show track information
 * after the async loader completes.
 */
final class TrackInfoReady implements Runnable {
    /** Owning audio playback activity. */
    final Audio60958 activity;
    /** Track whose information dialog is being loaded. */
    final AudioItem track;

    /**
     * @param activity owning audio playback activity
     * @param track track whose information dialog is being loaded
     */
    TrackInfoReady(final Audio60958 activity, final AudioItem track) {
        this.activity = activity;
        this.track = track;
    }

    /** Applies loaded track information on the main thread. */
    @Override
    public final void run() {
        // 3 is the loading dialog, 2 the track information dialog
        activity.removeDialog(3);
        // The pending item and the load task are cleared before the new values are written.
        Audio60958.clearPendingTrack(activity);
        Audio60958.clearLoadTask(activity);
        activity.trackInfoTitle = track.getTitle();
        // Only title and description are known here, so the other fields are shown empty.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = track.getDescription();
        // The scroll is reset before dialog 2 opens, so it shows this track from the top.
        Audio60958.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}

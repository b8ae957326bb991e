package com.sydatra.naik.hashamdev;

/**
 * Main-thread transition used by {@link Audio60958} to show metadata after
 * playlist track loading completes.
 */
final class TrackLoadReady implements Runnable {
    /** Owning audio playback activity. */
    final Audio60958 activity;
    /** Playlist item whose metadata was loaded. */
    final AudioItem track;
    /** Metadata loaded for the track. */
    final TrackMetadata loadedTrack;

    /**
     * @param activity owning audio playback activity
     * @param track playlist item whose metadata was loaded
     * @param metadata metadata loaded for the track
     */
    TrackLoadReady(
            final Audio60958 activity,
            final AudioItem track,
            final TrackMetadata metadata) {
        this.activity = activity;
        this.track = track;
        this.loadedTrack = metadata;
    }

    /** Applies track metadata and shows the track information dialog. */
    @Override
    public final void run() {
        // 3 is the loading dialog, 2 the track information dialog
        activity.removeDialog(3);
        // The fields are filled and the scroll is reset before dialog 2 opens, so it shows the
        // loaded values from the top.
        Audio60958.fillTrackInfo(activity, track, loadedTrack);
        Audio60958.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        // The playlist item's uri, not the metadata, is checked against the last failed one; the
        // result is not used.
        Audio60958.checkNewHtml(activity, track.getUri());
    }
}

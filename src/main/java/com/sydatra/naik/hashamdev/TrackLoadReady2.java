package com.sydatra.naik.hashamdev;

/**
 * Main-thread transition used by {@link Audio60960} to show metadata after
 * playlist track loading completes.
 */
final class TrackLoadReady2 implements Runnable {
    /** Owning audio playback activity. */
    final Audio60960 activity;
    /** Playlist item whose metadata was loaded. */
    final AudioItem track;
    /** Metadata loaded for the track. */
    final TrackMetadata loadedTrack;

    /**
     * @param activity owning audio playback activity
     * @param track playlist item whose metadata was loaded
     * @param metadata metadata loaded for the track
     */
    TrackLoadReady2(
            final Audio60960 activity,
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
        // Metadata is applied and the scroll reset before dialog 2 is shown, so it opens with the
        // loaded values.
        Audio60960.setShoutcastInfo(activity, track, loadedTrack);
        Audio60960.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        // The item's uri is checked against the last failed one; the result is not used.
        Audio60960.checkNewHtml(activity, track.getUri());
    }
}

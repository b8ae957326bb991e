package com.sydatra.naik.hashamdev;

/**
 * Async metadata callback used by {@link Audio60958}.
 */
final class TrackLoadCallback4 implements TrackLoadListener2 {
    /** Owning audio playback activity. */
    final Audio60958 activity;
    /** Track whose metadata is being loaded. */
    final AudioItem track;

    /**
     * @param activity owning audio playback activity
     * @param track track whose metadata is being loaded
     */
    TrackLoadCallback4(final Audio60958 activity, final AudioItem track) {
        this.activity = activity;
        this.track = track;
    }

    @Override
    public final void onLoaded(final TrackMetadata metadata) {
        // Successful loads go straight to the activity with the track this callback was created
        // for.
        Audio60958.applyTrackMetadata(activity, track, metadata);
    }

    @Override
    public final void onError(final String stage, final int status) {
        // Only statuses -1 and -3 keep the stage text in lastHtml; other statuses leave nothing
        // behind.
        switch (status) {
            case -1:
            case -3: {
                activity.lastHtml = stage;
                break;
            }
            default:
                break;
        }
    }
}

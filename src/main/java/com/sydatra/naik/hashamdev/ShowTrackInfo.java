package com.sydatra.naik.hashamdev;

/**
 * Main-thread transition used by {@link Audio60957} to show track information
 * after metadata loading succeeds.
 */
final class ShowTrackInfo implements Runnable {
    /** Owning audio playback activity. */
    final Audio60957 activity;
    /** Track whose metadata was loaded. */
    final AudioItem track;

    /**
     * @param activity owning audio playback activity
     * @param track track whose metadata was loaded
     */
    ShowTrackInfo(final Audio60957 activity, final AudioItem track) {
        this.activity = activity;
        this.track = track;
    }

    /** Applies loaded track information on the main thread. */
    @Override
    public final void run() {
        // 3 is the loading dialog, 2 the track information dialog
        activity.removeDialog(3);
        // Earlier fields are cleared and the load state reset before the new values are written,
        // so nothing from a previous track survives.
        activity.pendingTrack = null;
        activity.trackInfoLoader = null;
        activity.trackInfoTitle = track.getTitle();
        // Only the title and description are known here, so artist, album, year and Shoutcast stay
        // empty.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = track.getDescription();
        // The scroll is reset before the flag is set and dialog 2 shown, so the dialog opens at
        // the top of this track.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}

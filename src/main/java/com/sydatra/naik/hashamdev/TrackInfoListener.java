package com.sydatra.naik.hashamdev;

/**
 * Receives, on the UI thread, the tags read by AssetMetadataTask or FileInfoTask.
 */
interface TrackInfoListener {

    /**
     * info is null when the track's tags could not be read.
     */
    void onInfo(TrackInfo info);
}

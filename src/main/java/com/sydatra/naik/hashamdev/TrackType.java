package com.sydatra.naik.hashamdev;

/**
 * The kind of a track, one plain word each in a screen's track_types array.
 */
public enum TrackType {
    /** A file bundled in the app's assets. */
    ASSET("asset"),
    /** A remote audio file, which can be downloaded into the cache. */
    FILE("file"),
    /** A live stream (SHOUTcast). */
    STREAM("stream"),
    /** A podcast feed (RSS 2.0), expanded into one track per audio enclosure. */
    PODCAST("podcast");

    private final String word;

    TrackType(String word) {
        this.word = word;
    }

    public boolean isLiveStream() {
        return this == STREAM;
    }

    /** The kind named by a track_types entry; an unknown word is a remote file. */
    public static TrackType fromWord(String word) {
        for (TrackType type : values()) {
            if (type.word.equalsIgnoreCase(word == null ? "" : word.trim())) {
                return type;
            }
        }
        return FILE;
    }
}

/*
 * Immutable: each value is fixed in the constructor, and the getters return it as given, null
 * included.
 */
package com.sydatra.naik.hashamdev;

/**
 * The tags read from an asset or a file.
 */
public class TrackInfo {
    private final String artist;
    private final String album;
    private final String year;

    public TrackInfo(String artist, String album, String year) {
        this.artist = artist;
        this.album = album;
        this.year = year;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }
}

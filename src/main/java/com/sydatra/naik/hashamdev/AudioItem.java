package com.sydatra.naik.hashamdev;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One track of a playlist: its URI (an asset path relative to the playlist folder, or a remote
 * URL), title, description, kind, and the tags a feed or a saved file gave it.
 */
public class AudioItem implements Parcelable {
    private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.FILE);

    private final String uri;
    private final String title;
    private final String description;
    private final TrackType type;
    private final String artist;
    private final String album;
    private final String year;

    public AudioItem(String uri, String title, String description, TrackType type) {
        this(uri, title, description, type, null, null, null);
    }

    AudioItem(String uri, String title, String description, TrackType type,
            String artist, String album, String year) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
        this.artist = artist;
        this.album = album;
        this.year = year;
    }

    /** The shared placeholder; no real row (every row has a URI) is the same as it. */
    public static AudioItem empty() {
        return EMPTY;
    }

    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public TrackType getTrackType() {
        return type;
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

    public boolean isAsset() {
        return type == TrackType.ASSET;
    }

    /** A remote file, which can be downloaded into the cache (a stream cannot). */
    public boolean isCacheable() {
        return type == TrackType.FILE;
    }

    /** Whether the URI is worth showing and sharing: true for every track that is not an asset. */
    public boolean isLink() {
        return type != TrackType.ASSET;
    }

    /** Same URI and same title; a null item is the same only as another null. */
    public static boolean isSame(AudioItem a, AudioItem b) {
        if (a == null || b == null) {
            return a == b;
        }
        return TextUtils.equals(a.uri, b.uri) && TextUtils.equals(a.title, b.title);
    }

    public boolean isSameAs(AudioItem other) {
        return isSame(this, other);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(type.name());
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in.readString(), in.readString(), in.readString(),
                    TrackType.valueOf(in.readString()), in.readString(), in.readString(), in.readString());
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}

package com.sydatra.naik.hashamdev;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds a Playlist. build() is also a task that a PlaylistManager runs on its worker thread and
 * may cancel from the main thread: it fetches every podcast feed among the tracks and puts one
 * remote-file track in its place for each feed item with an audio enclosure.
 */
public class PlaylistBuilder {
    private static final Pattern YEAR = Pattern.compile("\\b\\d{4}\\b");

    private volatile TaskState state = TaskState.PENDING;
    private String id;
    private String title;
    private String description;
    private String ownerClass;
    private final ArrayList<AudioItem> tracks = new ArrayList<AudioItem>();
    private int currentIndex = -1;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;

    /** For a screen; the context is not kept (setTracks takes its own). */
    public PlaylistBuilder(Context context) {
    }

    /** For a PlaylistManager, which rebuilds a list it already has. */
    public PlaylistBuilder(String id, String title) {
        this.id = id;
        this.title = title;
    }

    /** The list's id, which is also its asset folder. */
    public PlaylistBuilder setId(String id) {
        this.id = id;
        return this;
    }

    public PlaylistBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public PlaylistBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    public PlaylistBuilder setOwnerClass(String ownerClass) {
        this.ownerClass = ownerClass;
        return this;
    }

    /** Replaces the tracks with those of a screen's four string arrays. */
    public PlaylistBuilder setTracks(Context context, int files, int titles, int descriptions, int types) {
        Resources res = context.getResources();
        tracks.clear();
        return addTracks(res.getStringArray(files), res.getStringArray(titles),
                res.getStringArray(descriptions), res.getStringArray(types));
    }

    /** Replaces the tracks with a copy of the given ones. */
    public PlaylistBuilder setTracks(List<AudioItem> items) {
        tracks.clear();
        tracks.addAll(items);
        return this;
    }

    /** Appends one track per entry of the parallel arrays; types are track_types words. */
    public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        for (int i = 0; i < files.length; i++) {
            tracks.add(new AudioItem(files[i], titles[i], descriptions[i], TrackType.fromWord(types[i])));
        }
        return this;
    }

    /** AUTOMATIC, the only mode, is what build() does; nothing is kept. */
    public PlaylistBuilder setLoadMode(PlaylistLoadMode mode) {
        return this;
    }

    public PlaylistBuilder setPlaylistMode(PlaylistMode mode) {
        playlistMode = mode;
        return this;
    }

    public PlaylistBuilder setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
        return this;
    }

    public PlaylistBuilder setCurrentIndex(int index) {
        currentIndex = index;
        return this;
    }

    /**
     * Builds the list, fetching every podcast feed among the tracks.
     *
     * @return the playlist, or null when a feed fails or the build is cancelled
     */
    public Playlist build() {
        if (!moveTo(TaskState.RUNNING)) {
            return null;
        }
        ArrayList<AudioItem> items = new ArrayList<AudioItem>();
        try {
            for (AudioItem track : tracks) {
                if (track.getTrackType() == TrackType.PODCAST) {
                    readFeed(track.getUri(), items);
                } else {
                    items.add(track);
                }
                if (isCancelled()) {
                    return null;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            moveTo(TaskState.FAILED);
            return null;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            moveTo(TaskState.FAILED);
            return null;
        }
        if (!moveTo(TaskState.FINISHED)) {
            return null;
        }
        Playlist playlist = new Playlist(id, title, description, ownerClass, items);
        playlist.setCurrentIndex(currentIndex);
        playlist.setRepeatMode(repeatMode);
        playlist.setPlaylistMode(playlistMode);
        return playlist;
    }

    /** Reads an RSS 2.0 feed and appends a FILE track for each item with an audio enclosure. */
    private void readFeed(String feedUrl, ArrayList<AudioItem> items) throws IOException, XmlPullParserException {
        HttpURLConnection connection = (HttpURLConnection) new URL(feedUrl).openConnection();
        try {
            InputStream in = connection.getInputStream();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            String channelTitle = null;
            String channelAuthor = null;
            boolean inItem = false;
            String itemTitle = null, itemDescription = null, itemAuthor = null, itemYear = null;
            String url = null, type = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT && !isCancelled(); event = parser.next()) {
                String name = parser.getName();
                if (event == XmlPullParser.START_TAG) {
                    if ("item".equals(name)) {
                        inItem = true;
                        itemTitle = itemDescription = itemAuthor = itemYear = url = type = null;
                    } else if ("enclosure".equals(name) && inItem) {
                        url = parser.getAttributeValue(null, "url");
                        type = parser.getAttributeValue(null, "type");
                    } else if ("title".equals(name)) {
                        String text = parser.nextText();
                        if (inItem) {
                            itemTitle = text;
                        } else if (channelTitle == null) {
                            channelTitle = text;
                        }
                    } else if ("description".equals(name) && inItem) {
                        itemDescription = parser.nextText();
                    } else if ("author".equals(name)) {
                        // RSS <author> or <itunes:author>: the parser strips namespace prefixes.
                        String text = parser.nextText();
                        if (inItem) {
                            itemAuthor = text;
                        } else {
                            channelAuthor = text;
                        }
                    } else if ("pubDate".equals(name) && inItem) {
                        Matcher m = YEAR.matcher(parser.nextText());
                        itemYear = m.find() ? m.group() : null;
                    }
                } else if (event == XmlPullParser.END_TAG && "item".equals(name)) {
                    inItem = false;
                    if (url != null && type != null && type.startsWith("audio/")) {
                        items.add(new AudioItem(url, itemTitle, itemDescription, TrackType.FILE,
                                itemAuthor != null ? itemAuthor : channelAuthor, channelTitle, itemYear));
                    }
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    /** Moves to the given state unless the task has been cancelled. */
    private synchronized boolean moveTo(TaskState next) {
        if (state == TaskState.CANCELLED) {
            return false;
        }
        state = next;
        return true;
    }

    /** Cancels the build; safe to call from another thread while build() runs. */
    public synchronized void cancel() {
        state = TaskState.CANCELLED;
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    public boolean isPending() {
        return state == TaskState.PENDING;
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }
}

/*
 * Saves and loads a Playlist as JSON in app-private storage. load reads the file through readText,
 * takes the header timestamp and rebuilds the playlist with fromJson. save stamps the current
 * time, serialises with toJson and writes the bytes. Both set state to RUNNING, then FINISHED or
 * FAILED, but a CANCELLED state is never overwritten, so a cancel from another thread survives the
 * run. JSON errors reach callers as IOExceptions.
 */
package com.sydatra.naik.hashamdev;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * A playlist saved as JSON in app-private storage: a header holding the save time in ms, then the
 * playlist (id, title, description, owner, modes, current index and tracks).
 */
public class PlaylistFile {
    /** Written from the main thread (= CANCELLED) while the task runs on a worker thread. */
    volatile TaskState state = TaskState.PENDING;
    /** When the file was saved, in ms; set by load and save. */
    long timestamp;
    /**
     * Null after the no-argument constructor until load succeeds; toPlaylist returns it as it is.
     */
    private Playlist playlist;

    /** For loading. */
    public PlaylistFile() {
    }

    /** For saving the given playlist. */
    public PlaylistFile(Playlist playlist) {
        // save reads this playlist's getters, so it must be set before save is called.
        this.playlist = playlist;
    }

    /**
     * Reads the file, its timestamp and its playlist.
     *
     * @throws java.io.FileNotFoundException when there is no such file
     */
    public void load(Context context, String filename) throws IOException {
        // A cancel made before the run starts is kept rather than replaced by RUNNING.
        if (state != TaskState.CANCELLED) {
            state = TaskState.RUNNING;
        }
        try {
            JSONObject json = new JSONObject(readText(context.openFileInput(filename)));
            // A missing header, timestamp or playlist object throws JSONException, which is
            // rethrown below as an IOException.
            timestamp = json.getJSONObject("header").getLong("timestamp");
            playlist = fromJson(json.getJSONObject("playlist"));
        } catch (IOException e) {
            state = TaskState.FAILED;
            throw e;
        } catch (JSONException e) {
            state = TaskState.FAILED;
            throw new IOException(e);
        }
        // A cancel that arrives while reading leaves the state CANCELLED even though the playlist
        // was read.
        if (state != TaskState.CANCELLED) {
            state = TaskState.FINISHED;
        }
    }

    /** Reads the stream to its end as UTF-8 text, then closes it. */
    static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Each chunk is appended as it is read; the loop ends when read returns -1 at the end
            // of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            // Decoding only once every byte has been collected keeps a multi-byte character that
            // straddles two 8192-byte reads intact.
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /** The playlist read by load. */
    public Playlist toPlaylist(Context context) {
        return playlist;
    }

    /** Writes the playlist with the current time as its timestamp. */
    public void save(Context context, String filename) throws IOException {
        if (state != TaskState.CANCELLED) {
            state = TaskState.RUNNING;
        }
        try {
            // Set before writing, so after a failed save it still holds the time of this attempt.
            timestamp = System.currentTimeMillis();
            JSONObject json = new JSONObject();
            json.put("header", new JSONObject().put("timestamp", timestamp));
            json.put("playlist", toJson(playlist));
            // MODE_PRIVATE replaces any existing file of that name.
            OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                out.write(json.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            state = TaskState.FAILED;
            throw e;
        } catch (JSONException e) {
            state = TaskState.FAILED;
            throw new IOException(e);
        }
        if (state != TaskState.CANCELLED) {
            state = TaskState.FINISHED;
        }
    }

    private static JSONObject toJson(Playlist playlist) throws JSONException {
        JSONArray tracks = new JSONArray();
        // With org.json, putting a null value removes the key, so a track with no title is saved
        // without a "title" key.
        for (AudioItem item : playlist.getTracks()) {
            tracks.put(new JSONObject()
                    .put("uri", item.getUri())
                    .put("title", item.getTitle())
                    .put("description", item.getDescription())
                    .put("type", item.getTrackType().name())
                    .put("artist", item.getArtist())
                    .put("album", item.getAlbum())
                    .put("year", item.getYear()));
        }
        // Enums are stored by name(), so fromJson reads them back with valueOf; for example,
        // "SHUFFLE" becomes PlaylistMode.SHUFFLE.
        return new JSONObject()
                .put("id", playlist.getId())
                .put("title", playlist.getTitle())
                .put("description", playlist.getDescription())
                .put("owner", playlist.getOwnerClass())
                .put("repeatMode", playlist.getRepeatMode().name())
                .put("playlistMode", playlist.getPlaylistMode().name())
                .put("currentIndex", playlist.getCurrentIndex())
                .put("tracks", tracks);
    }

    private static Playlist fromJson(JSONObject json) throws JSONException {
        // tracks, each track's type, repeatMode, playlistMode and currentIndex are required, and
        // getX throws JSONException when one is missing; an unknown enum name makes valueOf throw
        // IllegalArgumentException.
        JSONArray tracks = json.getJSONArray("tracks");
        ArrayList<AudioItem> items = new ArrayList<AudioItem>();
        for (int i = 0; i < tracks.length(); i++) {
            JSONObject t = tracks.getJSONObject(i);
            // optString with a null fallback returns null for a key that toJson dropped because
            // its value was null.
            items.add(new AudioItem(t.optString("uri", null), t.optString("title", null),
                    t.optString("description", null), TrackType.valueOf(t.getString("type")),
                    t.optString("artist", null), t.optString("album", null), t.optString("year", null)));
        }
        Playlist playlist = new Playlist(json.optString("id", null), json.optString("title", null),
                json.optString("description", null), json.optString("owner", null), items);
        playlist.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
        playlist.setPlaylistMode(PlaylistMode.valueOf(json.getString("playlistMode")));
        playlist.setCurrentIndex(json.getInt("currentIndex"));
        return playlist;
    }

    /**
     * state is volatile, so these checks see the latest write made by a worker thread.
     */
    public boolean isFailed() {
        return state == TaskState.FAILED;
    }

    public boolean isPending() {
        return state == TaskState.PENDING;
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }
}

/*
 * Round-trip tests for playlist storage. A playlist with every setting filled in is saved through
 * PlaylistFile into an app-private file, then loaded into a new PlaylistFile and turned back into
 * a Playlist. Its settings, save timestamp and tracks must match what was saved. Loading a file
 * that does not exist must throw FileNotFoundException, and an AudioItem must come back the same
 * after a Parcel write and CREATOR read.
 */
package com.sydatra.naik.hashamdev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistFileTest {

    /**
     * Compares the seven fields that saving and parcelling must keep, one at a time, so a failure
     * names the field that differs.
     */
    private static void assertSameTrack(AudioItem a, AudioItem b) {
        assertEquals(a.getUri(), b.getUri());
        assertEquals(a.getTitle(), b.getTitle());
        assertEquals(a.getDescription(), b.getDescription());
        assertEquals(a.getTrackType(), b.getTrackType());
        assertEquals(a.getArtist(), b.getArtist());
        assertEquals(a.getAlbum(), b.getAlbum());
        assertEquals(a.getYear(), b.getYear());
    }

    @Test
    public void savedPlaylistReadsBackWithTimestamp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<AudioItem> tracks = new ArrayList<AudioItem>();
        tracks.add(new AudioItem("a.ogg", "A", "first", TrackType.ASSET));
        // This track's description is null, so the assertSameTrack check below passes only if the
        // null comes back as null and not as an empty string.
        tracks.add(new AudioItem("http://localhost/b.mp3", "B", null, TrackType.FILE, "Artist", "Album", "2012"));
        // The stream track has empty title and description, which must come back empty.
        tracks.add(new AudioItem("http://localhost/live", "", "", TrackType.STREAM));
        Playlist saved = new PlaylistBuilder("Audio1/list", "Title").setDescription("Desc").setTracks(tracks)
                .setOwnerClass("Owner").setRepeatMode(RepeatMode.ALL_TRACKS)
                .setPlaylistMode(PlaylistMode.SHUFFLE).setCurrentIndex(1).build();

        // Taken before saving, so the stored timestamp must fall between this value and the time
        // just after loading.
        long before = System.currentTimeMillis();
        new PlaylistFile(saved).save(context, "Audio1_playlist.json");
        PlaylistFile file = new PlaylistFile();
        // A fresh PlaylistFile proves that every value comes from the file. toPlaylist needs the
        // context a second time to rebuild the list.
        file.load(context, "Audio1_playlist.json");
        Playlist loaded = file.toPlaylist(context);

        assertTrue(file.timestamp >= before && file.timestamp <= System.currentTimeMillis());
        assertEquals("Audio1/list", loaded.getId());
        assertEquals("Title", loaded.getTitle());
        assertEquals("Desc", loaded.getDescription());
        assertEquals("Owner", loaded.getOwnerClass());
        assertEquals(RepeatMode.ALL_TRACKS, loaded.getRepeatMode());
        assertEquals(PlaylistMode.SHUFFLE, loaded.getPlaylistMode());
        assertEquals(1, loaded.getCurrentIndex());
        assertEquals(3, loaded.size());
        for (int i = 0; i < 3; i++) {
            assertSameTrack(tracks.get(i), loaded.getItem(i));
        }
    }

    @Test
    public void missingFileThrowsFileNotFound() {
        final Context context = RuntimeEnvironment.getApplication();
        // The context is final so the lambda can use it.
        assertThrows(FileNotFoundException.class, () -> new PlaylistFile().load(context, "none.json"));
    }

    @Test
    public void audioItemSurvivesParcel() {
        // The album is null here to show that a null field survives the parcel.
        AudioItem item = new AudioItem("http://localhost/b.mp3", "B", "d", TrackType.FILE, "Artist", null, "2012");
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // Rewinds the parcel; without this, reading would start where writing ended and find no
        // data.
        parcel.setDataPosition(0);
        assertSameTrack(item, AudioItem.CREATOR.createFromParcel(parcel));
        // Returns the parcel to the pool once the comparison is done.
        parcel.recycle();
    }
}

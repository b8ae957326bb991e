/*
 * Drives the Audio59797 playlist manager service one command at a time. Each test sets a shell
 * playlist as the current one, sends action intents whose extras name the file, the resource
 * arrays or an age limit, and reads the last broadcast to learn the result. The current playlist
 * and the status are reached through static methods on the manager. Tests therefore set or clear
 * the current playlist between commands, so that a later check sees only what the command
 * produced. The cases are expand-then-save followed by load, a stale file and a missing file, and
 * a cancel that arrives before an expand.
 */
package com.sydatra.naik.hashamdev;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Runs Audio59797_PlaylistManager's commands as the host would and checks its broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Commands are this prefix plus "action.NAME", and the replies are this prefix plus
     * "broadcast.NAME".
     */
    private static final String A = "com.sydatra.naik.hashamdev.Audio59797.PlaylistManager.";
    /**
     * Prefix of every extra key the service reads or sends back, such as FILENAME or STATUS.
     */
    private static final String E = "com.sydatra.naik.hashamdev.PlaylistManager.extra.";
    /**
     * command() puts this file name in each intent, so SAVE, EXPAND and LOAD all use the same
     * file.
     */
    private static final String FILE = "Audio59797_playlist.json";

    /**
     * The shadow of this application records the broadcasts that run() reads back.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs one command on a new instance, as its worker thread would; returns the last broadcast. */
    private Intent run(Intent command) {
        // Clearing first makes the last recorded broadcast belong to this command. If none is
        // sent, get(-1) throws and the test fails.
        shadowOf(app).clearBroadcastIntents();
        // The service is built and created with the same intent, so onCreate has run before the
        // command is handled on the test thread.
        Robolectric.buildService(Audio59797_PlaylistManager.class, command).create().get().onHandleIntent(command);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    private Intent command(String action) {
        return new Intent(A + "action." + action).putExtra(E + "FILENAME", FILE);
    }

    private void setShell() {
        // The shell has an id, modes and an owner but no tracks. EXPAND fills its tracks from
        // resource arrays, while a bare SAVE writes the shell as it is.
        Audio59797_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder(app)
                .setId("Audio59797/playlist_456750_391844_59797")
                .setPlaylistMode(PlaylistMode.SHUFFLE)
                .setRepeatMode(RepeatMode.ALL_TRACKS)
                .setOwnerClass("com.sydatra.naik.hashamdev.Audio59797")
                .build());
    }

    @Test
    public void expandSavesAndLoadWithinTheAgeGivesTheSameList() {
        setShell();
        Intent expand = command("EXPAND")
                .putExtra(E + "FILES_RES_ID", R.array.Audio59797_track_files)
                .putExtra(E + "TITLES_RES_ID", R.array.Audio59797_track_titles)
                .putExtra(E + "DESCRIPTIONS_RES_ID", R.array.Audio59797_track_descriptions)
                .putExtra(E + "TRACK_TYPES_RES_ID", R.array.Audio59797_track_types)
                .putExtra(E + "SAVE_AFTER_EXPANDING", true);
        // With SAVE_AFTER_EXPANDING set, the last broadcast is PLAYLIST_SAVED, so run() sees the
        // save and not the end of expanding.
        assertEquals(A + "broadcast.PLAYLIST_SAVED", run(expand).getAction());

        // Clears the current playlist, so whatever is current after LOAD must have come from the
        // saved file.
        Audio59797_PlaylistManager.setCurrentPlaylist(null);
        assertEquals(A + "broadcast.PLAYLIST_LOADED", run(command("LOAD")).getAction());
        // No MAX_AGE_MILLISECS is given, and a file written a moment ago is reported as FRESH.
        assertEquals(PlaylistStatus.FRESH, Audio59797_PlaylistManager.getStatus(app));
        Playlist loaded = Audio59797_PlaylistManager.getCurrentPlaylist();
        assertEquals(3, loaded.size());
        // The third resource entry is the live stream, kept with its host and port after save and
        // load.
        assertEquals("http://localhost:8765/stream", loaded.getItem(2).getUri());
        assertEquals(PlaylistMode.SHUFFLE, loaded.getPlaylistMode());
        assertEquals(RepeatMode.ALL_TRACKS, loaded.getRepeatMode());
        assertEquals("com.sydatra.naik.hashamdev.Audio59797", loaded.getOwnerClass());
    }

    @Test
    public void staleAndMissingFilesAreNotLoaded() throws Exception {
        setShell();
        assertEquals(A + "broadcast.PLAYLIST_SAVED", run(command("SAVE")).getAction());
        // 20 ms of sleep against a 10 ms limit guarantees that the file is older than allowed when
        // LOAD checks it.
        Thread.sleep(20);
        Intent stale = run(command("LOAD").putExtra(E + "MAX_AGE_MILLISECS", 10L));
        assertEquals(A + "broadcast.PLAYLIST_NOT_LOADED", stale.getAction());
        // The status comes back as a string extra spelled like the PlaylistStatus constant.
        assertEquals("STALE", stale.getStringExtra(E + "STATUS"));

        // Built by hand rather than with command(), so that it can name a file that was never
        // written.
        Intent missing = run(new Intent(A + "action.LOAD").putExtra(E + "FILENAME", "none.json"));
        assertEquals(A + "broadcast.PLAYLIST_NOT_LOADED", missing.getAction());
        assertEquals("NOT_FOUND", missing.getStringExtra(E + "STATUS"));
    }

    @Test
    public void expandAfterCancelEndsCancelled() {
        setShell();
        Intent cancel = new Intent(A + "action.CANCEL");
        // startCommand delivers CANCEL through onStartCommand, the same route a host's
        // startService takes. The EXPAND is then handled directly on this instance.
        Audio59797_PlaylistManager manager =
                Robolectric.buildService(Audio59797_PlaylistManager.class, cancel).create().startCommand(0, 1).get();
        shadowOf(app).clearBroadcastIntents();
        manager.onHandleIntent(command("EXPAND"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The cancelled expand sends exactly one broadcast, and its status matches the one that
        // getStatus reports afterwards.
        assertEquals(1, sent.size());
        assertEquals("CANCELLED_EXPANDING", sent.get(0).getStringExtra(E + "STATUS"));
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audio59797_PlaylistManager.getStatus(app));
    }
}

/*
 * Runs AudioService under Robolectric with a real AudioCacheService, handed to it through the
 * shadow application's bind lookup. ShadowMediaPlayer is given media info for each URL, so the
 * simulated playback prepares without any network. A receiver collects every player broadcast into
 * received, and extras pulls one extra out of one broadcast kind as strings. The helpers send a
 * command to onStartCommand and then idle the main looper, so the broadcasts and state are settled
 * before each assertion.
 */
package com.sydatra.naik.hashamdev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private static final String P = "com.sydatra.naik.hashamdev.";
    /**
     * These are only keys for ShadowMediaPlayer's media info; playback is simulated.
     */
    private static final String[] URLS = {"http://localhost:8765/one.mp3", "http://localhost:8765/two.mp3",
            "http://localhost:8765/three.mp3"};

    private final List<Intent> received = new ArrayList<Intent>();
    private AudioCacheService cache;
    private AudioService service;
    private Playlist playlist;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
        // Any bind to AudioCacheService receives this cache's binder, so AudioService works
        // against the same instance the tests inspect.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioCacheService.class),
                cache.onBind(new Intent()));
        for (String url : URLS) {
            // Each URL gets a duration of 1000 ms and no preparation delay, which is why
            // getDuration returns 1000.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        IntentFilter filter = new IntentFilter();
        for (String name : new String[] {"STATE_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "POSITION_CHANGED",
                "TRACK_CHANGED", "ERROR"}) {
            filter.addAction(P + "broadcast." + name);
        }
        // With CATEGORY_DEFAULT in the filter, broadcasts that carry that category still match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
        // Three tracks of type word "file", titled One, Two and Three.
        playlist = new PlaylistBuilder("id", "title").addTracks(URLS, new String[] {"One", "Two", "Three"},
                new String[] {"", "", ""}, new String[] {"file", "file", "file"}).build();
        service = Robolectric.buildService(AudioService.class).create().get();
        service.setPlaylist(playlist);
        // The looper is idled so the broadcasts caused by setting up the playlist arrive before
        // the tests clear received.
        service.refreshPlaylist();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(String action) {
        service.onStartCommand(new Intent(action), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void play(int index) {
        service.onStartCommand(new Intent(service.getPlayAction()).putExtra(P + "extra.TRACK_INDEX", index), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> extras(String broadcast, String extra) {
        List<String> values = new ArrayList<String>();
        for (Intent intent : received) {
            if ((P + "broadcast." + broadcast).equals(intent.getAction())) {
                // Values go through String.valueOf, so a track index 1 is compared as "1".
                values.add(String.valueOf(intent.getExtras().get(P + "extra." + extra)));
            }
        }
        return values;
    }

    private List<String> states() {
        return extras("STATE_CHANGED", "STATE");
    }

    @Test
    public void playingAnIndexPreparesThatTrackAndBroadcastsPreparingThenPlaying() {
        received.clear();
        play(1);
        assertEquals(DataSource.toDataSource(URLS[1]), shadowOf(service.player).getDataSource());
        assertEquals(Arrays.asList("Preparing", "Playing"), states());
        assertEquals(Arrays.asList("Two"), extras("NOW_PLAYING_TEXT_CHANGED", "NOW_PLAYING_TEXT"));
        assertEquals(Arrays.asList("1"), extras("TRACK_CHANGED", "TRACK_INDEX"));
        assertEquals(1, playlist.getCurrentIndex());
        assertEquals(PlayerState.Playing, playlist.getPlayerState());
        // isStreaming is true because no cached copy exists and the URL itself is played.
        assertTrue(service.isPlaying() && service.isStreaming() && service.hasTrack());
        assertEquals(1000, service.getDuration());
    }

    @Test
    public void aCachedCopyPlaysFromItsFileInsteadOfTheNetwork() throws Exception {
        File file = new File(cache.getCacheFilePath(URLS[0]));
        file.getParentFile().mkdirs();
        // An empty file at the cache path counts as the cached copy; it gets its own media info so
        // it can be prepared.
        assertTrue(file.createNewFile());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        play(0);
        assertEquals(DataSource.toDataSource(file.getPath()), shadowOf(service.player).getDataSource());
        assertTrue(service.isPlaying());
        assertFalse(service.isStreaming());
    }

    @Test
    public void pauseSeekResumeAndStopChangeTheStateAndBroadcastIt() {
        play(0);
        MediaPlayer player = service.player;
        received.clear();
        send(service.getPauseAction());
        // Seeking while paused moves the position to 400 and broadcasts POSITION_CHANGED with that
        // value.
        service.seekTo(400);
        send(service.getPlayAction());
        // Resuming after a pause reuses the same MediaPlayer instead of preparing a new one.
        assertSame(player, service.player);
        assertEquals(400, service.getPosition());
        assertEquals(Arrays.asList("400"), extras("POSITION_CHANGED", "SEEK_POSITION"));
        send(service.getStopAction());
        assertEquals(Arrays.asList("Paused", "Playing", "Stopped"), states());
        assertTrue(service.isIdle());
        assertFalse(service.hasTrack());
        // After stop there is no track, and the position reads -1.
        assertEquals(-1, service.getPosition());
    }

    @Test
    public void nextAndPreviousFollowTheRepeatModeAndShuffleAtTheEndsOfTheList() {
        play(2);
        MediaPlayer last = service.player;
        send(service.getNextAction());
        // A next at index 2 with repeat OFF leaves the player untouched.
        assertSame("repeat OFF: no next after the last track", last, service.player);
        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        send(service.getNextAction());
        // ALL_TRACKS wraps next from index 2 to 0, and previous from 0 back to 2.
        assertEquals("One", service.getNowPlayingText());
        send(service.getPreviousAction());
        assertEquals("Three", service.getNowPlayingText());
        last = service.player;
        service.setRepeatMode(RepeatMode.ONE_TRACK);
        send(service.getNextAction());
        assertSame("ONE_TRACK repeats only at the end of a track", last, service.player);

        service.setRepeatMode(RepeatMode.OFF);
        playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
        play(0);
        // In shuffle, three steps visit three distinct items; the fourth next finds the order
        // exhausted and keeps the last player.
        HashSet<AudioItem> played = new HashSet<AudioItem>();
        played.add(service.getCurrentItem());
        send(service.getNextAction());
        played.add(service.getCurrentItem());
        send(service.getNextAction());
        played.add(service.getCurrentItem());
        MediaPlayer end = service.player;
        send(service.getNextAction());
        assertEquals(3, played.size());
        assertSame("shuffle with repeat OFF stops at the end of its order", end, service.player);
    }

    @Test
    public void completionAdvancesRepeatsOneTrackAndStopsAtTheEnd() {
        play(1);
        received.clear();
        // Simulates the end of track 1: the service advances to index 2 and goes through Preparing
        // and Playing again.
        shadowOf(service.player).invokeCompletionListener();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, playlist.getCurrentIndex());
        assertEquals(Arrays.asList("Preparing", "Playing"), states());
        service.setRepeatMode(RepeatMode.ONE_TRACK);
        MediaPlayer previous = service.player;
        shadowOf(service.player).invokeCompletionListener();
        shadowOf(Looper.getMainLooper()).idle();
        // ONE_TRACK replays index 2 on completion with a fresh player.
        assertNotSame(previous, service.player);
        assertEquals(2, playlist.getCurrentIndex());
        service.setRepeatMode(RepeatMode.OFF);
        shadowOf(service.player).invokeCompletionListener();
        assertEquals(PlayerState.Stopped, service.getState());
        assertEquals(PlayerState.Stopped, playlist.getPlayerState());
    }

    @Test
    public void aMediaPlayerErrorBroadcastsErrorAndStops() {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
        // An IO error fires 200 ms into playback.
        info.scheduleErrorAtOffset(200, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URLS[0]), info);
        received.clear();
        play(0);
        // Advancing the clock 300 ms passes the 200 ms offset, so the error listener runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(Arrays.asList("Preparing", "Playing", "Stopped"), states());
        // The message names the failed track by its title.
        assertTrue(extras("ERROR", "ERROR_MESSAGE").get(0).startsWith("Cannot play One"));
        assertTrue(service.isIdle());
    }
}

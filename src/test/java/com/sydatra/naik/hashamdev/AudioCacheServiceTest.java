/*
 * Runs under Robolectric against a loopback HttpServer that counts requests and records each
 * Accept header. Only /track.mp3 is answered with audio bytes; every other path gets HTML. runNext
 * takes the next service intent the cache service started and runs the matching service's
 * onHandleIntent synchronously, then idles the main looper so broadcasts and callbacks arrive.
 * Each test therefore steps the background work in a fixed order and checks files, cache state and
 * broadcasts between steps.
 */
package com.sydatra.naik.hashamdev;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Drives AudioCacheService with its commands and plays the host for the FileDownloader,
 * AudioCacheSaver and AudioCacheLoader it starts; the tracks come from a local HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Prefix of the app's action and extra names.
     */
    private static final String P = "com.sydatra.naik.hashamdev.";
    /**
     * Served as the track body and compared byte for byte with the cached file.
     */
    private static final byte[] AUDIO = {'I', 'D', '3', 4, 0, 0, 1, 2, 3};

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String acceptSent;
    private int requests;
    private String track;
    private String page;
    private AudioCacheService service;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            acceptSent = exchange.getRequestHeaders().getFirst("Accept");
            requests++;
            // page.mp3 also ends in .mp3 but is answered as text/html; htmlAnswerIsRefused relies
            // on this.
            boolean audio = exchange.getRequestURI().getPath().equals("/track.mp3");
            byte[] body = audio ? AUDIO : "<html>moved</html>".getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", audio ? "audio/mpeg" : "text/html; charset=utf-8");
            // The fixed length sets the Content-Length of the response.
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        track = host + "/track.mp3";
        page = host + "/page.mp3";
        service = Robolectric.buildService(AudioCacheService.class).create().get();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Runs the next service the cache service started, as its worker thread would, then delivers its broadcasts. */
    private String runNext() {
        Intent i = shadowOf(app).getNextStartedService();
        String name = i.getComponent().getClassName();
        if (name.equals(FileDownloader.class.getName())) {
            Robolectric.buildService(FileDownloader.class, i).create().get().onHandleIntent(i);
        } else if (name.equals(AudioCacheSaver.class.getName())) {
            Robolectric.buildService(AudioCacheSaver.class, i).create().get().onHandleIntent(i);
        } else {
            Robolectric.buildService(AudioCacheLoader.class, i).create().get().onHandleIntent(i);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return name;
    }

    private void command(String action, String url) {
        // The command action, with the URL in the FROM_URI extra and start id 1.
        service.onStartCommand(new Intent(P + "AudioCache.action." + action).putExtra(P + "extra.FROM_URI", url), 0, 1);
    }

    private boolean broadcastSent(String action) {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void downloadCachesAudioAndDeleteRemovesIt() throws Exception {
        command("DOWNLOAD", track);
        command("DOWNLOAD", track);
        assertEquals(FileDownloader.class.getName(), runNext());
        // Runs the second started service; the request count checked next shows that the file was
        // fetched only once.
        runNext();
        assertEquals("a second queued request keeps the whole file", 1, requests);
        assertEquals("audio/*", acceptSent);
        File file = new File(service.getCacheFilePath(track));
        assertEquals(service.getDirectory(), file.getParent());
        assertArrayEquals(AUDIO, Files.readAllBytes(file.toPath()));
        assertTrue(service.getItem(track).isCached());
        assertEquals(CacheState.DOWNLOADED, service.getStatus(track));
        assertTrue(broadcastSent(P + "AudioCache.broadcast.DOWNLOADED"));

        // AsyncTask background work now runs inline on the calling thread; completion callbacks
        // still wait for the looper to be idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        command("DELETE", track);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file.exists());
        assertFalse(service.isCached(track));
        assertTrue(broadcastSent(P + "AudioCache.broadcast.DELETED"));
    }

    @Test
    public void deleteEndingAfterTheServiceIsDestroyedIsDropped() {
        command("DOWNLOAD", track);
        runNext();
        File file = new File(service.getCacheFilePath(track));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        command("DELETE", track);
        // The service is destroyed before the looper runs the delete's completion; the file is
        // still gone and DELETED is still among the broadcasts.
        service.onDestroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file.exists());
        assertTrue(broadcastSent(P + "AudioCache.broadcast.DELETED"));
    }

    @Test
    public void htmlAnswerIsRefused() {
        // An HTML answer must leave no cached file and no cached item, only the downloader's ERROR
        // broadcast and the ERROR state.
        command("DOWNLOAD", page);
        runNext();
        assertTrue(broadcastSent(P + "FileDownloader.broadcast.ERROR"));
        assertEquals(CacheState.ERROR, service.getStatus(page));
        assertFalse(service.isCached(page));
        assertFalse(new File(service.getCacheFilePath(page)).exists());
    }

    @Test
    public void savedMapLoadsBackWithResumePoints() {
        service.switchCache("a_cache.dat");
        // The first switch has nothing to save, so only the loader runs.
        runNext();
        assertEquals("a_cache.dat", service.loadedFileName);
        // Resume point 1234 is recorded in the map of a_cache.dat.
        service.setProgress(track, 1234);

        service.switchCache("b_cache.dat");
        // Switching saves the current map before loading the next, in that order.
        assertEquals(AudioCacheSaver.class.getName(), runNext());
        assertEquals(AudioCacheLoader.class.getName(), runNext());
        assertEquals("b_cache.dat", service.loadedFileName);
        assertFalse(service.hasItem(track));

        service.switchCache("a_cache.dat");
        runNext();
        runNext();
        assertEquals("a_cache.dat", service.loadedFileName);
        // Loading a_cache.dat again restores the saved resume point.
        assertEquals(1234, service.getItem(track).getProgress());
    }
}

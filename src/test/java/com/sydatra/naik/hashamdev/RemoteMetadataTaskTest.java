/*
 * Tests RemoteMetadataTask, which takes a stream URI and reports its host's status line through
 * TrackLoadListener2. The test class itself is the listener, recording each onLoaded and onError
 * call. Each test starts a local HttpServer on a free port and points streamUri at /live on it.
 * The tests then add a /7.html page, add nothing, or stop the server. The cases are a parsed
 * status line, a missing status page with code -1, and a refused connection with code -2.
 */
package com.sydatra.naik.hashamdev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteMetadataTaskTest implements TrackLoadListener2
{
    private HttpServer server;
    private String streamUri;
    /**
     * Results are recorded in the order they arrive, so the tests can check both what was
     * delivered and how often.
     */
    private final List<TrackMetadata> loaded = new ArrayList<TrackMetadata>();
    /**
     * Each error is stored as "code uri", which lets a test compare the whole list as one string.
     */
    private final List<String> errors = new ArrayList<String>();

    @Override
    public void onLoaded(TrackMetadata metadata)
    {
        loaded.add(metadata);
    }

    @Override
    public void onError(String uri, int code)
    {
        errors.add(code + " " + uri);
    }

    @Before
    public void startServer() throws Exception
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Started with no context, so any request gets a 404 unless the test adds a page.
        server.start();
        // The stream path is /live, but the first test answers only /7.html, so the task must ask
        // for that page on the same host and port.
        streamUri = "http://127.0.0.1:" + server.getAddress().getPort() + "/live";
    }

    @After
    public void stopServer()
    {
        server.stop(0);
    }

    private void run() throws Exception
    {
        RemoteMetadataTask task = new RemoteMetadataTask(this);
        task.execute(streamUri);
        // Waits up to 10 s for the background work. Idling the main looper then runs what the task
        // posted there, such as delivering its result, before the asserts.
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void readsTheStatusLineOfTheStreamsHost() throws Exception
    {
        server.createContext("/7.html", exchange -> {
            // Like SHOUTcast v1, the page is only served to browsers.
            String agent = exchange.getRequestHeaders().getFirst("User-Agent");
            // Comma-separated fields: listeners 12, status 1, peak 30, max 100, unique 9, bitrate
            // 128, then the song title. The title's own comma has to stay in "Band, The - Song".
            byte[] body = "<html><head></head><body>12,1,30,100,9,128,Band, The - Song</body></html>".getBytes("UTF-8");
            // Only a User-Agent containing "Mozilla" gets a 200; any other request gets a 403 with
            // the same body.
            exchange.sendResponseHeaders(agent != null && agent.contains("Mozilla") ? 200 : 403, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        run();
        assertEquals(0, errors.size());
        TrackMetadata m = loaded.get(0);
        assertEquals(12, m.getCurrentListeners());
        assertEquals(1, m.getStatus());
        assertEquals(30, m.getPeakListeners());
        assertEquals(100, m.getMaxListeners());
        assertEquals(9, m.getUniqueListeners());
        assertEquals(128, m.getBitrate());
        assertEquals("Band, The - Song", m.getSongTitle());
    }

    @Test
    public void missingStatusPageIsReportedAsNotToBeAskedAgain() throws Exception
    {
        // No page was added, so the status request gets a 404. That is reported as -1, and the
        // empty metadata is also delivered.
        run();
        // -1 makes every caller remember the URI and show empty metadata from then on.
        assertEquals("[-1 " + streamUri + "]", errors.toString());
        assertEquals(1, loaded.size());
        // assertSame requires the shared empty instance, not merely an equal one.
        assertSame(TrackMetadata.empty(), loaded.get(0));
    }

    @Test
    public void refusedConnectionStillEndsTheWait() throws Exception
    {
        // Stopping the server first makes the connection be refused, which must be reported as -2.
        server.stop(0);
        run();
        // -2 is not remembered by the callers, but the empty metadata still closes their dialog.
        assertEquals("[-2 " + streamUri + "]", errors.toString());
        assertEquals(1, loaded.size());
        assertSame(TrackMetadata.empty(), loaded.get(0));
    }
}

/*
 * Checks that the playlist builder turns parallel arrays of entries into tracks, and that a
 * podcast entry becomes the audio items of its RSS feed. Before each test a local HTTP server
 * starts on a free loopback port. It serves one fixed feed at /feed.xml and answers 404 for any
 * other path. builder() points the podcast entry at that server, so build() has to fetch the feed.
 * The tests check the expanded order and metadata, and that a failing feed or a cancelled builder
 * makes build() return null.
 */
package com.sydatra.naik.hashamdev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistBuilderTest {
    /**
     * Four items, of which only the two audio enclosures may reach the playlist: the video
     * enclosure and the item with no enclosure must be dropped. The channel title and
     * itunes:author become each item's album and artist. The second description is CDATA, so its
     * markup must come through as plain text.
     */
    private static final String FEED = "<?xml version=\"1.0\"?>"
            + "<rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\"><channel>"
            + "<title>Show</title><itunes:author>Host</itunes:author>"
            + "<item><title>One</title><description>first</description><pubDate>Tue, 02 Oct 2012 13:00:00 GMT</pubDate>"
            + "<enclosure url=\"http://localhost/one.mp3\" length=\"1\" type=\"audio/mpeg\"/></item>"
            + "<item><title>Video</title><enclosure url=\"http://localhost/v.mp4\" length=\"1\" type=\"video/mp4\"/></item>"
            + "<item><title>Text only</title></item>"
            + "<item><title>Two</title><description><![CDATA[<b>second</b>]]></description>"
            + "<enclosure url=\"http://localhost/two.ogg\" length=\"1\" type=\"audio/ogg\"/></item>"
            + "</channel></rss>";

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, so runs never clash on a fixed one; the actual
        // port is read back below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = FEED.getBytes("UTF-8");
                boolean found = exchange.getRequestURI().getPath().equals("/feed.xml");
                // A length of -1 tells the server there is no body, so a 404 is sent with nothing
                // after the headers.
                exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
                if (found) {
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                }
                // Ends the exchange on both paths, including a 404 where no body stream was
                // opened.
                exchange.close();
            }
        });
        server.start();
        // Ends in a slash so builder() can append a bare file name such as "feed.xml".
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * The four arrays are read by index: entry 0 is an asset, entry 1 is the feed at the local
     * server, and entry 2 is a live stream. Every description is empty.
     */
    private PlaylistBuilder builder(String feedPath) {
        return new PlaylistBuilder("id", "title").addTracks(
                new String[] {"a.ogg", base + feedPath, "http://localhost/live"},
                new String[] {"Asset", "Podcast", "Live"},
                new String[] {"", "", ""},
                new String[] {"asset", "podcast", "stream"});
    }

    @Test
    public void podcastEntryExpandsToItsAudioItems() {
        Playlist p = builder("feed.xml").build();
        // 4 = the asset + the feed's two audio items + the stream, so the feed's items take its
        // place at rows 1 and 2.
        assertEquals(4, p.size());
        assertEquals("a.ogg", p.getUri(0));
        AudioItem one = p.getItem(1);
        assertEquals("http://localhost/one.mp3", one.getUri());
        assertEquals("One", one.getTitle());
        assertEquals("first", one.getDescription());
        assertEquals(TrackType.FILE, one.getTrackType());
        assertEquals("Host", one.getArtist());
        assertEquals("Show", one.getAlbum());
        // The year comes from the item's pubDate, "Tue, 02 Oct 2012 13:00:00 GMT" giving "2012".
        assertEquals("2012", one.getYear());
        assertEquals("http://localhost/two.ogg", p.getUri(2));
        assertEquals("<b>second</b>", p.getItem(2).getDescription());
        // The stream entry moved from index 2 to 3 because the feed added one extra row.
        assertEquals(TrackType.STREAM, p.getItem(3).getTrackType());
    }

    @Test
    public void failingFeedOrCancelGivesNull() {
        // A 404 for the feed makes the whole build return null, rather than a list without the
        // podcast.
        assertNull(builder("missing.xml").build());
        PlaylistBuilder cancelled = builder("feed.xml");
        // Cancelling before build() makes build() return null, and the builder still reports
        // itself as cancelled afterwards.
        cancelled.cancel();
        assertNull(cancelled.build());
        assertTrue(cancelled.isCancelled());
    }
}

package com.sydatra.naik.hashamdev;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a SHOUTcast v1 live stream's status from /7.html on the stream's host and port, whose
 * body text is "current,status,peak,max,unique,bitrate,songtitle" (the title may hold commas).
 * <p>
 * Error codes passed to onError with the stream URI:
 * <ul>
 * <li>-1: no status page (the server answered with an HTTP status other than 200);</li>
 * <li>-2: I/O error (no connection, time-out, broken read, malformed URI);</li>
 * <li>-3: the page is not a status line.</li>
 * </ul>
 * After every code the task hands the callers TrackMetadata.empty(), which ends their waiting
 * dialog. Callers remember the URI after -1 and -3 and then show TrackMetadata.empty() instead of
 * asking again; after -2 a later request asks the host again. Nothing is delivered when the task
 * is cancelled.
 */
final class RemoteMetadataTask extends TrackInfoTask<String, TrackMetadata> {

    /** SHOUTcast v1 answers other clients with its "ICY" protocol instead of the page. */
    private static final String USER_AGENT = "Mozilla/5.0 (compatible)";

    private final TrackLoadListener2 listener;
    private String uri;
    private int error;

    RemoteMetadataTask(TrackLoadListener2 listener) {
        this.listener = listener;
    }

    @Override
    protected TrackMetadata doInBackground(String... params) {
        uri = params[0];
        try {
            final URL stream = new URL(uri);
            final URL page = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
            final HttpURLConnection connection = (HttpURLConnection) page.openConnection();
            try {
                connection.setRequestProperty("User-Agent", USER_AGENT);
                // A hung request would hold up every other AsyncTask of the app.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    error = -1;
                    return null;
                }
                final TrackMetadata metadata = parse(PlaylistFile.readText(connection.getInputStream()));
                if (metadata == null) {
                    error = -3;
                }
                return metadata;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            error = -2;
            return null;
        }
    }

    @Override
    protected void onPostExecute(TrackMetadata metadata) {
        if (metadata != null) {
            listener.onLoaded(metadata);
        } else {
            listener.onError(uri, error);
            listener.onLoaded(TrackMetadata.empty());
        }
    }

    /**
     * Null when the text without its tags is not seven comma-separated fields, six of them numbers.
     */
    private static TrackMetadata parse(String page) {
        final String[] fields = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
        if (fields.length < 7) {
            return null;
        }
        try {
            return new TrackMetadata(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
                    Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
                    Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6]);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}

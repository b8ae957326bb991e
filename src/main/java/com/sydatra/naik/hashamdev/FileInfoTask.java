package com.sydatra.naik.hashamdev;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Reads artist, album and year of a local file path or an http URL. The listener gets null when
 * the tags cannot be read.
 */
final class FileInfoTask extends TrackInfoTask<String, TrackInfo> {

    private final TrackInfoListener listener;

    FileInfoTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackInfo doInBackground(String... params) {
        final String uri = params[0];
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (uri.startsWith("http:") || uri.startsWith("https:")) {
                retriever.setDataSource(uri, new HashMap<String, String>());
            } else {
                retriever.setDataSource(uri);
            }
            return AssetMetadataTask.readTags(retriever);
        } catch (RuntimeException e) {
            return null;
        } finally {
            AssetMetadataTask.release(retriever);
        }
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        listener.onInfo(info);
    }
}

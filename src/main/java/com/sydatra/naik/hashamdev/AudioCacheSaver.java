/*
 * Runs each request on IntentService's worker thread, one at a time: the map from the intent is
 * turned into JSON text, written over the named file, and the outcome is broadcast so that a
 * screen can act on it; AudioCacheLoader reads the same file back.
 */
package com.sydatra.naik.hashamdev;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the audio cache map AUDIO_CACHE as JSON to the app-private file FILENAME, then
 * broadcasts SAVED or ERROR with FILENAME.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.FILENAME");
        AudioCacheMap map = intent.getParcelableExtra("com.sydatra.naik.hashamdev.extra.AUDIO_CACHE");
        Intent result = new Intent("com.sydatra.naik.hashamdev.AudioCacheSaver.broadcast.SAVED");
        try {
            // The bytes are built before the file is opened, so a JSONException leaves any earlier
            // saved file untouched.
            byte[] data = map.toJson().toString().getBytes("UTF-8");
            OutputStream out = openFileOutput(fileName, MODE_PRIVATE);
            try {
                out.write(data);
            } finally {
                // Closing in finally releases the stream even when the write throws; that
                // IOException still ends as ERROR.
                out.close();
            }
        } catch (IOException | JSONException e) {
            result.setAction("com.sydatra.naik.hashamdev.AudioCacheSaver.broadcast.ERROR");
        }
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra("com.sydatra.naik.hashamdev.extra.FILENAME", fileName);
        sendBroadcast(result);
    }
}

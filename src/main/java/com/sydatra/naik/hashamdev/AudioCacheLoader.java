package com.sydatra.naik.hashamdev;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the audio cache map from the app-private file FILENAME written by
 * {@link AudioCacheSaver}, then broadcasts LOADED with FILENAME and the map as AUDIO_CACHE, or
 * ERROR with FILENAME. A missing file loads as an empty map.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.FILENAME");
        Intent result = new Intent("com.sydatra.naik.hashamdev.AudioCacheLoader.broadcast.LOADED");
        try {
            result.putExtra("com.sydatra.naik.hashamdev.extra.AUDIO_CACHE", read(fileName));
        } catch (IOException | JSONException e) {
            result.setAction("com.sydatra.naik.hashamdev.AudioCacheLoader.broadcast.ERROR");
        }
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra("com.sydatra.naik.hashamdev.extra.FILENAME", fileName);
        sendBroadcast(result);
    }

    private AudioCacheMap read(String fileName) throws IOException, JSONException {
        InputStream in;
        try {
            in = openFileInput(fileName);
        } catch (FileNotFoundException e) {
            return new AudioCacheMap();
        }
        return AudioCacheMap.fromJson(new JSONObject(PlaylistFile.readText(in)));
    }
}

package com.sydatra.naik.hashamdev;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The audio cache map: one {@link CacheItem} per track url. Saved as JSON by
 * {@link AudioCacheSaver}, read back by {@link AudioCacheLoader} and passed between them and the
 * service as a Parcelable (without its listener). Cached files live in one folder shared by all
 * maps, set by {@link AudioCacheService} when it is created.
 */
public class AudioCacheMap implements ExpandTask, Parcelable {
    /** The shared empty map; never written to. */
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    private static volatile String directory = "";

    /** Written by the service on the main thread and by the screens' refresh tasks. */
    private final Map<String, CacheItem> items = Collections.synchronizedMap(new HashMap<String, CacheItem>());
    private CacheListener listener;

    public AudioCacheMap() {
    }

    /** Sets the folder that holds the cached files. */
    static void setDirectory(String path) {
        directory = path;
    }

    /** The entry for key, made when missing. */
    private CacheItem edit(String key) {
        synchronized (items) {
            CacheItem item = items.get(key);
            if (item == null) {
                item = new CacheItem();
                items.put(key, item);
            }
            return item;
        }
    }

    @Override
    public CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public void setProgress(String key, int progress) {
        edit(key).progress = progress;
    }

    @Override
    public void setCached(String key, boolean cached) {
        edit(key).cached = cached;
    }

    /** Tells the listener when the state differs from the stored one. */
    @Override
    public void setStatus(String key, CacheState status) {
        CacheItem item = edit(key);
        if (item.state != status) {
            item.state = status;
            CacheListener l = listener;
            if (l != null) {
                l.onStatusChanged(key, status);
            }
        }
    }

    @Override
    public void setProgressStatus(String key, int progress, CacheState status) {
        setProgress(key, progress);
        setStatus(key, status);
    }

    @Override
    public void setFilePath(String key, String path) {
        edit(key).filePath = path;
    }

    @Override
    public boolean hasItem(String url) {
        return items.containsKey(url);
    }

    @Override
    public boolean isCached(String key) {
        return getItem(key).isCached();
    }

    @Override
    public String getFilePath(String key) {
        return getItem(key).filePath;
    }

    /**
     * The url's hash in hex, then the url's last path segment with every character other than
     * letters, digits, '.', '-' and '_' replaced by '_'; the hash keeps equal segments of
     * different urls apart.
     */
    @Override
    public String getFileName(String key) {
        String name = key.substring(key.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        return Integer.toHexString(key.hashCode()) + "_" + name;
    }

    @Override
    public String getDirectory() {
        return directory;
    }

    @Override
    public String generatePath(String url) {
        return new File(directory, getFileName(url)).getPath();
    }

    @Override
    public CacheState getStatus(String url) {
        return getItem(url).getState();
    }

    @Override
    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    /** The map as a JSON object: url → {path, progress, cached, state}. */
    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        synchronized (items) {
            for (Map.Entry<String, CacheItem> e : items.entrySet()) {
                CacheItem item = e.getValue();
                json.put(e.getKey(), new JSONObject()
                        .put("path", item.filePath)
                        .put("progress", item.progress)
                        .put("cached", item.cached)
                        .put("state", item.state.name()));
            }
        }
        return json;
    }

    static AudioCacheMap fromJson(JSONObject json) throws JSONException {
        AudioCacheMap map = new AudioCacheMap();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONObject o = json.getJSONObject(key);
            CacheItem item = map.edit(key);
            item.filePath = o.getString("path");
            item.progress = o.getInt("progress");
            item.cached = o.getBoolean("cached");
            item.state = CacheState.valueOf(o.getString("state"));
        }
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        synchronized (items) {
            out.writeInt(items.size());
            for (Map.Entry<String, CacheItem> e : items.entrySet()) {
                CacheItem item = e.getValue();
                out.writeString(e.getKey());
                out.writeString(item.filePath);
                out.writeInt(item.progress);
                out.writeInt(item.cached ? 1 : 0);
                out.writeString(item.state.name());
            }
        }
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            AudioCacheMap map = new AudioCacheMap();
            for (int n = in.readInt(); n > 0; n--) {
                CacheItem item = map.edit(in.readString());
                item.filePath = in.readString();
                item.progress = in.readInt();
                item.cached = in.readInt() != 0;
                item.state = CacheState.valueOf(in.readString());
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}

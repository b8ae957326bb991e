/*
 * Keeps a map from audio urls to cached files and runs the work around it through other services:
 * FileDownloader fetches files, AudioCacheSaver writes the map to a named file, and
 * AudioCacheLoader reads one back. Requests arrive through onStartCommand or the public methods.
 * Results come back as broadcasts to the three receivers registered in onCreate, which update the
 * shared fields and map and re-broadcast under this service's own actions. loadingFileName and
 * savingFileName track the load and save in progress, and pendingFileName names a file waiting for
 * a save to finish. Every access to the map is guarded against null, because onDestroy drops it.
 */
package com.sydatra.naik.hashamdev;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements ExpandTask {

    private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
    private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
    /**
     * Starts as an empty map; a completed load replaces it and onDestroy sets it to null.
     */
    ExpandTask cacheMap = new AudioCacheMap();
    /**
     * Name of the file the current map came from; it stays empty until a load completes, and
     * saveCache skips an empty name.
     */
    String loadedFileName = "";
    /**
     * Set by startLoad and cleared by the loader receiver, and null until onCreate sets it to
     * empty; only results for this name are applied.
     */
    String loadingFileName;
    /**
     * File waiting for the current map to be saved before it is loaded; empty when there is none.
     */
    String pendingFileName = "";
    /**
     * Name of the file being saved, which follows the same rules as loadingFileName, with the
     * saver receiver doing the clearing.
     */
    String savingFileName;

    CacheListener listener;

    /**
     * On API 33 and above the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts
     * from other apps do not reach it; older versions lack that flag and use the plain overload.
     */
    private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(receiver, filter);
        }
    }

    private void saveCache(String fileName) {
        // A request is dropped when the name is empty, the map is null, or a save under the same
        // name is still running; savingFileName is set before the saver starts and is cleared by
        // the saver receiver.
        if (!(fileName == null || fileName.length() <= 0 || this.cacheMap == null
                || fileName.equals(this.savingFileName))) {
            Intent i = new Intent(this, AudioCacheSaver.class);
            // The map goes to the saver as a Parcelable extra, which needs the cast from the
            // interface type.
            i.putExtra("com.sydatra.naik.hashamdev.extra.AUDIO_CACHE", (AudioCacheMap) this.cacheMap);
            i.putExtra("com.sydatra.naik.hashamdev.extra.FILENAME", fileName);
            this.savingFileName = fileName;
            this.startService(i);
        }
    }

    @Override
    public final CacheItem getItem(String key) {
        // When the map is null, the delegating methods return an empty item, false, an empty
        // string or NONE, and the setters do nothing.
        return this.cacheMap != null ? this.cacheMap.getItem(key): CacheItem.empty();
    }

    @Override
    public final void setProgress(String key, int progress) {
        if (this.cacheMap != null) {
            this.cacheMap.setProgress(key, progress);
        }
    }

    @Override
    public final void setCached(String key, boolean cached) {
        if (this.cacheMap != null) {
            this.cacheMap.setCached(key, cached);
        }
    }

    @Override
    public final void setStatus(String key, CacheState status) {
        if (this.cacheMap != null) {
            this.cacheMap.setStatus(key, status);
        }
    }

    @Override
    public final void setProgressStatus(String key, int progress, CacheState status) {
        if (this.cacheMap != null) {
            this.cacheMap.setProgressStatus(key, progress, status);
        }
    }

    @Override
    public final void setFilePath(String key, String path) {
        if (this.cacheMap != null) {
            this.cacheMap.setFilePath(key, path);
        }
    }

    @Override
    public final boolean hasItem(String url) {
        return this.cacheMap != null ? this.cacheMap.hasItem(url) : false;
    }

    @Override
    public final boolean isCached(String key) {
        return this.cacheMap != null ? this.cacheMap.isCached(key): false;
    }

    @Override
    public final String getFilePath(String key) {
        return this.cacheMap != null ? this.cacheMap.getFilePath(key): "";
    }

    @Override
    public final String getFileName(String key) {
        return this.cacheMap != null ? this.cacheMap.getFileName(key): "";
    }

    @Override
    public final String getDirectory() {
        return this.cacheMap != null ? this.cacheMap.getDirectory(): "";
    }

    @Override
    public final String generatePath(String url) {
        return this.cacheMap != null ? this.cacheMap.generatePath(url): "";
    }

    /**
     * The path of the url's cached file: the stored path when there is one, else the path a
     * download would use. Never null; the file exists only when the track is cached.
     */
    public final String getCacheFilePath(String url) {
        String path = this.getFilePath(url);
        return path != null && path.length() > 0 ? path : this.generatePath(url);
    }

    @Override
    public final CacheState getStatus(String url) {
        return this.cacheMap != null ? this.cacheMap.getStatus(url): CacheState.NONE;
    }

    @Override
    public final void setListener(CacheListener listener) {
        this.listener = listener;
    }

    final void startLoad(String fileName) {
        // This is the same guard as in saveCache, checked against loadingFileName, so asking again
        // for the file already loading does nothing.
        if (!(fileName == null || fileName.length() <= 0 || this.cacheMap == null
                || fileName.equals(this.loadingFileName))) {
            Intent i = new Intent(this, AudioCacheLoader.class);
            i.putExtra("com.sydatra.naik.hashamdev.extra.FILENAME", fileName);
            this.loadingFileName = fileName;
            this.startService(i);
            // Starting the load uses up any pending request for this same file.
            if (fileName.equals(this.pendingFileName)) {
                this.pendingFileName = "";
            }
        }
    }

    /**
     * Switches the active map to the one stored under fileName, and does nothing for an empty or
     * null name. With nothing loaded, it loads directly. With another file loaded, it saves that
     * file first and keeps fileName as pending, and the saver receiver starts the load once the
     * save ends. Asking for the file already loaded cancels any pending switch.
     */
    public final void switchCache(String fileName) {
        if (fileName != null && fileName.length() > 0) {
            if (this.loadedFileName == null || this.loadedFileName.length() == 0) {
                this.startLoad(fileName);
            } else if (!fileName.equals(this.loadedFileName)) {
                this.pendingFileName = fileName;
                this.saveCache(this.loadedFileName);
            } else {
                this.pendingFileName = "";
            }
        }
    }

    /**
     * Returns true when the url is already cached with its file on disk, or when a download was
     * started; it returns false for a null map, an empty url, or when offline without a usable
     * cached file.
     */
    public final boolean download(final String url, boolean overwrite, final boolean autoplay) {
        if (this.cacheMap != null && url != null && url.length() > 0) {
            // With overwrite false, the cached flag alone is not enough: the file must also exist,
            // or the url is downloaded again.
            if (!overwrite && this.cacheMap.isCached(url)) {
                String filePath = this.cacheMap.getFilePath(url);
                File f = new File(filePath);
                if (f.exists()) {
                    // The item is marked READY, and ALREADY_IN_CACHE carries the same url, path
                    // and autoplay extras that the DOWNLOADED broadcast does.
                    this.cacheMap.setStatus(url, CacheState.READY);
                    Intent i = new Intent();
                    i.setAction("com.sydatra.naik.hashamdev.AudioCache.broadcast.ALREADY_IN_CACHE");
                    i.addCategory("android.intent.category.DEFAULT");
                    i.putExtra("com.sydatra.naik.hashamdev.extra.FROM_URI", url);
                    i.putExtra("com.sydatra.naik.hashamdev.extra.TO_PATH", filePath);
                    i.putExtra("com.sydatra.naik.hashamdev.extra.AUTOPLAY", autoplay);
                    this.sendBroadcast(i);
                    return true;
                }
            }
            if (NetworkUtils.isOnline()) {
                this.cacheMap.setStatus(url, CacheState.QUEUED);
                File dir = new File(this.cacheMap.getDirectory());
                // Creates the cache folder if needed; when the folder already exists this does
                // nothing.
                dir.mkdirs();
                String toPath = this.cacheMap.generatePath(url);
                // The path is stored in the map first and the intent reads it back, so the map and
                // the downloader hold the same path.
                this.cacheMap.setFilePath(url, toPath);
                Intent i = new Intent(this, FileDownloader.class);
                i.putExtra("com.sydatra.naik.hashamdev.extra.FROM_URI", url);
                i.putExtra("com.sydatra.naik.hashamdev.extra.TO_PATH", this.cacheMap.getFilePath(url));
                i.putExtra("com.sydatra.naik.hashamdev.extra.ACCEPT_HEADER", "audio/*");
                i.putExtra("com.sydatra.naik.hashamdev.extra.AUTOPLAY", autoplay);
                // The downloader is always sent OVERWRITE false; the overwrite argument only
                // decides whether the cached check above is skipped.
                i.putExtra("com.sydatra.naik.hashamdev.extra.OVERWRITE", false);
                ArrayList<String> unaccept = new ArrayList<String>();
                unaccept.add("text/html");
                i.putStringArrayListExtra("com.sydatra.naik.hashamdev.extra.UNACCEPTABLE_MIME_TYPES", unaccept);
                this.startService(i);
                return true;
            }
        }
        return false;
    }

    public final void cancelDownload(String url) {
        if (this.cacheMap != null && url != null && url.length() > 0) {
            CacheState status = this.cacheMap.getStatus(url);
            // Only a download in the DOWNLOADING state is cancelled, and QUEUED or any other
            // status is left alone; the status changes when the downloader receiver gets a
            // CANCELLED broadcast for this url.
            if (status != CacheState.QUEUED && status == CacheState.DOWNLOADING) {
                Intent cancelIntent = new Intent("com.sydatra.naik.hashamdev.FileDownloader.action.CANCEL", null, this.getApplicationContext(), FileDownloader.class);
                cancelIntent.putExtra("com.sydatra.naik.hashamdev.extra.FROM_URI", url);
                this.startService(cancelIntent);
            }
        }
    }

    /**
     * Returns true once the map, a non-empty url, a network connection and a cached item are all
     * present, even though the file is removed later in the background, or not at all when its
     * path is empty. When the file is already missing from disk, the item is marked uncached and
     * READY at once, with no DELETED broadcast.
     */
    public final  boolean deleteItem(String url) {
        if (this.cacheMap != null && url != null && url.length() > 0 && NetworkUtils.isOnline()
                && this.cacheMap.isCached(url)) {
            final String path = this.cacheMap.getFilePath(url);
            if (path != null && path.length() > 0) {
                File file = new File(path);
                if (file.exists()) {
                    // On success the item is uncached, set to READY, and DELETED is broadcast with
                    // the url and path; a failure changes nothing. The service's own setters are
                    // used, and they do nothing if the map has been dropped by then.
                    DeleteFileTask task = new DeleteFileTask(new FileDeletedListener() {
                        @Override
                        public void removeFile(boolean success, String file) {
                            if (success) {
                                AudioCacheService.this.setCached(url, false);
                                AudioCacheService.this.setStatus(url, CacheState.READY);
                                AudioCacheService.this.broadcastDeleted(url, path);
                            }
                        }
                    });
                    task.execute(path);
                } else {
                    this.cacheMap.setCached(url, false);
                    this.cacheMap.setStatus(url, CacheState.READY);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Each broadcast below has the DEFAULT category and an AudioCache.broadcast action, and
     * receivers tell them apart by action and extras.
     */
    final void broadcastCancelled(String fileName) {
        Intent i = new Intent();
        i.setAction("com.sydatra.naik.hashamdev.AudioCache.broadcast.CANCELLED");
        i.addCategory("android.intent.category.DEFAULT");
        i.putExtra("com.sydatra.naik.hashamdev.extra.FILENAME", fileName);
        this.sendBroadcast(i);
    }

    /**
     * An error from a load, a save or a download without a message carries an empty FILE, unlike
     * broadcastErrorMessage.
     */
    final void broadcastError() {
        Intent i = new Intent();
        i.setAction("com.sydatra.naik.hashamdev.AudioCache.broadcast.ERROR");
        i.addCategory("android.intent.category.DEFAULT");
        i.putExtra("com.sydatra.naik.hashamdev.extra.FILE", "");
        this.sendBroadcast(i);
    }

    final void broadcastErrorMessage(String fileName, String message) {
        Intent i = new Intent();
        i.setAction("com.sydatra.naik.hashamdev.AudioCache.broadcast.ERROR");
        i.addCategory("android.intent.category.DEFAULT");
        i.putExtra("com.sydatra.naik.hashamdev.extra.ERROR_MESSAGE", message);
        i.putExtra("com.sydatra.naik.hashamdev.extra.FILE", fileName);
        this.sendBroadcast(i);
    }

    final void broadcastStatusChange(String url, CacheState status) {
        Intent i = new Intent();
        i.setAction("com.sydatra.naik.hashamdev.AudioCache.broadcast.STATUS_CHANGE");
        i.addCategory("android.intent.category.DEFAULT");
        // The status is sent as its enum name, for example DOWNLOADED, so receivers compare
        // strings.
        i.putExtra("com.sydatra.naik.hashamdev.extra.STATUS", status.name());
        i.putExtra("com.sydatra.naik.hashamdev.extra.FILE", url);
        this.sendBroadcast(i);
    }

    final void broadcastDownloading(String from, String to) {
        Intent i = new Intent();
        i.setAction("com.sydatra.naik.hashamdev.AudioCache.broadcast.DOWNLOADING");
        i.addCategory("android.intent.category.DEFAULT");
        i.putExtra("com.sydatra.naik.hashamdev.extra.FROM_URI", from);
        i.putExtra("com.sydatra.naik.hashamdev.extra.TO_PATH", to);
        this.sendBroadcast(i);
    }

    final void broadcastDownloaded(String from, String to, boolean autoPlay) {
        Intent i = new Intent();
        i.setAction("com.sydatra.naik.hashamdev.AudioCache.broadcast.DOWNLOADED");
        i.addCategory("android.intent.category.DEFAULT");
        i.putExtra("com.sydatra.naik.hashamdev.extra.FROM_URI", from);
        i.putExtra("com.sydatra.naik.hashamdev.extra.TO_PATH", to);
        i.putExtra("com.sydatra.naik.hashamdev.extra.AUTOPLAY", autoPlay);
        this.sendBroadcast(i);
    }

    final void broadcastDeleted(String from, String to) {
        Intent i = new Intent();
        i.setAction("com.sydatra.naik.hashamdev.AudioCache.broadcast.DELETED");
        i.addCategory("android.intent.category.DEFAULT");
        i.putExtra("com.sydatra.naik.hashamdev.extra.FROM_URI", from);
        i.putExtra("com.sydatra.naik.hashamdev.extra.TO_PATH", to);
        this.sendBroadcast(i);
    }

    final void broadcastSaved(String fileName) {
        Intent i = new Intent();
        i.setAction("com.sydatra.naik.hashamdev.AudioCache.broadcast.SAVED");
        i.addCategory("android.intent.category.DEFAULT");
        i.putExtra("com.sydatra.naik.hashamdev.extra.FILENAME", fileName);
        this.sendBroadcast(i);
    }

    final void broadcastLoaded(String fileName) {
        Intent i = new Intent();
        i.setAction("com.sydatra.naik.hashamdev.AudioCache.broadcast.LOADED");
        i.addCategory("android.intent.category.DEFAULT");
        i.putExtra("com.sydatra.naik.hashamdev.extra.FILENAME", fileName);
        this.sendBroadcast(i);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new ServiceBinder built on this service is returned for each bind.
        return new ServiceBinder(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks Android to call onRebind when clients bind again after all of them
        // had unbound.
        return true;
    }

    @Override
    public void onCreate() {
        // Given this context before any download or deleteItem call checks isOnline.
        NetworkUtils.setContext(this);
        // Cached files go to the app's external cache folder, or to its internal one when
        // external storage is not available; every map uses this folder.
        File dir = this.getExternalCacheDir();
        AudioCacheMap.setDirectory((dir != null ? dir : this.getCacheDir()).getPath());
        // The field initializer has already made a map, so a new one is made only if the field is
        // null or holds the shared EMPTY instance.
        if (this.cacheMap == null || this.cacheMap == AudioCacheMap.EMPTY) {
            this.cacheMap = new AudioCacheMap();
        }
        this.cacheMap.setListener(new ServiceCacheListener(this));
        // Each receiver is built and registered only while its field is null, so it is never
        // registered twice. The saving and loading names start empty, which lets the first save
        // and load through.
        if (this.downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.sydatra.naik.hashamdev.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.sydatra.naik.hashamdev.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.sydatra.naik.hashamdev.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.sydatra.naik.hashamdev.FileDownloader.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
            if (this.downloaderReceiver != null) {
                this.registerLocalReceiver(downloaderReceiver, filter);
            }
        }
        if (this.saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.sydatra.naik.hashamdev.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.sydatra.naik.hashamdev.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.sydatra.naik.hashamdev.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
            if (this.saverReceiver != null) {
                this.registerLocalReceiver(saverReceiver, filter);
                this.savingFileName = "";
            }
        }
        if (this.loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.sydatra.naik.hashamdev.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.sydatra.naik.hashamdev.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.sydatra.naik.hashamdev.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
            if (this.loaderReceiver != null) {
                this.registerLocalReceiver(loaderReceiver, filter);
                this.loadingFileName = "";
            }
        }
    }

    @Override
    public void onDestroy() {
        // The receivers are unregistered first, so no late result changes the fields or the map
        // that are torn down below.
        if (this.downloaderReceiver != null) {
            this.unregisterReceiver(downloaderReceiver);
            this.downloaderReceiver = null;
        }
        if (this.saverReceiver != null) {
            this.unregisterReceiver(saverReceiver);
            this.saverReceiver = null;
            this.savingFileName = "";
        }
        if (this.loaderReceiver != null) {
            this.unregisterReceiver(loaderReceiver);
            this.loaderReceiver = null;
            this.loadingFileName = "";
        }
        // savingFileName was just cleared, so this final save of the loaded map runs even if a
        // save under that name was in progress; nothing is saved when no load ever completed.
        this.saveCache(this.loadedFileName);
        if (this.cacheMap != null) {
            this.cacheMap.setListener(null);
        }
        // From here on, every delegating method returns its default.
        this.cacheMap = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        // START and SET_ITEM only make sure the service has been created.
        if (action.equals("com.sydatra.naik.hashamdev.AudioCache.action.START")) {
            // no work for this action
        } else if (action.equals("com.sydatra.naik.hashamdev.AudioCache.action.SAVE_CACHE")) {
            String fileName = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.FILENAME");
            if (fileName == null || fileName.length() == 0) {
                // Without a name, both SAVE_CACHE and LOAD_CACHE use this default cache file.
                fileName = "com.sydatra.naik.hashamdev_cache.dat";
            }
            // Saves the current map under the given name without changing loadedFileName.
            this.saveCache(fileName);
        } else if (action.equals("com.sydatra.naik.hashamdev.AudioCache.action.LOAD_CACHE")) {
            String fileName = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.FILENAME");
            if (fileName == null || fileName.length() == 0) {
                fileName = "com.sydatra.naik.hashamdev_cache.dat";
            }
            // Loads through startLoad rather than switchCache, so the current map is not saved
            // first.
            this.startLoad(fileName);
        } else if (action.equals("com.sydatra.naik.hashamdev.AudioCache.action.SET_ITEM")) {
            // no work for this action
        } else if (action.equals("com.sydatra.naik.hashamdev.AudioCache.action.DOWNLOAD")) {
            String url = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.sydatra.naik.hashamdev.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.sydatra.naik.hashamdev.extra.AUTOPLAY", false);
            // The results of download and deleteItem are not used here; their outcomes reach the
            // app through broadcasts.
            this.download(url, overwrite, autoplay);
        } else if (action.equals("com.sydatra.naik.hashamdev.AudioCache.action.DELETE")) {
            String url = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.FROM_URI");
            this.deleteItem(url);
        }
        // With START_NOT_STICKY, a service killed by the system is not recreated until a new start
        // request arrives.
        return START_NOT_STICKY;
    }

}

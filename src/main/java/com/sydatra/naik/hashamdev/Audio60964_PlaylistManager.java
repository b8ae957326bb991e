/*
 * Handles LOAD, EXPAND and SAVE playlist requests in turn on the single worker thread of an
 * IntentService. The shared playlist lives in a static field read and replaced through
 * getCurrentPlaylist and setCurrentPlaylist. EXPAND builds on the playlist that an earlier LOAD
 * left there and can save it when done. Each status is kept in a field and committed to a private
 * preferences file, so the static query helpers work without a running instance. CANCEL is caught
 * in onStartCommand on the main thread so it can stop a running task. Results are sent as
 * DEFAULT-category broadcasts with filename, status or playlist id extras.
 */
package com.sydatra.naik.hashamdev;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 *
 *
 * <ul type="square">
 *     <li>Service con IntentService thread automático en "onHandleIntent(Intent)".</li>
 *     <li>IntentService usa Workqueue con el hilo: onHandleIntent(Intent).</li>
 *     <li>Android crea un hilo de trabajo para ejecutar el IntentService
 *         y crea una cola donde encola los anuncios Intent. Este hilo después de procesar
 *         un anuncio, si quedan mas, repite cambiando de anuncio hasta que acabe con todos.</li>
 * </ul>
 *
 */
public class Audio60964_PlaylistManager extends IntentService {

    /**
     * Shared by every instance and by callers through the static accessors; it is not cleared on
     * destroy and changes only after a successful load or expand.
     */
    static private Playlist currentPlaylist;
    /**
     * Current file task. It is volatile because the main thread sets its state to CANCELLED while
     * the worker thread reads it.
     */
    private volatile PlaylistFile store;
    /**
     * Builder from the latest EXPAND. It can be cancelled from onStartCommand or onDestroy, and
     * both the LOAD and EXPAND branches check it.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Only the CANCEL action sets it, and nothing in this instance clears it, so every later LOAD
     * or EXPAND here ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Last status set; its name goes into error and NOT_LOADED broadcasts, and onDestroy checks
     * it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     *
     * Llama al constructor de la superclase con un parámetro
     *   que crea el nombre del trabajador.
     *
     */
    public Audio60964_PlaylistManager() {
        super("Audio60964_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    private Playlist loadPlaylist(String filename, long maxage) {

        Playlist playlist = null;
        store = new PlaylistFile();
        if (store != null) {
            try {
                // Taken before reading so that the age reflects the request time.
                long ts = System.currentTimeMillis();
                store.load(this, filename);
                // When the task was cancelled or failed, no status is written and the method
                // returns null with the status still LOADING.
                if (!(store.isCancelled() || store.isFailed())) {
                    long age = ts - store.timestamp;
                    // maxage <= 0 accepts any age. For example, a maxage of 3,600,000 ms and a
                    // file saved 4,000,000 ms ago gives STALE; a negative age, meaning the file
                    // timestamp is later than now, is also stale.
                    if (maxage <= 0 || (age >= 0 && age <= maxage)) {
                        playlist = store.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Uses the persisted value, not the field, so other components can call it. A stored string
     * that matches no constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = wrapper
                .getSharedPreferences("com.sydatra.naik.hashamdev.Audio60964.PlaylistManager",
                        Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            String state = prefs.getString("STATUS",
                    PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(state);
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Audio60964_PlaylistManager.currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // Rejects a null playlist, for example SAVE before any load, and a missing filename,
        // before any file access.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // Needed again when EXPAND calls this method with the status already at EXPANDED.
        setStatus(PlaylistStatus.SAVING);
        // A new task is assigned so that CANCEL and onDestroy act on this save.
        store = new PlaylistFile(playlist);
        if (store != null) {
            try {
                store.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction("com.sydatra.naik.hashamdev.Audio60964.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(intent);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * The field comes first, then a synchronous commit(), so readStatus reports the new state as
     * soon as this method returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(
                "com.sydatra.naik.hashamdev.Audio60964.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * The status extra is read from the field, so callers set the status first; null filename or
     * id extras are left out.
     */
    private void broadcastError(String filename, String pid) {
        Intent intent = new Intent();
        intent.setAction("com.sydatra.naik.hashamdev.Audio60964.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME", filename);
        }
        if (pid != null) {
            intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.PLAYLIST_ID", pid);
        }
        sendBroadcast(intent);
    }

    /**
     * Reads the persisted status, so a service killed mid-expansion still reports EXPANDING until
     * a new status is written.
     */
    static boolean isExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING makes both isLoadingOrExpanding and isSavingOrExpanding true.
     */
    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return (status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING);
    }

    /**
     * Reads the persisted status; true for SAVING and EXPANDING.
     */
    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return (status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on the main thread, so it can flag cancellation while onHandleIntent is still
        // working on an earlier request.
        if (intent != null ) {
            String action = intent.getAction();
            if ("com.sydatra.naik.hashamdev.Audio60964.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (store != null) {
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The CANCEL intent is still queued, and onHandleIntent ignores it because no action
        // branch matches.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        if (workIntent != null) {
            String action = workIntent.getAction();
            if ("com.sydatra.naik.hashamdev.Audio60964.PlaylistManager.action.LOAD".equals(action)) {

                setStatus(PlaylistStatus.LOADING);
                String filename = workIntent
                        .getStringExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME");
                // Default maximum age is one day.
                long maxage = workIntent
                        .getLongExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                AlarmManager.INTERVAL_DAY);
                // An absent or empty filename gives ERROR_LOADING and an error broadcast, and no
                // load is attempted.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxage);
                    // Service may have been killed.
                    if (cancelled || (store != null && store.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent intent = new Intent();
                            intent.setAction("com.sydatra.naik.hashamdev.Audio60964.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            Audio60964_PlaylistManager.setCurrentPlaylist(playlist);
                            intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(intent);
                        }
                    } else {
                        // Sent for stale, not-found and I/O failures; receivers tell them apart by
                        // the STATUS extra, which stays LOADING if the file task itself reported
                        // failure.
                        Intent intent = new Intent();
                        intent.setAction("com.sydatra.naik.hashamdev.Audio60964.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.STATUS", status.name());
                        intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(intent);
                    }
                }
            } else if ("com.sydatra.naik.hashamdev.Audio60964.PlaylistManager.action.EXPAND".equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = Audio60964_PlaylistManager.getCurrentPlaylist();
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    // Captured before the rebuild so that the failure broadcasts name the playlist
                    // that was asked for.
                    String pid = playlist.getId();
                    // Each missing resource-id extra gives 0, which getStringArray cannot resolve.
                    int filesId = workIntent.getIntExtra(
                            "com.sydatra.naik.hashamdev.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesId = workIntent.getIntExtra(
                            "com.sydatra.naik.hashamdev.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsId = workIntent.getIntExtra(
                            "com.sydatra.naik.hashamdev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesId = workIntent.getIntExtra(
                            "com.sydatra.naik.hashamdev.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = workIntent
                            .getStringExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME");
                    // A null filename passes the empty-string test, so with the flag set the later
                    // save fails with ERROR_SAVING.
                    boolean saveAfter = !"".equals(filename)
                            && workIntent
                                .getBooleanExtra(
                                "com.sydatra.naik.hashamdev.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                false);
                    if (cancelled) {
                        // reported as CANCELLED_EXPANDING below
                        playlist = null;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistBuilder(playlist.getId(), playlist.getTitle());
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesId);
                                String[] titles = resources.getStringArray(titlesId);
                                String[] descriptions = resources.getStringArray(descriptionsId);
                                String[] trackTypes = resources.getStringArray(trackTypesId);
                                // The copy keeps description, modes, owner class and current
                                // index, and adds tracks from the four resource arrays, which are
                                // read as parallel lists.
                                playlist = expander.setDescription(playlist.getDescription())
                                        .setPlaylistMode(playlist.getPlaylistMode())
                                        .setRepeatMode(playlist.getRepeatMode())
                                        .setOwnerClass(playlist.getOwnerClass())
                                        .setCurrentIndex(playlist.getCurrentIndex())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    } else {
                        playlist = null;
                    }

                    // Evaluated as cancelled || (expander != null && expander.isCancelled()).
                    if (cancelled || expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, pid);
                    } else if (playlist != null) {
                        // The expanded playlist is broadcast and stored before the optional save,
                        // which then moves the status on to SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent intent = new Intent();
                            intent.setAction("com.sydatra.naik.hashamdev.Audio60964.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            Audio60964_PlaylistManager.setCurrentPlaylist(playlist);
                            intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.PLAYLIST_ID",
                                    playlist.getId());
                            sendBroadcast(intent);
                        }
                        if (saveAfter) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, pid);
                    }
                }
            } else if ("com.sydatra.naik.hashamdev.Audio60964.PlaylistManager.action.SAVE".equals(action)) {

                // Saves whatever is in the static field at the moment this request runs.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = Audio60964_PlaylistManager.getCurrentPlaylist();
                String filename = workIntent
                        .getStringExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            }
        }
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING, the file task is not marked cancelled, so a save in progress
        // can finish; loads are marked cancelled.
        if (status != PlaylistStatus.SAVING && store != null &&
                (store.isPending() || store.isRunning())) {
            store.state = TaskState.CANCELLED;
        }
        // Cancels only a builder that is still pending or running.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

}

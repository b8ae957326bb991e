/*
 * Runs playlist work on an IntentService worker thread, taking LOAD, EXPAND and SAVE requests one
 * Intent at a time in onHandleIntent. The result is kept in a static field that other classes read
 * and write through getCurrentPlaylist and setCurrentPlaylist. EXPAND rebuilds whatever playlist
 * an earlier LOAD or setCurrentPlaylist left there and can go straight on to a save. Every status
 * change is written both to a field and to a private SharedPreferences file, so the static
 * is…Expanding helpers can report progress without a service instance. CANCEL is handled on the
 * main thread in onStartCommand, so it can interrupt a task already running on the worker.
 * Outcomes go out as DEFAULT-category broadcasts carrying filename, status name or playlist id
 * extras.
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
public class Audio60962_PlaylistManager extends IntentService {

    /**
     * Static, so LOAD, EXPAND and SAVE share it across service instances, and onDestroy does not
     * clear it; onHandleIntent replaces it only after a successful load or expand.
     */
    static private Playlist currentPlaylist;
    /**
     * The file task for the current load or save. It is volatile because onStartCommand and
     * onDestroy on the main thread set its state to CANCELLED while the worker thread uses it.
     */
    private volatile PlaylistFile store;
    /**
     * Created by each EXPAND. onStartCommand and onDestroy cancel it, and the LOAD and EXPAND
     * branches check it for cancellation.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Set only by the CANCEL action and not cleared within this instance, so once it is set, later
     * LOAD and EXPAND requests on the same instance report cancellation.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status written by setStatus; broadcastError and the NOT_LOADED
     * broadcast send its name, and onDestroy checks it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     *
     * Llama al constructor de la superclase con un parámetro
     *   que crea el nombre del trabajador.
     *
     */
    public Audio60962_PlaylistManager() {
        super("Audio60962_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    private Playlist loadPlaylist(String filename, long maxage) {

        Playlist playlist = null;
        store = new PlaylistFile();
        if (store != null) {
            try {
                // The time is taken before the load, so age is measured from the moment of the
                // request rather than from when reading finished.
                long ts = System.currentTimeMillis();
                store.load(this, filename);
                // On a cancelled or failed load no status is set here, so the status stays LOADING
                // and null is returned.
                if (!(store.isCancelled() || store.isFailed())) {
                    long age = ts - store.timestamp;
                    // A maxage of zero or less turns the age check off. Example: with the default
                    // of 86,400,000 ms, a file written 90,000,000 ms earlier is STALE and null is
                    // returned. A negative age, meaning the file timestamp is in the future, also
                    // counts as stale.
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
     * Reads from the preferences rather than from the status field, so it works from any
     * component. valueOf throws IllegalArgumentException if the stored text is not the name of a
     * PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = wrapper
                .getSharedPreferences("com.sydatra.naik.hashamdev.Audio60962.PlaylistManager",
                        Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            String state = prefs.getString("STATUS",
                    PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(state);
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Audio60962_PlaylistManager.currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // Null or empty input is reported as an error broadcast with no file I/O; a null playlist
        // reaches here when SAVE runs before any load or expand.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // Set again because EXPAND calls this method directly, after its own status has been set
        // to EXPANDED.
        setStatus(PlaylistStatus.SAVING);
        // Replacing store means a CANCEL that arrives during the save marks this save task, not an
        // earlier load.
        store = new PlaylistFile(playlist);
        if (store != null) {
            try {
                store.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction("com.sydatra.naik.hashamdev.Audio60962.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
     * The field is updated first and the preferences second. commit() writes synchronously, so
     * readStatus sees the new value once this method returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(
                "com.sydatra.naik.hashamdev.Audio60962.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra comes from the field, so callers must call setStatus before this method.
     * The filename and playlist id extras are added only when they are non-null.
     */
    private void broadcastError(String filename, String pid) {
        Intent intent = new Intent();
        intent.setAction("com.sydatra.naik.hashamdev.Audio60962.PlaylistManager.broadcast.ERROR");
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
     * Based on the persisted status, so it stays true after the service dies mid-expansion until
     * another status is written.
     */
    static boolean isExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING counts as loading here and as saving in isSavingOrExpanding.
     */
    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return (status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING);
    }

    /**
     * Like isLoadingOrExpanding, this reads the persisted value, and EXPANDING makes it true.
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
        // Runs on the main thread while onHandleIntent may be busy on the worker, which is why
        // cancellation is done here: flags and task states are set at once instead of waiting in
        // the queue.
        if (intent != null ) {
            String action = intent.getAction();
            if ("com.sydatra.naik.hashamdev.Audio60962.PlaylistManager.action.CANCEL".equals(action)) {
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
        // CANCEL intents are still passed on and queued; no branch in onHandleIntent matches them,
        // so they do nothing there.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        if (workIntent != null) {
            String action = workIntent.getAction();
            if ("com.sydatra.naik.hashamdev.Audio60962.PlaylistManager.action.LOAD".equals(action)) {

                setStatus(PlaylistStatus.LOADING);
                String filename = workIntent
                        .getStringExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME");
                // Default maximum age is one day.
                long maxage = workIntent
                        .getLongExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                AlarmManager.INTERVAL_DAY);
                // A missing filename is reported with an ERROR broadcast, and the file is never
                // opened.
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
                            intent.setAction("com.sydatra.naik.hashamdev.Audio60962.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            Audio60962_PlaylistManager.setCurrentPlaylist(playlist);
                            intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(intent);
                        }
                    } else {
                        // Covers stale, not-found and I/O failures. The STATUS extra tells them
                        // apart, and it stays LOADING when the file task itself reported failure.
                        Intent intent = new Intent();
                        intent.setAction("com.sydatra.naik.hashamdev.Audio60962.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.STATUS", status.name());
                        intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(intent);
                    }
                }
            } else if ("com.sydatra.naik.hashamdev.Audio60962.PlaylistManager.action.EXPAND".equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = Audio60962_PlaylistManager.getCurrentPlaylist();
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    // The id is taken from the playlist before the rebuild, so the cancel and
                    // error broadcasts below report the playlist that was asked for.
                    String pid = playlist.getId();
                    // Missing resource-id extras default to 0, which getStringArray cannot
                    // resolve.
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
                    // "".equals(null) is false, so a null filename with the flag set still gives
                    // true, and savePlaylist then reports ERROR_SAVING.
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
                                // The new playlist copies description, modes, owner class and
                                // current index from the current one, then appends tracks built
                                // from the four parallel resource arrays.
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

                    // && binds tighter than ||, so this means cancelled, or a builder that exists
                    // and was cancelled.
                    if (cancelled || expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, pid);
                    } else if (playlist != null) {
                        // EXPANDED is set and broadcast before any save, so with saveAfter the
                        // status then goes on to SAVING and then SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent intent = new Intent();
                            intent.setAction("com.sydatra.naik.hashamdev.Audio60962.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            Audio60962_PlaylistManager.setCurrentPlaylist(playlist);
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
            } else if ("com.sydatra.naik.hashamdev.Audio60962.PlaylistManager.action.SAVE".equals(action)) {

                // The playlist saved is whatever the static field holds when this request reaches
                // the head of the queue.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = Audio60962_PlaylistManager.getCurrentPlaylist();
                String filename = workIntent
                        .getStringExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            }
        }
    }

    @Override
    public void onDestroy() {
        // A file task is left alone while the status is SAVING, so destroying the service does not
        // mark a save in progress as cancelled; loads in progress are marked cancelled.
        if (status != PlaylistStatus.SAVING && store != null &&
                (store.isPending() || store.isRunning())) {
            store.state = TaskState.CANCELLED;
        }
        // A builder that is pending or running is cancelled so that it stops with the service.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

}

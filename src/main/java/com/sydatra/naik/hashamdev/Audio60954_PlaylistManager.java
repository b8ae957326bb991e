/*
 * Queues playlist work for other components: LOAD reads a stored playlist and accepts it only if
 * it is recent enough, EXPAND rebuilds the current playlist with tracks from string-array
 * resources and can save the result, and SAVE writes the current playlist to a file. The
 * IntentService worker thread handles one intent at a time, while a CANCEL is intercepted on the
 * main thread in onStartCommand to flag the running task. LOAD, EXPAND and SAVE each record their
 * progress through setStatus in this class's own preferences file, which the static queries read
 * back. Outcomes are broadcast under this class's own action names. A static current playlist
 * carries state between actions.
 */
package com.sydatra.naik.hashamdev;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio60954_PlaylistManager extends IntentService {
    /**
     * Last status set by setStatus, used in memory by broadcastError and onDestroy. It is volatile
     * because the worker thread writes it and the main thread reads it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Raised by a CANCEL in onStartCommand on the main thread and tested on the worker after a
     * load or expand, turning the outcome into a cancellation report.
     */
    private volatile boolean cancelled;
    /**
     * Playlist shared process-wide through the static accessors; EXPAND reads it as its base, SAVE
     * writes it to a file, and a successful LOAD or EXPAND replaces it.
     */
    private static Playlist currentPlaylist;
    /**
     * Builder of the most recent EXPAND, kept so that onStartCommand and onDestroy can cancel it
     * from the main thread.
     */
    private volatile PlaylistBuilder expander;
    /**
     * File task of the most recent load or save, replaced at the start of each; cancelling writes
     * its state field directly.
     */
    private volatile PlaylistFile store;

    public Audio60954_PlaylistManager() {
        super("Audio60954_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Reads the status from preferences rather than the instance field, so it answers from any
     * context even when the service is stopped. Returns UNKNOWN if no status has been stored.
     * valueOf throws IllegalArgumentException when the stored string is not a PlaylistStatus name.
     */
    static PlaylistStatus getStatus(final ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences preferences = cw.getSharedPreferences("com.sydatra.naik.hashamdev.Audio60954.PlaylistManager", MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS")) {
            status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static boolean isExpanding(ContextWrapper cw) {
        final PlaylistStatus status = getStatus(cw);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * Uses the persisted status, like the other checks, so it reflects the last step that any
     * instance recorded.
     */
    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        final PlaylistStatus status = getStatus(cw);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper cw) {
        final PlaylistStatus status = getStatus(cw);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Sets the field and persists the name with commit, which completes the write before
     * returning, so a getStatus call that follows sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        final SharedPreferences preferences = getSharedPreferences("com.sydatra.naik.hashamdev.Audio60954.PlaylistManager", MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends the ERROR broadcast. The STATUS extra names the current status, such as
     * ERROR_EXPANDING or CANCELLED_LOADING, and receivers use it to tell failures apart. Filename
     * and id extras are added only when they are non-null.
     */
    private void broadcastError(String filename, String id) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.sydatra.naik.hashamdev.Audio60954.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcastIntent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME", filename);
        }
        if (id != null) {
            broadcastIntent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.PLAYLIST_ID", id);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * Tries to load the playlist stored in the given filename.
     * Updates status.
     * Does NOT notify through a broadcast intent (callers do that).
     *
     * @param filename filename to load.
     * @return Playlist if playlist was loaded, null otherwise.
     */
    private Playlist loadPlaylist(String filename, long maxDataAge) {
        Playlist playlist = null;
        store = new PlaylistFile();
        if (store != null) {
            try {
                // The clock is read before loading, so the age counts from the start of the read
                // against the timestamp held by the file task.
                final long now = System.currentTimeMillis();
                store.load(this, filename);
                // If the file task was cancelled or failed, the status stays at LOADING, as set by
                // the caller, and null is returned.
                if (! (store.isCancelled() || store.isFailed())) {
                    final long age = now - store.timestamp;
                    // Zero or a negative maxDataAge accepts any age. Otherwise the age must fall
                    // in 0..maxDataAge. With the one-day default of 86,400,000 ms, a file written
                    // 3 hours before (10,800,000 ms) is FRESH, while one written 30 hours before,
                    // or stamped in the future, is STALE and gives null.
                    if (maxDataAge <= 0 || (age >= 0 && age <= maxDataAge)) {
                        playlist = store.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            }
            catch (FileNotFoundException fnfx) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException iox) {
                iox.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Saves the given playlist into the given filename.
     * Updates status.
     *
     * @param playlist playlist to save.
     * @param filename to save to.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // With a null playlist or a null or empty filename nothing is written, and control falls
        // through to ERROR_SAVING and an ERROR broadcast.
        if (playlist != null && filename != null && ! "".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            store = new PlaylistFile(playlist);
            if (store == null) {
                return;
            }
            try {
                store.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                final Intent savedIntent = new Intent();
                savedIntent.setAction("com.sydatra.naik.hashamdev.Audio60954.PlaylistManager.broadcast.PLAYLIST_SAVED");
                savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                savedIntent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(savedIntent);
                // The early return limits the error path below to bad arguments or an IOException.
                return;
            }
            catch (IOException iox) {
                iox.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A pending or running load is cancelled on destroy, but while the status is SAVING the
        // file task is left to finish its write.
        if (status != PlaylistStatus.SAVING && store != null && (store.isPending() || store.isRunning())) {
            store.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final Playlist playlist;
        if (intent != null) {
            final String action = intent.getAction();
            // LOAD sets LOADING first so getStatus shows it as busy. It finishes with an ERROR
            // broadcast on cancel or a missing filename, with PLAYLIST_LOADED on success, or
            // otherwise with PLAYLIST_NOT_LOADED.
            if ("com.sydatra.naik.hashamdev.Audio60954.PlaylistManager.action.LOAD".equals(action)) {
                final Intent broadcastIntent;
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME");
                // Defaults to 1000*60*60*24 = 86,400,000 ms, one day; zero or a negative value
                // disables the age check.
                final long maxAge = intent.getLongExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000 * 60 * 60 * 24);
                if (filename != null && ! "".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAge);
                    // Checking cancellation first means a playlist that finished loading just
                    // before a CANCEL is discarded and reported as CANCELLED_LOADING.
                    if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null) {
                        if (playlist != null) {
                            broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.sydatra.naik.hashamdev.Audio60954.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Made the shared playlist before the broadcast so that receivers can
                            // read it with getCurrentPlaylist.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                    else {
                        // Not loaded and not cancelled: STATUS carries the reason from
                        // loadPlaylist, which is STALE, NOT_FOUND or ERROR_LOADING, or still
                        // LOADING if the file task reported failure.
                        broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.sydatra.naik.hashamdev.Audio60954.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if ("com.sydatra.naik.hashamdev.Audio60954.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPAND moves id, title, description, modes, owner class and current index from
                // the current playlist into a new builder and appends tracks from four
                // string-array resources named by extras. With no current playlist it reports
                // ERROR_EXPANDING without an id.
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist currentPlaylist = getCurrentPlaylist();
                if (currentPlaylist != null) {
                    final String id = currentPlaylist.getId();
                    final Resources resources;
                    final int filesId = intent.getIntExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesId = intent.getIntExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descId = intent.getIntExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesId = intent.getIntExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME");
                    // Only an empty filename blocks saving here; a null one passes, and
                    // savePlaylist then reports ERROR_SAVING.
                    final boolean shouldSave = ! "".equals(filename) && intent.getBooleanExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    if (cancelled) {
                        // reported as CANCELLED_EXPANDING below
                        playlist = null;
                    }
                    else if (currentPlaylist != null && (resources = getResources()) != null) {
                        expander = new PlaylistBuilder(currentPlaylist.getId(), currentPlaylist.getTitle());
                        if (expander != null) {
                            playlist = expander
                                    .setDescription(currentPlaylist.getDescription())
                                    .setPlaylistMode(currentPlaylist.getPlaylistMode())
                                    .setRepeatMode(currentPlaylist.getRepeatMode())
                                    .setOwnerClass(currentPlaylist.getOwnerClass())
                                    .setCurrentIndex(currentPlaylist.getCurrentIndex())
                                    .addTracks(
                                            resources.getStringArray(filesId),
                                            resources.getStringArray(titlesId),
                                            resources.getStringArray(descId),
                                            resources.getStringArray(trackTypesId)
                                    ).build();
                        }
                        else {
                            playlist = null;
                        }
                    }
                    else {
                        playlist = null;
                    }
                    // A cancel outranks a successful build: the new playlist is dropped, the
                    // shared one is kept, and CANCELLED_EXPANDING is broadcast with its id.
                    if (cancelled || expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    }
                    else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            final Intent expandedIntent = new Intent();
                            expandedIntent.setAction("com.sydatra.naik.hashamdev.Audio60954.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before broadcasting, so a receiver calling
                            // getCurrentPlaylist gets the expanded playlist.
                            Audio60954_PlaylistManager.currentPlaylist = playlist;
                            expandedIntent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(expandedIntent);
                        }
                        // The save follows the EXPANDED broadcast and sends its own PLAYLIST_SAVED
                        // or ERROR broadcast, moving the status on from EXPANDED to SAVING and
                        // then SAVED or ERROR_SAVING.
                        if (shouldSave) {
                            savePlaylist(playlist, filename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ("com.sydatra.naik.hashamdev.Audio60954.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE uses the shared playlist as it stands when the intent is processed, which
                // may differ from when it was sent.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(
                        getCurrentPlaylist(),
                        intent.getStringExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME")
                );
            }
            else if ("com.sydatra.naik.hashamdev.Audio60954.PlaylistManager.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // CANCEL is acted on here, on the main thread, because onHandleIntent processes
            // intents in order and would only reach a queued CANCEL after the work it targets. It
            // sets the flag, cancels the current file task and builder, and requests a stop.
            if ("com.sydatra.naik.hashamdev.Audio60954.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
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
        // The CANCEL intent is still handed to the superclass and queued, and onHandleIntent then
        // ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}

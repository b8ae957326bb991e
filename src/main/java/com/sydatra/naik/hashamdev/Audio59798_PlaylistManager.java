/*
 * Runs playlist LOAD, EXPAND and SAVE commands in sequence on the IntentService worker thread,
 * selected by Intent actions carrying the Audio59798 prefix and tracked through its own
 * preferences file. Each step writes a PlaylistStatus to the volatile status field and to the
 * STATUS preference, which the static getStatus helpers read back for other components. Outcomes
 * are broadcast as PLAYLIST_LOADED, PLAYLIST_NOT_LOADED, PLAYLIST_EXPANDED, PLAYLIST_SAVED or
 * ERROR. LOAD or setCurrentPlaylist fills the static currentPlaylist, and EXPAND and SAVE then
 * work from it, so the order of commands matters. CANCEL is intercepted on the main thread in
 * onStartCommand, which flags the service, cancels the active file or builder task and stops the
 * service.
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
 * Использован паттерн "Сервис, управляемый очередью".
 * Инициируется командами (Intents) посредством метода startService().
 * Сервис выполняет свои команды последовательно и завершает работу после выполнения последней команды.
 */
public class Audio59798_PlaylistManager extends IntentService {
    public Audio59798_PlaylistManager() {
        // This name labels the worker thread on which onHandleIntent runs.
        super("Audio59798_PlaylistManager");
    }

    /**
     * Static, so it survives between service instances; LOAD and EXPAND replace it, EXPAND and
     * SAVE consume it, and the static accessors let other classes read or preset it.
     */
    private static Playlist currentPlaylist = null;
    static Playlist getCurrentPlaylist() { return currentPlaylist; }
    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audio59798_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * Returns UNKNOWN until setStatus has stored a STATUS entry; afterwards valueOf maps the
     * stored name back, so the entry must name a PlaylistStatus constant exactly.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences =
                context.getSharedPreferences("com.sydatra.naik.hashamdev.Audio59798.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS"))
            result = PlaylistStatus.valueOf(
                    preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return result;
    }
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }
    /**
     * True from the moment LOADING or EXPANDING is committed until a closing status such as FRESH,
     * NOT_FOUND or EXPANDED replaces it.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    /**
     * EXPAND is included because, with SAVE_AFTER_EXPANDING set, an expansion finishes by saving.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Volatile because the worker thread writes it while the main thread reads it in onDestroy;
     * its name becomes the STATUS extra of the ERROR and PLAYLIST_NOT_LOADED broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Ссылки на объекты, выполняющие длительные задачи, хранятся
     * для обеспечения возможности их отмены командой CANCEL.
     * Метод onDestroy() отменяет незавершённые задачи.
     */
    private volatile PlaylistFile playlistFile = null;
    /**
     * Builder of the EXPAND command in progress, held so that CANCEL and onDestroy can cancel it.
     */
    private volatile PlaylistBuilder expander = null;
    /**
     * Written only by CANCEL and not reset anywhere in this class, so after one CANCEL every
     * further LOAD or EXPAND handled by this instance reports cancellation.
     */
    private volatile boolean cancelled = false;

    /**
     * A playlist comes back only from a completed, uncancelled load of a file within maxAgeMillis;
     * any other outcome returns null, with STALE, NOT_FOUND or ERROR_LOADING in status, or LOADING
     * left in place when the task reports itself cancelled or failed.
     */
    private Playlist loadPlaylist(String playlistFilename, long maxAgeMillis) {
        Playlist result = null;
        // Assigned to the field before loading starts, so a CANCEL can reach the task while it
        // runs.
        playlistFile = new PlaylistFile();

        if (playlistFile != null)
            try {
                // Taken before loading, so the age ignores however long the read itself takes.
                long loadStartTime = System.currentTimeMillis();
                playlistFile.load(this, playlistFilename);

                // load file unless cancelled or failed
                if (playlistFile.isCancelled() || playlistFile.isFailed()) {
                    // nothing loaded
                } else {
                    // With maxAgeMillis set to 3,600,000 ms (one hour), a file stamped 90 minutes
                    // before the start gives 5,400,000, so it is STALE; one stamped 30 minutes
                    // before gives 1,800,000, so it is FRESH; a future timestamp gives a negative
                    // age and counts as STALE.
                    long fileAge = loadStartTime - playlistFile.timestamp;
                    if (maxAgeMillis > 0 && (fileAge < 0 || fileAge > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else { // file is fresh
                        // A stale file is read but not converted, so the command ends in
                        // PLAYLIST_NOT_LOADED with STATUS set to STALE.
                        result = playlistFile.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // Caught before the general IOException, of which it is a subclass, and reported
                // as NOT_FOUND without a stack trace.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        return result;
    }
    /**
     * Shared by SAVE and by EXPAND with SAVE_AFTER_EXPANDING. On success it sets SAVED and sends
     * PLAYLIST_SAVED with the filename; on any rejection or IOException it sets ERROR_SAVING and
     * sends ERROR.
     */
    private void savePlaylist(Playlist playlist, String playlistFilename) {
        // Rejects a missing playlist, for example a SAVE with nothing loaded, and a null or empty
        // filename before touching any file.
        if (playlist == null || playlistFilename == null || "".equals(playlistFilename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFilename, null);
            return;
        }
        // onDestroy skips cancelling playlistFile while status is SAVING, so SAVING must be in
        // place before the write begins for the write to be allowed to finish.
        setStatus(PlaylistStatus.SAVING);
        // Overwrites the field so that CANCEL now applies to this save rather than to the previous
        // load.
        playlistFile = new PlaylistFile(playlist);
        if (playlistFile == null) {
            return;
        }
        try {
            playlistFile.save(this, playlistFilename);
            // playlist saved
            setStatus(PlaylistStatus.SAVED);
            // broadcast success
            Intent intent = new Intent();
            intent.setAction("com.sydatra.naik.hashamdev.Audio59798.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME", playlistFilename);
            sendBroadcast(intent);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFilename, null);
        }
    }
    /**
     * commit is synchronous, so any getStatus call made after this returns sees the new status.
     */
    private void setStatus(PlaylistStatus s) {
        status = s;
        // SharedPreferences можно использовать не только для хранения настроек приложения.
        // Здесь хранится текущий статус, который читает getStatus().
        SharedPreferences preferences =
                getSharedPreferences("com.sydatra.naik.hashamdev.Audio59798.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("STATUS", s.name());
                editor.commit();
            }
        }
    }
    /**
     * The STATUS extra is copied from the field, so callers must set the error status before
     * calling; a null filename or playlist id is simply left out of the Intent.
     */
    private void broadcastError(String filename, String playlistId) {
        // broadcast error
        Intent intent = new Intent();
        intent.setAction("com.sydatra.naik.hashamdev.Audio59798.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null) intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // cancel tasks if not completed
        if (status != PlaylistStatus.SAVING) {
            // Pending or running tasks are marked CANCELLED, but the file task is spared while a
            // save is in progress so it can complete.
            if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning()))
                playlistFile.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    // CANCEL is handled immediately, before the queued commands
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the Intent joins the queue, which lets CANCEL interrupt a
        // command that is already running on the worker thread.
        if (intent != null &&
                "com.sydatra.naik.hashamdev.Audio59798.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            // handle priority commands
            cancelled = true;
            if (playlistFile != null) playlistFile.state = TaskState.CANCELLED;
            if (expander != null) expander.cancel();
            // Stopping the service triggers onDestroy, which cancels whichever task is still
            // pending or running.
            stopSelf();
        }
        // The CANCEL Intent still joins the queue; onHandleIntent takes no action for it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.sydatra.naik.hashamdev.Audio59798.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                // get filename
                String playlistFilename = intent.getStringExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME");
                // Defaults to AlarmManager.INTERVAL_DAY, which is 86,400,000 ms; 0 or a negative
                // value disables the freshness check.
                long maxAgeMillis = intent.getLongExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.MAX_AGE_MILLISECS", AlarmManager.INTERVAL_DAY);
                // load playlist
                Playlist playlist;
                // Without a filename the command stops with ERROR_LOADING and an ERROR broadcast,
                // and no PLAYLIST_NOT_LOADED is sent.
                if (playlistFilename == null || "".equals(playlistFilename)) {
                    // FILENAME NOT DEFINED
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFilename, null);
                    return;
                } else {
                    playlist = loadPlaylist(playlistFilename, maxAgeMillis);
                    // Tested after the load, so cancellation beats any loaded result; the playlist
                    // is discarded and currentPlaylist stays as it was.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFilename, null);
                        return;
                    }
                }

                if (playlist != null) {
                    // broadcast message (intent)
                    if (playlist != null) {
                        Intent intentPlaylistLoaded = new Intent();
                        intentPlaylistLoaded.setAction("com.sydatra.naik.hashamdev.Audio59798.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        intentPlaylistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                        // Updated before sending, so receivers that call getCurrentPlaylist see
                        // the newly loaded playlist.
                        currentPlaylist = playlist;
                        intentPlaylistLoaded.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME", playlistFilename);
                        sendBroadcast(intentPlaylistLoaded);
                    }
                } else {
                    Intent intentPlaylistNotLoaded = new Intent();
                    intentPlaylistNotLoaded.setAction("com.sydatra.naik.hashamdev.Audio59798.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    intentPlaylistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                    // The STATUS extra tells receivers why nothing loaded: STALE, NOT_FOUND,
                    // ERROR_LOADING, or LOADING when the file task reported failure.
                    intentPlaylistNotLoaded.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.STATUS", status.name());
                    intentPlaylistNotLoaded.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME", playlistFilename);
                    sendBroadcast(intentPlaylistNotLoaded);
                }

            } else if ("com.sydatra.naik.hashamdev.Audio59798.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist;
                // Without a current playlist there is nothing to extend, so the command ends with
                // ERROR_EXPANDING and an ERROR broadcast with neither filename nor id.
                if (currentPlaylist != null) {
                    playlist = currentPlaylist;
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                Playlist expandedPlaylist;
                // Each of these extras is a string-array resource ID and defaults to 0 when
                // absent; getStringArray throws NotFoundException for an ID that does not exist.
                int filesResId = intent.getIntExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILES_RES_ID", 0);
                int titlesResId = intent.getIntExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descriptionsResId = intent.getIntExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int trackTypesResId = intent.getIntExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String playlistFilename = intent.getStringExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME");
                boolean saveAfterExpanding = false;
                // A null filename makes this test true as well, so the flag can be set and
                // savePlaylist then fails with ERROR_SAVING on the null name.
                if (!"".equals(playlistFilename))
                    saveAfterExpanding = intent.getBooleanExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                // expand playlist
                if (cancelled) {
                    // A CANCEL that arrived before this point skips building entirely.
                    // reported as CANCELLED_EXPANDING below
                    expandedPlaylist = null;
                } else {
                    Resources rs = playlist != null ? getResources() : null;
                    if (rs == null) {
                        expandedPlaylist = null;
                    } else {
                        // Each EXPAND creates a fresh builder seeded with the current playlist's
                        // id and title, and stores it in the field so that CANCEL can reach it.
                        expander = new PlaylistBuilder(playlist.getId(), playlist.getTitle());
                        if (expander == null) {
                            expandedPlaylist = null;
                        } else {
                            String[] files = rs.getStringArray(filesResId);
                            String[] titles = rs.getStringArray(titlesResId);
                            String[] descriptions = rs.getStringArray(descriptionsResId);
                            String[] trackTypes = rs.getStringArray(trackTypesResId);
                            // Carries over the description, tracks, modes, owner class and current
                            // index, then hands the four resource arrays to addTracks before
                            // build.
                            expandedPlaylist = expander
                                    .setDescription(playlist.getDescription())
                                    .setTracks(playlist.getTracks())
                                    .setPlaylistMode(playlist.getPlaylistMode())
                                    .setRepeatMode(playlist.getRepeatMode())
                                    .setOwnerClass(playlist.getOwnerClass())
                                    .setCurrentIndex(playlist.getCurrentIndex())
                                    .addTracks(files, titles, descriptions, trackTypes)
                                    .build();
                        }
                    }
                }
                // A CANCEL flag or a cancelled builder wins over a built playlist: the result
                // becomes CANCELLED_EXPANDING and currentPlaylist is kept. The && binds tighter
                // than the ||.
                if (cancelled || expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.getId());
                } else if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // broadcast message (intent)
                    if (expandedPlaylist != null) {
                        Intent intentPlaylistExpanded = new Intent();
                        intentPlaylistExpanded.setAction("com.sydatra.naik.hashamdev.Audio59798.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        intentPlaylistExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replaced before PLAYLIST_EXPANDED is sent, so receivers, the optional
                        // save below and later SAVE commands all see the expanded playlist.
                        currentPlaylist = expandedPlaylist;
                        intentPlaylistExpanded.putExtra(
                                "com.sydatra.naik.hashamdev.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                        sendBroadcast(intentPlaylistExpanded);
                    }
                    // save?
                    if (saveAfterExpanding)
                        savePlaylist(expandedPlaylist, playlistFilename);
                } else {
                    // Covers a build that returned null without any cancellation.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlist.getId());
                }
            } else if ("com.sydatra.naik.hashamdev.Audio59798.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Writes the currentPlaylist left by the commands queued before this one, so an
                // earlier LOAD or EXPAND determines what is saved.
                savePlaylist(currentPlaylist, intent.getStringExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME"));
            } else if ("com.sydatra.naik.hashamdev.Audio59798.PlaylistManager.action.CANCEL".equals(action)) {
                // handled in onStartCommand()
            }
        }
    }
}

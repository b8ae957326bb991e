/*
 * Runs LOAD, EXPAND and SAVE commands for one playlist file, one at a time, on the IntentService
 * worker thread. LOAD reads the file through PlaylistFile and rejects it when it is too old.
 * EXPAND copies the playlist the screen put in the static slot and adds tracks from four
 * string-array resources, then may save it. SAVE writes whatever is in the slot. Each step stores
 * a PlaylistStatus in private shared preferences and in a volatile field, then broadcasts a result
 * with that status and the filename or playlist id. The slot must be filled before EXPAND or SAVE
 * is sent. CANCEL sets volatile flags that the worker checks after its task returns.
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
 * Loads, expands and saves the playlist of Audio59796 on the IntentService worker thread, one
 * command at a time, and reports each result by broadcast. CANCEL is acted on in onStartCommand.
 */
public class Audio59796_PlaylistManager extends IntentService {
    /**
     * The name given to super is the name of the IntentService worker thread.
     */
    public Audio59796_PlaylistManager() {
        super("Audio59796_PlaylistManager");
    }

    /** Shared with the screen: set before EXPAND and SAVE, replaced by a successful LOAD or EXPAND. */
    private static Playlist currentPlaylist = null;
    /**
     * Read by the screen's receiver after a PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast, so it
     * gets the playlist from here and not from an intent extra.
     */
    static Playlist getCurrentPlaylist() { return currentPlaylist; }
    /**
     * The screen calls this just before it sends EXPAND or SAVE, because both commands read the
     * slot and carry no playlist of their own.
     */
    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audio59796_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /** The last status written by setStatus, or UNKNOWN when none was stored. */
    static PlaylistStatus getStatus(ContextWrapper context) {
        // This is the same preferences file and key that setStatus writes, so any Context of the
        // app can see the status the service last stored.
        SharedPreferences preferences =
                context.getSharedPreferences("com.sydatra.naik.hashamdev.Audio59796.PlaylistManager", Context.MODE_PRIVATE);
        // valueOf throws IllegalArgumentException when the stored string names no PlaylistStatus
        // constant. A missing key gives UNKNOWN.
        return PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    /**
     * The screen's onCreate calls this to decide whether to show its refresh spinner for an
     * expansion already running.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }
    /**
     * When this is true, the screen's onCreate does not send a LOAD of its own and waits for this
     * service's broadcast instead.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    /**
     * The screen's onStop checks this and skips its own SAVE while one of these is running. An
     * expansion that saves sends its own SAVE afterwards.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /** Mirrors the stored status; the broadcasts read it, so it is set before broadcasting. */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /** Kept so that CANCEL and onDestroy can cancel the running task. */
    private volatile PlaylistFile playlistFile = null;
    /**
     * The builder of the running EXPAND, kept so the CANCEL and onDestroy paths can cancel it.
     */
    private volatile PlaylistBuilder expander = null;
    /**
     * Set on the main thread by CANCEL and read on the worker thread. It is volatile so the worker
     * sees the change.
     */
    private volatile boolean cancelled = false;

    /**
     * Returns the playlist when it was read and is no older than maxAgeMillis (0 or less: any age);
     * otherwise null with status STALE, NOT_FOUND or ERROR_LOADING, or still LOADING when the read
     * was cancelled or failed.
     */
    private Playlist loadPlaylist(String playlistFilename, long maxAgeMillis) {
        // result is only set on the fresh path, so every other outcome returns null.
        Playlist result = null;
        // The PlaylistFile is stored in the field before load runs, so a CANCEL that arrives
        // during the read can mark it CANCELLED.
        playlistFile = new PlaylistFile();
        try {
            // The age is measured from when the read started, not from when it finished.
            long loadStartTime = System.currentTimeMillis();
            playlistFile.load(this, playlistFilename);
            if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
                long fileAge = loadStartTime - playlistFile.timestamp;
                // With maxAgeMillis = 86,400,000, a start time of 90,000,000 and a timestamp of
                // 3,000,000 give an age of 87,000,000, so the status is STALE. A timestamp later
                // than the start time gives a negative age, which also counts as stale. A
                // maxAgeMillis of 0 accepts a file of any age.
                if (maxAgeMillis > 0 && (fileAge < 0 || fileAge > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    result = playlistFile.toPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            }
        } catch (FileNotFoundException e) {
            // FileNotFoundException is caught before IOException, which it extends. So a missing
            // file gives NOT_FOUND and not ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return result;
    }

    private void savePlaylist(Playlist playlist, String playlistFilename) {
        if (playlist == null || playlistFilename == null || "".equals(playlistFilename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            // broadcastError reads the status field, which is why the status is set first.
            broadcastError(playlistFilename, null);
            return;
        }
        // SAVING is set before the task is stored, so onDestroy leaves this write alone.
        setStatus(PlaylistStatus.SAVING);
        // Wraps the playlist for writing. It is kept in the field so onDestroy can find it, but
        // the SAVING status makes onDestroy leave it alone.
        playlistFile = new PlaylistFile(playlist);
        try {
            playlistFile.save(this, playlistFilename);
            setStatus(PlaylistStatus.SAVED);
            Intent intent = new Intent();
            // PLAYLIST_SAVED carries only the filename. The screen registers for it but its
            // receiver takes no action on it.
            intent.setAction("com.sydatra.naik.hashamdev.Audio59796.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME", playlistFilename);
            sendBroadcast(intent);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFilename, null);
        }
    }

    /** commit writes synchronously, so getStatus sees the value as soon as this returns. */
    private void setStatus(PlaylistStatus s) {
        // The field is set first, so broadcastError and onDestroy read the new value. The
        // preferences copy is what other components see through getStatus.
        status = s;
        getSharedPreferences("com.sydatra.naik.hashamdev.Audio59796.PlaylistManager", Context.MODE_PRIVATE)
                .edit().putString("STATUS", s.name()).commit();
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.sydatra.naik.hashamdev.Audio59796.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The STATUS extra is how receivers tell failures apart. For example, the screen hides its
        // spinner only when the status is ERROR_EXPANDING.
        intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null) intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        // A running save is not interrupted. A pending or running load is marked CANCELLED by
        // setting its state directly.
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning()))
                playlistFile.state = TaskState.CANCELLED;
        }
        // The expander is cancelled whatever the status is.
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    /** CANCEL reaches the running task at once; it is still queued, and onHandleIntent ignores it. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent may be null, so it is checked before its action is read.
        if (intent != null &&
                "com.sydatra.naik.hashamdev.Audio59796.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            // This runs on the main thread while onHandleIntent may be busy on the worker. That is
            // why both the flag and the task fields are volatile.
            cancelled = true;
            if (playlistFile != null) playlistFile.state = TaskState.CANCELLED;
            if (expander != null) expander.cancel();
            // stopSelf ends the service, and its onDestroy repeats the cancels above.
            stopSelf();
        }
        // super queues every intent, CANCEL included. onHandleIntent matches no branch for CANCEL,
        // so it does nothing there.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if ("com.sydatra.naik.hashamdev.Audio59796.PlaylistManager.action.LOAD".equals(action)) {
            // LOADING is stored before any check, so isLoadingOrExpanding is true for the screen
            // while the command runs.
            setStatus(PlaylistStatus.LOADING);
            String playlistFilename = intent.getStringExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME");
            // When the caller sets no MAX_AGE_MILLISECS extra, the maximum age is one day
            // (AlarmManager.INTERVAL_DAY).
            long maxAgeMillis = intent.getLongExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.MAX_AGE_MILLISECS", AlarmManager.INTERVAL_DAY);
            if (playlistFilename == null || "".equals(playlistFilename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(playlistFilename, null);
                return;
            }
            Playlist playlist = loadPlaylist(playlistFilename, maxAgeMillis);
            // The cancel checks come first, so a cancelled load never publishes a playlist, even
            // one that was fully read.
            if (cancelled || playlistFile.isCancelled() || (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(playlistFilename, null);
            } else if (playlist != null) {
                // Set before the broadcast, so receivers calling getCurrentPlaylist see it.
                currentPlaylist = playlist;
                Intent intentPlaylistLoaded = new Intent();
                intentPlaylistLoaded.setAction("com.sydatra.naik.hashamdev.Audio59796.PlaylistManager.broadcast.PLAYLIST_LOADED");
                intentPlaylistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                intentPlaylistLoaded.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME", playlistFilename);
                sendBroadcast(intentPlaylistLoaded);
            } else {
                // The STATUS extra here is STALE, NOT_FOUND, ERROR_LOADING or LOADING. The screen
                // answers any of them by expanding the playlist from its resources.
                Intent intentPlaylistNotLoaded = new Intent();
                intentPlaylistNotLoaded.setAction("com.sydatra.naik.hashamdev.Audio59796.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                intentPlaylistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                intentPlaylistNotLoaded.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.STATUS", status.name());
                intentPlaylistNotLoaded.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME", playlistFilename);
                sendBroadcast(intentPlaylistNotLoaded);
            }
        } else if ("com.sydatra.naik.hashamdev.Audio59796.PlaylistManager.action.EXPAND".equals(action)) {
            // Expands the shell playlist the screen put into currentPlaylist.
            setStatus(PlaylistStatus.EXPANDING);
            // A local copy of the slot, so a later setCurrentPlaylist call does not change the
            // input halfway through the build.
            Playlist playlist = currentPlaylist;
            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            String playlistFilename = intent.getStringExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME");
            // A null filename makes !"".equals(null) true. So a null filename with the flag set
            // still reaches savePlaylist, which rejects it with ERROR_SAVING.
            boolean saveAfterExpanding = !"".equals(playlistFilename)
                    && intent.getBooleanExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
            Playlist expandedPlaylist = null;
            // If a cancel has already arrived, no builder is created for this command.
            if (!cancelled) {
                Resources rs = getResources();
                // The id, title, description, existing tracks, modes, owner and current index come
                // from the shell playlist. The new tracks come from four array resources whose ids
                // are intent extras. A missing extra gives id 0, and getStringArray throws
                // Resources.NotFoundException for that id.
                expander = new PlaylistBuilder(playlist.getId(), playlist.getTitle());
                expandedPlaylist = expander
                        .setDescription(playlist.getDescription())
                        .setTracks(playlist.getTracks())
                        .setPlaylistMode(playlist.getPlaylistMode())
                        .setRepeatMode(playlist.getRepeatMode())
                        .setOwnerClass(playlist.getOwnerClass())
                        .setCurrentIndex(playlist.getCurrentIndex())
                        .addTracks(
                                rs.getStringArray(intent.getIntExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILES_RES_ID", 0)),
                                rs.getStringArray(intent.getIntExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.TITLES_RES_ID", 0)),
                                rs.getStringArray(intent.getIntExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0)),
                                rs.getStringArray(intent.getIntExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0)))
                        .build();
            }
            // A cancel during the build drops its result.
            if (cancelled || expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.getId());
            } else if (expandedPlaylist != null) {
                // The status is set and the slot replaced before the broadcast, so a receiver that
                // calls getCurrentPlaylist gets the expanded list.
                setStatus(PlaylistStatus.EXPANDED);
                currentPlaylist = expandedPlaylist;
                Intent intentPlaylistExpanded = new Intent();
                intentPlaylistExpanded.setAction("com.sydatra.naik.hashamdev.Audio59796.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                intentPlaylistExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                intentPlaylistExpanded.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                sendBroadcast(intentPlaylistExpanded);
                // The save runs on the same worker thread after the broadcast, so the status moves
                // on through SAVING to SAVED or ERROR_SAVING.
                if (saveAfterExpanding)
                    savePlaylist(expandedPlaylist, playlistFilename);
            } else {
                // The builder returned null, and the playlist id tells the receiver which
                // expansion failed.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlist.getId());
            }
        } else if ("com.sydatra.naik.hashamdev.Audio59796.PlaylistManager.action.SAVE".equals(action)) {
            // savePlaylist sets SAVING again, unless the slot or filename is missing, in which
            // case it sets ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(currentPlaylist, intent.getStringExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME"));
        }
    }
}

/*
 * Runs playlist load, expand, save and cancel requests as an IntentService. onHandleIntent takes
 * queued intents one at a time on a worker thread. onStartCommand sees a cancel intent as soon as
 * it arrives and flags the running task. Each step writes a PlaylistStatus to a volatile field
 * and, through setStatus, to a private SharedPreferences file, so other components can follow
 * progress through the static getStatus and is...() helpers. The loaded or expanded Playlist lives
 * in a static field, and an expand works on whatever an earlier load or expand left there. Results
 * go out as broadcasts: LOADED, NOT_LOADED, EXPANDED or SAVED on success, or BROADCAST_ERROR
 * carrying the status name.
 */
package com.sydatra.naik.hashamdev;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The action and broadcast names below carry the Audio60960 segment, but the extra keys further
 * down do not, so the extra keys are the same strings used by Audio60961_PlaylistManager.
 */
public class Audio60960_PlaylistManager extends IntentService {
    // action names sent to PlaylistManager service:
    public static final String ACTION_LOAD = "com.sydatra.naik.hashamdev.Audio60960.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.sydatra.naik.hashamdev.Audio60960.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.sydatra.naik.hashamdev.Audio60960.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.sydatra.naik.hashamdev.Audio60960.PlaylistManager.action.CANCEL";

    // action names broadcast by PlaylistManager service:
    public static final String BROADCAST_PLAYLIST_LOADED = "com.sydatra.naik.hashamdev.Audio60960.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.sydatra.naik.hashamdev.Audio60960.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.sydatra.naik.hashamdev.Audio60960.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.sydatra.naik.hashamdev.Audio60960.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.sydatra.naik.hashamdev.Audio60960.PlaylistManager.broadcast.ERROR";

    // array resource IDs of the track files, titles, descriptions and types:
    public static final String EXTRA_FILES_RES_ID = "com.sydatra.naik.hashamdev.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.sydatra.naik.hashamdev.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.sydatra.naik.hashamdev.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.sydatra.naik.hashamdev.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Names the playlist file for LOAD and SAVE and for a save after expanding; it is echoed back
     * in LOADED, NOT_LOADED and SAVED broadcasts and in load and save error broadcasts.
     */
    public static final String EXTRA_FILENAME = "com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = "com.sydatra.naik.hashamdev.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.sydatra.naik.hashamdev.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Maximum age for LOAD; zero or a negative value turns the age check off.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.sydatra.naik.hashamdev.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Carries PlaylistStatus.name() in NOT_LOADED and ERROR broadcasts.
     */
    public static final String EXTRA_STATUS = "com.sydatra.naik.hashamdev.PlaylistManager.extra.STATUS";

    /**
     * Static, so it survives this service being destroyed and is shared with package code through
     * getCurrentPlaylist and setCurrentPlaylist; an expand reads it and a successful load or
     * expand replaces it.
     */
    private static Playlist currentPlaylist = null;

    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent sets them on the worker thread; storage and expander hold the latest task so
     * that a cancel can reach it.
     */
    private volatile PlaylistFile    storage;
    private volatile PlaylistBuilder expander;
    /**
     * Once set by a cancel intent, this stays true for the life of this instance, so every later
     * load or expand handled by it reports a cancelled status.
     */
    private volatile boolean         cancelled;
    /**
     * Mirrors the last value passed to setStatus; broadcasts read this field, while other
     * components must go through getStatus.
     */
    private volatile PlaylistStatus  status = PlaylistStatus.UNKNOWN;

    public Audio60960_PlaylistManager() {
        super("Audio60960_PlaylistManager");
    }

    // Returns the current Playlist, or null if no Playlist has been loaded or expanded yet:
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns a Playlist only when the file loads and is young enough. Otherwise it returns null,
     * with the reason left in status (STALE, NOT_FOUND or ERROR_LOADING). If the file task reports
     * cancelled or failed, status is left unchanged.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
        Playlist loadedPlaylist = null;

        storage = new PlaylistFile();
        if (storage != null) {
            // FileNotFoundException must be caught before IOException, its superclass, so that a
            // missing file is reported as NOT_FOUND rather than ERROR_LOADING.
            try {
                long lastModified;
                long now = 0L;
                long age = 0L;

                // The clock is read before the file, so the time spent reading does not count.
                now = System.currentTimeMillis();
                storage.load(this, fileName);

                if (!storage.isCancelled() && !storage.isFailed()) {
                        lastModified = storage.timestamp;
                        age = now - lastModified;

                        // With the default limit of 86,400,000 ms, a file stamped 3,600,000 ms
                        // before now gives an age of 3,600,000 and is FRESH. A timestamp later
                        // than now gives a negative age and is STALE, unless maxAgeMillisecs <= 0
                        // turns the check off.
                        if (maxAgeMillisecs <= 0L || (age >= 0L && age <= maxAgeMillisecs)) {
                            loadedPlaylist = storage.toPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                        }
                        else {
                            // the saved playlist is older than the allowed maximum age:
                            setStatus(PlaylistStatus.STALE);
                        }
                    }
            }
            catch (FileNotFoundException e) {
                // the playlist file does not exist:
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loadedPlaylist;
    }

    /**
     * Reads the status that setStatus persisted, so any component with a Context can query it; it
     * gives UNKNOWN when nothing has been stored yet.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus returnedStatus = PlaylistStatus.UNKNOWN;
        // This preferences name must match the one in setStatus, or the two would read and write
        // different files.
        SharedPreferences sp = context.getSharedPreferences("com.sydatra.naik.hashamdev" + "." + "Audio60960.PlaylistManager", MODE_PRIVATE);

        if (sp != null && sp.contains("STATUS")) {
            String name = sp.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            // PlaylistStatus.valueOf throws IllegalArgumentException if the stored name matches no
            // constant.
            return PlaylistStatus.valueOf(name);
        }
        return returnedStatus;
    }

    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audio60960_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * Needs a non-null playlist and a non-empty file name. If either is missing, or save throws
     * IOException, control falls through to ERROR_SAVING and an error broadcast with the file
     * name. The success path returns early, so the error lines run only on failure.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);

            storage = new PlaylistFile(playlist);
            if (storage != null) {
                try {
                    storage.save(this, fileName);
                    setStatus(PlaylistStatus.SAVED);

                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                    sendBroadcast(broadcastIntent);
                    return;
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * Uses commit() rather than apply(), so the value is written before the method returns; a
     * receiver of the broadcast that follows can then call getStatus and see the new status.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences sp = getSharedPreferences("com.sydatra.naik.hashamdev" + "." + "Audio60960.PlaylistManager", MODE_PRIVATE);

        if (sp != null) {
            SharedPreferences.Editor e = sp.edit();

            if (e != null) {
                e.putString("STATUS", status.name());
                e.commit();
            }
        }
    }

    /**
     * The status extra comes from the field, so setStatus must be called first for the broadcast
     * to carry the right reason; the file name and playlist ID are added only when non-null.
     */
    private void broadcastError(String fileName, String playlistID) {
        Intent errorIntent = new Intent();

        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());

        if (fileName != null) {
            errorIntent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistID != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }

        sendBroadcast(errorIntent);
    }

    // Returns true if a Playlist expand task is currently running. Reads the STATUS saved to the
    // app SharedPreferences:
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    // Returns true if a loading or expanding task is currently running:
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    // Returns true if a saving or expanding task is currently running:
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Cancel a running load or expand task; a running save is left to finish:
        if (status != PlaylistStatus.SAVING) {
        if (storage != null) {
            if (storage.isPending() || storage.isRunning()) {
                storage.state = TaskState.CANCELLED;
            }
        } }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Runs on the IntentService worker thread one intent at a time, so a load, an expand and a
     * save never overlap within one instance; a cancel only takes effect through the fields that
     * onStartCommand sets.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the file name is checked, so isLoadingOrExpanding
                // reports true for the whole request.
                setStatus(PlaylistStatus.LOADING);

                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day:
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, AlarmManager.INTERVAL_DAY);
                Playlist playlist;

                if (fileName != null && !"".equals(fileName)) {
                    playlist = loadPlaylist(fileName, maxAgeMillisecs);

                    // Only report the result if no cancel was requested and neither task was
                    // cancelled:
                    if (!cancelled && (storage == null || !storage.isCancelled()) && (expander == null || !expander.isCancelled())) {
                        if (playlist != null) {
                            setCurrentPlaylist(playlist);

                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                            sendBroadcast(broadcastIntent);
                        }
                        else {
                            Intent failureIntent = new Intent();
                            failureIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            failureIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // status here is whatever loadPlaylist left: STALE, NOT_FOUND or
                            // ERROR_LOADING, or still LOADING when the file task reported failure.
                            failureIntent.putExtra(EXTRA_STATUS, status.name());
                            failureIntent.putExtra(EXTRA_FILENAME, fileName);
                            sendBroadcast(failureIntent);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }
                }
                else {
                    // A null or empty file name is treated as a load error without creating a
                    // PlaylistFile.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            }

            else if (ACTION_EXPAND.equals(action)) {
                // EXPANDING is stored before any check, so the isExpanding helpers report it even
                // if the request then fails.
                setStatus(PlaylistStatus.EXPANDING);

                Playlist currentPlaylist = getCurrentPlaylist();
                if (currentPlaylist != null) {
                    String playlistID = currentPlaylist.getId();

                    // These four IDs name the string-array resources whose entries become new
                    // tracks; an absent extra gives 0.
                    int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descripResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int typesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    Playlist expandedPlaylist = null;

                    String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // A null file name passes the first test, because "".equals(null) is false. So
                    // a save can be requested with no name, and it then ends in ERROR_SAVING
                    // inside savePlaylist.
                    boolean saveAfterExpand = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    if (cancelled) {
                        // reported as CANCELLED_EXPANDING below
                        expandedPlaylist = null;
                    }
                    else if (currentPlaylist != null) {
                        Resources res = getResources();

                        if (res != null) {
                            expander = new PlaylistBuilder(currentPlaylist.getId(), currentPlaylist.getTitle());

                            if (expander != null) {
                                String[] files = res.getStringArray(filesResID);
                                String[] titles = res.getStringArray(titlesResID);
                                String[] descriptions = res.getStringArray(descripResID);
                                String[] types = res.getStringArray(typesResID);

                                // Starts from the current playlist's ID and title and copies its
                                // description, playlist and repeat modes, owner class and current
                                // index before the resource tracks are added, so the expanded
                                // playlist keeps the ID of the one it replaces.
                                expandedPlaylist = expander.setDescription(currentPlaylist.getDescription()).setPlaylistMode(currentPlaylist.getPlaylistMode()).setRepeatMode(currentPlaylist.getRepeatMode()).setOwnerClass(currentPlaylist.getOwnerClass()).setCurrentIndex(currentPlaylist.getCurrentIndex()).addTracks(files, titles, descriptions, types).build();
                            }
                        }
                    }

                    // Do not send the "Playlist Expanded" broadcast if the expand task was
                    // cancelled:
                    if (cancelled || expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                    else if (expandedPlaylist != null) {
                        // (1) store the new status:
                        setStatus(PlaylistStatus.EXPANDED);

                        // (2) make the expanded Playlist the current one and announce it:
                        if (expandedPlaylist != null) {
                            setCurrentPlaylist(expandedPlaylist);

                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }

                        // (3) only save the Playlist if the caller of this service's expand
                        // action asked for it:
                        if (saveAfterExpand) {
                            savePlaylist(expandedPlaylist, fileName);
                        }
                    }
                    else {
                        // Reached when resources were unavailable or the builder produced no
                        // playlist.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                }
                else {
                    // No playlist has been loaded or expanded yet, so there is nothing to expand
                    // and no ID to report.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }

            else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again; for a null current playlist or a missing file
                // name it replaces it with ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand()
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel reaches a task already
     * running in onHandleIntent instead of waiting behind it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel the running task and set cancelled to true, so that pending work reports a
        // cancelled status instead of a result:
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;

            // Cancel the running playlist file or expander task:
            if (storage != null) {
                storage.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // stopSelf() stops the service, which leads to onDestroy; the cancel intent is still
            // handed to super.onStartCommand and reaches onHandleIntent, where it does nothing.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}

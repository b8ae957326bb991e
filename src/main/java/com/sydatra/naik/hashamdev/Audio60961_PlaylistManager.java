/*
 * Handles load, expand, save and cancel intents for playlists as an IntentService, keeping its
 * status under its own Audio60961 preferences name and its own action strings. A load reads a
 * PlaylistFile, checks its age and makes the result the static current playlist. An expand
 * rebuilds that playlist with extra tracks from string-array resources and can then save it.
 * Queued work runs serially in onHandleIntent, while a cancel arriving through onStartCommand
 * flags the running PlaylistFile or PlaylistBuilder at once. Every outcome is both persisted
 * through setStatus and broadcast, with errors sent as BROADCAST_ERROR carrying the status name.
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
 * Shares its extra key strings with Audio60960_PlaylistManager but not its action names or its
 * preferences file, so the statuses of the two services are kept apart.
 */
public class Audio60961_PlaylistManager extends IntentService {

    // action names sent to PlaylistManager service:
    public static final String ACTION_LOAD = "com.sydatra.naik.hashamdev.Audio60961.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.sydatra.naik.hashamdev.Audio60961.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.sydatra.naik.hashamdev.Audio60961.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.sydatra.naik.hashamdev.Audio60961.PlaylistManager.action.CANCEL";

    // action names broadcast by PlaylistManager service:
    public static final String BROADCAST_PLAYLIST_LOADED = "com.sydatra.naik.hashamdev.Audio60961.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.sydatra.naik.hashamdev.Audio60961.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.sydatra.naik.hashamdev.Audio60961.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.sydatra.naik.hashamdev.Audio60961.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.sydatra.naik.hashamdev.Audio60961.PlaylistManager.broadcast.ERROR";

    // array resource IDs of the track files, titles, descriptions and types:
    public static final String EXTRA_FILES_RES_ID = "com.sydatra.naik.hashamdev.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.sydatra.naik.hashamdev.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.sydatra.naik.hashamdev.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.sydatra.naik.hashamdev.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    public static final String EXTRA_FILENAME = "com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = "com.sydatra.naik.hashamdev.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.sydatra.naik.hashamdev.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * A value of zero or below disables the age check in loadPlaylist.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.sydatra.naik.hashamdev.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_STATUS = "com.sydatra.naik.hashamdev.PlaylistManager.extra.STATUS";

    /**
     * Volatile because the main thread, in onStartCommand and onDestroy, reads and cancels tasks
     * that the worker thread creates in onHandleIntent.
     */
    private volatile PlaylistFile storage;
    private volatile PlaylistBuilder expander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a cancel intent and never cleared, so any later load or expand handled by this
     * instance is reported as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Static, so it outlives any single service instance; expand reads it, and a successful load
     * or expand replaces it.
     */
    private static Playlist currentPlaylist = null;

    public Audio60961_PlaylistManager() {
        super("Audio60961_PlaylistManager");
    }

    /**
     * Returns null until a load or expand has succeeded in this process.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Yields a Playlist only for a file that loads without cancel or failure and passes the age
     * test. The other outcomes return null, with status set to STALE, NOT_FOUND or ERROR_LOADING,
     * or left as it was when the file task reports cancelled or failed.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
        Playlist loadedPlaylist = null;

        storage = new PlaylistFile();
        if (storage != null) {
            try {
                long lastModified;
                long now = 0L;
                long age = 0L;

                // The clock is read before the file, so time spent reading is not counted in the
                // age.
                now = System.currentTimeMillis();
                storage.load(this, fileName);

                if (!storage.isCancelled() && !storage.isFailed()) {
                    lastModified = storage.timestamp;
                    age = now - lastModified;

                    // Example: if maxAgeMillisecs is 60,000 and the file was stamped 90,000 ms
                    // ago, the age of 90,000 exceeds the limit and the result is STALE; with a
                    // limit of 0 the same file is FRESH.
                    if (maxAgeMillisecs <= 0 || (age >= 0 && age <= maxAgeMillisecs)) {
                        loadedPlaylist = storage.toPlaylist(this);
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
        return loadedPlaylist;
    }

    /**
     * Returns the status last committed by setStatus, or UNKNOWN if none was ever stored; valueOf
     * throws IllegalArgumentException for a stored name that is no PlaylistStatus constant.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus returnedStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = context.getSharedPreferences("com.sydatra.naik.hashamdev" + "." + "Audio60961.PlaylistManager", MODE_PRIVATE);

        if (sp != null && sp.contains("STATUS")) {
            String name = sp.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            return PlaylistStatus.valueOf(name);
        }
        return returnedStatus;
    }

    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audio60961_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * Saves only with a playlist and a non-empty name; the early return after the SAVED broadcast
     * keeps the ERROR_SAVING lines for the missing-input and IOException cases.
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
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * commit() writes synchronously, so the new status can be read by getStatus as soon as this
     * returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences sp = getSharedPreferences("com.sydatra.naik.hashamdev" + "." + "Audio60961.PlaylistManager", MODE_PRIVATE);

        if (sp != null) {
            SharedPreferences.Editor e = sp.edit();

            if (e != null) {
                e.putString("STATUS", status.name());
                e.commit();
            }
        }
    }

    /**
     * Reads the status field for its extra, so callers set the status before calling this.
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

    /**
     * Reads the persisted status, so it reflects the latest step of whichever instance last wrote
     * it.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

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
        // A save in progress is not cancelled, so the file can finish being written; load and
        // expand tasks that are pending or running are cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (storage != null) {
                if (storage.isPending() || storage.isRunning()) {
                    storage.state = TaskState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Handles one queued intent at a time on the worker thread. Each branch sets a starting
     * status, does its work and finishes with a success or error broadcast.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day when the caller gives no maximum age.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, AlarmManager.INTERVAL_DAY);
                Playlist playlist;

                if (fileName != null && !"".equals(fileName)) {
                    playlist = loadPlaylist(fileName, maxAgeMillisecs);

                    // The result is reported only if no cancel was requested and neither task was
                    // cancelled; otherwise the load ends as CANCELLED_LOADING even when a playlist
                    // was read.
                    if (!cancelled && (storage == null || !storage.isCancelled()) && (expander == null || !expander.isCancelled())) {
                        if (playlist != null) {
                            setCurrentPlaylist(playlist);
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                            sendBroadcast(broadcastIntent);
                        } else {
                            Intent failureIntent = new Intent();
                            failureIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            failureIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries the reason loadPlaylist left in status, so receivers can
                            // tell a stale file from a missing one.
                            failureIntent.putExtra(EXTRA_STATUS, status.name());
                            failureIntent.putExtra(EXTRA_FILENAME, fileName);
                            sendBroadcast(failureIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist currentPlaylist = getCurrentPlaylist();
                if (currentPlaylist != null) {
                    String playlistID = currentPlaylist.getId();

                    int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descripResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int typesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    Playlist expandedPlaylist = null;

                    String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // A null file name still passes this test, because "".equals(null) is false; a
                    // save requested that way ends in ERROR_SAVING.
                    boolean saveAfterExpand = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // With the cancel flag already set, no builder is created and the request is
                    // reported as CANCELLED_EXPANDING below.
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
                                // Copies the current playlist's settings onto a builder with the
                                // same ID and title, adds the tracks from the four resource arrays
                                // and builds the new playlist.
                                expandedPlaylist = expander.setDescription(currentPlaylist.getDescription()).setPlaylistMode(currentPlaylist.getPlaylistMode()).setRepeatMode(currentPlaylist.getRepeatMode()).setOwnerClass(currentPlaylist.getOwnerClass()).setCurrentIndex(currentPlaylist.getCurrentIndex()).addTracks(files, titles, descriptions, types).build();
                            }
                        }
                    }

                    // Cancellation is checked before success, so a playlist built while a cancel
                    // arrived is neither made current nor broadcast.
                    if (cancelled || expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                    else if (expandedPlaylist != null) {
                        // EXPANDED is committed before the broadcast, so receivers see it through
                        // getStatus.
                        setStatus(PlaylistStatus.EXPANDED);

                        if (expandedPlaylist != null) {
                            setCurrentPlaylist(expandedPlaylist);
                            Intent broadcastIntent = new Intent();

                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // The save runs only after the EXPANDED broadcast, so status moves on to
                        // SAVING and then SAVED or ERROR_SAVING.
                        if (saveAfterExpand) {
                            savePlaylist(expandedPlaylist, fileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                } else {
                    // There is no current playlist to expand, so the error broadcast carries no
                    // playlist ID.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // SAVING is set here and again inside savePlaylist; bad input there turns it into
                // ERROR_SAVING.
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand()
            }
        }
    }

    /**
     * Called on the main thread for every start, so a cancel is acted on at once rather than
     * waiting in the queue behind the running task.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;

            if (storage != null) {
                storage.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Stops the service after flagging the tasks; the cancel intent itself still goes
            // through super.onStartCommand and reaches onHandleIntent, where it does nothing.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}

/*
 * Runs playlist load, expand and save jobs queued as intents on the IntentService worker and
 * reports each outcome by broadcast. LOAD reads a stored playlist, rejects it when older than a
 * maximum age and publishes it as the shared current playlist. EXPAND rebuilds that playlist with
 * tracks from string-array resources and can save the result, and SAVE writes the current playlist
 * to a named file. Every step records a PlaylistStatus in a field and in SharedPreferences, so
 * static helpers can report progress without an instance. CANCEL is handled in onStartCommand,
 * which flags the running file or builder.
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

public class Audio59799_PlaylistManager extends IntentService {

    /**
     * Intent action names that onHandleIntent and onStartCommand dispatch on; the class is
     * private, so only code inside this service can name them.
     */
    private static class Action {

        static final String LOAD   = "com.sydatra.naik.hashamdev.Audio59799.PlaylistManager.action.LOAD";
        static final String EXPAND = "com.sydatra.naik.hashamdev.Audio59799.PlaylistManager.action.EXPAND";
        static final String SAVE   = "com.sydatra.naik.hashamdev.Audio59799.PlaylistManager.action.SAVE";
        static final String CANCEL = "com.sydatra.naik.hashamdev.Audio59799.PlaylistManager.action.CANCEL";

    }


    /**
     * Extra keys used both in request intents and in outcome broadcasts; unlike the action and
     * broadcast names, they carry no per-service prefix.
     */
    static class Extra {

        static final String FILENAME               = "com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME";
        static final String STATUS                 = "com.sydatra.naik.hashamdev.PlaylistManager.extra.STATUS";
        static final String PLAYLIST_ID            = "com.sydatra.naik.hashamdev.PlaylistManager.extra.PLAYLIST_ID";

        static final String MAX_AGE_MILLISECS      = "com.sydatra.naik.hashamdev.PlaylistManager.extra.MAX_AGE_MILLISECS";

        static final String FILES_RES_ID           = "com.sydatra.naik.hashamdev.PlaylistManager.extra.FILES_RES_ID";
        static final String TITLES_RES_ID          = "com.sydatra.naik.hashamdev.PlaylistManager.extra.TITLES_RES_ID";
        static final String DESCRIPTIONS_RES_ID    = "com.sydatra.naik.hashamdev.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
        static final String TRACK_TYPES_RES_ID     = "com.sydatra.naik.hashamdev.PlaylistManager.extra.TRACK_TYPES_RES_ID";
        static final String SAVE_AFTER_EXPANDING   = "com.sydatra.naik.hashamdev.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    }


    /**
     * Actions of the outcome broadcasts. Each is sent with CATEGORY_DEFAULT, and ERROR and
     * PLAYLIST_NOT_LOADED also carry the status name in Extra.STATUS.
     */
    public static class Broadcast {

        public static final String PLAYLIST_LOADED     = "com.sydatra.naik.hashamdev.Audio59799.PlaylistManager.broadcast.PLAYLIST_LOADED";
        public static final String PLAYLIST_NOT_LOADED = "com.sydatra.naik.hashamdev.Audio59799.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

        public static final String PLAYLIST_SAVED    = "com.sydatra.naik.hashamdev.Audio59799.PlaylistManager.broadcast.PLAYLIST_SAVED";

        public static final String PLAYLIST_EXPANDED = "com.sydatra.naik.hashamdev.Audio59799.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

        public static final String ERROR = "com.sydatra.naik.hashamdev.Audio59799.PlaylistManager.broadcast.ERROR";

    }


    /**
     * Name of the private SharedPreferences file that holds the persisted status under the key
     * "STATUS".
     */
    private static final String PREFS_NAME = "com.sydatra.naik.hashamdev.Audio59799.PlaylistManager";


    /**
     * Playlist shared through the static accessors. onHandleIntent replaces it after a successful
     * load or expansion, and reads it as the input to EXPAND and SAVE.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }


    /**
     * Last status set by this instance. Broadcasts copy its name, and onDestroy reads it to spare
     * a running save; it is volatile because onDestroy runs on the main thread while the worker
     * writes it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Reads the status persisted by the last setStatus call, so any context can query progress
     * without a service instance; returns UNKNOWN when nothing has been stored yet.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if(prefs != null) {
            if(prefs.contains("STATUS")) {
                String sStatus = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());

                // setStatus stores the enum's name(), which valueOf maps back to the same
                // constant.
                status = PlaylistStatus.valueOf(sStatus);
            }
        }

        return status;
    }

    /**
     * True while a load or an expansion is the last recorded step; for example, a persisted
     * EXPANDING gives true and FRESH gives false.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts here as well because an expansion can be followed by a save in the same
     * job.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }


    /**
     * Most recent PlaylistFile, from either a load or a save. It is kept in a field so
     * onStartCommand and onDestroy can mark it cancelled from the main thread.
     */
    private volatile PlaylistFile storage;

    /**
     * Builder of the latest expansion, kept in a field for the same cross-thread cancellation.
     */
    private volatile PlaylistBuilder expander;

    /**
     * Set by a CANCEL intent and never cleared in this instance, so later loads and expansions
     * handled by it report cancellation or an error instead of success.
     */
    private volatile boolean cancelled;


    public Audio59799_PlaylistManager() {
        // The name passed to super labels the IntentService worker thread.
        super("Audio59799_PlaylistManager");
    }


    /**
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }


    /**
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        //
        // Cancel a pending or running load; a running save is left alone.
        //
        if((status != PlaylistStatus.SAVING) && (storage != null)) {
            // A save is spared because status stays SAVING from the start of savePlaylist until it
            // records SAVED or ERROR_SAVING.
            if(storage.isPending() || storage.isRunning()) {
                // The state is written straight to the field, and the worker's isCancelled checks
                // see it once load returns.
                storage.state = TaskState.CANCELLED;
            }
        }

        //
        // Cancel a pending or running playlist expansion.
        //
        if((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }


    /**
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        // IntentService calls this on its single worker thread, one queued intent at a time, so
        // jobs never overlap.
        if(intent != null) {
            final String action = intent.getAction();

            if(Action.LOAD.equals(action)) {
                // LOADING is recorded first, so isLoadingOrExpanding reports true for the whole
                // read.
                setStatus(PlaylistStatus.LOADING);

                String fileName = intent.getStringExtra(Extra.FILENAME);
                // The default age limit is AlarmManager.INTERVAL_DAY, one day or 86,400,000 ms; a
                // value of zero or less turns the age check off in loadPlaylist.
                long maxAgeMillisecs = intent.getLongExtra(Extra.MAX_AGE_MILLISECS, AlarmManager.INTERVAL_DAY);

                // A missing or empty name fails at once; when the name was null, the error
                // broadcast carries no FILENAME extra.
                if((fileName == null) || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    Playlist playlist = loadPlaylist(fileName, maxAgeMillisecs);

                    // Cancellation is tested before the result, so a load cancelled part way
                    // reports CANCELLED_LOADING even if a playlist came back.
                    if(cancelled || ((storage != null) && storage.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if(playlist == null) {
                        // A null result means loadPlaylist set STALE, NOT_FOUND or ERROR_LOADING,
                        // or left LOADING after a cancelled or failed read; STATUS tells receivers
                        // which.
                        Intent playlistNotLoaded = new Intent();
                        playlistNotLoaded.setAction(Broadcast.PLAYLIST_NOT_LOADED);
                        playlistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                        playlistNotLoaded.putExtra(Extra.STATUS, status.name());
                        playlistNotLoaded.putExtra(Extra.FILENAME, fileName);
                        sendBroadcast(playlistNotLoaded);
                    } else {
                        if(playlist != null) {
                            Intent playlistLoaded = new Intent();
                            playlistLoaded.setAction(Broadcast.PLAYLIST_LOADED);
                            playlistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced before the broadcast, so receivers
                            // calling getCurrentPlaylist see the new one; status stays FRESH as
                            // loadPlaylist set it.
                            Audio59799_PlaylistManager.setCurrentPlaylist(playlist);
                            playlistLoaded.putExtra(Extra.FILENAME, fileName);
                            sendBroadcast(playlistLoaded);
                        }
                    }
                }
            } else if(Action.EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Expansion works on the shared playlist left by an earlier LOAD, EXPAND or
                // setCurrentPlaylist call; with none, it fails straight away.
                final Playlist playlist = Audio59799_PlaylistManager.getCurrentPlaylist();
                String currentPlaylistId = null;

                if(playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    currentPlaylistId = playlist.getId();

                    // Each id must name a string-array resource; 0 is the fallback when an extra
                    // is missing.
                    int filesResId = intent.getIntExtra(Extra.FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(Extra.TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(Extra.DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(Extra.TRACK_TYPES_RES_ID, 0);

                    String fileName = intent.getStringExtra(Extra.FILENAME);

                    boolean saveAfterExpanding = false;
                    // A null name passes this test, so the flag is still read; savePlaylist then
                    // rejects the null name with ERROR_SAVING.
                    if(!"".equals(fileName)) {
                        saveAfterExpanding = intent.getBooleanExtra(Extra.SAVE_AFTER_EXPANDING, false);
                    }

                    Playlist expandedPlaylist = null;
                    if(cancelled) {
                        // reported as CANCELLED_EXPANDING below
                    } else if(playlist != null) {
                        Resources res = getResources();

                        if(res == null) {
                            // expandedPlaylist has already been initialised to null, and will fail to be set to a Playlist instance
                        } else {
                            // Stored in the field before building, so a CANCEL arriving now can
                            // reach it through expander.cancel().
                            expander = new PlaylistBuilder(playlist.getId(), playlist.getTitle());
                            if(expander == null) {
                                // expandedPlaylist has already been initialised to null, and will fail to be set to a Playlist instance
                            } else {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);

                                // The builder is seeded with every field of the current playlist,
                                // including its tracks and current index. It is then given the
                                // four resource arrays through addTracks, and build returns the
                                // new playlist.
                                expandedPlaylist = expander.setTitle(playlist.getTitle())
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

                    // Cancellation wins over a null result, so a cancelled expansion reports
                    // CANCELLED_EXPANDING rather than ERROR_EXPANDING; both broadcasts carry the
                    // old playlist id.
                    if(cancelled || (expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    } else if(expandedPlaylist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    } else {
                        setStatus(PlaylistStatus.EXPANDED);
                        if(expandedPlaylist != null) {
                            // Broadcast details about the newly expanded playlist.
                            Intent playlistExpanded = new Intent();
                            playlistExpanded.setAction(Broadcast.PLAYLIST_EXPANDED);
                            playlistExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist is replaced before the broadcast, so PLAYLIST_ID names
                            // the playlist that receivers will now read.
                            Audio59799_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
                            playlistExpanded.putExtra(Extra.PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(playlistExpanded);
                        }

                        // The save runs only after EXPANDED is broadcast, so a failed save sends
                        // an ERROR broadcast after the success one.
                        if(saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, fileName);
                        }
                    }
                }

            } else if(Action.SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                // savePlaylist checks both the shared playlist and the name, and sends the outcome
                // broadcast itself.
                savePlaylist(Audio59799_PlaylistManager.getCurrentPlaylist(),
                        intent.getStringExtra(Extra.FILENAME));
            } else if(Action.CANCEL.equals(action)) {
                // Handled in onStartCommand().
            }
        }
    }


    /**
     * Reads fileName into a new PlaylistFile and returns its playlist only when the stored
     * timestamp is within maxAgeMillisecs of now; otherwise it returns null and leaves the reason
     * in status. For example, with a one-day limit and a file written two hours ago, the age is
     * 7,200,000 ms, so the result is FRESH and the playlist is returned.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
        Playlist playlist = null;
        // Published in the field before load starts, so a CANCEL or onDestroy on the main thread
        // can mark it cancelled.
        storage = new PlaylistFile();

        if(storage != null){
            try {
                // now is taken before load, so the age does not include the time spent reading.
                long now = System.currentTimeMillis();

                storage.load(this, fileName);

                // A cancelled or failed read leaves status at LOADING and the playlist null.
                if(!storage.isCancelled() && !storage.isFailed()) {
                    long age = now - storage.timestamp;

                    // A negative age means a timestamp in the future and is treated as stale. With
                    // a limit of 86,400,000 and an age of 90,000,000, the file is STALE.
                    if((maxAgeMillisecs > 0L) && ((age < 0L) || (age > maxAgeMillisecs))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Return the playlist if it is fresh.
                        playlist = storage.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch(FileNotFoundException fnfe) {
                // A missing file is reported as NOT_FOUND rather than ERROR_LOADING; this catch
                // must come before the IOException one because FileNotFoundException is its
                // subclass.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch(IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }


    /**
     * Writes playlist to fileName through a new PlaylistFile, then records SAVED and broadcasts
     * PLAYLIST_SAVED. A missing playlist or name, or an IOException, gives ERROR_SAVING and an
     * ERROR broadcast.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if((playlist == null) || (fileName == null) || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        } else {
            setStatus(PlaylistStatus.SAVING);

            // Replacing storage means that a later CANCEL targets this save.
            storage = new PlaylistFile(playlist);
            if(storage == null) {
                return;
            } else {
                try {
                    storage.save(this, fileName);
                    setStatus(PlaylistStatus.SAVED);
                    Intent intent = new Intent();
                    intent.setAction(Broadcast.PLAYLIST_SAVED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(Extra.FILENAME, fileName);
                    sendBroadcast(intent);
                } catch(IOException ioe) {
                    ioe.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(fileName, null);
                }
            }
        }
    }


    /**
     * Keeps the instance field and the persisted copy in step; commit returns only after the
     * write, so the stored status is in place before any broadcast that follows.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if(prefsEditor != null) {
                prefsEditor.putString("STATUS", status.name());
                prefsEditor.commit();
            }
        }
    }


    /**
     * Sends ERROR with the current status name, so callers must set the failing status first;
     * FILENAME and PLAYLIST_ID are added only when they are non-null.
     */
    private void broadcastError(String fileName, String currentPlaylistId) {
        Intent intent = new Intent();
        intent.setAction(Broadcast.ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Extra.STATUS, status.name());

        if(fileName != null) {
            intent.putExtra(Extra.FILENAME, fileName);
        }

        if(currentPlaylistId != null) {
            intent.putExtra(Extra.PLAYLIST_ID, currentPlaylistId);
        }

        sendBroadcast(intent);
    }


    /**
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so CANCEL takes effect while the
        // worker is still busy with an earlier job.
        if(intent != null) {
            if(Action.CANCEL.equals(intent.getAction())) {
                // The flags are raised before stopSelf, so the worker sees them when its current
                // step returns.
                cancelled = true;
                if(storage != null) {
                    storage.state = TaskState.CANCELLED;
                }
                if(expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The CANCEL intent is still queued by super, and onHandleIntent then ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

}

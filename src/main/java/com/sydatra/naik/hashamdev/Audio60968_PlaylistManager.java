/*
 * Runs playlist jobs one at a time on an IntentService worker thread: LOAD reads a playlist file
 * and keeps it only if it is fresh enough, EXPAND rebuilds the current playlist with extra tracks
 * from string-array resources and can then save it, and SAVE writes the current playlist to a
 * file. The static currentPlaylist passes results from one job to the next. Each step writes a
 * status to a private SharedPreferences file, which other components can poll through the static
 * readStatus helpers, and each outcome is broadcast. CANCEL is acted on at once in onStartCommand,
 * which signals the worker through volatile fields.
 */
package com.sydatra.naik.hashamdev;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio60968_PlaylistManager extends IntentService
{



    /**
     * Set when a CANCEL intent arrives, and no code in this class clears it, so every later LOAD
     * or EXPAND handled by the same instance ends as cancelled. It is volatile because
     * onStartCommand writes it on the main thread while onHandleIntent reads it on the worker
     * thread.
     */
    private volatile boolean cancelRequested;
    /**
     * Holds the builder from the latest EXPAND and is kept after that intent ends, so a later LOAD
     * on this instance also checks whether that builder was cancelled. onStartCommand and
     * onDestroy cancel it from the main thread.
     */
    private volatile PlaylistBuilder playlistBuilder;
    /**
     * Holds the file task of the latest load or save; onStartCommand and onDestroy mark it
     * CANCELLED from the main thread while the worker may still be using it.
     */
    private volatile PlaylistFile playlistFile;
    /**
     * In-memory copy of the last status passed to updateStatus; broadcasts take their EXTRA_STATUS
     * from this field, not from preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so a playlist produced by one service instance is still there for the next instance
     * and for callers of getCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    /**
     * Returns the playlist that LOAD or EXPAND last set or that was passed to setCurrentPlaylist,
     * or null until one of those happens.
     */
    static Playlist getCurrentPlaylist() { return currentPlaylist; }




    public Audio60968_PlaylistManager()
    {
        // IntentService uses this name for its worker thread.
        super("Audio60968_PlaylistManager");
    }



    /**
     * Loads the playlist file.
     *
     * @return the loaded Playlist if it is fresh enough; otherwise, null
     */
    private Playlist loadPlaylistFile(String filename, long maxAge)
    {
        Playlist playlist = null;

        // A new task is made for each call and stored in the field, so a CANCEL arriving on the
        // main thread can mark it while load runs.
        playlistFile = new PlaylistFile();

        if (playlistFile != null)
        {
            try
            {
                // The clock is read before loading, so age is measured from when this load
                // started, not from when it finished.
                long now = System.currentTimeMillis();

                playlistFile.load(this, filename);

                //  If loading has been cancelled, then do not return the
                //  playlist object.

                if (! playlistFile.isCancelled() && ! playlistFile.isFailed()) {
                    // Example: a file stamped 1,000 when now is 4,000 is 3,000 ms old, so it is
                    // STALE with maxAge 2,000 and FRESH with maxAge 5,000.
                    long age = now - playlistFile.timestamp;

                    // A maxAge of zero or less turns the age check off. While the check is on, a
                    // negative age, meaning a timestamp later than now, is never accepted.
                    if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
                        playlist = playlistFile.toPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                    } else {
                        // The file was read but is rejected for its age; onHandleIntent then sends
                        // PLAYLIST_NOT_LOADED carrying STALE.
                        updateStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so this catch has to come
                // first; otherwise a missing file would be reported as ERROR_LOADING.
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        // Null for a cancelled, stale, missing or unreadable file. A failure reported by isFailed
        // without an exception sets no status here, so the status stays LOADING.
        return playlist;
    }



    /**
     * Reads the status from shared preferences.
     */
    static PlaylistStatus readStatus(ContextWrapper cw)
    {
        // UNKNOWN is returned when the key has never been written, for example before this service
        // has handled any intent.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // The preference file name contains this class's own segment, so its status is kept apart
        // from the other manager class's status.
        SharedPreferences sp = cw.getSharedPreferences("com.sydatra.naik.hashamdev.Audio60968.PlaylistManager", MODE_PRIVATE);

        if (sp != null) {
            if (sp.contains("STATUS")) {
                // valueOf needs an exact enum constant name. updateStatus stores status.name(), so
                // any value it wrote converts back to the same constant.
                status = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }



    /**
     * Sets the current Playlist object.
     */
    static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }



    /**
     * Saves the given Playlist to a file.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        // A null playlist, or a null or empty filename, skips the save and falls through to
        // ERROR_SAVING with an error broadcast.
        if (playlist != null && filename != null && ! "".equals(filename))
        {
            // Written here even though ACTION_SAVE has already set it, because
            // save-after-expanding reaches this method while the status is EXPANDED.
            updateStatus(PlaylistStatus.SAVING);

            // Stored in the field so onStartCommand can mark it; onDestroy leaves it alone while
            // the status is SAVING.
            playlistFile = new PlaylistFile(playlist);

            if (playlistFile == null)
            {
                return;
            }

            try {
                // SAVED is written only if save returns without throwing. An IOException is
                // printed, and control falls through to the ERROR_SAVING lines below.
                playlistFile.save(this, filename);
                updateStatus(PlaylistStatus.SAVED);

                //  Send a broadcast message that the playlist has
                //  been saved.

                Intent intent = new Intent();

                // Receivers learn which file was written from EXTRA_FILENAME. The return that
                // follows keeps the success path from also reaching the error broadcast.
                intent.setAction("com.sydatra.naik.hashamdev.Audio60968.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(EXTRA_FILENAME, filename);

                sendBroadcast(intent);

                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached both for invalid arguments and for a failed save. filename may be null here, and
        // broadcastError then leaves EXTRA_FILENAME out.
        updateStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }



    /**
     * Updates the status in shared preferences.
     */
    private void updateStatus(PlaylistStatus status)
    {
        // The field is set first, so a broadcast sent right after this call carries the new status
        // even if the preference write does not happen.
        this.status = status;


        // Called on the service itself as a Context; the static readStatus reads the same file and
        // key.
        SharedPreferences sp = getSharedPreferences("com.sydatra.naik.hashamdev.Audio60968.PlaylistManager", MODE_PRIVATE);

        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();

            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit writes synchronously on the worker thread, so once updateStatus returns,
                // a readStatus call from another component sees the new value. The boolean that
                // commit returns is ignored.
                editor.commit();
            }
        }
    }



    /**
     * Broadcasts an ERROR message.
     */
    private void broadcastError(String filename, String playlistID)
    {
        Intent intent = new Intent();
        intent.setAction("com.sydatra.naik.hashamdev.Audio60968.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status set just before the call, such as CANCELLED_LOADING or
        // ERROR_EXPANDING, so receivers can tell kinds of failure apart under the one ERROR
        // action.
        intent.putExtra(EXTRA_STATUS, status.name());

        // Null arguments are left out instead of being sent as null extras. EXPAND errors pass
        // only an id, and LOAD and SAVE errors pass only a filename.
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistID != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }

        sendBroadcast(intent);
    }



    /**
     * Determines if the PlaylistBuilder is expanding the current Playlist based on
     * the status written to shared preferences.
     */
    static boolean isExpanding(ContextWrapper cw)
    {
        // Reads preferences rather than the instance field, so it works from any component even
        // when no service instance exists.
        return readStatus(cw) == PlaylistStatus.EXPANDING;
    }



    /**
     * Determines if the PlaylistManager is loading or expanding based on the
     * status written to shared preferences.
     */
    static boolean isLoadingOrExpanding(ContextWrapper cw)
    {
        PlaylistStatus status = readStatus(cw);

        // Reflects the last stored value, so it stays true after a load that ends through
        // isFailed, because that path writes no newer status.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }



    /**
     * Determines if the PlaylistManager is saving or expanding based on the
     * status written to shared preferences.
     */
    static boolean isSavingOrExpanding(ContextWrapper cw)
    {
        PlaylistStatus status = readStatus(cw);

        // Also true during the SAVING phase of save-after-expanding, since savePlaylist writes
        // SAVING over EXPANDED.
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }



    @Override
    public void onCreate()
    {
        super.onCreate();
    }



    @Override
    public void onDestroy()
    {
        // A save in progress is not cut off when the service is destroyed; only a load task that
        // is pending or running is marked CANCELLED.
        if (status != PlaylistStatus.SAVING && playlistFile != null) {
            if (playlistFile.isPending() || playlistFile.isRunning()) {
                playlistFile.state = TaskState.CANCELLED;
            }
        }

        // The builder is cancelled whatever the status is, because no save depends on it.
        if (playlistBuilder != null) {
            if (playlistBuilder.isPending() || playlistBuilder.isRunning()) {
                playlistBuilder.cancel();
            }
        }

        // Called last, so the cancel marks are set before IntentService stops its worker looper.
        super.onDestroy();
    }



    /**
     * Loads, expands or saves the playlist depending on the intent action.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            // Intents reach this method one at a time on the worker thread, in the order they were
            // started. A CANCEL has already been acted on in onStartCommand by the time it gets
            // here.
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action))
            {
                //                                              ////////////////////////////////////////////////////
                //                                              ///////////// load the given playlist //////////////
                //                                              ////////////////////////////////////////////////////

                updateStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, the limit is DEFAULT_MAX_AGE: 1000 × 60 × 60 × 24 =
                // 86,400,000 ms, one day. Passing 0 or less accepts a file of any age.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE);
                Playlist playlist = null;

                // A missing or empty filename is rejected before any file task is created.
                if (filename != null && ! "".equals(filename))
                {
                    // The stored status stays LOADING while this runs, so isLoadingOrExpanding
                    // returns true to other components.
                    playlist = loadPlaylistFile(filename, maxAge);

                    //  If either loading the playlist file or building the
                    //  Playlist objects has been cancelled, then do not
                    //  return the playlist object.

                    if (cancelRequested || (playlistFile != null && playlistFile.isCancelled()) || (playlistBuilder != null && playlistBuilder.isCancelled()))
                    {
                        // Any cancel signal wins even when a playlist was loaded, so
                        // currentPlaylist is not replaced and no PLAYLIST_LOADED is sent.
                        playlist = null;
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null)
                        {
                            //  Send a broadcast message that the playlist has
                            //  been loaded.

                            Intent loadedIntent = new Intent();

                            loadedIntent.setAction("com.sydatra.naik.hashamdev.Audio60968.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            //  Set the current playlist object.
                            currentPlaylist = playlist;

                            // currentPlaylist is replaced just before the broadcast is sent, so a
                            // receiver calling getCurrentPlaylist gets the new playlist. The
                            // status stays FRESH, as loadPlaylistFile set it.
                            loadedIntent.putExtra(EXTRA_FILENAME, filename);

                            sendBroadcast(loadedIntent);
                        }
                    } else {

                        //  Send a broadcast message that the playlist was
                        //  not loaded (for some reason).

                        Intent notLoadedIntent = new Intent();

                        notLoadedIntent.setAction("com.sydatra.naik.hashamdev.Audio60968.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Receivers learn the reason from EXTRA_STATUS, such as STALE, NOT_FOUND,
                        // ERROR_LOADING, or LOADING when the file task reported failure without an
                        // exception.
                        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        notLoadedIntent.putExtra(EXTRA_FILENAME, filename);

                        sendBroadcast(notLoadedIntent);
                    }
                } else {
                    // A missing filename produces an ERROR broadcast rather than
                    // PLAYLIST_NOT_LOADED, and that broadcast has no EXTRA_FILENAME when the extra
                    // was absent.
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                //                                              ////////////////////////////////////////////////////
                //                                              ////////////// expand the given playlist ///////////
                //                                              ////////////////////////////////////////////////////

                updateStatus(PlaylistStatus.EXPANDING);

                // Expansion works on whatever playlist the last LOAD, EXPAND or setCurrentPlaylist
                // left. With none, the final else reports ERROR_EXPANDING with no id.
                Playlist playlist = currentPlaylist;

                if (playlist != null)
                {
                    //                                          ============================================
                    //                                          ===== save info from original playlist =====
                    //                                          ============================================

                    String id = playlist.getId();
                    // These stay null and false unless the filename test below passes.
                    String saveFilename = null;
                    boolean savePlaylist = false;

                    //                                          ============================================
                    //                                          =========== get string array info ==========
                    //                                          ============================================

                    int filesArrayID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    // Each extra should carry a string-array resource ID. An absent extra reads as
                    // 0, and that value is passed to getStringArray unchanged.
                    int namesArrayID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsArrayID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesArrayID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    //                                          ============================================
                    //                                          ======= get playlist info for saving =======
                    //                                          ============================================

                    String fileName = intent.getStringExtra(EXTRA_FILENAME);

                    // A missing extra gives null, which also passes this test. A save flag with no
                    // filename therefore reaches savePlaylist with null and ends as ERROR_SAVING.
                    if (! "".equals(fileName)) {
                        savePlaylist = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                        saveFilename = fileName;
                    }

                    //                                          ============================================
                    //                                          ================= initialize ===============
                    //                                          ============================================

                    Resources        resources         = null;
                    String[]         filesArray        = null;
                    String[]         namesArray        = null;
                    String[]         descriptionsArray = null;
                    String[]         trackTypesArray   = null;

                    //                                          ============================================
                    //                                          =============== expand playlist ============
                    //                                          ============================================

                    if (cancelRequested) {
                        // A cancel that arrives before building starts skips the build entirely.
                        // reported as CANCELLED_EXPANDING below
                        playlist = null;
                    } else if (playlist != null) {
                        resources = getResources();

                        if (resources != null) {
                            // The builder starts from the original id and title. It is stored in
                            // the field before building, so a CANCEL can reach it during the
                            // build.
                            playlistBuilder = new PlaylistBuilder(playlist.getId(), playlist.getTitle());

                            if (playlistBuilder != null)
                            {
                                // An ID that the resources cannot resolve makes getStringArray
                                // throw Resources.NotFoundException out of onHandleIntent.
                                filesArray        = resources.getStringArray(filesArrayID);
                                namesArray        = resources.getStringArray(namesArrayID);
                                descriptionsArray = resources.getStringArray(descriptionsArrayID);
                                trackTypesArray   = resources.getStringArray(trackTypesArrayID);

                                // Keeps the original id, title, description, tracks, modes, owner and
                                // current index, then adds tracks from the arrays in the order files,
                                // titles, descriptions, types.
                                playlist = playlistBuilder.setDescription(playlist.getDescription()).setTracks(playlist.getTracks()).setPlaylistMode(playlist.getPlaylistMode()).setRepeatMode(playlist.getRepeatMode()).setOwnerClass(playlist.getOwnerClass()).setCurrentIndex(playlist.getCurrentIndex()).addTracks(filesArray, namesArray, descriptionsArray, trackTypesArray).build();
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    }

                    //  If building the Playlist objects has been cancelled, then do not
                    //  return the expanded playlist.

                    if (cancelRequested || playlistBuilder != null && playlistBuilder.isCancelled()) {
                        // This is checked after building, so a cancel that lands during build
                        // throws away the finished playlist, and currentPlaylist keeps the
                        // original.
                        playlist = null;
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // id was read before building, so the error still names the original
                        // playlist even though playlist is now null.
                        broadcastError(null, id);
                    } else {
                        if (playlist != null) {
                            // EXPANDED is written before the save step. With save-after-expanding,
                            // the stored status then moves on to SAVING, and from there to SAVED
                            // or ERROR_SAVING.
                            updateStatus(PlaylistStatus.EXPANDED);

                            if (playlist != null)
                            {
                                //  Send a broadcast message that the playlist has
                                //  been expanded.

                                Intent expandedIntent = new Intent();

                                expandedIntent.setAction("com.sydatra.naik.hashamdev.Audio60968.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                //  Set the current playlist object.
                                currentPlaylist = playlist;

                                // currentPlaylist was set just above, before sending, so receivers
                                // of PLAYLIST_EXPANDED see the expanded playlist.
                                expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());

                                sendBroadcast(expandedIntent);
                            }

                            //                                  ====================================
                            //                                  ============= save new =============
                            //                                  ====================================

                            if (savePlaylist) {
                                // The expanded playlist, not the original, is written. The save's
                                // own PLAYLIST_SAVED or ERROR broadcast follows PLAYLIST_EXPANDED.
                                savePlaylist(playlist, saveFilename);
                            }
                        } else {
                            // Reached when getResources or build gave null; the error carries the
                            // original id.
                            updateStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, id);
                        }
                    }
                } else {
                    // With no current playlist, the error carries neither a filename nor an id.
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                //                                              ////////////////////////////////////////////////////
                //                                              ///////////// save the given playlist //////////////
                //                                              ////////////////////////////////////////////////////

                updateStatus(PlaylistStatus.SAVING);

                // Saves whatever currentPlaylist holds at this moment, so a SAVE queued after a
                // LOAD or EXPAND writes that result. A null playlist or a missing filename ends as
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                //  Cancelling is handled in onStartCommand.
            }
        }
    }


    /**
     * Handles a cancel request right away, before it reaches the work queue.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Runs on the main thread for every start request, before IntentService queues the intent,
        // so a CANCEL can reach work that is already running on the worker thread.
        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                cancelRequested = true;

                if (playlistFile != null) {
                    // The file task is marked whatever the status is, so unlike onDestroy this
                    // also marks a save in progress.
                    playlistFile.state = TaskState.CANCELLED;
                }

                if (playlistBuilder != null) {
                    playlistBuilder.cancel();
                }

                // stopSelf asks the system to stop the service, which then runs onDestroy and
                // checks the pending tasks once more.
                stopSelf();
            }
        }

        // The CANCEL intent is still passed on and queued, and onHandleIntent ignores it when its
        // turn comes.
        return super.onStartCommand(intent, flags, startId);
    }



    //                                          ================================================
    //                                          ================= actions ======================
    //                                          ================================================

    //  Make sure these are unique.

    static final String ACTION_CANCEL = "com.sydatra.naik.hashamdev.Audio60968.PlaylistManager.action.CANCEL";
    /**
     * Each action string contains this class's own segment, so an intent that carries the other
     * manager's action falls through every branch of onHandleIntent.
     */
    static final String ACTION_LOAD =   "com.sydatra.naik.hashamdev.Audio60968.PlaylistManager.action.LOAD";
    static final String ACTION_SAVE =   "com.sydatra.naik.hashamdev.Audio60968.PlaylistManager.action.SAVE";
    static final String ACTION_EXPAND = "com.sydatra.naik.hashamdev.Audio60968.PlaylistManager.action.EXPAND";



    //                                          ================================================
    //                                          ================= extras =======================
    //                                          ================================================

    static final long DEFAULT_MAX_AGE = 1000 * 60 * 60 * 24;
    /**
     * Unlike the action, broadcast and preference names, the extra keys have no class-specific
     * segment, so both manager classes use the same key strings.
     */
    static final String EXTRA_FILENAME =                "com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME";
    static final String EXTRA_MAX_AGE_MILLISECS =       "com.sydatra.naik.hashamdev.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_STATUS =                  "com.sydatra.naik.hashamdev.PlaylistManager.extra.STATUS";
    static final String EXTRA_PLAYLIST_ID =             "com.sydatra.naik.hashamdev.PlaylistManager.extra.PLAYLIST_ID";

    //  string array resource IDs

    static final String EXTRA_FILES_RES_ID =            "com.sydatra.naik.hashamdev.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID =     "com.sydatra.naik.hashamdev.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID =      "com.sydatra.naik.hashamdev.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_TITLES_RES_ID =           "com.sydatra.naik.hashamdev.PlaylistManager.extra.TITLES_RES_ID";
    /**
     * Read with getBooleanExtra, defaulting to false, and only when EXTRA_FILENAME is not the
     * empty string.
     */
    static final String EXTRA_SAVE_AFTER_EXPANDING =    "com.sydatra.naik.hashamdev.PlaylistManager.extra.SAVE_AFTER_EXPANDING";



}

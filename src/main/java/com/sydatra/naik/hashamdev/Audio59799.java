/*
 * Shows one playlist and controls AudioService through start intents and calls on the bound
 * service. A playlist that is not expandable is built at once from four resource arrays. An
 * expandable one comes from the playlist manager: onCreate sends LOAD, a NOT_LOADED reply leads to
 * expandPlaylist, and LOADED or EXPANDED replies install the playlist from the manager's slot. The
 * shuffle and repeat modes live in shared preferences and override the playlist's own. The list
 * position is kept in the activity's preferences. Track info goes from the waiting dialog, whose
 * preparation starts a metadata task, to the info dialog, which is filled from the trackInfo
 * fields.
 */
package com.sydatra.naik.hashamdev;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

/**
 * List activity for one playlist. It binds to AudioService and AudioCacheService and registers
 * its broadcast receivers in onStart, and releases them in onStop. An expandable playlist is
 * loaded or expanded by its playlist manager, any other is built from the resource arrays. A twin
 * screen extends it, passing its own playlist, manager and resources and creating its own helpers.
 */
public class Audio59799 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * The prefix of every extra sent to the manager. It must match the extra names the manager
     * reads.
     */
    private static final String PM_EXTRA = "com.sydatra.naik.hashamdev.PlaylistManager.extra.";
    /**
     * A fixed name, so this class and every subclass read and write the same stored modes.
     */
    private static final String PREFS_NAME = "com.sydatra.naik.hashamdev.AudioActivity";
    private static final String PREFS_PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String PREFS_REPEAT_MODE = "REPEAT_MODE";

    /**
     * The bundle keys that onSaveInstanceState writes and onCreate reads back.
     */
    private static final String STATE_LIST_STATE = "listState";
    private static final String STATE_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String STATE_TRACK_INFO_DETAILS = "TrackInfoDescription";
    private static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    /**
     * The key for lastHtml, which checkNewHtml compares with a live station's uri.
     */
    private static final String STATE_LAST_BAD7_HTML = "LastBad7Html";
    private static final String STATE_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String STATE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String STATE_STATUS_TEXT = "StatusText";

    // Dialog ids; the helpers remove and show 2 and 3 by number
    private static final int ABOUT_DIALOG = 0;
    /**
     * Dialog 3 shows while metadata is fetched, and dialog 2 then shows what was found.
     */
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int WAITING_FOR_TRACK_INFO_DIALOG = 3;

    // Context menu group ids; the item id carries the list position
    private static final int ADD_TO_RINGTONES = 1;
    private static final int ADD_TO_NOTIFICATIONS = 2;
    private static final int ADD_TO_ALARMS = 3;
    private static final int SHARE_ITEM = 4;
    private static final int TRACK_INFO = 6;
    private static final int DOWNLOAD_AND_PLAY_ITEM = 11;
    private static final int DOWNLOAD_ITEM = 12;
    private static final int CANCEL_DOWNLOAD = 13;
    private static final int PLAY_ITEM = 14;
    private static final int PLAY_CACHED_ITEM = 15;
    private static final int PAUSE_ITEM = 16;
    private static final int STOP_ITEM = 17;
    private static final int RESET_POSITION = 18;
    private static final int DELETE_CACHED_FILE = 19;

    /**
     * The delay, in milliseconds, before updateSeekBar posts the seek updater.
     */
    private static final long HANDLER_DELAY = 1000;
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000. It is the maximum playlist age for normal loads and
     * restarts.
     */
    private static final long MILLISECS_PER_DAY = 86400000L;

    /**
     * Static, so every instance shares one helper.
     */
    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

    // The screen's own playlist, manager and resources; a twin screen passes its own
    private final String playlistId;
    private final String playlistFile;
    private final Class<?> playlistManager;
    final String pm; // the manager's action and broadcast prefix
    /**
     * Array resource ids. onCreate reads them directly for a playlist that is not expandable, and
     * expandPlaylist sends them to the manager as extras.
     */
    private final int trackFiles;
    private final int trackTitles;
    private final int trackDescriptions;
    private final int trackTypes;
    /**
     * The row layout PlaylistAdapter inflates.
     */
    private final int rowLayout;
    private final int backgroundImageId;

    /**
     * The three receivers are non-null only between onStart and onStop, and the null checks there
     * keep each one registered once.
     */
    private Audio59799$AudioServiceReceiver audioServiceReceiver;
    private Audio59799$SetRingtoneReceiver setRingtoneReceiver;
    private Audio59799$PlaylistManagerReceiver playlistManagerReceiver;
    private CacheRefreshWorker cacheRefreshWorker;
    private View trackInfoView;
    /**
     * The trackInfo fields are set by fillTrackInfo or a metadata callback. onPrepareDialog reads
     * them, and they survive recreation through the bundle.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDetails;
    /**
     * The item whose info is being fetched. Dialog 3 needs it set before it shows.
     */
    AudioItem gettingTrackInfo;
    /**
     * The running metadata task. onDestroy cancels it.
     */
    TrackInfoTask trackInfoTask;
    volatile String lastHtml;
    boolean showingTrackInfo;
    private boolean playlistIsExpandable;
    boolean refreshPending;
    /**
     * Set from the bundle in onRestoreInstanceState and applied once in onResume.
     */
    private Parcelable listState;
    /**
     * Null until the menu is built, and again when the refresh item is removed. showProgress and
     * hideProgress check it.
     */
    private MenuItem refreshMenuItem;
    private boolean progressPending; // The refresh spinner is wanted before the menu exists
    /**
     * Decides in onCreateOptionsMenu whether the refresh item stays. It is set only for expandable
     * playlists.
     */
    private boolean needRefreshAction;
    Playlist playlist;
    private ExpandTask playlistLoadTask;
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    String statusText;
    AudioService audioService;
    /**
     * serviceBound is true once the player is bound. bindRequested also covers the time before the
     * connection callback arrives.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    AudioCacheService audioCacheService;
    boolean cacheBound;
    /**
     * -1 means the theme has not been chosen yet. onCreate sets it once.
     */
    int themeId = -1;
    private Toast toast = null;
    boolean blinkVisible = false;
    private final Handler handler = new Handler();
    private ServiceConnection audioConnection = newPlayerConnection();
    private ServiceConnection cacheConnection = newCacheConnection();
    private ProgressController progressIndicator = new ProgressController(newBlinkRunnable());
    Runnable seekUpdater = newProgressUpdater();

    /**
     * The no-argument constructor the system uses for this screen. It passes this screen's
     * playlist id, file, manager class, action prefix and resources.
     */
    public Audio59799()
    {
        this("Audio59799/playlist_456750_391844_59799", "Audio59799_playlist.json", Audio59799_PlaylistManager.class,
                "com.sydatra.naik.hashamdev.Audio59799.PlaylistManager.", R.array.Audio59799_track_files,
                R.array.Audio59799_track_titles, R.array.Audio59799_track_descriptions, R.array.Audio59799_track_types,
                R.layout.audio_list_row_audio59799, R.drawable.audio59799_background_image);
    }

    /**
     * Package-private, so a twin screen can pass its own set of values.
     */
    Audio59799(String playlistId, String playlistFile, Class<?> playlistManager, String pm, int trackFiles,
            int trackTitles, int trackDescriptions, int trackTypes, int rowLayout, int backgroundImageId)
    {
        this.playlistId = playlistId;
        this.playlistFile = playlistFile;
        this.playlistManager = playlistManager;
        this.pm = pm;
        this.trackFiles = trackFiles;
        this.trackTitles = trackTitles;
        this.trackDescriptions = trackDescriptions;
        this.trackTypes = trackTypes;
        this.rowLayout = rowLayout;
        this.backgroundImageId = backgroundImageId;
    }

    // The screen's own helpers and manager slots; a twin screen overrides these with its own.
    // The helper factories run from field initializers, so they may only keep the reference.

    ServiceConnection newPlayerConnection()
    {
        return new PlayerServiceConnection2(this);
    }

    ServiceConnection newCacheConnection()
    {
        return new CacheServiceConnection3(this);
    }

    Runnable newBlinkRunnable()
    {
        return new BlinkRunnable(this);
    }

    Runnable newProgressUpdater()
    {
        return new ProgressUpdateRunnable2(this);
    }

    SeekBar.OnSeekBarChangeListener newSeekListener()
    {
        return new ProgressSeekListener(this);
    }

    Runnable newTrackLoadRunnable(AudioItem item, TrackMetadata metadata)
    {
        return new TrackLoadRunnable(this, item, metadata);
    }

    /**
     * Every access to the manager's slot and status goes through these methods, so a twin screen
     * only has to override them to use its own manager.
     */
    Playlist getManagerPlaylist()
    {
        return Audio59799_PlaylistManager.getCurrentPlaylist();
    }

    void setManagerPlaylist(Playlist playlist)
    {
        Audio59799_PlaylistManager.setCurrentPlaylist(playlist);
    }

    PlaylistStatus getManagerStatus()
    {
        return Audio59799_PlaylistManager.getStatus(this);
    }

    boolean isManagerLoadingOrExpanding()
    {
        return Audio59799_PlaylistManager.isLoadingOrExpanding(this);
    }

    boolean isManagerExpanding()
    {
        return Audio59799_PlaylistManager.isExpanding(this);
    }

    boolean isManagerSavingOrExpanding()
    {
        return Audio59799_PlaylistManager.isSavingOrExpanding(this);
    }

    static String formatTime(int ms)
    {
        return TimeFormatter.format(ms);
    }

    /** Blinks the current time while the player is paused. */
    static void startBlinking(Audio59799 activity)
    {
        // The controller was built around the blink runnable.
        activity.progressIndicator.start();
    }

    static void playFirstTrack(Audio59799 activity)
    {
        // Plays from the top of the list, index 0.
        activity.playTrack(0);
    }

    static void clearPendingSync(Audio59799 activity)
    {
        activity.refreshPending = false;
    }

    /** Shows the stored shuffle and repeat modes in the indicators. */
    static void updateModeIndicators(Audio59799 activity)
    {
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    static void clearPlaylistLoadTask(Audio59799 activity)
    {
        activity.playlistLoadTask = null;
    }

    /** True when the cache service is bound and the cache file of the uri exists. */
    static boolean isCached(Audio59799 activity, String uri)
    {
        // The file check runs on the calling thread.
        return activity.audioCacheService != null && uri != null && uri.length() > 0
                && new File(activity.audioCacheService.getCacheFilePath(uri)).exists();
    }

    /** Drops the pending request and posts the dialog for the loaded metadata. */
    static void onTrackMetadataLoaded(Audio59799 activity, AudioItem item, TrackMetadata metadata)
    {
        // The task and the pending item are cleared before the runnable is posted, so a new
        // request can start.
        activity.trackInfoTask = null;
        activity.gettingTrackInfo = null;
        activity.handler.post(activity.newTrackLoadRunnable(item, metadata));
    }

    /** Fills the track info fields; only the shared TrackMetadata.empty() counts as no metadata. */
    static void fillTrackInfo(Audio59799 activity, AudioItem item, TrackMetadata metadata)
    {
        if (metadata != null && metadata != TrackMetadata.empty())
        {
            // For a station, the title becomes the item title, two line separators and then the
            // song title. For example "Radio", a blank line, then "Song". The second block holds
            // five lines: online state, listeners, peak, maximum and bitrate.
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0)
                activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            else
                activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = new StringBuilder()
                    .append(activity.getString(metadata.getStatus() != 0 ? R.string.metadata_status_online
                            : R.string.metadata_status_offline)).append(lineSeparator)
                    .append(activity.getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(lineSeparator)
                    .append(activity.getString(R.string.metadata_peak_listeners,
                            metadata.getPeakListeners())).append(lineSeparator)
                    .append(activity.getString(R.string.metadata_max_listeners,
                            metadata.getMaxListeners())).append(lineSeparator)
                    .append(activity.getString(R.string.metadata_bitrate, metadata.getBitrate())).toString();
        }
        else
        {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        // Station metadata has no artist, album or year, so these are blanked and their rows hide
        // in onPrepareDialog.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDetails = item.getDescription();
    }

    static void resetTrackInfoScroll(Audio59799 activity)
    {
        activity.trackInfoScrollY = 0;
    }

    /** True when html is not null and differs from the last html that failed to load. */
    static boolean checkNewHtml(Audio59799 activity, String html)
    {
        // For example, with lastHtml "u1", "u1" gives false and "u2" gives true. A null html
        // always gives false.
        return html != null && !html.equals(activity.lastHtml);
    }

    static void clearPendingItem(Audio59799 activity)
    {
        activity.gettingTrackInfo = null;
    }

    static void clearTrackInfoTask(Audio59799 activity)
    {
        activity.trackInfoTask = null;
    }

    /**
     * Builds the share or now-playing text: the title, then album, artist and year in brackets,
     * then the uri when the item shows it; without a title only the uri.
     */
    private String buildNowPlayingText(AudioItem item)
    {
        // For example, title "Song", album "A", no artist, year "1999", and an item that is a link
        // give "Song (A, 1999) uri", wrapped in the listening_to string.
        String status = "";

        if (item != null)
        {
            status = item.getTitle();
            if (status == null || status.length() == 0)
                status = item.getUri() == null ? "" : item.getUri();
            else
            {
                String details = "";
                for (String part : new String[] {item.getAlbum(), item.getArtist(), item.getYear()})
                {
                    if (part != null && part.length() > 0)
                        details += (details.length() > 0 ? ", " : "") + part;
                }
                if (details.length() > 0)
                    status += " (" + details + ")";

                if (item.isLink())
                    status += (status.length() > 0 ? " " : "") + item.getUri();
            }
        }

        return getString(R.string.listening_to, status);
    }

    /**
     * Hands one track to SetRingtoneService. Live streams are refused, and a ringtone also needs
     * telephony.
     */
    private void setAsSound(int position, int soundType)
    {
        // The storage check comes first, so every sound type fails the same way when external
        // storage is not mounted.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    ringtoneTypeName(soundType)), Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist == null)
        {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem item = playlist.getItem(position);
        if (item == null)
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        else if (item.getTrackType().isLiveStream())
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(soundType)),
                    Toast.LENGTH_LONG).show();
        else if (hasTelephony() || soundType != RingtoneManager.TYPE_RINGTONE)
        {
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.sydatra.naik.hashamdev.SetRingtoneService.AUDIO_ITEM", item);
            intent.putExtra("com.sydatra.naik.hashamdev.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
            intent.putExtra("com.sydatra.naik.hashamdev.SetRingtoneService.RINGTONE_TYPE", soundType);
            startService(intent);
        }
        else
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
    }

    /** Asks the playlist manager for the saved playlist; PLAYLIST_NOT_LOADED makes it expand. */
    private void loadPlaylist(long maxAgeMillisecs)
    {
        // An explicit intent to the manager class, with its action built from the pm prefix.
        Intent intent = new Intent(pm + "action.LOAD", null, this, playlistManager);
        intent.putExtra(PM_EXTRA + "FILENAME", playlistFile);
        intent.putExtra(PM_EXTRA + "MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(intent);
    }

    /**
     * Creates the adapter or swaps its playlist, restores the saved list position, and plays the
     * first track when a refresh is pending and the player is free.
     */
    void updateListAdapter(ListView listView)
    {
        if (listView == null)
            return;

        // The adapter is created once. After that only its playlist is swapped, so the list view
        // keeps its adapter.
        if (getListAdapter() == null)
            setListAdapter(new PlaylistAdapter(this, playlist, rowLayout));
        else
            ((PlaylistAdapter) getListAdapter()).setPlaylist(playlist);

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        // Restores the position that savePosition stored, or the top of the list if none was
        // stored.
        getListView().setSelectionFromTop(preferences.getInt("listIndex", 0), preferences.getInt("listTop", 0));

        if (refreshPending && playlist != null && audioService != null)
        {
            // && binds tighter than ||, so the first track plays when the service is idle, or when
            // it is active on a different playlist.
            if (audioService.isIdle() || audioService.isActive() && !playlist.matches(audioService.getPlaylist()))
                playFirstTrack(this);
            // The flag is cleared whether or not a track was played, so this happens at most once
            // per refresh.
            clearPendingSync(this);
        }
    }

    private void updateShuffleIndicator(PlaylistMode mode)
    {
        ImageView view = (ImageView) findViewById(R.id.indicator_shuffle);
        if (view != null)
            view.setImageDrawable(getResources().getDrawable(mode == PlaylistMode.SHUFFLE
                    ? R.drawable.ic_indicator_shuffle_on : R.drawable.ic_indicator_shuffle_off));
    }

    private void updateRepeatIndicator(RepeatMode mode)
    {
        ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
        if (view != null)
            view.setImageDrawable(getResources().getDrawable(mode == RepeatMode.ONE_TRACK
                    ? R.drawable.ic_indicator_repeat_one : mode == RepeatMode.ALL_TRACKS
                    ? R.drawable.ic_indicator_repeat_all : R.drawable.ic_indicator_repeat_off));
    }

    /**
     * Applies the mode to this playlist and the service's, shows and stores it; a null message
     * shows no toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String message)
    {
        if (playlist != null)
        {
            playlist.setPlaylistMode(mode);
            // Shuffling reorders this playlist in place.
            if (mode == PlaylistMode.SHUFFLE)
                playlist.shuffle();
        }

        // The service may hold a different playlist object, so its mode is set as well.
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null)
        {
            servicePlaylist.setPlaylistMode(mode);
            // The same list object was shuffled above already
            if (mode == PlaylistMode.SHUFFLE && (playlist == null || !servicePlaylist.hasSameOrder(playlist)))
                servicePlaylist.shuffle();
        }

        updateShuffleIndicator(mode);
        // commit writes synchronously, so the next getPlaylistMode call already returns the new
        // mode.
        getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putString(PREFS_PLAYLIST_MODE, mode.name()).commit();
        showToast(message);
    }

    private void setRepeatMode(RepeatMode mode, String message)
    {
        // Repeat mode goes to the service directly, and to this playlist, so both stay in step.
        if (audioService != null)
            audioService.setRepeatMode(mode);
        if (playlist != null)
            playlist.setRepeatMode(mode);

        updateRepeatIndicator(mode);
        getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putString(PREFS_REPEAT_MODE, mode.name()).commit();
        showToast(message);
    }

    /** Pause shows only while the service plays this activity's playlist, play otherwise. */
    void updatePlayPauseButtons(boolean playing)
    {
        // playing alone is not enough, so another playlist's playback still shows Play here.
        boolean showPause = playing && isPlayingPlaylist();

        // The views are looked up on first use and kept. onStop drops only the title view and the
        // seek bar.
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
    }

    /** Sets the current index, hands the playlist to the service and plays the track. */
    void playTrack(int position)
    {
        // The current index changes even when no track is then started.
        if (playlist != null)
            playlist.setCurrentIndex(position);

        // Nothing is started when the adapter has no item at this position or the service is not
        // bound.
        if (getListAdapter().getItem(position) != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            // Auto-resume is turned off, so the service plays the chosen track rather than
            // resuming a saved one.
            audioService.setAutoResume(false);
            Intent intent = serviceIntent(audioService.getPlayAction());
            intent.putExtra("com.sydatra.naik.hashamdev.extra.TRACK_INDEX", position);
            startService(intent);
            // updateSeekBar sets the title again for the new track
            trackTitleView = null;
            // If the service is not bound yet, it is bound with the same intent. bindRequested
            // keeps onStart from binding a second time.
            if (!serviceBound)
            {
                bindRequested = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            }
            else
                updateSeekBar();
        }
    }

    /** Hands the given playlist to the audio service, keeping the track it is currently playing. */
    void syncServicePlaylist(Playlist newPlaylist)
    {
        if (audioService == null || newPlaylist == null)
            return;

        Playlist playingPlaylist = audioService.getPlaylist();
        if (playingPlaylist != null)
        {
            Playlist.checkConsistency();

            // When the service holds a playlist other than this screen's own, but one that matches
            // the new list, the service's current track is found in the new list. The same index
            // is tried first, then the item, then its uri. For example, if the service is playing
            // item X at index 4 and the new list has X at 6, the index becomes 6. An index of -1
            // leaves the new list's index unchanged.
            if (!playingPlaylist.isSame(playlist))
            {
                // The service keeps a playlist that does not match
                if (!playingPlaylist.matches(newPlaylist))
                    return;

                int index = playingPlaylist.getCurrentIndex();
                AudioItem currentItem = audioService.getCurrentItem();
                if (!newPlaylist.isValidIndex(index) || !AudioItem.isSame(newPlaylist.getItem(index), currentItem))
                {
                    index = -1;
                    if (currentItem != null)
                    {
                        index = newPlaylist.indexOf(currentItem);
                        if (index == -1)
                            index = newPlaylist.indexOfUri(currentItem.getUri());
                    }
                }

                if (newPlaylist.isValidIndex(index))
                    newPlaylist.setCurrentIndex(index);
            }

            // The new list takes on the service's player state, so rows and buttons show the right
            // state.
            newPlaylist.setPlayerState(audioService.getState());
        }

        // This is also reached when the service had no playlist.
        audioService.setPlaylist(newPlaylist);
        audioService.refreshPlaylist();
    }

    /** Reuses one toast, so quick messages replace each other. Null or empty shows nothing. */
    private void showToast(String message)
    {
        if (message != null && message.length() > 0)
        {
            // One toast is created lazily and then reused for every message.
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            toast.setText(message);
            toast.show();
        }
    }

    private String ringtoneTypeName(int soundType)
    {
        switch (soundType)
        {
        case RingtoneManager.TYPE_RINGTONE:
            return getString(R.string.ringtone);
        case RingtoneManager.TYPE_NOTIFICATION:
            return getString(R.string.notification_sound);
        case RingtoneManager.TYPE_ALARM:
            return getString(R.string.alarm_sound);
        default:
            // Only the three RingtoneManager types used by the context menu are accepted.
            throw new IllegalArgumentException("Invalid type: " + soundType);
        }
    }

    private Intent serviceIntent(String action)
    {
        // An explicit intent to AudioService with the given action.
        return new Intent(action, null, this, AudioService.class);
    }

    private void setTimeTotal(String text)
    {
        if (timeTotalView == null)
            timeTotalView = (TextView) findViewById(R.id.time_total);
        if (timeTotalView != null)
            timeTotalView.setText(text);
    }

    final void setTimeCurrent(String text)
    {
        if (timeCurrentView == null)
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        if (timeCurrentView != null)
            timeCurrentView.setText(text);
    }

    /** statusText is kept across recreation and restored into the title. */
    final void setStatusText(String text)
    {
        // statusText is stored even when the title view is missing, so it is still saved and
        // restored.
        statusText = text;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(text);
    }

    /**
     * Publishes an empty playlist through the manager's static slot; the manager fills it from the
     * arrays and saves it, and answers with PLAYLIST_EXPANDED or ERROR.
     */
    final void expandPlaylist()
    {
        // This builds an empty shell with this screen's id, the stored modes and the runtime class
        // name as owner. A twin screen therefore records its own class.
        Playlist newPlaylist = new PlaylistBuilder(this).setId(playlistId)
                .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
                .setOwnerClass(getClass().getName()).build();
        // If the builder returns null, a toast is shown and the list is refreshed with the current
        // playlist.
        if (newPlaylist != null)
        {
            // The slot is set before startService because EXPAND reads the playlist from the slot.
            setManagerPlaylist(newPlaylist);
            // An explicit intent built on the application context.
            Intent intent = new Intent(pm + "action.EXPAND", null, getApplicationContext(), playlistManager);
            intent.putExtra(PM_EXTRA + "FILES_RES_ID", trackFiles);
            intent.putExtra(PM_EXTRA + "TITLES_RES_ID", trackTitles);
            intent.putExtra(PM_EXTRA + "DESCRIPTIONS_RES_ID", trackDescriptions);
            intent.putExtra(PM_EXTRA + "TRACK_TYPES_RES_ID", trackTypes);
            intent.putExtra(PM_EXTRA + "FILENAME", playlistFile);
            intent.putExtra(PM_EXTRA + "SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner shows until the receiver hides it on PLAYLIST_EXPANDED or on an
            // ERROR_EXPANDING error.
            showProgress();
        }
        else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    final RepeatMode getRepeatMode()
    {
        // valueOf throws when the stored name matches no RepeatMode constant. Without a stored
        // value the mode is OFF.
        return RepeatMode.valueOf(getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                .getString(PREFS_REPEAT_MODE, RepeatMode.OFF.name()));
    }

    final PlaylistMode getPlaylistMode()
    {
        // Without a stored value the mode is SEQUENTIAL.
        return PlaylistMode.valueOf(getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                .getString(PREFS_PLAYLIST_MODE, PlaylistMode.SEQUENTIAL.name()));
    }

    // Save current list position and scroll offset
    private void savePosition()
    {
        // The top of the first visible child is the scroll offset. An empty list has no child, so
        // 0 is stored.
        View firstChild = getListView().getChildAt(0);
        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
        editor.putInt("listIndex", getListView().getFirstVisiblePosition());
        editor.putInt("listTop", firstChild == null ? 0 : firstChild.getTop());
        if (playlist != null)
        {
            // The player state and current track are stored with the position.
            editor.putString("playerState", playlist.getPlayerState().name());
            editor.putInt("currentTrack", playlist.getCurrentIndex());
        }
        editor.commit();
    }

    /** True only when the service's playlist matches this one. */
    final boolean isPlayingPlaylist()
    {
        // This uses matches, so an equal playlist held by the service counts even when it is a
        // different object.
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /** Stops blinking and shows the current time. */
    void stopBlinking()
    {
        if (timeCurrentView != null)
        {
            // If the time view has never been looked up, the blink is left running.
            progressIndicator.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    private boolean hasTelephony()
    {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // When there is no TelephonyManager, the device counts as having telephony.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Shares the service's now-playing text, else the playlist's current item, else the app
     * title.
     */
    private Intent buildShareIntent()
    {
        String shareText = "";
        // The service's current track comes first, and the no_track placeholder is never shared.
        if (audioService != null && audioService.hasTrack())
        {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
                shareText = getString(R.string.listening_to, title);

            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isLink())
                shareText += (shareText.length() > 0 ? " " : "") + item.getUri();
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
            shareText = buildNowPlayingText(playlist.getCurrentItem());

        // Anything left empty falls back to the app title.
        if (shareText.length() == 0)
            shareText = getString(R.string.listening_to, ActivityUtils.getAppTitle(this, themeId));

        return shareIntent(shareText);
    }

    private Intent shareIntent(String shareText)
    {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        return shareIntent;
    }

    private void showProgress()
    {
        // Without the menu item there is nowhere to show the spinner, so the wish is stored and
        // onCreateOptionsMenu applies it.
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }
        else
            progressPending = true; // Started once the menu item exists
    }

    final void hideProgress()
    {
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        // The pending flag is cleared too, so a spinner that was asked for before the menu existed
        // never appears.
        progressPending = false;
    }

    void resetSeekBar()
    {
        // The seek bar is looked up again here, because onStop drops it.
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setTimeCurrent("0:00");
    }

    /**
     * Fetches the seek bar again (onStop drops it) and enables it only while the service plays
     * this playlist, with its position, times and title.
     */
    final void updateSeekBar()
    {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar == null)
            return;

        if (audioService != null && isPlayingPlaylist())
        {
            seekBar.setEnabled(true);
            if (audioService.hasTrack())
            {
                // The seek bar's maximum is the track duration, so progress values are in the same
                // milliseconds as the service's position.
                seekBar.setMax(audioService.getDuration());
                if (trackTitleView == null)
                    setStatusText(audioService.getNowPlayingText());

                int position = audioService.getPosition();
                // -1 means the position is unknown, and the bar and time show 0.
                seekBar.setProgress(position != -1 ? position : 0);
                setTimeCurrent(position != -1 ? formatTime(position) : "0:00");

                int duration = audioService.getDuration();
                setTimeTotal(duration != -1 ? formatTime(duration) : "0:00");

                // The updater is posted only while the track plays. A paused or stopped track
                // keeps a fixed position.
                if (audioService.isPlaying())
                    seekBar.postDelayed(seekUpdater, HANDLER_DELAY);
            }
            else
                seekBar.setProgress(0);

            // A new listener is set on every call.
            seekBar.setOnSeekBarChangeListener(newSeekListener());
            updatePlayPauseButtons(audioService.isPlaying());
        }
        else
            seekBar.setEnabled(false);
    }

    /** The playlist travels to the manager through its static slot. */
    final void savePlaylist()
    {
        // The slot is set before startService because SAVE reads the playlist from the slot.
        Intent intent = new Intent(pm + "action.SAVE", null, this, playlistManager);
        intent.putExtra(PM_EXTRA + "FILENAME", playlistFile);
        setManagerPlaylist(playlist);
        startService(intent);
    }

    /** Runs a new cache refresh in the field onStop cancels, so the rows' cache states follow the player. */
    void startCacheRefresh()
    {
        // The field holds only the latest worker, and that is the one onStop cancels.
        cacheRefreshWorker = new CacheRefreshWorker();
        cacheRefreshWorker.activity = this;
        cacheRefreshWorker.execute();
    }

    private void notifyListChanged()
    {
        BaseAdapter adapter = (BaseAdapter) getListAdapter();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /** Downloads a cacheable track through the bound cache service, or by intent when unbound. */
    private void downloadItem(int index, boolean autoplay)
    {
        AudioItem track = playlist != null ? playlist.getItem(index) : null;
        // Only cacheable tracks that are not live streams are downloaded. Any other row does
        // nothing.
        if (track != null && track.isCacheable() && !track.getTrackType().isLiveStream())
        {
            // A bound cache service is called directly. Otherwise a DOWNLOAD intent carries the
            // uri and the autoplay flag.
            if (audioCacheService != null)
                audioCacheService.download(track.getUri(), false, autoplay);
            else
            {
                Intent intent = new Intent("com.sydatra.naik.hashamdev.AudioCache.action.DOWNLOAD",
                        null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.sydatra.naik.hashamdev.extra.FROM_URI", track.getUri());
                intent.putExtra("com.sydatra.naik.hashamdev.extra.AUTOPLAY", autoplay);
                startService(intent);
            }
        }
    }

    /** True when the row is the track the service is playing from this playlist. */
    private boolean isPlayingRow(int index)
    {
        // Combines the playlist match with the current index, so only the row being played counts.
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())
                && playlist.isCurrentIndex(index);
    }

    @Override
    public void onBackPressed()
    {
        // The helper runs before super finishes the activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        if (id == R.id.play)
        {
            if (audioService != null)
            {
                // Play hands this playlist to the service and starts at its current index, or at 0
                // with no playlist. PLAYER_TYPE is 0, as in onStart.
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                Intent intent = serviceIntent(audioService.getPlayAction());
                intent.putExtra("com.sydatra.naik.hashamdev.extra.TRACK_INDEX",
                        playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.sydatra.naik.hashamdev.extra.PLAYER_TYPE", 0);
                startService(intent);
            }
        }
        else if (id == R.id.pause)
        {
            // Pause and stop only work through the bound service's actions.
            if (audioService != null)
                startService(serviceIntent(audioService.getPauseAction()));
        }
        else if (id == R.id.stop)
        {
            if (audioService != null)
                startService(serviceIntent(audioService.getStopAction()));
        }
        else if (id == R.id.prev || id == R.id.next)
        {
            // On another playlist's playback only this playlist's cursor moves
            if (isPlayingPlaylist())
                startService(serviceIntent(id == R.id.prev ? audioService.getPreviousAction()
                        : audioService.getNextAction()));
            else if (playlist != null)
            {
                if (id == R.id.prev)
                    playlist.previous();
                else
                    playlist.next(AdvanceReason.MANUAL);
                notifyListChanged();
            }
            else
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        else if (id == R.id.indicator_shuffle_box)
        {
            // The toggle reads the stored mode, not the playlist's mode.
            if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            else
                setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
        else if (id == R.id.indicator_repeat_box)
        {
            // OFF -> ONE_TRACK -> ALL_TRACKS -> OFF
            switch (getRepeatMode())
            {
            case OFF:
                setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                break;
            case ONE_TRACK:
                setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                break;
            case ALL_TRACKS:
                setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                break;
            default:
                break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        // The item id is the list position. An id of -1 does not come from this screen's menu.
        int index = item.getItemId();
        if (index == -1)
            return super.onContextItemSelected(item);

        switch (item.getGroupId())
        {
        case SHARE_ITEM:
            if (playlist == null)
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            else if (playlist.getItem(index) == null)
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            else
                startActivity(shareIntent(buildNowPlayingText(playlist.getItem(index))));
            break;

        case ADD_TO_RINGTONES:
            setAsSound(index, RingtoneManager.TYPE_RINGTONE);
            break;

        case ADD_TO_NOTIFICATIONS:
            setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
            break;

        case ADD_TO_ALARMS:
            setAsSound(index, RingtoneManager.TYPE_ALARM);
            break;

        case TRACK_INFO:
            if (playlist != null && playlist.getItem(index) != null)
            {
                // The item is kept, and dialog 3 is shown. onPrepareDialog for that dialog starts
                // the fetch.
                gettingTrackInfo = playlist.getItem(index);
                showDialog(WAITING_FOR_TRACK_INFO_DIALOG);
            }
            break;

        case RESET_POSITION:
            // The playing track also seeks to 0; other tracks only reset their cached progress
            if (audioService != null && playlist != null)
            {
                // Only the row the service is playing seeks. The cached progress of the row is
                // reset whenever the cache service is bound.
                boolean playing = isPlayingRow(index);
                if (playing)
                {
                    audioService.refreshPlaylist();
                    audioService.setAutoResume(false);
                    audioService.seekTo(0);
                }
                if (audioCacheService != null)
                    audioCacheService.setProgress(playlist.getUri(index), 0);
                // The rows are redrawn only when something changed.
                if (playing || audioCacheService != null)
                    notifyListChanged();
            }
            break;

        case PLAY_ITEM:
        case PLAY_CACHED_ITEM:
            playTrack(index);
            break;

        case DOWNLOAD_AND_PLAY_ITEM:
            downloadItem(index, true);
            break;

        case DOWNLOAD_ITEM:
            downloadItem(index, false);
            break;

        case CANCEL_DOWNLOAD:
            if (playlist != null && audioCacheService != null && playlist.getItem(index) != null)
                audioCacheService.cancelDownload(playlist.getItem(index).getUri());
            break;

        case DELETE_CACHED_FILE:
            AudioItem track = playlist != null ? playlist.getItem(index) : null;
            if (track != null)
            {
                // Deletion goes through the bound cache service, or through a DELETE intent when
                // it is not bound.
                if (audioCacheService != null)
                    audioCacheService.deleteItem(track.getUri());
                else
                {
                    Intent intent = new Intent("com.sydatra.naik.hashamdev.AudioCache.action.DELETE",
                            null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.sydatra.naik.hashamdev.extra.FROM_URI", track.getUri());
                    startService(intent);
                }
            }
            break;

        case PAUSE_ITEM:
        case STOP_ITEM:
            // Pause and Stop act only on the row being played, and do nothing on other rows.
            if (isPlayingRow(index))
            {
                audioService.refreshPlaylist();
                audioService.setAutoResume(false); // Don't start playing this track until user presses Play
                // The group id picks between the pause action and the stop action.
                startService(serviceIntent(item.getGroupId() == PAUSE_ITEM ? audioService.getPauseAction()
                        : audioService.getStopAction()));
            }
            break;

        default:
            return super.onContextItemSelected(item);
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // Inflate the music controls and give the track title a greyish color
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.music_controls);
            // With NO_ID, the inflated controls keep the ids from their own layout, so the lookups
            // by R.id below still work.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            TextView title = (TextView) inflated.findViewById(R.id.track_title);
            if (title != null)
                title.setTextColor(ColorParser.parseColor("#bebebe"));
        }

        // These six controls send their clicks to onClick.
        for (int id : new int[] {R.id.play, R.id.pause, R.id.prev, R.id.next, R.id.indicator_shuffle_box,
                R.id.indicator_repeat_box})
        {
            View view = findViewById(id);
            if (view != null)
                view.setOnClickListener(this);
        }

        // The theme index is chosen once and survives later onCreate calls on the same instance.
        if (themeId == -1)
            themeId = ActivityUtils.getThemeIndex(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            // The "list" key tells the helper which screen is asking whether to show Up.
            ActivityUtils.setupActionBar(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
            ActivityUtils.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        // Long presses on rows open the context menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null)
            ImageLoader.loadImage(backgroundImage, getResources(), backgroundImageId);

        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null)
            frostingView.setBackgroundColor(0x7f333333);

        boolean aboutToShowTrackInfo = false;
        if (savedInstanceState != null)
        {
            // The track info state and the spinner flags come back from the bundle, so an open
            // dialog or a pending fetch survives recreation.
            showingTrackInfo = savedInstanceState.getBoolean(STATE_SHOWING_TRACK_INFO);
            lastHtml = savedInstanceState.getString(STATE_LAST_BAD7_HTML);
            gettingTrackInfo = (AudioItem) savedInstanceState.getParcelable(STATE_GETTING_TRACK_INFO);
            // True when a fetch was pending or the info dialog was up.
            aboutToShowTrackInfo = gettingTrackInfo != null || showingTrackInfo;

            trackInfoTitle = savedInstanceState.getString(STATE_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(STATE_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(STATE_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(STATE_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(STATE_TRACK_INFO_SHOUTCAST);
            trackInfoDetails = savedInstanceState.getString(STATE_TRACK_INFO_DETAILS);
            trackInfoScrollY = savedInstanceState.getInt(STATE_TRACK_INFO_SCROLL_Y, 0);

            statusText = savedInstanceState.getString(STATE_STATUS_TEXT);
            // The restored status text goes back into the title at once.
            if (statusText != null)
                setStatusText(statusText);

            progressPending = savedInstanceState.getBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState.getBoolean(STATE_NEED_REFRESH_ACTION);
            playlistIsExpandable = savedInstanceState.getBoolean(STATE_PLAYLIST_IS_EXPANDABLE);
        }

        // The flag is reset here.
        refreshPending = false;
        // A manager that is already working will send a broadcast, so no second LOAD is sent.
        if (isManagerLoadingOrExpanding())
        {
            // The playlist manager is already at work; its broadcast will deliver the playlist
            if (savedInstanceState == null)
            {
                // On a fresh start expandability is computed. After recreation the value from the
                // bundle is kept.
                playlistIsExpandable = Playlist.isExpandable(this, trackTypes, trackFiles);
                needRefreshAction = playlistIsExpandable;
            }

            if (isManagerExpanding())
                showProgress();
        }
        else
        {
            playlistIsExpandable = Playlist.isExpandable(this, trackTypes, trackFiles);
            if (playlistIsExpandable)
            {
                needRefreshAction = true;
                // A fresh list is fetched when the track info dialog was showing
                loadPlaylist((showingTrackInfo || aboutToShowTrackInfo) ? 0 : MILLISECS_PER_DAY);
            }
            else
            {
                // A playlist that is not expandable is built here at once from the arrays, with
                // the stored modes, and needs no manager.
                playlist = new PlaylistBuilder(this).setId(playlistId)
                        .setTracks(this, trackFiles, trackTitles, trackDescriptions, trackTypes)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwnerClass(getClass().getName())
                        .build();
                updateListAdapter(listView);
            }
        }

        // The volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        AudioHelper.init(this);
    }

    /** Item ids are list positions; the group ids match the cases in onContextItemSelected. */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        // For list views, menuInfo is an AdapterContextMenuInfo, which carries the row position.
        int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        if (playlist != null && playlist.isValidIndex(position))
        {
            AudioItem item = playlist.getItem(position);
            if (item != null)
            {
                menu.setHeaderTitle(item.getTitle());
                // Track info is offered only when the row has an item.
                menu.add(TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
            }
            else
                menu.setHeaderTitle(R.string.audio_context_menu_title);

            // The ringtone entry appears only with telephony, the same rule setAsSound applies.
            if (hasTelephony())
                menu.add(ADD_TO_RINGTONES, position, 0, R.string.audio_context_menu_ringtone);
            menu.add(ADD_TO_NOTIFICATIONS, position, 0, R.string.audio_context_menu_notification_sound);
            menu.add(ADD_TO_ALARMS, position, 0, R.string.audio_context_menu_alarm_sound);
            menu.add(SHARE_ITEM, position, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        switch (id)
        {
        case ABOUT_DIALOG:
            return AboutDialogs.createAboutDialog(this);
        case TRACK_INFO_DIALOG:
            // The view is kept for onPrepareDialog and onSaveInstanceState. A managed dialog is
            // created once and then reused by later showDialog calls.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            return new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogClickListener(this))
                    .setOnCancelListener(new DialogCancelListener(this))
                    .create();
        case WAITING_FOR_TRACK_INFO_DIALOG:
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.getting_track_info));
            dialog.setIndeterminate(true);
            dialog.setOnCancelListener(new CancelTaskListener3(this));
            return dialog;
        default:
            return super.onCreateDialog(id);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        MenuItem shareItem = menu.findItem(R.id.share);
        if (shareItem != null)
        {
            // The share intent is built when the menu is created, so it reflects the playback at
            // that moment.
            ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
            if (actionProvider != null)
            {
                actionProvider.setShareHistoryFileName("share_history.xml");
                // Share history is kept in share_history.xml.
                actionProvider.setShareIntent(buildShareIntent());
            }
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // Only expandable playlists keep the refresh item
        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // A spinner requested before the menu existed is shown now.
            if (progressPending)
                showProgress();
        }
        else
        {
            refreshMenuItem = null;
            // Only expandable playlists keep the refresh item.
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        // The helper runs before super.
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        if (trackInfoTask != null)
        {
            // The metadata task is cancelled and its reference dropped.
            trackInfoTask.cancel(true);
            clearTrackInfoTask(this);
        }
        clearPendingItem(this);
        audioService = null;

        if (backgroundImage != null)
        {
            // The background drawables are released.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView parent, View v, int position, long id)
    {
        // Negative positions are ignored, and super still runs for them.
        if (position >= 0)
            playTrack(position);

        super.onListItemClick(parent, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        switch (item.getItemId())
        {
        case R.id.stop:
            if (audioService != null)
                startService(serviceIntent(audioService.getStopAction()));
            handled = true;
            break;
        case R.id.refresh:
            // updateListAdapter restores the position once the expanded playlist arrives
            savePosition();
            // Refresh always expands again from the resources.
            expandPlaylist();
            handled = true;
            break;
        case R.id.share:
            startActivity(buildShareIntent());
            handled = true;
            break;
        // The shuffle items still go on to handleOptionsItem and super
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
        case R.id.repeat_mode_single:
        case R.id.repeat_mode_all:
            // Without a playlist, the repeat items fall through to the shared handler.
            if (playlist != null)
            {
                int id = item.getItemId();
                setRepeatMode(id == R.id.repeat_mode_single ? RepeatMode.ONE_TRACK
                        : id == R.id.repeat_mode_all ? RepeatMode.ALL_TRACKS : RepeatMode.OFF, null);
                handled = true;
            }
            break;
        case R.id.goto_current_track:
            // This item always shows the no_current_track toast.
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        default:
            break;
        }

        if (!handled)
            handled = ActivityUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);

        return handled;
    }

    @Override
    protected void onPause()
    {
        LifecycleHelper.onPause(this);
        super.onPause();

        // The list position is stored after super, on every pause.
        savePosition();
    }

    /** Shows a heading, its line and its text when value is not empty, and hides all three otherwise. */
    private boolean showInfoRow(int headingId, int lineId, int textId, String value)
    {
        // The result is true only when the value was shown and the text view exists. The caller
        // uses it to decide whether to restore the scroll.
        boolean shown = value != null && value.length() > 0;
        int visibility = shown ? View.VISIBLE : View.GONE;
        View heading = trackInfoView.findViewById(headingId);
        if (heading != null)
            heading.setVisibility(visibility);
        View line = trackInfoView.findViewById(lineId);
        if (line != null)
            line.setVisibility(visibility);
        TextView text = (TextView) trackInfoView.findViewById(textId);
        if (text != null)
        {
            if (shown)
                text.setText(value);
            text.setVisibility(visibility);
        }
        return shown && text != null;
    }

    /**
     * TRACK_INFO fills the dialog from the trackInfo fields; WAITING starts the fetch that matches
     * the item's source.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        if (id == TRACK_INFO_DIALOG)
        {
            // The dialog is filled only when showingTrackInfo is set and the view exists.
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (tv != null)
                    tv.setText(trackInfoTitle != null && trackInfoTitle.length() > 0
                            ? trackInfoTitle : getString(R.string.track_has_no_title));

                showInfoRow(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackInfoArtist);
                showInfoRow(R.id.album_heading, R.id.album_line, R.id.album_text, trackInfoAlbum);
                showInfoRow(R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoYear);
                showInfoRow(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, trackInfoShoutcast);
                // The scroll is restored only when the description row is shown. It is posted so
                // it runs after layout.
                if (showInfoRow(R.id.description_heading, R.id.description_line, R.id.description_text,
                        trackInfoDetails))
                {
                    ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                    if (sv != null)
                        sv.post(new ScrollRunnable(this, sv));
                }
            }
        }
        else if (id == WAITING_FOR_TRACK_INFO_DIALOG)
        {
            AudioItem playlistItem = gettingTrackInfo;
            // Without a pending item an error toast is posted, and no task starts.
            if (playlistItem == null)
                handler.post(new ErrorToastRunnable(this));
            else if (playlistItem.getTrackType().isLiveStream())
            {
                // Only read in the station's metadata if its html is not the one that failed
                if (checkNewHtml(this, playlistItem.getUri()))
                {
                    // The task for live stations, run with the station's uri.
                    RemoteMetadataTask task = new RemoteMetadataTask(new TrackLoadCallback2(this, playlistItem));
                    trackInfoTask = task;
                    task.execute(playlistItem.getUri());
                }
                else
                    onTrackMetadataLoaded(this, playlistItem, TrackMetadata.empty());
            }
            else
            {
                TrackInfoCallback2 listener = new TrackInfoCallback2(this, playlistItem);
                if (playlistItem.isAsset())
                {
                    AssetMetadataTask task = new AssetMetadataTask(listener);
                    trackInfoTask = task;
                    try
                    {
                        String folder = playlist != null ? playlist.getFolder() : null;
                        // For example, folder "music" and uri "a.mp3" give "music/a.mp3". An empty
                        // folder uses the uri alone.
                        String path = (folder != null && folder.length() > 0) ?
                                folder + "/" + playlistItem.getUri() : playlistItem.getUri();
                        // openFd throws IOException for a missing asset. AssetMetadataTask closes
                        // the descriptor it is given.
                        task.execute(getAssets().openFd(path));
                    }
                    catch (IOException e)
                    {
                        // On failure the task and the pending item are cleared, and a reset for
                        // the item is posted.
                        clearTrackInfoTask(this);
                        clearPendingItem(this);
                        handler.post(new TrackInfoResetRunnable(this, playlistItem));
                    }
                }
                else
                {
                    // Tracks that are neither assets nor streams are read by path or uri through
                    // FileInfoTask.
                    FileInfoTask task = new FileInfoTask(listener);
                    trackInfoTask = task;
                    task.execute(playlistItem.getUri());
                }
            }
        }
    }

    /** Checks the submenu entries that match the stored modes. */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        SubMenu subMenu = item != null ? item.getSubMenu() : null;
        if (subMenu != null)
        {
            // The checked entries come from preferences, so they show the stored modes, not the
            // playlist's.
            MenuItem subItem = subMenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL ?
                    R.id.shuffle_mode_off : R.id.shuffle_mode_on);
            if (subItem != null)
                subItem.setChecked(true);
        }

        item = menu.findItem(R.id.repeat_mode);
        subMenu = item != null ? item.getSubMenu() : null;
        if (subMenu != null)
        {
            RepeatMode mode = getRepeatMode();
            MenuItem subItem = subMenu.findItem(mode == RepeatMode.ONE_TRACK ? R.id.repeat_mode_single
                    : mode == RepeatMode.ALL_TRACKS ? R.id.repeat_mode_all : R.id.repeat_mode_off);
            if (subItem != null)
                subItem.setChecked(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /** An expandable playlist is expanded again or reloaded, as the manager last left it. */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        // Only an expandable playlist depends on the manager.
        if (playlistIsExpandable)
        {
            LifecycleHelper.onRestart();

            PlaylistStatus status = getManagerStatus();
            // EXPANDED leads to expanding again, and SAVED to a reload with the one-day limit.
            // Every other status leaves the playlist as it is.
            if (status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (status == PlaylistStatus.SAVED)
                loadPlaylist(MILLISECS_PER_DAY);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        // Applied once in onResume.
        listState = savedInstanceState.getParcelable(STATE_LIST_STATE);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Restore the list position once
        if (listState != null)
        {
            // The field is cleared after use, so later resumes do not jump back.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleHelper.onResume(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // The list state is captured both in the field and in the bundle.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable(STATE_LIST_STATE, listState);
        // The item is saved only while a fetch is pending, and onCreate treats its presence as a
        // pending fetch.
        if (gettingTrackInfo != null)
            outState.putParcelable(STATE_GETTING_TRACK_INFO, gettingTrackInfo);
        outState.putString(STATE_LAST_BAD7_HTML, lastHtml);
        outState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null)
        {
            View sv = trackInfoView.findViewById(R.id.scrollview);
            if (sv != null)
            {
                // The dialog's scroll is saved only while it is showing.
                trackInfoScrollY = sv.getScrollY();
                outState.putInt(STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }

        outState.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(STATE_TRACK_INFO_DETAILS, trackInfoDetails);

        outState.putBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY, progressPending);
        outState.putBoolean(STATE_NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(STATE_PLAYLIST_IS_EXPANDABLE, playlistIsExpandable);

        // The status text is saved so onCreate can put it back in the title.
        outState.putString(STATE_STATUS_TEXT, statusText);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        LifecycleHelper.onStart(this);

        ActivityUtils.refreshActionBar(getSupportActionBar(), themeId);

        // bindRequested covers the time between bindService and the connection callback
        if (!serviceBound && !bindRequested)
        {
            // The player and the cache service are bound together under one flag.
            bindRequested = true;

            // The START intent with PLAYER_TYPE 0 is the same one Play uses.
            Intent startIntent = serviceIntent("com.sydatra.naik.hashamdev.audio.action.START");
            startIntent.putExtra("com.sydatra.naik.hashamdev.extra.PLAYER_TYPE", 0);
            bindService(startIntent, audioConnection, BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.sydatra.naik.hashamdev.broadcast.STATE_CHANGED");
            filter.addAction("com.sydatra.naik.hashamdev.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.sydatra.naik.hashamdev.broadcast.POSITION_CHANGED");
            filter.addAction("com.sydatra.naik.hashamdev.broadcast.TRACK_CHANGED");
            filter.addAction("com.sydatra.naik.hashamdev.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio59799$AudioServiceReceiver(this);
            registerReceiver(audioServiceReceiver, filter);
        }

        if (setRingtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.sydatra.naik.hashamdev.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.sydatra.naik.hashamdev.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio59799$SetRingtoneReceiver(this);
            registerReceiver(setRingtoneReceiver, filter);
        }

        if (playlistManagerReceiver == null)
        {
            // Every manager action is built from pm, matching the names the receiver compares.
            IntentFilter filter = new IntentFilter(pm + "broadcast.PLAYLIST_LOADED");
            filter.addAction(pm + "broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(pm + "broadcast.PLAYLIST_SAVED");
            filter.addAction(pm + "broadcast.PLAYLIST_EXPANDED");
            filter.addAction(pm + "broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio59799$PlaylistManagerReceiver(this);
            registerReceiver(playlistManagerReceiver, filter);
        }

        // The seek bar is brought in line with the service as soon as the screen starts.
        updateSeekBar();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Skipped while the manager is saving or expanding. An expansion started here saves on its
        // own.
        if (playlistIsExpandable && !isManagerSavingOrExpanding())
            savePlaylist();

        if (cacheRefreshWorker != null)
        {
            // The latest cache refresh is cancelled and dropped.
            cacheRefreshWorker.cancel(true);
            cacheRefreshWorker = null;
        }

        if (serviceBound)
        {
            unbindService(audioConnection);
            serviceBound = false;
            // bindRequested is cleared with serviceBound, so the next onStart binds again.
            bindRequested = false;
        }

        if (cacheBound)
        {
            unbindService(cacheConnection);
            cacheBound = false;
        }

        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null)
        {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Release views that referenced the stopped activity
        trackTitleView = null;
        seekBar = null;

        // The spinner is hidden, and any pending spinner request is cleared.
        hideProgress();

        LifecycleHelper.onStop(this);
    }
}

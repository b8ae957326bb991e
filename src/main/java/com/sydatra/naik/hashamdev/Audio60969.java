/*
 * An Android list screen for one fixed playlist of audio tracks. It drives a bound AudioService
 * for playback and shows that service's state through play/pause buttons, a seek bar, a title line
 * and shuffle/repeat indicators. When the resource arrays need no expansion, the playlist is built
 * straight from them. Otherwise Audio60969_PlaylistManager loads, expands and saves it, and
 * reports back through broadcasts that PlaylistManagerReceiver turns into a new playlist. onStart
 * binds the services and registers the receivers, and onStop saves, unbinds and unregisters, so
 * service references and receivers are live only between those two calls. Shuffle and repeat modes
 * are kept in the PREFERENCES_NAME preferences, which are the first source read by getShuffleMode
 * and getRepeatMode.
 */
package com.sydatra.naik.hashamdev;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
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
 * Implements View.OnClickListener so that a single onClick, switching on the view id, serves every
 * transport button and both indicator boxes wired up in onCreate.
 */
public class Audio60969 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Turns the playlist manager's broadcasts into a new playlist on screen. It keeps the activity
     * passed at construction, is registered in onStart and is unregistered in onStop.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        final Audio60969 activity;
        public PlaylistManagerReceiver(Audio60969 a) {
            activity = a;
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.sydatra.naik.hashamdev.Audio60969.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean doLoadPlaylist = true;
                // This is decided before the playlist field is replaced, so it compares the
                // service with the old playlist. The new list is pushed into the service only when
                // a service exists and either has no playlist or holds a matching one; a service
                // busy with some other playlist is left alone.
                if ((activity.audioService == null) || ((activity.audioService.getPlaylist() != null) && (!activity.audioService.getPlaylist().matches(activity.playlist)))) {
                    doLoadPlaylist = false;
                }
                // The modes come from the saved preferences first and are then stamped onto the
                // loaded playlist, so the user's last choice wins over whatever the loaded file
                // carried.
                final RepeatMode repeatMode = activity.getRepeatMode();
                final PlaylistMode shuffleMode = activity.getShuffleMode();
                // The manager hands the result over through a static slot rather than through the
                // intent. A null there means nothing usable came back, and every later step of
                // this branch is skipped.
                final Playlist newPlaylist = Audio60969_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    activity.playlist = newPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(shuffleMode);
                    // Syncing runs before the list is redrawn, so the service's current index is
                    // carried into the new playlist first and the adapter then shows the right
                    // row.
                    activity.syncServicePlaylist(activity.playlist);
                    activity.refreshList(activity.getListView());
                    activity.updateIndicators();
                    // Loading is followed at once by a save request, which also sets this playlist
                    // as the manager's current one.
                    activity.savePlaylist();
                    if (doLoadPlaylist) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refreshPlaylist();
                    }
                    activity.updateSeekBar();
                    // A playlist that arrives while its playback is paused would otherwise show a
                    // steady time. This restarts the blinking that the Paused state normally
                    // starts.
                    if ((activity.audioService != null) && (activity.isPlayingThisPlaylist()) && (activity.audioService.getState() == PlayerState.Paused)) {
                        activity.startBlinking();
                    }
                }
            } else if ("com.sydatra.naik.hashamdev.Audio60969.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // When no stored copy could be loaded, the playlist is rebuilt by expanding the
                // resource arrays instead.
                activity.expandPlaylist();
            } else if ("com.sydatra.naik.hashamdev.Audio60969.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // This follows the loaded case, with two differences: it makes no save call, since
                // expandPlaylist already asks the manager to save after expanding, and it does not
                // refresh the seek bar.
                boolean doLoadPlaylist = true;
                if ((activity.audioService == null) || ((activity.audioService.getPlaylist() != null) && (!activity.audioService.getPlaylist().matches(activity.playlist)))) {
                    doLoadPlaylist = false;
                }
                final RepeatMode repeatMode = activity.getRepeatMode();
                final PlaylistMode shuffleMode = activity.getShuffleMode();
                final Playlist newPlaylist = Audio60969_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    activity.playlist = newPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(shuffleMode);
                    activity.syncServicePlaylist(activity.playlist);
                    activity.refreshList(activity.getListView());
                    activity.updateIndicators();
                    if (doLoadPlaylist) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refreshPlaylist();
                    }
                }
                // The refresh spinner is hidden even when no playlist came back, so a finished
                // expansion never leaves the spinner running.
                activity.hideRefreshProgress();
            } else if ("com.sydatra.naik.hashamdev.Audio60969.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.sydatra.naik.hashamdev.Audio60969.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The STATUS extra holds a PlaylistStatus constant name, and valueOf throws for
                // any other text. Only ERROR_EXPANDING stops the spinner; other statuses leave the
                // screen unchanged.
                final String status = intent.getStringExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.STATUS");
                if (status != null) {
                    final PlaylistStatus loadStatus = PlaylistStatus.valueOf(status);
                    switch (loadStatus) {
                        case ERROR_EXPANDING:
                            activity.hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Reflects AudioService broadcasts on this screen. Every action is ignored unless the service
     * currently holds this activity's playlist, so playback started from another playlist never
     * moves these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        final Audio60969 activity;
        public AudioServiceReceiver(Audio60969 a) {
            activity = a;
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (activity.isPlayingThisPlaylist()) {
                if ("com.sydatra.naik.hashamdev.broadcast.STATE_CHANGED".equals(action)) {
                    final String stateStr = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.STATE");
                    intent.getIntExtra("com.sydatra.naik.hashamdev.extra.PLAYER_TYPE", 0);
                    // The STATE extra must be the name of a PlayerState constant; a null or
                    // unknown value makes valueOf throw.
                    final PlayerState newState = PlayerState.valueOf(stateStr);
                    switch (newState) {
                        // A new track is being prepared, so the title is taken from the service,
                        // the pause button is shown and the position is reset to the start.
                        case Preparing:
                            if (activity.audioService != null) {
                                activity.setTrackTitle(activity.audioService.getNowPlayingText());
                            }
                            activity.updatePlayPauseButtons(true);
                            activity.stopBlinking();
                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }
                            activity.setCurrentTime("0:00");
                            break;
                        // The title is blanked on stop unless it already reads no_track, which
                        // keeps that placeholder visible.
                        case Stopped:
                            activity.resetSeekBar();
                            activity.updatePlayPauseButtons(false);
                            activity.stopBlinking();
                            if ((activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
                                activity.setTrackTitle("");
                            }
                            break;
                        case Playing:
                            activity.updateSeekBar();
                            activity.updatePlayPauseButtons(true);
                            activity.stopBlinking();
                            break;
                        // Paused shows the play button and makes the current time blink, and every
                        // other state stops the blinking.
                        case Paused:
                            activity.updatePlayPauseButtons(false);
                            activity.startBlinking();
                            break;
                        default:
                            break;
                    }
                    // Each state change redraws the rows, so any per-row play state they show
                    // follows the service.
                    BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // A fresh cache refresh task runs after each state change. It is kept in the
                    // field so onStop can cancel the most recent one.
                    activity.cacheRefreshTask = new Audio60969CacheRefreshTask();
                    activity.cacheRefreshTask.audio = activity;
                    activity.cacheRefreshTask.execute();
                } else if ("com.sydatra.naik.hashamdev.broadcast.POSITION_CHANGED".equals(action)) {
                    if (activity.seekBar != null) {
                        // The position is in the same units as the duration that updateSeekBar set
                        // as the bar's maximum, and a missing extra means 0.
                        int position = intent.getIntExtra("com.sydatra.naik.hashamdev.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(position);
                        activity.setCurrentTime(TimeFormatter.format(position));
                    }
                } else if ("com.sydatra.naik.hashamdev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String text = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.NOW_PLAYING_TEXT");
                    // Empty or missing text becomes the no_track placeholder. A real text that
                    // arrives while the service is stopped is blanked, the same rule the Stopped
                    // case uses, unless the title currently reads no_track.
                    if ((text == null) || (text.length() == 0)) {
                        text = activity.getString(R.string.no_track);
                    } else if ((activity.audioService != null) && (activity.audioService.getState() == PlayerState.Stopped)) {
                        if ((activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
                            text = "";
                        }
                    }
                    activity.setTrackTitle(text);
                } else if ("com.sydatra.naik.hashamdev.broadcast.TRACK_CHANGED".equals(action)) {
                } else if ("com.sydatra.naik.hashamdev.broadcast.ERROR".equals(action)) {
                    // An error message replaces the title line; a broadcast without a message
                    // changes nothing.
                    final String msg = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.ERROR_MESSAGE");
                    if (msg != null) {
                        activity.setTrackTitle(msg);
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        Audio60969 activity;
        @Override
        public void onReceive(Context context, Intent intent) {
            // Cache broadcasts need no update of this screen.
        }
    }

    /**
     * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR actions and
     * unregistered in onStop.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        final Audio60969 activity;
        public SetRingtoneReceiver(Audio60969 a) {
            activity = a;
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!"com.sydatra.naik.hashamdev.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.sydatra.naik.hashamdev.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    private static boolean sEnabled = true;
    /**
     * A static helper shared by every instance; onCreate asks it whether the action bar's home
     * button should act as up for the "list" screen.
     */
    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
    /**
     * Dialog ids used with showDialog; onCreateDialog and onPrepareDialog switch on them, and id 0
     * is the about dialog.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * PLAYER_STATE, CURRENT_TRACK, LIST_INDEX and LIST_TOP go to the activity's own preferences
     * from getPreferences, while PLAYLIST_MODE and REPEAT_MODE go to the file named by
     * PREFERENCES_NAME.
     */
    public static final String PLAYER_STATE = "playerState";
    public static final String PLAYLIST_MODE = "PLAYLIST_MODE";
    public static final String REPEAT_MODE = "REPEAT_MODE";
    public static final String CURRENT_TRACK = "currentTrack";
    public static final String PREFERENCES_NAME = "com.sydatra.naik.hashamdev.AudioActivity";
    public static final String LIST_INDEX = "listIndex";
    public static final String LIST_TOP = "listTop";
    /**
     * The id given to PlaylistBuilder both when expanding and when building straight from
     * resources, so both paths produce playlists under the same id.
     */
    public static final String PLAYLIST_ID = "Audio60969/playlist_456750_391844_60969";
    /**
     * Each receiver field is null while unregistered; onStart registers only when it is null,
     * which prevents a second registration of the same receiver.
     */
    private PlaylistManagerReceiver playlistManagerReceiver;
    Audio60969CacheRefreshTask cacheRefreshTask;
    /**
     * Inflated once when the track info dialog is first created; onPrepareDialog fills its fields
     * each time the dialog is shown.
     */
    private View trackInfoView;
    /**
     * Content of the track info dialog. It is saved in onSaveInstanceState and read back in
     * onCreate, so the dialog survives recreation of the activity.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose information is being fetched. It is saved under "GettingTrackInfo", so an
     * unfinished fetch counts as track info to restore after recreation, and postTrackInfo or a
     * fetch failure clears it.
     */
    AudioItem pendingItem;
    /**
     * The running metadata task, cancelled in onDestroy and dropped by postTrackInfo.
     */
    TrackInfoTask pendingTask;
    /**
     * Compared with a live stream's URI in hasNewTrackInfo; an equal value skips the remote fetch.
     * It is volatile so a write from another thread is seen by the UI thread.
     */
    volatile String lastBadHtml;
    /**
     * True when Playlist.isExpandable reports that the resource arrays need the manager's
     * expansion. It decides whether onStop saves and onRestart reloads.
     */
    private boolean playlistExpandable;
    /**
     * Set when the list should start playing once the playlist is loaded.
     */
    boolean needsRestore;
    private boolean retainingConfig;
    /**
     * ListView state captured in onSaveInstanceState, put back in onResume and then cleared, so it
     * is applied only once.
     */
    private Parcelable listState;
    /**
     * The refresh action of the options menu. It is null before the menu exists and when the
     * refresh action is removed, and the spinner helpers check it.
     */
    private MenuItem refreshItem;
    /**
     * Records a spinner request made before the menu existed; onCreateOptionsMenu honours it once
     * refreshItem is known.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps the refresh action. It is set only for expandable playlists
     * and kept across recreation.
     */
    private boolean needRefreshAction;
    /**
     * Whether the track info dialog is on screen. onPrepareDialog fills the dialog only when this
     * is true, and onCreate uses it to pass a max age of 0 when loading.
     */
    boolean showingTrackInfo;
    /**
     * Offset from list positions to playlist indices. It is private and never reassigned, so
     * positions and indices are equal here.
     */
    private int listOffset = 0;
    /**
     * The playlist this screen shows. It is replaced whenever the manager reports a loaded or
     * expanded list.
     */
    Playlist playlist;
    PlaylistFile playlistLoader;
    /**
     * Found lazily by id and set to null in onStop, so later calls look the view up again in the
     * current layout.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * The last text given to setTrackTitle, kept even when the view is missing. It is saved as
     * "StatusText" and compared with no_track in the Stopped handling.
     */
    String statusText;
    /**
     * Checked for null on each use, since the service is reachable only while bound; onDestroy
     * clears it.
     */
    AudioService audioService;
    private AudioServiceReceiver audioReceiver;
    boolean cacheBound;
    AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * -1 means the theme has not been read yet; onCreate fills it from ActivityUtils.
     */
    int themeStyle = -1;
    /**
     * Read again from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast reused by showToast, so a quick series of messages replaces the text instead of
     * queueing toasts.
     */
    private Toast toast = null;
    /**
     * isBound reflects a live connection, and bindRequested stops onStart from issuing a second
     * bind while one is pending; onStop resets both when it unbinds.
     */
    boolean isBound = false;
    private boolean bindRequested = false;
    /**
     * These flags gate which context menu entries and which share menu item are offered; all start
     * enabled.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    boolean blinkVisible = false;
    /**
     * A Handler created with no Looper argument attaches to the thread that builds the activity,
     * so the runnables posted through it run on that thread.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Display rotation taken at the end of onCreate.
     */
    private int rotation = -1;
    private ServiceConnection audioConnection = new AudioConnection(this);
    private ServiceConnection cacheConnection = new CacheConnection(this);
    /**
     * progressController makes the current time blink while paused. progressUpdater is posted by
     * updateSeekBar a second later while playback runs.
     */
    ProgressController progressController = new ProgressController(new ProgressCallback(this));
    Runnable progressUpdater = new Audio60969ProgressUpdater(this);

    /**
     * Builds the share text for one item: the title, then the non-empty artist, album and year
     * in that order inside parentheses, then the URI when it is shareable. For example, title
     * "Song", artist "A", no album and year "C" give "Song (A, C)". With no title, only the URI
     * is used. The result is always passed through the listening_to format.
     */
    private String buildTrackLabel(AudioItem item) {
        String trackLabel = "";
        if (item != null) {
            final String title = item.getTitle();
            if (title != null && title.length() > 0) {
                trackLabel = title;
                String artistString = item.getArtist();
                String albumString = item.getAlbum();
                String yearString = item.getYear();
                final boolean hasArtist = (artistString != null && artistString.length() > 0);
                final boolean hasAlbum = (albumString != null && albumString.length() > 0);
                final boolean hasYear = (yearString != null && yearString.length() > 0);
                // Only the non-empty parts go inside the parentheses, joined by ", ", and the
                // parentheses are left out entirely when none of the three is present.
                if (hasArtist || hasAlbum || hasYear) {
                    trackLabel = trackLabel + " (";
                    if (hasArtist) {
                        trackLabel = trackLabel + artistString;
                        if (hasAlbum) {
                            trackLabel = trackLabel + ", " + albumString;
                        }
                        if (hasYear) {
                            trackLabel = trackLabel + ", " + yearString;
                        }
                    } else if (hasAlbum) {
                        trackLabel = trackLabel + albumString;
                        if (hasYear) {
                            trackLabel = trackLabel + ", " + yearString;
                        }
                    } else if (hasYear) {
                        trackLabel = trackLabel + yearString;
                    }
                    trackLabel = trackLabel + ")";
                }
                // For a link item the URI follows the title and any parentheses, separated by a
                // space. For example, "Song (A)" becomes "Song (A) " followed by the URI.
                if (item.isLink()) {
                    if (trackLabel.length() > 0) {
                        trackLabel = trackLabel + " ";
                    }
                    trackLabel = trackLabel + item.getUri();
                }
            } else {
                // With no title, the URI is used only when it is non-empty and whether or not the
                // item is a link. A null item or an empty URI leaves the label empty.
                final String url = item.getUri();
                if (url != null && url.length() > 0) {
                    trackLabel = item.getUri();
                }
            }
        }
        // Even an empty label is passed through listening_to, so the result is the format's own
        // text rather than an empty string.
        return getString(R.string.listening_to, trackLabel);
    }

    /**
     * Checks run in a fixed order: external storage must be mounted, a playlist must exist, the
     * index must be valid, the item must be present and not a live stream, and ringtones also
     * require telephony. Only then does SetRingtoneService get the item, its folder and the
     * ringtone type. Every refusal shows a long toast and starts no service.
     */
    private void setItemAsSound(int index, int ringtoneType) {
        final String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        // ringtoneTypeName throws for types other than ringtone, notification and
                        // alarm. The callers in this class pass only those three RingtoneManager
                        // constants.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        final Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                        ringtoneIntent.putExtra("com.sydatra.naik.hashamdev.SetRingtoneService.AUDIO_ITEM", item);
                        ringtoneIntent.putExtra("com.sydatra.naik.hashamdev.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        ringtoneIntent.putExtra("com.sydatra.naik.hashamdev.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(ringtoneIntent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the manager with a LOAD request for the playlist's JSON file and the given max age.
     * onCreate passes one day, or 0 while track info is being restored, and onRestart passes one
     * day.
     */
    private void loadPlaylist(long maxAgeMillis) {
        final Intent intent = new Intent("com.sydatra.naik.hashamdev.Audio60969.PlaylistManager.action.LOAD", null, this, Audio60969_PlaylistManager.class);
        intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME", "Audio60969_playlist.json");
        intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * The adapter is created the first time and is only given the new playlist afterwards, so rows
     * are reused across reloads. The scroll position saved in savePlaybackState is then applied,
     * defaulting to the top (index 0, offset 0).
     */
    private void refreshList(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio60969));
            } else {
                final PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            final SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
            if (sp != null) {
                final int index = sp.getInt(LIST_INDEX, 0);
                final int top = sp.getInt(LIST_TOP, 0);
                getListView().setSelectionFromTop(index, top);
            }
            if ((needsRestore) && (playlist != null) && (audioService != null)) {
                boolean equalPlaylistAndCurrent = playlist.matches(audioService.getPlaylist());
                // Playback starts at track 0 only when the service is idle, or when it is active
                // on a different playlist.
                final boolean startService = ((audioService.isIdle()) || ((audioService.isActive()) && (!equalPlaylistAndCurrent)));
                if (startService) {
                    playTrack(0);
                }
                // needsRestore is cleared once the check has run, so automatic playback happens at
                // most once per request.
                needsRestore = false;
            }
        }
    }

    /**
     * Fills the track info fields from the stream statistics of a live stream.
     */
    void setStreamTrackInfo(AudioItem item, TrackMetadata stats) {
        // TrackMetadata.empty() is compared by identity, so only that shared instance counts as
        // having no stats. item must not be null.
        if (stats != null && stats != TrackMetadata.empty()) {
            // The song title from the stream goes under the item title after a blank line. For
            // example, "Radio" with song "Tune" becomes "Radio", an empty line, then "Tune".
            final String newline = System.getProperty("line.separator");
            if (stats.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline + stats.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // A status of 0 reads as offline and any other value as online; current and unique
            // listeners share one line, then peak and maximum listeners and bitrate each get their
            // own line.
            trackInfoShoutcast = new StringBuilder()
                    .append(stats.getStatus() != 0 ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline)).append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                    Integer.valueOf(stats.getCurrentListeners()), Integer.valueOf(stats.getUniqueListeners()))).append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(stats.getPeakListeners()))).append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                    Integer.valueOf(stats.getMaxListeners()))).append(newline)
                    .append(getString(R.string.metadata_bitrate,
                    Integer.valueOf(stats.getBitrate()))).toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Stream info has no artist, album or year, so these are cleared and the dialog hides
        // their sections. item must not be null on either branch.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Clears the pending fetch first, so onSaveInstanceState no longer saves it and onDestroy has
     * nothing to cancel, then posts the result to the handler's thread whichever thread calls
     * this.
     */
    void postTrackInfo(AudioItem item, TrackMetadata stats) {
        pendingTask = null;
        pendingItem = null;
        if (uiHandler != null) {
            uiHandler.post(new PostTrackInfoRunnable(this, item, stats));
        }
    }

    /**
     * Any mode other than SHUFFLE shows the "off" icon.
     */
    private void updateShuffleIndicator(PlaylistMode shuffle) {
        ImageView v = (ImageView)findViewById(R.id.indicator_shuffle);
        if (v != null) {
            switch (shuffle) {
                case SEQUENTIAL:
                    v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * The activity's playlist is shuffled first. The service's playlist is shuffled only when its
     * order differs from ours, so a shared or already-matching list is not shuffled a second time.
     * The mode is then committed to preferences, where getShuffleMode reads it.
     */
    private void setPlaylistMode(PlaylistMode shuffle, String msg) {
        if (playlist != null) {
            playlist.setPlaylistMode(shuffle);
            if (shuffle == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist p = (audioService != null) ? audioService.getPlaylist() : null;
        if (p != null) {
            p.setPlaylistMode(shuffle);
            if ((shuffle == PlaylistMode.SHUFFLE) && ((playlist == null) || (!p.hasSameOrder(playlist)))) {
                p.shuffle();
            }
        }
        updateShuffleIndicator(shuffle);
        final SharedPreferences sp = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor spEditor = sp.edit();
            if (spEditor != null) {
                spEditor.putString(PLAYLIST_MODE, shuffle.name());
                spEditor.commit();
            }
        }
        // Menu callers pass null and get no toast; the indicator box passes a message.
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    private void updateRepeatIndicator(RepeatMode repeat) {
        ImageView v = (ImageView)findViewById(R.id.indicator_repeat);
        if (v != null) {
            switch (repeat) {
                case OFF:
                    v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * The service, the playlist, the indicator and the preferences all get the new mode, and later
     * reads through getRepeatMode come from the preferences.
     */
    private void setRepeatMode(RepeatMode repeat, String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(repeat);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeat);
        }
        updateRepeatIndicator(repeat);
        final SharedPreferences sp = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (sp != null) {
            final SharedPreferences.Editor spEditor = sp.edit();
            if (spEditor != null) {
                spEditor.putString(REPEAT_MODE, repeat.name());
                spEditor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * A true argument counts only when the service holds this playlist, so playback of another
     * playlist shows the play button here. Exactly one of play and pause ends up visible.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        if ((isPlaying) && (isPlayingThisPlaylist())) {
            isPlaying = true;
        } else {
            isPlaying = false;
        }
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only while the cache service is bound, the URI is non-empty and the cache file for it
     * exists on disk.
     */
    boolean isTrackCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getCacheFilePath(uri)).exists();
    }

    /**
     * A null value never counts as new. Any other value counts as new unless it equals
     * lastBadHtml, so while lastBadHtml is null every non-null value is new.
     */
    boolean hasNewTrackInfo(String newHtml) {
        return ((newHtml != null) && (!newHtml.equals(lastBadHtml)));
    }

    /**
     * Start the AudioService playing at the specified track.
     * 
     * @param index The track index.
     */
    void playTrack(final int index) {
        // index is a playlist index, and the same index is used to read the adapter. The
        // list adapter must already be set, or getItem fails with a NullPointerException.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        final AudioItem item = (AudioItem)getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            // The service gets this playlist and is told not to auto-resume before the play intent
            // carries the index, so it starts the chosen track in this list.
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoResume(false);
            final Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            serviceIntent.putExtra("com.sydatra.naik.hashamdev.extra.TRACK_INDEX", index);
            startService(serviceIntent);
            // Dropping the cached title view makes updateSeekBar set the title from the service's
            // now-playing text the next time it runs.
            trackTitleView = null;
            // An unbound activity binds with the same intent and sets bindRequested so onStart
            // does not bind again; a bound one refreshes the seek bar at once.
            if (!isBound) {
                bindRequested = true;
                bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    /**
     * Hands the new playlist to the AudioService, keeping its current track when
     * the service is playing the same playlist.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if ((audioService != null) && (newPlaylist != null)) {
            final Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkConsistency();
                // isSame compares with the activity's own field, not with newPlaylist. The
                // receiver sets that field to newPlaylist before calling, so the index is adjusted
                // only when the service holds a different playlist object.
                if (!servicePlaylist.isSame(playlist)) {
                    // A service playing an unrelated playlist keeps it: nothing is handed over and
                    // the method returns early.
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // For example, if the service plays item X at index 3 and X sits at index 5 in
                    // the new list, index 3 fails the check and the lookup by item gives 5, so 5
                    // becomes current. If neither lookup finds X, -1 is invalid and the new list's
                    // index is left as it was.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    // The service's own index is kept only while the new list holds the item the
                    // service is playing there; otherwise the playing item is looked up again in the new
                    // list.
                    if ((!newPlaylist.isValidIndex(trackIndex)) || (!AudioItem.isSame(newPlaylist.getItem(trackIndex), audioService.getCurrentItem()))) {
                        final AudioItem newItem = audioService.getCurrentItem();
                        if (newItem != null) {
                            // First look by item, then by URL.
                            trackIndex = newPlaylist.indexOf(newItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(newItem.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The new list also takes the service's player state, so rows and buttons drawn
                // from it match playback.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Shows a short Toast, reusing the one already created.
     * 
     * @param msg The message to show.
     */
    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            if (toast == null) {
                // Created once with empty text; later calls only swap the text and show it again.
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * Maps the three RingtoneManager types to their display names for toasts, and throws
     * IllegalArgumentException for any other value.
     */
    private String ringtoneTypeName(int ringtoneType) {
        String name;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return name;
    }

    /**
     * Finds the total time view lazily by id and does nothing if the layout has no such view.
     */
    private void setTotalTime(String totalTime) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalTime);
        }
    }

    /**
     * Sets the text of the current time view.
     * 
     * @param currentTime The current time in String form.
     */
    final void setCurrentTime(String currentTime) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }

    /**
     * Asks the playlist manager service to expand the playlist.
     */
    final void expandPlaylist() {
        final Intent expandIntent = new Intent("com.sydatra.naik.hashamdev.Audio60969.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio60969_PlaylistManager.class);
        // The manager's current playlist is set to a new playlist carrying this screen's id and
        // modes. The resource array ids for files, titles, descriptions and track types go in the
        // intent for the manager to expand.
        final Playlist m = new PlaylistBuilder(this).setId(PLAYLIST_ID).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwnerClass(getClass().getName()).build();
        if (m != null) {
            Audio60969_PlaylistManager.setCurrentPlaylist(m);
            expandIntent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILES_RES_ID", R.array.Audio60969_track_files);
            expandIntent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio60969_track_titles);
            expandIntent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio60969_track_descriptions);
            expandIntent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio60969_track_types);
            expandIntent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME", "Audio60969_playlist.json");
            // Asks the manager to save the expanded result, which is why the EXPANDED branch of
            // the receiver does not save itself.
            expandIntent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            showRefreshProgress();
        } else {
            // If no playlist could be built, the current one is redrawn and no spinner is shown.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Sets the track title shown in the play controls.
     * 
     * @param trackTitle The title of the audio track.
     */
    final void setTrackTitle(String trackTitle) {
        // statusText is updated even when the view cannot be found, so the saved state and the
        // Stopped checks still see the latest title.
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        final SharedPreferences sp = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (sp != null) {
            // Preferences win. When no mode was stored the default is OFF, and a stored name that
            // is not a RepeatMode constant makes valueOf throw. The fallbacks below apply only
            // when no preferences object is returned.
            mode = RepeatMode.valueOf(sp.getString(REPEAT_MODE, RepeatMode.OFF.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }

    final PlaylistMode getShuffleMode() {
        PlaylistMode mode = null;
        final SharedPreferences sp = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (sp != null) {
            // Same rule as getRepeatMode: the stored name wins, SEQUENTIAL is the default, and the
            // playlist or service is asked only when no preferences object is returned.
            mode = PlaylistMode.valueOf(sp.getString(PLAYLIST_MODE, PlaylistMode.SEQUENTIAL.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Saves the list position and the playlist state.
     */
    private void savePlaybackState() {
        // The first visible position and the pixel offset of its top edge are what refreshList
        // passes to setSelectionFromTop. For example, row 7 scrolled 20 pixels up saves index 7
        // and top -20, which restores the same view.
        final int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        final int top = (v == null) ? 0 : (v.getTop());
        SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putInt(LIST_INDEX, index);
                editor.putInt(LIST_TOP, top);
                // Player state and current track are stored only when a playlist exists, while the
                // scroll keys are always written.
                if (playlist != null) {
                    editor.putString(PLAYER_STATE, playlist.getPlayerState().name());
                    editor.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Determines whether the AudioService holds this activity's playlist.
     * 
     * @return True if the service's playlist is ours.
     */
    final boolean isPlayingThisPlaylist() {
        // The check that gates every broadcast from the service and every play/pause button update
        // on this screen.
        return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
    }

    private void stopBlinking() {
        // Stops the controller and forces the current time visible; nothing happens until the time
        // view has been looked up.
        if ((progressController != null) && (currentTimeView != null)) {
            progressController.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private boolean hasTelephony() {
        final TelephonyManager telMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE reports
        // none, which blocks ringtones in both the menu and setItemAsSound.
        final boolean hasTelephony = (telMgr == null || telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        return hasTelephony;
    }

    private Intent createShareIntent() {
        String shareString = "";
        // Order of preference: the service's now-playing text (unless it is the no_track
        // placeholder) plus the URI of a current link item; otherwise the label of the playlist's
        // current item; otherwise the app title through listening_to.
        if (audioService != null && audioService.hasTrack()) {
            String nowPlayingString = audioService.getNowPlayingText();
            if (nowPlayingString != null && nowPlayingString.length() > 0 && !nowPlayingString.equals(getString(R.string.no_track))) {
                shareString = getString(R.string.listening_to, nowPlayingString);
            }
            final AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isLink()) {
                if (shareString.length() > 0) {
                    shareString = shareString + " ";
                }
                shareString = shareString + item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            shareString = buildTrackLabel(playlist.getCurrentItem());
        }
        if (shareString.length() == 0) {
            shareString = getString(R.string.listening_to, ActivityUtils.getAppTitle(this, themeStyle));
        }
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareString);
        return shareIntent;
    }

    /**
     * The spinner replaces the refresh icon at once when the menu exists; otherwise the request is
     * remembered and onCreateOptionsMenu applies it.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Puts the bar at zero and the time at "0:00" on stop; the bar is looked up first if onStop
     * cleared it.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    final void hideRefreshProgress() {
        // Clearing the action view puts the refresh icon back, and clearing the flag drops any
        // request still waiting for the menu.
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Draw the duration of the current track on the seek bar and schedule
     * progress updates while playing.
     */
    final void updateSeekBar() {
        // The bar is looked up again on every call, unlike the other views, because onStop clears
        // it and this method runs again from onStart.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            // The bar accepts input only while the service holds this playlist; otherwise it is
            // disabled and left as it is.
            if ((audioService != null) && (isPlayingThisPlaylist())) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    // A value of -1 from the service for position or duration is shown as "0:00".
                    int time = audioService.getPosition();
                    if (time != -1) {
                        seekBar.setProgress(time);
                        setCurrentTime(TimeFormatter.format(time));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    time = audioService.getDuration();
                    if (time != -1) {
                        setTotalTime(TimeFormatter.format(time));
                    } else {
                        setTotalTime("0:00");
                    }
                    // One progress update is posted a second later, and only while playing, so a
                    // paused or stopped track schedules none.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new SeekListener replaces the previous one on each call.
                seekBar.setOnSeekBarChangeListener(new SeekListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The manager's current playlist is set to this one before the SAVE request starts, since the
     * intent carries only the file name.
     */
    final void savePlaylist() {
        final Intent intent = new Intent("com.sydatra.naik.hashamdev.Audio60969.PlaylistManager.action.SAVE", null, this, Audio60969_PlaylistManager.class);
        intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME", "Audio60969_playlist.json");
        Audio60969_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    void startBlinking() {
        if (progressController != null) {
            progressController.start();
        }
    }

    /**
     * Both indicators are drawn from the stored modes, not from the playlist object.
     */
    void updateIndicators() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The lifecycle helper is called before the default back handling finishes the activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                // Play hands this playlist to the service, replacing whatever it held, and starts
                // at the playlist's current index, or 0 without a playlist.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.sydatra.naik.hashamdev.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.sydatra.naik.hashamdev.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // When the service is playing this playlist it moves to the previous track itself.
                // Otherwise only the local cursor moves and the rows are redrawn, with no playback
                // started.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    final BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                // Next works like previous: the service advances when it holds this playlist,
                // otherwise the local cursor advances with AdvanceReason.MANUAL.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    final BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles between the two modes with a confirming toast, based on the stored mode.
                if (getShuffleMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                final RepeatMode repeatMode = getRepeatMode();
                // Each press cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
                switch (repeatMode) {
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
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // onCreateContextMenu uses the row position as the item id and the action as the group id,
        // so the playlist index is the offset plus the id.
        final int itemId = item.getItemId();
        boolean handled;
        if (itemId != -1) {
            final int index = listOffset + itemId;
            switch (item.getGroupId()) {
                case 1:
                    // Groups 1 to 3 set the row as ringtone, notification or alarm sound, each
                    // only while its flag is on.
                    if (ringtoneEnabled) {
                        setItemAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setItemAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setItemAsSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        Intent shareIntent;
                        if (playlist != null) {
                            final AudioItem selected = playlist.getItem(index);
                            if (selected != null) {
                                final String label = buildTrackLabel(selected);
                                // Uses the same fallback as createShareIntent when the label is
                                // empty: listening_to with the app title.
                                final String shareString = label.length() == 0
                                        ? getString(R.string.listening_to, ActivityUtils.getAppTitle(this, themeStyle))
                                        : label;
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareString);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                shareIntent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            shareIntent = null;
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        final AudioItem selected = playlist.getItem(index);
                        if (selected != null) {
                            selected.getTrackType().isLiveStream();
                            // The selected item is recorded and the progress dialog shown;
                            // onPrepareDialog for that dialog is where the fetch actually starts.
                            pendingItem = selected;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        final AudioItem selected = playlist.getItem(index);
                        // Downloads only cacheable items that are not live streams; the two
                        // download groups differ only in the autoplay flag.
                        if (selected != null && selected.isCacheable() && !selected.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(selected.getUri(), false, true);
                            } else {
                                final Intent intent = new Intent("com.sydatra.naik.hashamdev.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.sydatra.naik.hashamdev.extra.FROM_URI", selected.getUri());
                                intent.putExtra("com.sydatra.naik.hashamdev.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        final AudioItem selected = playlist.getItem(index);
                        if (selected != null && selected.isCacheable() && !selected.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(selected.getUri(), false, false);
                            } else {
                                final Intent intent = new Intent("com.sydatra.naik.hashamdev.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.sydatra.naik.hashamdev.extra.FROM_URI", selected.getUri());
                                intent.putExtra("com.sydatra.naik.hashamdev.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; there is no intent fallback here.
                    if (playlist != null && cacheService != null) {
                        final AudioItem selected = playlist.getItem(index);
                        if (selected != null) {
                            cacheService.cancelDownload(selected.getUri());
                        }
                    }
                    break;
                case 14:
                    playTrack(index);
                    break;
                case 15:
                    playTrack(index);
                    break;
                case 16:
                    // Pause and stop act only when the row is the current track of the playlist
                    // the service holds, so other rows do nothing.
                    if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 18:
                    // Rewinding the current track seeks to 0 and resets its cached progress. For
                    // any other row only the cached progress is reset, which needs the cache
                    // service. The rows are redrawn only if something changed.
                    if (audioService != null && playlist != null) {
                        boolean changed;
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getUri(index), 0);
                            }
                            changed = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(index), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }
                        if (changed) {
                            final BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        final AudioItem selected = playlist.getItem(index);
                        if (selected != null) {
                            if (cacheService != null) {
                                cacheService.deleteItem(selected.getUri());
                            } else {
                                final Intent intent = new Intent("com.sydatra.naik.hashamdev.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.sydatra.naik.hashamdev.extra.FROM_URI", selected.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                // Unknown groups return the superclass result at once, skipping the handled flag.
                default:
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The controls stub is inflated with NO_ID, so the inflated view keeps its own ids and the
        // later findViewById calls for the buttons reach them.
        final ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            final View controls = stub.inflate();
            if (controls == null) {
                stub.setVisibility(View.GONE);
            } else {
                final TextView titleView = (TextView)controls.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // If ColorParser rejects the color string, the title keeps its default
                        // color.
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Keep the default text color.
                    }
                }
            }
        }
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        final ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        final ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        final View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }
        final View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }
        // The theme index is read only when not already set; it is then applied to the action bar
        // and reused for share text and refreshes.
        if (themeStyle == -1) {
            themeStyle = ActivityUtils.getThemeIndex(this);
        }
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActivityUtils.setupActionBar(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
            ActivityUtils.applyTheme(this, actionBar, themeStyle);
        }
        final ListView listView = getListView();
        registerForContextMenu(listView);
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio60969_background_image);
        }
        final View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(2134061875);
        }
        boolean restoringTrackInfo;
        if (savedInstanceState != null) {
            // Assigns the field and a local in one step; the local, together with an unfinished
            // fetch, decides whether track info is being restored.
            final boolean wasShowingTrackInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // Each key read here must match the one written in onSaveInstanceState, including
            // "LastBad7Html".
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            restoringTrackInfo = pendingItem != null || wasShowingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }
        needsRestore = false;
        // When the manager is idle, an expandable playlist is loaded from its saved file with a
        // one-day max age, or 0 while track info is on screen or being restored. A plain playlist
        // is built straight from the four resource arrays and shown at once.
        if (!Audio60969_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio60969_track_types, R.array.Audio60969_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? AlarmManager.INTERVAL_DAY : 0L);
            } else {
                playlist = new PlaylistBuilder(this).setId(PLAYLIST_ID)
                        .setTracks(this, R.array.Audio60969_track_files, R.array.Audio60969_track_titles,
                        R.array.Audio60969_track_descriptions, R.array.Audio60969_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getShuffleMode()).setRepeatMode(getRepeatMode())
                        .setOwnerClass(getClass().getName()).build();
                refreshList(listView);
            }
        } else {
            // While the manager is busy the broadcasts will bring the playlist. Only a fresh start
            // works out expandability here, since a recreated activity has already restored it. A
            // running expansion gets its spinner back.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio60969_track_types, R.array.Audio60969_track_files);
            }
            if (Audio60969_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        AudioHelper.init(this);
        final Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // Rows without a valid playlist index get no entries at all. Each entry uses the row
        // position as its item id and its action as the group id, which onContextItemSelected
        // decodes.
        final int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            final AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Track info is offered only when the row has an item; otherwise a generic header
                // is shown.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Ringtone is offered only when hasTelephony returns true, matching the refusal in
            // setItemAsSound.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Managed dialogs are created once per id by onCreateDialog and refreshed by
        // onPrepareDialog before each showing.
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                // The info view is inflated here and kept in trackInfoView so onPrepareDialog can
                // fill it each time.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new Audio60969DialogOkListener(this))
                        .setOnCancelListener(new Audio60969DialogCancelListener(this)).create();
                break;
            case DIALOG_GETTING_TRACK_INFO: {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new ProgressCancelListener(this));
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            final MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                // The share provider receives its intent when the menu is created, so the text
                // reflects the track at that moment.
                final ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh action stays only for expandable playlists; a spinner requested before the
        // menu existed is applied now that refreshItem is known.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        final AudioService service = audioService;
        // An unfinished metadata fetch is cancelled so it no longer reports back into this
        // finished activity.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        audioService = null;
        // The background image's drawables are released along with the view reference.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // Any row click starts playback of that row; the offset is 0 here, so the index equals the
        // position.
        final int index = listOffset + position;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(list, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before expanding, so refreshList can restore it
                // when the expanded list arrives.
                savePlaybackState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            // The shuffle items report false, so the chain at the end still passes them on to
            // ActivityUtils and the superclass.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                // Each repeat choice applies only when a playlist exists; otherwise it falls
                // through as unhandled.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    final AudioService service = audioService;
                }
                // This action shows the no_current_track toast in every case.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        // An item not handled here is offered to ActivityUtils next and only then to the
        // superclass.
        return handled || ActivityUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // List position and playlist state are written on every pause, so refreshList can restore
        // them after any reload.
        savePlaybackState();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Each section's heading, divider line and text are shown together when its field is
            // non-empty and hidden together otherwise; a missing title shows track_has_no_title
            // instead.
            if (showingTrackInfo && trackInfoView != null) {
                final TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                final TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                final View albumLine = trackInfoView.findViewById(R.id.album_line);
                final TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                final View yearLine = trackInfoView.findViewById(R.id.year_line);
                final TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll restore is posted rather than run at once, so it runs
                            // after this pass has set the new text.
                            scrollView.post(new Audio60969ScrollRestoreRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            final AudioItem item = pendingItem;
            if (item != null) {
                // A live stream is fetched remotely only when its URI counts as new; otherwise the
                // dialog gets the shared empty stats at once, which setStreamTrackInfo treats as
                // having none.
                if (item.getTrackType().isLiveStream()) {
                    if (hasNewTrackInfo(item.getUri())) {
                        pendingItem = item;
                        final RemoteMetadataTask task = new RemoteMetadataTask(new StreamStatsListener(this, item));
                        pendingTask = task;
                        task.execute(new String[]{item.getUri()});
                    } else {
                        postTrackInfo(item, TrackMetadata.empty());
                    }
                } else {
                    pendingItem = item;
                    final MetadataListener listener = new MetadataListener(this, item);
                    if (item.isAsset()) {
                        final AssetMetadataTask task = new AssetMetadataTask(listener);
                        pendingTask = task;
                        try {
                            final String fileName = item.getUri();
                            final String folder = playlist != null ? playlist.getFolder() : null;
                            // Asset paths are folder + "/" + name when the playlist has a
                            // non-empty folder. For example, folder "a" and name "b.mp3" give
                            // "a/b.mp3", while no folder gives "b.mp3".
                            final String assetPath = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                            task.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            pendingTask = null;
                            pendingItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new Audio60969TrackInfoErrorRunnable(this, item));
                            }
                        }
                    } else {
                        // Items that are not assets have their URI read by a FileInfoTask.
                        final FileInfoTask task = new FileInfoTask(listener);
                        pendingTask = task;
                        task.execute(new String[]{item.getUri()});
                    }
                }
            } else if (uiHandler != null) {
                uiHandler.post(new NoTrackRunnable(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            final SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                // Checks the submenu entries that match the stored modes each time the menu is
                // prepared; any unknown repeat mode checks "off".
                final MenuItem checkedItem = subMenu.findItem(getShuffleMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        final MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            final SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                final RepeatMode repeatMode = getRepeatMode();
                int checkedId;
                switch (repeatMode) {
                    case OFF:
                        checkedId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        checkedId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        checkedId = R.id.repeat_mode_all;
                        break;
                    default:
                        checkedId = R.id.repeat_mode_off;
                        break;
                }
                final MenuItem checkedItem = subMenu.findItem(checkedId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists react. An EXPANDED status expands again, a SAVED status
        // reloads with a one-day max age, and any other status does nothing.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            final PlaylistStatus status = Audio60969_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(AlarmManager.INTERVAL_DAY);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Kept in the field and applied in onResume, then cleared so it is applied once.
        listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // The flag is set while the configuration change retains state and cleared again in
        // onPause.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list state is also kept in the field, and onResume applies and clears it.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is captured only while it is showing; otherwise onCreate
        // falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        ActivityUtils.refreshActionBar(getSupportActionBar(), themeStyle);
        playerType = PodcastPreferences.getPlayerType(this);
        // The audio service is bound at most once per start cycle, while the cache service is
        // bound on every start.
        if (!isBound && !bindRequested) {
            bindRequested = true;
            final Intent intent = new Intent("com.sydatra.naik.hashamdev.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.sydatra.naik.hashamdev.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        // Each receiver is registered only when its field is null, and onStop unregisters it and
        // nulls the field, so the registrations always match up.
        if (audioReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.sydatra.naik.hashamdev.broadcast.STATE_CHANGED");
            filter.addAction("com.sydatra.naik.hashamdev.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.sydatra.naik.hashamdev.broadcast.POSITION_CHANGED");
            filter.addAction("com.sydatra.naik.hashamdev.broadcast.TRACK_CHANGED");
            filter.addAction("com.sydatra.naik.hashamdev.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.sydatra.naik.hashamdev.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.sydatra.naik.hashamdev.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.sydatra.naik.hashamdev.Audio60969.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.sydatra.naik.hashamdev.Audio60969.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.sydatra.naik.hashamdev.Audio60969.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.sydatra.naik.hashamdev.Audio60969.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.sydatra.naik.hashamdev.Audio60969.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // Runs before the service connection may have completed, so the bar can start disabled
        // until the service holds this playlist.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding.
        if (playlistExpandable && !Audio60969_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }
        // Unbinding resets both flags, so the next onStart binds afresh.
        if (isBound) {
            unbindService(audioConnection);
            isBound = false;
            bindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Cached views are dropped so the next onStart looks them up again, and any refresh
        // spinner is cleared before the helper's stop.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        final AudioService service = audioService;
    }
}

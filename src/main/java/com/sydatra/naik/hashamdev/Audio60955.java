/*
 * Shows one fixed audio playlist as a list and drives playback through a bound AudioService and
 * downloads through a bound AudioCacheService. The playlist is either built directly from four
 * string-array resources or, when those resources mark it expandable, loaded and expanded by
 * Audio60955_PlaylistManager. Results from the manager and the service come back as broadcasts;
 * the receivers update the play and pause buttons, the seek bar and the status line, and refresh
 * the list adapter. Shuffle and repeat modes are stored in a shared preferences file and copied
 * into both this screen's playlist and the service's. onStart binds the services and registers the
 * receivers, and onStop undoes both.
 */
package com.sydatra.naik.hashamdev;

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
 * Registered in onCreate as the click listener for play, pause, prev, next and the shuffle and
 * repeat boxes, so onClick tells them apart by view id. A ListActivity, so list rows arrive
 * through onListItemClick and long presses through the context-menu callbacks.
 */
public class Audio60955 extends SherlockListActivity implements View.OnClickListener {

    private static boolean defaultTrue = true;
    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
    /**
     * -1 means not yet looked up. onCreate resolves it once through ActivityUtils.getThemeIndex,
     * and it is then used to theme the action bar and to pick the app title for share text.
     */
    int themeIndex = -1;

    /**
     * Replaced in every onStart with the value from PodcastPreferences.getPlayerType.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Set in onCreateOptionsMenu only while needRefreshAction is true and null otherwise.
     * showRefreshSpinner and hideRefreshSpinner swap its action view.
     */
    private MenuItem refreshMenuItem;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private View trackInfoView;
    /**
     * True when a spinner was asked for before the options menu existed. onCreateOptionsMenu reads
     * it and shows the spinner then; it is also saved in the instance state so the request
     * survives recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether the refresh item stays in the options menu. It is set to true wherever the
     * playlist is found to be expandable, and saved in the instance state.
     */
    private boolean needRefreshAction;
    private Toast toast = null;
    /**
     * Checked by onStart and playTrackAt before binding the player service; together with
     * bindRequested it keeps a second bind from being issued. onStop clears both after unbinding.
     */
    boolean isBound = false;
    private boolean bindRequested = false;
    /**
     * These flags gate the ringtone, notification and alarm entries in the context menu and the
     * matching branches of onContextItemSelected. Each starts true.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationSoundEnabled = true;
    private boolean alarmSoundEnabled = true;
    /**
     * shareEnabled gates the Share entry of the context menu; shareMenuEnabled decides whether the
     * action-bar share item is kept or removed in onCreateOptionsMenu.
     */
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * When true, the playlist comes from the playlist manager instead of straight from resources.
     * onStop then saves it and onRestart reloads or re-expands it.
     */
    private boolean playlistIsExpandable;
    /**
     * Set to true in onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean retainingConfig;
    /**
     * True while the track-info dialog (id 2) is on screen. onPrepareDialog fills that dialog only
     * when this is set. When it is restored as true, onCreate loads the playlist with a max age of
     * 0.
     */
    boolean showingTrackInfo;
    boolean blinkVisible = false;
    /**
     * List scroll state taken from the saved bundle in onRestoreInstanceState. onResume applies it
     * once and then clears it, so a later resume does not jump back.
     */
    private Parcelable listState;
    /**
     * Created during construction on the main thread, so runnables posted here (metadata results,
     * error toasts) run on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Rotation of the default display, recorded at the end of onCreate.
     */
    private int displayRotation = -1;

    /**
     * Text shown in the track-info dialog. setTrackInfo fills these fields, onPrepareDialog reads
     * them, and they are saved and restored so the dialog can be rebuilt after recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the track-info dialog's scroll view, captured in onSaveInstanceState and
     * restored in onCreate.
     */
    int trackInfoScrollY;
    /**
     * The item whose track info is being fetched. The context menu sets it before showing dialog
     * 3, onPrepareDialog starts a task for it, and postTrackInfo clears it. It is saved as
     * "GettingTrackInfo" so a fetch in progress is resumed after recreation.
     */
    AudioItem pendingTrackItem;
    /**
     * The metadata task that is running, if any. postTrackInfo clears it and onDestroy cancels it.
     */
    TrackInfoTask infoLoadTask;

    /**
     * Compared with a live stream's uri in hasNewHtml. When they are equal, no remote metadata
     * task is started. Declared volatile so a write made on another thread is seen here. It is
     * saved under "LastBad7Html".
     */
    volatile String lastBad7Html;
    /**
     * Last text given to setStatusText, kept even when the title view is missing. The receivers
     * compare it with the no_track string, and it is saved under "StatusText".
     */
    String statusText;

    /**
     * Looked up again on every updateSeekBar call and set to null in onStop, so the receivers
     * check it for null before using it.
     */
    SeekBar seekBar;
    AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * A new task is made for each state-change broadcast and only the latest reference is kept;
     * onStop cancels that one.
     */
    QueueCacheRefreshTask cacheRefreshTask;
    /**
     * True while the cache service is bound. onStart binds when it is false, and onStop unbinds
     * and clears it.
     */
    boolean cacheBound;
    Playlist playlist;
    /**
     * Added to list positions to turn them into playlist indexes in onListItemClick,
     * onCreateContextMenu and onContextItemSelected.
     */
    private int playlistOffset;

    AudioCacheService audioCacheService;

    ExpandTask playlistLoadTask;

    /**
     * Started when the service reports Paused and stopped for Playing, Preparing and Stopped. Each
     * stop path also makes currentTimeView VISIBLE again, so the time display is never left hidden
     * by the runnable.
     */
    ProgressController progressTicker = new ProgressController(new BlinkRunnable3(this));
    TextView currentTimeView;
    private ImageView backgroundImage;
    private ServiceConnection playerConnection = new PlayerServiceConnection3(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection4(this);
    /**
     * updateSeekBar posts this on the seek bar with a 1000 ms delay while the service is playing.
     */
    Runnable seekBarUpdater = new ProgressUpdateRunnable3(this);
    /**
     * One-shot request consumed by refreshListAdapter, which may start index 0 and then clears it.
     * onCreate resets it to false.
     */
    boolean needsPlaybackSync;

    private class AudioCacheServiceReceiver extends BroadcastReceiver {
        Audio60955 activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Cache broadcasts are not shown in this screen
        }

    }

    /**
     * Acts on service broadcasts only while this screen's playlist matches the service's playlist,
     * so playback started from another playlist does not move these controls. After a state change
     * it also redraws the list rows and starts a cache refresh task.
     */
    class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (isPlayingThisPlaylist()) {
                if ("com.sydatra.naik.hashamdev.broadcast.STATE_CHANGED".equals(action)) {
                    String stateName = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.STATE");
                    intent.getIntExtra("com.sydatra.naik.hashamdev.extra.PLAYER_TYPE", 0);
                    // valueOf throws when the STATE extra is missing or names no PlayerState, so
                    // the sender has to include a valid state name.
                    PlayerState state = PlayerState.valueOf(stateName);
                    // States outside these four leave the buttons and seek bar alone, but the list
                    // is still redrawn and a cache refresh is still started below.
                    switch(state) {

                        case Paused:
                            updatePlayPauseButtons(false);
                            if (progressTicker != null) {
                                progressTicker.start();
                            }
                            break;

                        case Playing:
                            // The seek bar is set up first so the duration and position are in
                            // place before the buttons switch to the pause state.
                            updateSeekBar();
                            updatePlayPauseButtons(true);
                            if (progressTicker != null && currentTimeView != null) {
                                progressTicker.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                            break;

                        case Preparing:
                            if (audioService != null) {
                                setStatusText(audioService.getNowPlayingText());
                            }
                            updatePlayPauseButtons(true);
                            if (progressTicker != null && currentTimeView != null) {
                                progressTicker.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                            if (seekBar != null) {
                                // A track that is preparing has no position yet, so the bar and
                                // the time text are both reset to zero.
                                seekBar.setProgress(0);
                            }
                            setCurrentTime("0:00");
                            break;

                        case Stopped:
                            // onStop sets seekBar to null, so it is looked up again here before
                            // being reset.
                            if (seekBar == null) {
                                seekBar = (SeekBar) findViewById(R.id.seekbar);
                            }
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            setCurrentTime("0:00");
                            updatePlayPauseButtons(false);
                            if (progressTicker != null && currentTimeView != null) {
                                progressTicker.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }
                            // The status line is cleared after a stop unless it already shows the
                            // no_track placeholder, which is kept.
                            if (statusText != null && !(statusText.equals(getString(R.string.no_track)))) {
                                setStatusText("");
                            }
                            break;

                    }
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // owner is assigned before execute so the task has this activity from the
                    // start. The field keeps only the newest task, which is the one onStop
                    // cancels.
                    cacheRefreshTask = new QueueCacheRefreshTask();
                    cacheRefreshTask.owner = Audio60955.this;
                    cacheRefreshTask.execute();
                } else {
                    if ("com.sydatra.naik.hashamdev.broadcast.POSITION_CHANGED".equals(action)) {
                        // Ignored when seekBar is null, which is the case after onStop. The extra
                        // defaults to 0 when missing.
                        if (seekBar != null) {
                            int seekPosition = intent.getIntExtra("com.sydatra.naik.hashamdev.extra.SEEK_POSITION", 0);
                            seekBar.setProgress(seekPosition);
                            setCurrentTime(TimeFormatter.format(seekPosition));
                        }
                    } else if ("com.sydatra.naik.hashamdev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                        String nowPlayingText = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.NOW_PLAYING_TEXT");
                        // Empty or missing text becomes the no_track string. With the service
                        // Stopped, new text is kept only if the screen shows nothing or the
                        // placeholder; otherwise it becomes "". For example, a stopped service
                        // reporting "Song A" while the screen shows "Song B" leaves an empty
                        // status line.
                        if (nowPlayingText == null || nowPlayingText.length() == 0) {
                            nowPlayingText = getString(R.string.no_track);
                        } else if (audioService != null && audioService.getState() == PlayerState.Stopped) {
                            if (statusText == null || statusText.equals(getString(R.string.no_track))) {
                                // Keep the text
                            } else {
                                nowPlayingText = "";
                            }
                        }
                        setStatusText(nowPlayingText);
                    } else if ("com.sydatra.naik.hashamdev.broadcast.TRACK_CHANGED".equals(action)) {
                    } else if ("com.sydatra.naik.hashamdev.broadcast.ERROR".equals(action)) {
                        // A null message leaves the status line unchanged.
                        String errorMessage = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.ERROR_MESSAGE");
                        if (errorMessage != null) {
                             setStatusText(errorMessage);
                        }
                    }
                }
            }
        }
    }

    /**
     * Registered in onStart for SetRingtoneService's two result actions and unregistered in
     * onStop.
     */
    private class SetRingtoneReceiver extends BroadcastReceiver {

        final Audio60955 activity;

        public SetRingtoneReceiver(final Audio60955 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Neither result is acted on here
            if ("com.sydatra.naik.hashamdev.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.sydatra.naik.hashamdev.SetRingtoneService.ERROR".equals(action)) {
            }
        }

    }

    /**
     * Handles the playlist manager's replies to the LOAD, EXPAND and SAVE requests that this
     * screen sends.
     */
    class PlaylistManagerReceiver extends BroadcastReceiver {

        final Audio60955 activity;

        public PlaylistManagerReceiver(final Audio60955 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.sydatra.naik.hashamdev.Audio60955.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

                // Computed before the playlist field is replaced. It is true when the service has
                // no playlist or is on this screen's old playlist, so the service is switched to
                // the new playlist only when it was not busy with a different one.
                boolean updateServicePlaylist =
                    activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                        (activity.audioService.getPlaylist().matches(activity.playlist)));
                // The modes come from the shared preferences and are forced onto the loaded
                // playlist, so the user's current choice wins over whatever was stored with the
                // file.
                RepeatMode repeatMode = getRepeatMode();
                PlaylistMode playlistMode = getPlaylistMode();
                // The manager hands the playlist over through a static field. A null result
                // changes nothing on screen.
                Playlist newPlaylist = Audio60955_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    activity.playlist = newPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);
                    // Called after the field has been replaced, so inside updatePlaylist the field
                    // and the argument are the same playlist.
                    updatePlaylist(activity.playlist);
                    refreshListAdapter(getListView());
                    updateShuffleIndicator(getPlaylistMode());
                    updateRepeatIndicator(getRepeatMode());
                    // A loaded playlist is written back at once through the manager. The expand
                    // path below needs no save here because its request already asks the manager
                    // to save after expanding.
                    savePlaylist();
                    if (updateServicePlaylist) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refreshPlaylist();
                    }
                    updateSeekBar();

                    // A paused track leaves the service idle, so the ticker has to be started
                    // again here; no new Paused broadcast will come.
                    if (activity.audioService != null && isPlayingThisPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
                        if (progressTicker != null) {
                            progressTicker.start();
                        }
                    }
                }
            } else if ("com.sydatra.naik.hashamdev.Audio60955.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Nothing usable was stored, so the playlist is rebuilt from the resource arrays.
                expandPlaylist();
            } else if ("com.sydatra.naik.hashamdev.Audio60955.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean updateServicePlaylist =
                    activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                        (activity.audioService.getPlaylist().matches(activity.playlist)));
                RepeatMode repeatMode = getRepeatMode();
                PlaylistMode playlistMode = getPlaylistMode();
                Playlist newPlaylist = Audio60955_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    activity.playlist = newPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);
                    updatePlaylist(activity.playlist);
                    refreshListAdapter(getListView());
                    updateShuffleIndicator(getPlaylistMode());
                    updateRepeatIndicator(getRepeatMode());
                    if (updateServicePlaylist) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refreshPlaylist();
                    }
                }
                // The spinner is hidden whether or not a playlist came back.
                hideRefreshSpinner();
            } else if ("com.sydatra.naik.hashamdev.Audio60955.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.sydatra.naik.hashamdev.Audio60955.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString = intent.getStringExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // valueOf throws on an unknown status name. Only ERROR_EXPANDING has an effect
                    // here: it ends the spinner that expandPlaylist started.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshSpinner();
                            break;
                    }
                }
            }
        }
    }

    /**
     * Builds the share or headline text for an item and wraps it in the listening_to string. With
     * title "Song", artist "A", no album and year "1999", the label is "Song (A, 1999)"; with only
     * album "B" it is "Song (B)". An item without a title uses its uri, and a null item yields
     * listening_to with an empty label.
     */
    private String buildTrackLabel(AudioItem item) {
        String trackLabel = "";
        if (item != null) {
            trackLabel = item.getTitle();
            if (trackLabel != null && trackLabel.length() > 0) {
                String artistString = item.getArtist();
                String albumString = item.getAlbum();
                String yearString = item.getYear();
                boolean hasArtist = artistString != null && artistString.length() > 0;
                boolean hasAlbum = albumString != null && albumString.length() > 0;
                boolean hasYear = yearString != null && yearString.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    trackLabel += " (";
                    if (hasArtist) {
                        trackLabel += artistString;
                        if (hasAlbum) {
                            trackLabel += ", " + albumString;
                        }
                        if (hasYear) {
                            trackLabel += ", " + yearString;
                        }
                    } else {
                        if (hasAlbum) {
                            trackLabel += albumString;
                            if (hasYear) {
                                trackLabel += ", " + yearString;
                            }
                        } else {
                            if (hasYear) {
                                trackLabel += yearString;
                            }
                        }
                    }
                    trackLabel += ")";
                }
                // The uri is appended only when the item asks for it with isLink, separated by
                // one space.
                if (item.isLink()) {
                    // The separating space is added only when there is a label before the uri.
                    if (trackLabel.length() > 0) {
                        trackLabel += " ";
                    }
                    trackLabel += item.getUri();
                }
            } else {
                String url = item.getUri();
                if (url != null && url.length() > 0) {
                    trackLabel = item.getUri();
                } else {
                    trackLabel = "";
                }
            }
        }
        String headline = getString(R.string.listening_to, trackLabel);
        return headline;
    }

    /**
     * Checks in order: external storage mounted, a playlist present, a valid index, an item that
     * is not a live stream, and telephony when the type is a ringtone. Each failure shows its own
     * toast. On success SetRingtoneService receives the item, the playlist folder and the type.
     */
    private void setRingtoneForItem(int which, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(which)) {
                    item = playlist.getItem(which);
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(Audio60955.this,
                            getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
                            Toast.LENGTH_LONG).show();
                    } else {
                        // Only ringtones need a phone; notification and alarm sounds are allowed
                        // on devices without telephony.
                        if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
                            Intent intent = new Intent(Audio60955.this, SetRingtoneService.class);
                            intent.putExtra("com.sydatra.naik.hashamdev.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.sydatra.naik.hashamdev.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.sydatra.naik.hashamdev.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        } else {
                            Toast.makeText(Audio60955.this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(Audio60955.this,
                        R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Audio60955.this,
                    R.string.error_no_playlist,
                    Toast.LENGTH_LONG).show();
            }
        } else {
            // getRingtoneTypeName throws for unknown types, so type has to be one of the three
            // RingtoneManager constants handled there.
            Toast.makeText(Audio60955.this,
                getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
                Toast.LENGTH_LONG).show();
        }
    }

    /**
     * maxAge is in milliseconds. onCreate passes 0 when track info is showing or pending, and
     * 86,400,000 (one day) otherwise; onRestart always passes one day. The manager answers with
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAge) {
        Intent loadIntent = new Intent("com.sydatra.naik.hashamdev.Audio60955.PlaylistManager.action.LOAD", null,
            this, Audio60955_PlaylistManager.class);
        loadIntent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME",
            "Audio60955_playlist.json");
        loadIntent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadIntent);
    }

    /**
     * The first call creates the PlaylistAdapter; later calls only swap its playlist. The scroll
     * position saved by savePlaybackPosition is then restored, falling back to row 0 at offset 0.
     * The listView argument only guards against null; the restore uses getListView.
     */
    private void refreshListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio60955));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
            if (sharedPreferences != null) {
                int listIndex = sharedPreferences.getInt("listIndex", 0);
                int top = sharedPreferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, top);
            }

            // Runs once per request: the flag is cleared after the first sync. Index 0 is played
            // when the service is idle, or is busy with a different playlist.
            if (needsPlaybackSync && playlist != null && audioService != null) {
                // Example: with the service idle, or playing a different playlist, track 0 of this
                // playlist starts; if the service is already on this playlist, nothing is started.
                boolean isPlayingThisPlaylist =
                    playlist.matches(audioService.getPlaylist());
                boolean isIdle = audioService.isIdle();
                boolean isBusyOtherPlaylist = audioService.isActive() && !isPlayingThisPlaylist;

                // If it is idle, or busy with a different playlist, play index 0
                if (isIdle || isBusyOtherPlaylist) {
                    playTrackAt(0);
                }
                needsPlaybackSync = false;
            }
        }
    }

    // Fills the fields shown by the track info dialog
    void setTrackInfo(AudioItem item, TrackMetadata trackInfo) {
        // The comparison is by reference, so only the object returned by empty() counts as having
        // no metadata.
        if (trackInfo != null && trackInfo != TrackMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (trackInfo.getSongTitle().length() > 0) {
                // With title "Radio X" and song title "Tune", the title reads "Radio X", a blank
                // line, then "Tune".
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + trackInfo.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // A status of 0 reads as offline and any other value as online. The four listener and
            // bitrate lines follow, each on its own line.
            trackInfoShoutcast = new StringBuilder()
                .append(trackInfo.getStatus() != 0 ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline)).append(lineSeparator)
                .append(getString(R.string.metadata_current_listeners,
                    trackInfo.getCurrentListeners(), trackInfo.getUniqueListeners())).append(lineSeparator)
                .append(getString(R.string.metadata_peak_listeners,
                    trackInfo.getPeakListeners())).append(lineSeparator)
                .append(getString(R.string.metadata_max_listeners,
                    trackInfo.getMaxListeners())).append(lineSeparator)
                .append(getString(R.string.metadata_bitrate,
                    trackInfo.getBitrate())).toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared, so onPrepareDialog hides those three rows.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * The task and the pending item are cleared before the result is posted, so a save that
     * follows does not restart the fetch. PlayTrackRunnable2 runs later on the UI thread through
     * handler.
     */
    void postTrackInfo(AudioItem disqueTrack, TrackMetadata trackInfo) {
        infoLoadTask = null;
        pendingTrackItem = null;
        if (handler != null) {
            handler.post(new PlayTrackRunnable2(this, disqueTrack, trackInfo));
        }
    }

    void updateShuffleIndicator(PlaylistMode shuffleMode) {
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            // Any mode other than SHUFFLE shows the "off" icon.
            switch (shuffleMode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Sets the mode on this screen's playlist, shuffling it when SHUFFLE is chosen, then on the
     * service's playlist, then stores it. The service's playlist is shuffled only when
     * hasSameOrder says it does not already have the local order, so the two do not end up with
     * two different shuffles.
     */
    private void setPlaylistMode(PlaylistMode playOrder, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(playOrder);
            if (playOrder == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist svcPlaylist = null;
        if (audioService != null) {
            svcPlaylist = audioService.getPlaylist();
        }
        if (svcPlaylist != null) {
            svcPlaylist.setPlaylistMode(playOrder);
            if (playOrder == PlaylistMode.SHUFFLE) {
                boolean flush = true;
                if (playlist != null) {
                    if (svcPlaylist.hasSameOrder(playlist)) {
                        flush = false;
                    }
                }
                if (flush) {
                    svcPlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(playOrder);
        // Stored in the shared file that getPlaylistMode reads; commit writes it before returning.
        // A null or empty message shows no toast, which is how the menu items select a mode
        // without one.
        SharedPreferences settings = getSharedPreferences("com.sydatra.naik.hashamdev.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playOrder.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (repeatMode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * The service, the local playlist, the indicator and the shared file are all updated, so every
     * later getRepeatMode call sees the new mode.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences settings = getSharedPreferences("com.sydatra.naik.hashamdev.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void updatePlayPauseButtons(boolean isPlaying) {
        // Playback of another playlist counts as not playing, so this screen then shows its play
        // button. Exactly one of the two buttons is visible after this call.
        isPlaying = (isPlaying && isPlayingThisPlaylist());
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // True when the cache service holds a local file for the uri
    boolean isCached(String uri) {
        // False when the cache service is unbound or the uri is empty; otherwise the file at the
        // cache path the service gives for the uri must exist.
        return audioCacheService != null && uri != null && uri.length() > 0
            && new File(audioCacheService.getCacheFilePath(uri)).exists();
    }

    boolean hasNewHtml(String html) {
        // True for any non-null value that differs from lastBad7Html. While that field is null,
        // every non-null value counts as new.
        boolean newHtml = (html != null && (!html.equals(lastBad7Html)));
        return newHtml;
    }

    /**
     * The index is a playlist index and is also used to read the adapter row, so the list has to
     * show the playlist from position 0. Auto-resume is turned off before the play intent is sent,
     * and TRACK_INDEX names the track.
     */
    void playTrackAt(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem selectedTrack = (AudioItem) getListAdapter().getItem(index);
        if (selectedTrack != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                // setAutoResume(false) is set before the play intent is sent.
                audioService.setAutoResume(false);
                String action = audioService.getPlayAction();
                Intent playerIntent = new Intent(action, null, Audio60955.this, audioService.getClass());
                playerIntent.putExtra("com.sydatra.naik.hashamdev.extra.TRACK_INDEX", index);
                startService(playerIntent);
                // Clearing the cached title view makes updateSeekBar refill the status text from
                // the service on its next call.
                trackTitleView = null;
                // Without a binding, the service is bound now and the seek bar waits for the
                // connection; with one, the bar is updated at once.
                if (!isBound) {
                    bindRequested = true;
                    bindService(playerIntent, playerConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    // Hands a newly loaded playlist to the service, keeping its current track
    void updatePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkConsistency();
                // A service on some other playlist that does not match the new one is left alone.
                // Example: the service is on index 3 and the new playlist holds that item at index
                // 5, so 5 becomes the new current index.
                if (!servicePlaylist.isSame(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The stored index is kept only while the new playlist holds the service's
                    // current item there. If not, the item is looked up in the new playlist, first by item and
                    // then by uri. -1 means not found, and then the new playlist's index is left
                    // as it was.
                    int index = servicePlaylist.getCurrentIndex();
                    if (!newPlaylist.isValidIndex(index) || !AudioItem.isSame(newPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's player state is copied into the new playlist, so the playlist
                // records whether it is playing or paused.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // The service gets the new playlist in every case that reaches here, including when it
            // had no playlist before.
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // A single Toast is reused, so quick messages replace one another instead of queuing.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    private String getRingtoneTypeName(int type) {
        String name;
        switch (type) {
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
                // Only the three RingtoneManager types have names; any other type throws.
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /**
     * The view is looked up lazily and cached. A missing view makes this call do nothing.
     */
    private void setTotalTime(String duration) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(duration);
        }
    }

    final void setCurrentTime(String duration) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(duration);
        }
    }

    /**
     * The text is stored before the view is looked up, so it is kept and saved even when the view
     * is missing.
     */
    final void setStatusText(String statusText) {
        this.statusText = statusText;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(statusText);
        }
    }

    /**
     * Builds an empty playlist with the fixed id and the current modes and hands it to the manager
     * through its static field. The manager is then asked to fill it from the four resource arrays
     * and save it to the same file that loading reads. The reply is PLAYLIST_EXPANDED or ERROR,
     * and the refresh spinner runs until then.
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent("com.sydatra.naik.hashamdev.Audio60955.PlaylistManager.action.EXPAND", null,
            this.getApplicationContext(), Audio60955_PlaylistManager.class);

        Playlist expandPlaylist = new PlaylistBuilder(this)
            .setId("Audio60955/playlist_456750_391844_60955")
            .setLoadMode(PlaylistLoadMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setOwnerClass(this.getClass().getName())
            .build();

        if (expandPlaylist != null) {
            Audio60955_PlaylistManager.setCurrentPlaylist(expandPlaylist);
            expandIntent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio60955_track_files);
            expandIntent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio60955_track_titles);
            expandIntent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio60955_track_descriptions);
            expandIntent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio60955_track_types);

            expandIntent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME",
                "Audio60955_playlist.json");
            expandIntent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(expandIntent);
            showRefreshSpinner();
        } else {
            // With no playlist to expand, the list is redrawn with whatever playlist is already
            // held.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
    }

    /**
     * The stored name wins and defaults to OFF. valueOf throws on an unknown name and never
     * returns null, so the fallbacks below apply only when no preferences object is returned.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences sharedPrefs = getSharedPreferences("com.sydatra.naik.hashamdev.AudioActivity", MODE_PRIVATE);
        if (sharedPrefs != null) {
            repeatMode = RepeatMode.valueOf(sharedPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Same order as getRepeatMode: the stored name, defaulting to SEQUENTIAL, then the local
     * playlist, the service, and SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        SharedPreferences sharedPrefs = getSharedPreferences("com.sydatra.naik.hashamdev.AudioActivity", MODE_PRIVATE);
        if (sharedPrefs != null) {
            playlistMode = PlaylistMode.valueOf(sharedPrefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
        }
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                playlistMode = audioService.getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Saves the first visible row and its top offset, which refreshListAdapter restores. For
     * example, with row 7 first and scrolled 12 px up, listIndex is 7 and listTop is -12. The
     * player state and current track are saved too when a playlist exists.
     */
    private void savePlaybackPosition() {
        int firstItem = getListView().getFirstVisiblePosition();
        View firstView = getListView().getChildAt(0);
        int top = (firstView == null ? 0 : firstView.getTop());
        SharedPreferences sharedPrefs = null;

        sharedPrefs = getPreferences(MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstItem);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Used throughout as the test for whether the service's playback belongs to this screen; it is
     * false while either side is missing.
     */
    final boolean isPlayingThisPlaylist() {
        return
            audioService != null &&
            playlist != null &&
            playlist.matches(audioService.getPlaylist());
    }

    private boolean hasTelephony() {
        TelephonyManager telephonyManager =
            (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE counts as
        // none.
        return telephonyManager == null ||
            telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Prefers the service's now-playing text, plus the uri for link items. Without a service track
     * it uses the local current item's label, and as a last resort the app title. For example, a
     * link item playing "Song" gives "listening_to(Song) uri".
     */
    private Intent createShareIntent() {
        String shareText = "";
        if (audioService != null && audioService.hasTrack()) {
            String statusString = audioService.getNowPlayingText();
            if (statusString != null && statusString.length() > 0 && !statusString.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, statusString);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.isLink()) {
                    if (shareText.length() > 0) {
                        shareText += " ";
                    }
                    shareText += item.getUri();
                }
            }
        } else {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                shareText = buildTrackLabel(playlist.getCurrentItem());
            }
        }
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to, ActivityUtils.getAppTitle(this, themeIndex));
        }
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
        return shareIntent;
    }

    private void showRefreshSpinner() {
        // Without a menu item yet, the request is remembered and onCreateOptionsMenu shows the
        // spinner later.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            // Shown once the options menu has been created
            startProgressWhenReady = true;
        }
    }

    final void hideRefreshSpinner() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // The pending request is dropped too, so a menu created later shows no spinner.
        startProgressWhenReady = false;
    }

    /**
     * The bar is enabled only while the service plays this playlist. A position or duration of -1
     * is shown as 0:00. A new change listener is installed on each call, and while playing the
     * updater is scheduled for one second later.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setStatusText(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekBarUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new ProgressSeekListener3(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The playlist is handed over through the manager's static field before the SAVE request, and
     * the same file name is used as for loading and expanding.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent("com.sydatra.naik.hashamdev.Audio60955.PlaylistManager.action.SAVE", null,
            this, Audio60955_PlaylistManager.class);
        saveIntent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME",
            "Audio60955_playlist.json");
        Audio60955_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                // Start playing
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    String action = audioService.getPlayAction();
                    Intent playerIntent = new Intent(action, null,
                        Audio60955.this, audioService.getClass());
                    playerIntent.putExtra("com.sydatra.naik.hashamdev.extra.TRACK_INDEX",
                        (playlist == null) ? 0 : playlist.getCurrentIndex());
                    // PLAYER_TYPE is sent as 0 here and in onStart.
                    playerIntent.putExtra("com.sydatra.naik.hashamdev.extra.PLAYER_TYPE", 0);
                    startService(playerIntent);
                }
            } else if (id == R.id.pause) {
                // Pause playing
                if (audioService != null) {
                    String action = audioService.getPauseAction();
                    Intent playerIntent = new Intent(action, null,
                        Audio60955.this, audioService.getClass());
                    startService(playerIntent);
                }
            } else if (id == R.id.stop) {
                // Stop playing
                if (audioService != null) {
                    String action = audioService.getStopAction();
                    Intent playerIntent = new Intent(action, null, this,
                        audioService.getClass());
                    startService(playerIntent);
                }
            } else if (id == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    // Tell the service to go to the previous track
                    String action = audioService.getPreviousAction();
                    Intent playerIntent = new Intent(action, null,
                        Audio60955.this, audioService.getClass());
                    startService(playerIntent);
                } else {
                    if (playlist != null) {
                        // Manually select the previous playlist track
                        playlist.previous();
                        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(Audio60955.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    // Tell the service to go to the next track
                    String action = audioService.getNextAction();
                    Intent playerIntent = new Intent(action, null,
                        Audio60955.this, audioService.getClass());
                    startService(playerIntent);
                } else {
                    if (playlist != null) {
                        // Manually select the next playlist track
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(Audio60955.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL switches to SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Each tap cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
                RepeatMode repeatMode = getRepeatMode();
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
                }
            }
        }
    }

    /**
     * Menu item ids carry the list position and group ids pick the action, so the offset is added
     * to get a playlist index. An id of -1 and unknown groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean rval = false;

        int off = item.getItemId();
        if (off != -1) {
            rval = true;
            off += playlistOffset;
            switch (item.getGroupId()) {
                case 1:
                    // Ringtone
                    if (ringtoneEnabled) {
                        setRingtoneForItem(off, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2:
                    // Notification
                    if (notificationSoundEnabled) {
                        setRingtoneForItem(off, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3:
                    // Alarm
                    if (alarmSoundEnabled) {
                        setRingtoneForItem(off, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case 4:
                    // Share
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(off);
                            if (audioItem != null) {
                                String shareText = buildTrackLabel(audioItem);
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to, ActivityUtils.getAppTitle(this, themeIndex));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(Audio60955.this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(Audio60955.this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;

                case 6:
                    // Track Info
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(off);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            pendingTrackItem = audioItem;
                            // Dialog 3 is the progress dialog; its onPrepareDialog starts fetching
                            // metadata for pendingTrackItem.
                            showDialog(3);
                        }
                    }
                    break;

                case 11:
                    // Download to cache and play
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(off);
                        if (audioItem != null) {
                            if (audioItem.isCacheable()) {
                                // Live streams and items that are not cacheable are skipped. With
                                // the cache service bound it downloads directly; otherwise an
                                // intent starts the service with the same uri and the AUTOPLAY
                                // flag.
                                if (!audioItem.getTrackType().isLiveStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(audioItem.getUri(), false, true);
                                    } else {
                                        Intent downloadIntent = new Intent("com.sydatra.naik.hashamdev.AudioCache.action.DOWNLOAD", null,
                                            this.getApplicationContext(), AudioCacheService.class);
                                        downloadIntent.putExtra("com.sydatra.naik.hashamdev.extra.FROM_URI", audioItem.getUri());
                                        downloadIntent.putExtra("com.sydatra.naik.hashamdev.extra.AUTOPLAY", true);
                                        startService(downloadIntent);
                                    }
                                }
                            }
                        }
                    }
                    break;

                case 12:
                    // Download to cache
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(off);
                        if (audioItem != null) {
                            if (audioItem.isCacheable()) {
                                if (!audioItem.getTrackType().isLiveStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(audioItem.getUri(), false, false);
                                    } else {
                                        Intent downloadIntent = new Intent("com.sydatra.naik.hashamdev.AudioCache.action.DOWNLOAD", null,
                                            this.getApplicationContext(), AudioCacheService.class);
                                        downloadIntent.putExtra("com.sydatra.naik.hashamdev.extra.FROM_URI", audioItem.getUri());
                                        downloadIntent.putExtra("com.sydatra.naik.hashamdev.extra.AUTOPLAY", false);
                                        startService(downloadIntent);
                                    }
                                }
                            }
                        }
                    }
                    break;

                case 13:
                    // Cancel download
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(off);
                        if (audioItem != null) {
                            // Needs the bound cache service; nothing is sent when it is unbound.
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;

                case 14:
                    // Play
                    playTrackAt(off);
                    break;

                case 15:
                    // Play
                    playTrackAt(off);
                    break;

                case 16:
                    // Pause
                    if (audioService != null && playlist != null) {
                        // Acts only on the row that is the current track of the playlist the
                        // service is using. Auto-resume is turned off before the pause is sent.
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(off)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            String action = audioService.getPauseAction();
                            Intent playerIntent = new Intent(action, null,
                                Audio60955.this, audioService.getClass());
                            startService(playerIntent);
                        }
                    }
                    break;

                case 17:
                    // Stop
                    if (audioService != null && playlist != null) {
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(off)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            String action = audioService.getStopAction();
                            Intent playerIntent = new Intent(action, null, this,
                                audioService.getClass());
                            startService(playerIntent);
                        }
                    }
                    break;

                case 18:
                    // Reset the saved position
                    boolean updated = false;
                    if (audioService != null && playlist != null) {
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(off)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(
                                    playlist.getUri(off),
                                    0
                                );
                            }
                            updated = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(
                                playlist.getUri(off),
                                0
                            );
                            updated = true;
                        }
                    }
                    if (updated) {
                        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                    break;

                case 19:
                    // Delete from cache
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(off);
                        if (audioItem != null) {
                            // Falls back to a DELETE intent for the cache service when it is not
                            // bound.
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(audioItem.getUri());
                            } else {
                                Intent deleteIntent = new Intent("com.sydatra.naik.hashamdev.AudioCache.action.DELETE", null,
                                    this.getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.sydatra.naik.hashamdev.extra.FROM_URI", audioItem.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;

                default:
                    rval = super.onContextItemSelected(item);
                    break;
            }
        } else {
            rval = super.onContextItemSelected(item);
        }
        return rval;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Wires the controls, theme, action bar and context menu, restores the saved state, then
        // picks the playlist source. If the manager is idle, an expandable playlist is loaded and
        // anything else is built directly from the resources. If the manager is busy, no new
        // request is made and the reply arrives through the receiver that onStart registers.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // With View.NO_ID the inflated controls keep the ids from their own layout, so
        // findViewById below can find play, pause, prev and next.
        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.music_controls);
            musicControlsStub.setInflatedId(View.NO_ID);
            View musicControlsView = musicControlsStub.inflate();
            if (musicControlsView == null) {
                musicControlsStub.setVisibility(View.GONE);
            } else {
                TextView statusTextView = (TextView) musicControlsView.findViewById(R.id.track_title);
                if (statusTextView != null) {
                    int primaryTextColor = 0;
                    try {
                        // A color that fails to parse leaves the view's default color.
                        primaryTextColor = ColorParser.parseColor("#bebebe");
                        statusTextView.setTextColor(primaryTextColor);
                    } catch (IllegalArgumentException e) {
                        // Keep the default color
                    }
                }
            }
        }
        // These lookups also fill the cached fields that updatePlayPauseButtons uses later.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }

        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }

        if (themeIndex == -1) {
            themeIndex = ActivityUtils.getThemeIndex(
                (Context) this
            );
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            boolean showHomeAsUp = homeAsUpHelper.shouldUseHomeAsUp(
                this,
                "list"
            );
            ActivityUtils.setupActionBar(
                actionBar,
                false,
                showHomeAsUp
            );
            ActivityUtils.applyTheme(
                this,
                actionBar,
                themeIndex
            );
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(),
                R.drawable.audio60955_background_image);
        }
        View frostLayer = findViewById(R.id.background_frosting);
        if (frostLayer != null) {
            frostLayer.setBackgroundColor(0x7f333333);
        }

        boolean trackInfoPending = false;
        needsPlaybackSync = false;
        // Track-info fields and flags come back from the bundle. A pending or showing track-info
        // dialog sets trackInfoPending, which makes the load below use a max age of 0.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBad7Html = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoPending = pendingTrackItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setStatusText(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        if (!Audio60955_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistIsExpandable = Playlist.isExpandable(
                this,
                R.array.Audio60955_track_types,
                R.array.Audio60955_track_files);
            if (playlistIsExpandable) {
                // One day in milliseconds: 1000 × 60 × 60 × 24 = 86,400,000.
                long maxAge = 1000 * 60 * 60 * 24;
                needRefreshAction = true;
                loadPlaylist(
                    showingTrackInfo
                        || trackInfoPending
                        ? 0 : maxAge
                );
            } else {
                // A playlist that is not expandable is built in place with the stored modes and
                // shown at once; needsPlaybackSync is false, so nothing starts playing.
                playlist = new PlaylistBuilder(this)
                    .setId("Audio60955/playlist_456750_391844_60955")
                    .setTracks(
                        this,
                        R.array.Audio60955_track_files,
                        R.array.Audio60955_track_titles,
                        R.array.Audio60955_track_descriptions,
                        R.array.Audio60955_track_types
                    )
                    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwnerClass(this.getClass().getName())
                    .build();
                refreshListAdapter(listView);
            }
        } else {
            // On a fresh start while the manager is busy, there are no saved flags, so they are
            // worked out again from the resources.
            if (savedInstanceState == null) {
                needRefreshAction = Playlist.isExpandable(
                    this,
                    R.array.Audio60955_track_types,
                    R.array.Audio60955_track_files
                );
                playlistIsExpandable = needRefreshAction;
            }
            // An expansion already under way shows the spinner at once, or when the menu appears.
            if (Audio60955_PlaylistManager.isExpanding(this)) {
                showRefreshSpinner();
            }
        }

        // Makes the volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
        LifecycleHelper.onCreate(
            this, layout
        );

        AudioHelper.init(this);

        WindowManager winMan = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display display = winMan.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        String contextTitle = getString(R.string.audio_context_menu_title);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The offset turns the row into a playlist index, but each menu entry is added with
        // info.position as its id; onContextItemSelected adds the offset back.
        int which = info.position + playlistOffset;
        boolean found = (playlist != null && playlist.isValidIndex(which));
        if (found) {
            AudioItem audioItem = playlist.getItem(which);
            if (audioItem != null) {
                contextTitle = audioItem.getTitle();
                menu.setHeaderTitle(contextTitle);
                // The track-info entry appears only when the item exists. The sound entries depend
                // on their flags, and the ringtone entry also needs hasTelephony.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(contextTitle);
            }
            // The ringtone entry also needs telephony, matching the check in setRingtoneForItem.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Called when you need to show the dialog referenced by id.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 0 is the about dialog, id 2 the track-info dialog, and id 3 the indeterminate
        // progress dialog shown while metadata is fetched. Other ids go to the superclass.
        Dialog dialog;
        if (id == 0) {
            dialog = AboutDialogs.createAboutDialog(this);
        } else if (id == 2) {
            LayoutInflater factory = LayoutInflater.from(this);
            // Kept in a field so onPrepareDialog and onSaveInstanceState can reach the dialog's
            // views.
            trackInfoView = factory.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(Audio60955.this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new DialogOkListener2(this))
                .setOnCancelListener(new DialogCancelListener2(this))
                .create();
        } else if (id == 3) {
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new LoadCancelListener(this));
        } else {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Activity-specific menu items
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // Share
        if (shareMenuEnabled) {
	        MenuItem shareItem = menu.findItem(R.id.share);
	        if (shareItem != null) {
	            // The share intent is built now, so it reflects the track that is current when the
	            // menu is created.
	            ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
	            if (shareProvider != null) {
	                shareProvider.setShareHistoryFileName("share_history.xml");
	                Intent shareIntent = createShareIntent();
	                shareProvider.setShareIntent(shareIntent);
	            }
	        }
        } else {
            menu.removeItem(R.id.share);
        }

        // Default menu items
        inflater.inflate(R.menu.default_options_menu, menu);

        // Refresh
        if (needRefreshAction) {
            // Showing the spinner here handles a request made before the menu existed.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any metadata task and drops the service reference and the background drawables,
     * releasing the image the activity holds.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(
            this
        );
        super.onDestroy();
        AudioService inst = audioService;

        if (infoLoadTask != null) {
            infoLoadTask.cancel(true);
            infoLoadTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View listItemView, int position, long id) {
        int index = position + playlistOffset;
        // A negative index is ignored.
        if (index >= 0) {
            playTrackAt(index);
        }
        super.onListItemClick(listView, listItemView, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {

            case R.id.stop:
                // Stop playing
                if (audioService != null) {
                    String action = audioService.getStopAction();
                    Intent playerIntent = new Intent(action, null, this,
                        audioService.getClass());
                    startService(playerIntent);
                }
                handled = true;
                break;

            case R.id.refresh:
                // The list position is saved first so refreshListAdapter can restore it once the
                // expanded playlist arrives.
                savePlaybackPosition();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;

            // The shuffle items leave handled false, so they are also passed to ActivityUtils and
            // the superclass.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                // Repeat items count as handled only while a playlist exists.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService inst = audioService;
                }
                // This entry always ends with the no_current_track toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

        }
        if (!handled) {
            handled = ActivityUtils.handleOptionsItem(
                this,
                item
            );
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(
            this
        );
        super.onPause();
        // Called on each pause so the list position and player state are stored before the screen
        // can be killed.
        savePlaybackPosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // For id 2, each optional section (heading, divider line and value) is shown only when its
        // text is non-empty. For id 3, the metadata source is chosen: remote for live streams, the
        // asset file for assets, and the file path otherwise.
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View labelText = trackInfoView.findViewById(R.id.artist_heading);
                View lineView = trackInfoView.findViewById(R.id.artist_line);
                TextView valueText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (labelText != null) {
                        labelText.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (valueText != null) {
                        valueText.setText(trackInfoArtist);
                        valueText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (labelText != null) {
                        labelText.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (valueText != null) {
                        valueText.setVisibility(View.GONE);
                    }
                }

                labelText = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                valueText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (labelText != null) {
                        labelText.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (valueText != null) {
                        valueText.setText(trackInfoAlbum);
                        valueText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (labelText != null) {
                        labelText.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (valueText != null) {
                        valueText.setVisibility(View.GONE);
                    }
                }

                labelText = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                valueText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (labelText != null) {
                        labelText.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (valueText != null) {
                        valueText.setText(trackInfoYear);
                        valueText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (labelText != null) {
                        labelText.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (valueText != null) {
                        valueText.setVisibility(View.GONE);
                    }
                }

                labelText = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                valueText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (labelText != null) {
                        labelText.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (valueText != null) {
                        valueText.setText(trackInfoShoutcast);
                        valueText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (labelText != null) {
                        labelText.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (valueText != null) {
                        valueText.setVisibility(View.GONE);
                    }
                }

                labelText = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                valueText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (labelText != null) {
                        labelText.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (valueText != null) {
                        valueText.setText(trackInfoDescription);
                        valueText.setVisibility(View.VISIBLE);
                        // The scroll restore is posted, so it runs after the new text has been
                        // laid out.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollToPositionRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (labelText != null) {
                        labelText.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (valueText != null) {
                        valueText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            AudioItem track = pendingTrackItem;
            if (track != null) {
                if (track.getTrackType().isLiveStream()) {
                    String url = track.getUri();
                    // A uri equal to lastBad7Html skips the network and posts empty metadata at
                    // once.
                    if (hasNewHtml(url)) {
                        pendingTrackItem = track;
                        TrackItemCallback taskCallback = new TrackItemCallback(this, track);
                        RemoteMetadataTask task = new RemoteMetadataTask(taskCallback);
                        infoLoadTask = task;
                        String[] fromPath = { url };
                        task.execute(fromPath);
                    } else {
                        postTrackInfo(track, TrackMetadata.empty());
                    }
                } else {
                    pendingTrackItem = track;
                    TrackLoadCallback3 taskCallback = new TrackLoadCallback3(this, track);

                    // Decide which task to use
                    if (track.isAsset()) {
                        AssetMetadataTask task = new AssetMetadataTask(taskCallback);
                        infoLoadTask = task;
                        try {
                            String path = track.getUri();
                            String playlistFolder = (playlist != null) ? playlist.getFolder() : null;
                            if (playlistFolder != null && !("".equals(playlistFolder))) {
                                // For example, folder "audio" and uri "a.mp3" give the asset path
                                // "audio/a.mp3"; a null or empty folder leaves the uri as it is.
                                path = playlistFolder + "/" + path;
                            }    
                            AssetFileDescriptor fd = getAssets().openFd(path);
                            AssetFileDescriptor[] fromFd = { fd };
                            task.execute(fromFd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoLoadTask = null;
                            pendingTrackItem = null;
                            Runnable mHideRunnable = new ShowTrackInfoRunnable(this, track);
                            if (handler != null) {
                                handler.post(mHideRunnable);
                            }
                        }
                    } else {
                        FileInfoTask task = new FileInfoTask(taskCallback);
                        infoLoadTask = task;
                        String[] fromPath = { track.getUri() };
                        task.execute(fromPath);
                    }
                }
            } else {
                // Without a pending item there is nothing to fetch, so an error runnable is
                // posted.
                if (handler != null) {
                    handler.post(new ErrorToastRunnable2(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMode = menu.findItem(R.id.shuffle_mode);
        if (shuffleMode != null) {
            SubMenu shuffleSubMenu = shuffleMode.getSubMenu();
            if (shuffleSubMenu != null) {
                // Marks the submenu entries that match the stored modes each time the menu is
                // shown.
                int itemId = getPlaylistMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem subItem = shuffleSubMenu.findItem(itemId);
                if (subItem != null) {
                    subItem.setChecked(true);
                }
            }
        }
        MenuItem repeatMode = menu.findItem(R.id.repeat_mode);
        if (repeatMode != null) {
            SubMenu repeatSubMenu = repeatMode.getSubMenu();
            if (repeatSubMenu != null) {
                int itemId;
                RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;
                    case OFF:
                    default:
                        itemId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem subItem = repeatSubMenu.findItem(itemId);
                if (subItem != null) {
                    subItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // For an expandable playlist, an EXPANDED status triggers a fresh expansion and a SAVED
        // status a load with a one-day max age; other statuses make no request.
        if (playlistIsExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus playlistStatus = Audio60955_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(1000 * 60 * 60 * 24);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleHelper.onResume(
            this
        );
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The keys written here are the ones onCreate and onRestoreInstanceState read. The list
        // state is also kept in listState.
        super.onSaveInstanceState(savedInstanceState);
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);
        if (pendingTrackItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBad7Html);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View trackInfoScroller = trackInfoView.findViewById(R.id.scrollview);
            if (trackInfoScroller != null) {
                // The scroll offset is captured only while the dialog is showing; otherwise the
                // last captured value is saved.
                trackInfoScrollY = trackInfoScroller.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(
            this
        );
        ActivityUtils.refreshActionBar(
            getSupportActionBar(),
            themeIndex
        );

        playerType = PodcastPreferences.getPlayerType(
            Audio60955.this);

        // bindRequested keeps a bind already sent from being repeated before the connection
        // reports back.
        if (!isBound && !bindRequested) {
            bindRequested = true;
			String type = "com.sydatra.naik.hashamdev.audio.action.START";
            Intent audioIntent = new Intent(type, null, Audio60955.this, AudioService.class);
            audioIntent.putExtra("com.sydatra.naik.hashamdev.extra.PLAYER_TYPE", 0);
            bindService(audioIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        // Receivers are registered only when the field is null, and onStop unregisters them and
        // sets them back to null, so each is registered once per start.
        if (audioServiceReceiver == null) {
            // Register for messages from the audio service
            IntentFilter filter = new IntentFilter("com.sydatra.naik.hashamdev.broadcast.STATE_CHANGED");
	        filter.addAction("com.sydatra.naik.hashamdev.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        filter.addAction("com.sydatra.naik.hashamdev.broadcast.POSITION_CHANGED");
	        filter.addAction("com.sydatra.naik.hashamdev.broadcast.TRACK_CHANGED");
	        filter.addAction("com.sydatra.naik.hashamdev.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
		        registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter setRingtoneFilter = new IntentFilter("com.sydatra.naik.hashamdev.SetRingtoneService.RINGTONE_SET");
	        setRingtoneFilter.addAction("com.sydatra.naik.hashamdev.SetRingtoneService.ERROR");
	        setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
		        registerReceiver(setRingtoneReceiver, setRingtoneFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter playlistLoadFilter = new IntentFilter("com.sydatra.naik.hashamdev.Audio60955.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistLoadFilter.addAction("com.sydatra.naik.hashamdev.Audio60955.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistLoadFilter.addAction("com.sydatra.naik.hashamdev.Audio60955.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistLoadFilter.addAction("com.sydatra.naik.hashamdev.Audio60955.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistLoadFilter.addAction("com.sydatra.naik.hashamdev.Audio60955.PlaylistManager.broadcast.ERROR");
            playlistLoadFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, playlistLoadFilter);
            }
        }

        // Brings the controls up to date with the service as it was when this screen came back.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The expandable playlist is saved unless the manager is already saving or expanding it.
        if (playlistIsExpandable) {
            if (!Audio60955_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }

        // Unbinding clears both flags, so the next onStart binds again.
        if (isBound) {
            unbindService(playerConnection);
            isBound = false;
            bindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // The cached views are dropped so they are looked up again, and the receivers skip the
        // seek bar while it is null.
        trackTitleView = null;
        seekBar = null;
        hideRefreshSpinner();
        LifecycleHelper.onStop(
            this
        );
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService inst = audioService;
    }

}

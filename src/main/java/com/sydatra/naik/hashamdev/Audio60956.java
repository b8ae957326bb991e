/*
 * Runs a playlist screen whose tracks play through a bound AudioService, driven by start intents
 * that carry the track index. onStart binds the player and cache services and registers three
 * broadcast receivers, and onStop undoes each of these. Player broadcasts update the buttons, seek
 * bar and status text, but only while the service plays this screen's playlist. The playlist is
 * either built from resource arrays or loaded and expanded by a playlist manager, which answers by
 * broadcast. Track info runs in three steps: a context menu choice stores pendingTrackItem and
 * opens dialog 3, onPrepareDialog(3) starts a task chosen by track kind, and the posted result
 * fills the fields that dialog 2 shows.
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
 * Playlist screen "Rain Studies": plays its tracks through AudioService, with track info,
 * ringtone, share and cache actions from the context menu.
 */
public class Audio60956 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Shared preferences file holding REPEAT_MODE and PLAYLIST_MODE. The get and set methods for
     * both modes read and write it here, while the list position uses the activity's own
     * getPreferences file instead.
     */
    private static final String PREFS = "com.sydatra.naik.hashamdev.AudioActivity";
    /**
     * Prefix for the manager's actions and broadcasts, such as PM + "action.LOAD" or PM +
     * "broadcast.PLAYLIST_LOADED". Intents and the receiver filter must use the same prefix to
     * match.
     */
    private static final String PM = "com.sydatra.naik.hashamdev.Audio60956.PlaylistManager.";
    /**
     * Prefix for the manager's intent extras, for example PM_EXTRA + "FILENAME".
     */
    private static final String PM_EXTRA = "com.sydatra.naik.hashamdev.PlaylistManager.extra.";
    /**
     * Id given to every playlist built here, both the resource-built one in onCreate and the empty
     * one in expandPlaylist.
     */
    private static final String PLAYLIST_ID = "Audio60956/playlist_456750_391844_60956";
    /**
     * File name passed to the manager for load, save and expand, so all three act on the same
     * stored playlist.
     */
    private static final String PLAYLIST_FILE = "Audio60956_playlist.json";
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms. This fits in int arithmetic before it is widened to
     * long, and it is used as the maximum age of a saved playlist.
     */
    private static final long ONE_DAY = 1000 * 60 * 60 * 24;
    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
    /**
     * -1 means the theme has not been read yet. onCreate reads it once, and refreshActionBar and
     * the share fallback title use it.
     */
    int themeIndex = -1;

    private MenuItem refreshMenuItem;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private View trackInfoView;
    /**
     * Set when the refresh spinner is requested before the options menu exists.
     * onCreateOptionsMenu shows the spinner then, and the flag survives recreation through the
     * saved state.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is true only for a playlist
     * that can be expanded.
     */
    private boolean needRefreshAction;
    private Toast toast = null;
    /**
     * Cleared with bindRequested in onStop after unbinding the player. onStart and playTrackAt
     * test it before binding.
     */
    boolean isBound = false;
    /**
     * Marks a player bind already on its way, so onStart does not issue a second bindService
     * before the connection arrives.
     */
    private boolean bindRequested = false;
    /**
     * True when the track arrays describe a playlist the manager must expand. onRestart and onStop
     * use it to decide on reload and save.
     */
    private boolean playlistIsExpandable;
    /**
     * True while dialog 2 should show the stored track info. onPrepareDialog fills the dialog only
     * when it is set, and onSaveInstanceState stores it together with the scroll offset.
     */
    boolean showingTrackInfo;
    boolean blinkVisible = false;
    /**
     * List scroll state restored in onRestoreInstanceState and applied in onResume, then cleared
     * so it is applied once.
     */
    private Parcelable listState;
    /**
     * Created with the activity, so posted runnables run on the UI thread. Track info results are
     * delivered through it.
     */
    private final Handler handler = new Handler();

    /**
     * Track info fields read by onPrepareDialog(2) and saved in onSaveInstanceState. fillTrackInfo
     * sets them for streams.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoExtra;
    /**
     * Vertical offset of the info dialog's scroll view. It is saved only while the dialog shows
     * and reset to 0 for each new track.
     */
    int trackInfoScrollY;
    /**
     * Item whose info is being fetched. The context menu sets it before showDialog(3),
     * onPrepareDialog(3) reads it, and postTrackInfo clears it.
     */
    AudioItem pendingTrackItem;
    /**
     * Running info task, kept so onDestroy can cancel it. postTrackInfo and the openFd failure
     * path clear it.
     */
    TrackInfoTask trackInfoLoader;
    /**
     * Status page URL that failed before. hasNewHtml compares against it, and volatile makes a
     * write on any thread visible to the next read.
     */
    volatile String lastBadHtml;
    /**
     * Last text given to the track title view. It is kept even when the view is missing, so it can
     * be saved and compared with the no-track string.
     */
    String statusText;

    SeekBar seekBar;
    AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Cache sync task started after each state broadcast and cancelled in onStop.
     */
    CacheSyncTask cacheSyncTask;
    boolean cacheBound;
    Playlist playlist;
    AudioCacheService audioCacheService;
    private ExpandTask playlistLoadTask;

    /**
     * Started by startBlinking and stopped by showCurrentTime, which also forces the time label
     * back to visible.
     */
    private final ProgressController progressTicker = new ProgressController(new BlinkRunnableAlt(this));
    TextView currentTimeView;
    private ImageView backgroundImage;
    private ServiceConnection playerConnection = new PlayerServiceConnectionAlt(this);
    private ServiceConnection cacheConnection = new CacheServiceConnectionAlt(this);
    /**
     * Posted one second ahead by updateSeekBar while the player plays.
     */
    Runnable seekBarUpdater = new ProgressUpdateRunnableAlt(this);
    /**
     * One-shot request checked in refreshListAdapter. When set, playback starts at row 0 if the
     * service is idle or plays another list, and the flag is then cleared.
     */
    boolean needsPlaybackSync;

    /** Follows the player's broadcasts while it plays this screen's playlist. */
    private class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * Ignores every broadcast unless the service plays this screen's playlist, so another
         * list's playback never moves these controls.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The playlist check comes before the action dispatch, so one test covers every
            // action.
            if (!isPlayingThisPlaylist()) {
                return;
            }
            if ("com.sydatra.naik.hashamdev.broadcast.STATE_CHANGED".equals(action)) {
                // The STATE extra must hold a PlayerState name, because Enum.valueOf rejects
                // anything else.
                PlayerState state = PlayerState.valueOf(intent.getStringExtra("com.sydatra.naik.hashamdev.extra.STATE"));
                switch (state) {
                    // A pause keeps the play button and makes the time label blink.
                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;

                    case Playing:
                        // Refreshes the seek bar, which also reschedules the position updater
                        // while playing.
                        updateSeekBar();
                        updatePlayPauseButtons(true);
                        showCurrentTime();
                        break;

                    // A new track is loading, so the status comes from the service and the
                    // position restarts at 0:00.
                    case Preparing:
                        setStatusText(audioService.getNowPlayingText());
                        updatePlayPauseButtons(true);
                        showCurrentTime();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;

                    case Stopped:
                        // seekBar is null after onStop, so it is looked up again before it is
                        // reset.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayPauseButtons(false);
                        showCurrentTime();
                        // The no-track text survives a stop
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setStatusText("");
                        }
                        break;
                }
                // After any state change the rows are redrawn and a new cache sync task is
                // started. The field then holds only the latest task.
                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                cacheSyncTask = new CacheSyncTask();
                cacheSyncTask.audio = Audio60956.this;
                cacheSyncTask.execute();
            } else if ("com.sydatra.naik.hashamdev.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // Defaults to 0 when the extra is missing, and moves the label and the thumb
                    // together.
                    int seekPosition = intent.getIntExtra("com.sydatra.naik.hashamdev.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTime(formatTime(seekPosition));
                }
            } else if ("com.sydatra.naik.hashamdev.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.NOW_PLAYING_TEXT");
                // An empty text becomes the no-track string. A non-empty text arriving while
                // stopped is blanked unless the status already shows no-track. For example, if the
                // player is stopped with status "Song A", a new "Song B" is set as "".
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService.getState() == PlayerState.Stopped
                        && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
                setStatusText(nowPlayingText);
            } else if ("com.sydatra.naik.hashamdev.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.sydatra.naik.hashamdev.extra.ERROR_MESSAGE");
                // A missing message leaves the current status text in place.
                if (errorMessage != null) {
                    setStatusText(errorMessage);
                }
            }
        }
    }

    /** Registered for the ringtone service's results, which this screen does not show. */
    private class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /** Takes the playlist the manager loaded or expanded. */
    private class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A loaded playlist is taken and saved. The paused check repeats the blink start in
            // case the Paused broadcast was ignored before this list matched the service.
            if ((PM + "broadcast.PLAYLIST_LOADED").equals(action)) {
                if (takeManagerPlaylist(true)) {
                    updateSeekBar();
                    // The state broadcast that starts the blink may have come before this playlist
                    if (isPlayingThisPlaylist() && audioService.getState() == PlayerState.Paused) {
                        startBlinking();
                    }
                }
            } else if ((PM + "broadcast.PLAYLIST_NOT_LOADED").equals(action)) {
                // With no saved playlist usable, the list is rebuilt by expanding the resource
                // arrays.
                expandPlaylist();
            } else if ((PM + "broadcast.PLAYLIST_EXPANDED").equals(action)) {
                // Not saved here, because the expand request already asks the manager to save
                // after expanding.
                takeManagerPlaylist(false);
                hideRefreshSpinner();
            } else if ((PM + "broadcast.ERROR").equals(action)) {
                // Only an ERROR_EXPANDING status stops the spinner. Other errors, or a missing
                // status, leave it running.
                String statusString = intent.getStringExtra(PM_EXTRA + "STATUS");
                if (statusString != null && PlaylistStatus.valueOf(statusString) == PlaylistStatus.ERROR_EXPANDING) {
                    hideRefreshSpinner();
                }
            }
        }

        /**
         * Makes the manager's playlist this screen's, with the stored modes, and hands it to a
         * service that has no playlist or this one. False when the manager has none.
         */
        private boolean takeManagerPlaylist(boolean save) {
            // Computed before playlist is replaced, so it compares the service's list with the
            // previous local playlist.
            boolean servicePlaysIt = audioService != null
                && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
            // The stored modes override whatever the manager's playlist carries.
            RepeatMode repeatMode = getRepeatMode();
            PlaylistMode playlistMode = getPlaylistMode();
            Playlist newPlaylist = Audio60956_PlaylistManager.getCurrentPlaylist();
            // Nothing changes when the manager holds no playlist, and the caller then skips its
            // seek bar update.
            if (newPlaylist == null) {
                return false;
            }
            playlist = newPlaylist;
            playlist.setRepeatMode(repeatMode);
            playlist.setPlaylistMode(playlistMode);
            // Runs after playlist is reassigned, so updatePlaylist sees the new list as the local
            // one.
            updatePlaylist(playlist);
            refreshListAdapter(getListView());
            updateModeIndicators();
            if (save) {
                savePlaylist();
            }
            // The service gets the new list only if it had none or was playing this screen's old
            // list.
            if (servicePlaysIt) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
            }
            return true;
        }
    }

    static String formatTime(int ms) {
        return TimeFormatter.format(ms);
    }

    /** True when the cache service holds a local file for the uri. */
    static boolean isKeptCached(Audio60956 audio, String uri) {
        // False for a missing cache service or an empty uri. Otherwise the cache service's path
        // for the uri is checked on disk.
        return audio.audioCacheService != null && uri != null && uri.length() > 0
            && new File(audio.audioCacheService.getCacheFilePath(uri)).exists();
    }

    /** Ends the lookup and posts the result to the UI thread. */
    static void postTrackInfo(Audio60956 audio, AudioItem item, TrackMetadata metadata) {
        // Loader and pending item are cleared before the post, so a state save in between no
        // longer stores a pending lookup.
        audio.trackInfoLoader = null;
        audio.pendingTrackItem = null;
        audio.handler.post(new PlayTrackRunnableAlt(audio, item, metadata));
    }

    static void clearPendingTrackItem(Audio60956 audio) {
        audio.pendingTrackItem = null;
    }

    static void clearTrackInfoLoader(Audio60956 audio) {
        audio.trackInfoLoader = null;
    }

    /** Fills the track info fields from a live stream's status. */
    void fillTrackInfo(AudioItem item, TrackMetadata trackInfo) {
        // Compared by reference with TrackMetadata.empty(), so only that instance takes the plain
        // branch.
        if (trackInfo != null && trackInfo != TrackMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // With a song title, the title becomes two lines apart. For example, "Station" with
            // "Tune" gives "Station", a blank line, then "Tune".
            if (trackInfo.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + trackInfo.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Five lines: online when status is non-zero and offline otherwise, then current and
            // unique listeners, peak, max and bitrate.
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
        // A stream has no artist, album or year, so these are blanked to hide an earlier track's
        // values.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoExtra = item.getDescription();
    }

    void resetTrackInfoScroll() {
        trackInfoScrollY = 0;
    }

    /** True only for a non-null html differing from lastBadHtml. */
    boolean hasNewHtml(String html) {
        // Example: with lastBadHtml "u1", "u1" gives false and "u2" gives true. While lastBadHtml
        // is null, any non-null html gives true.
        return html != null && !html.equals(lastBadHtml);
    }

    void startBlinking() {
        progressTicker.start();
    }

    private void showCurrentTime() {
        // The ticker stops first, so it cannot hide the label again after it is made visible.
        progressTicker.stop();
        if (currentTimeView != null) {
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    void playFirstTrack() {
        playTrackAt(0);
    }

    void clearNeedsPlaybackSync() {
        needsPlaybackSync = false;
    }

    void updateModeIndicators() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    void clearPlaylistLoadTask() {
        playlistLoadTask = null;
    }

    /** "T (artist, album, year)" in R.string.listening_to, with the uri when the item shows it. */
    private String buildTrackLabel(AudioItem item) {
        // Builds the label from the title plus the non-empty tags. For example, title "Rain",
        // artist "A", empty album and year "2001" give "Rain (A, 2001)". A link also gets its uri,
        // an empty title falls back to the uri or "", and a null item gives "".
        String trackLabel = "";
        if (item != null) {
            trackLabel = item.getTitle();
            if (trackLabel != null && trackLabel.length() > 0) {
                String tags = "";
                for (String tag : new String[] {item.getArtist(), item.getAlbum(), item.getYear()}) {
                    if (tag != null && tag.length() > 0) {
                        tags += (tags.length() > 0 ? ", " : "") + tag;
                    }
                }
                if (tags.length() > 0) {
                    trackLabel += " (" + tags + ")";
                }
                if (item.isLink()) {
                    trackLabel += " " + item.getUri();
                }
            } else {
                trackLabel = item.getUri() != null ? item.getUri() : "";
            }
        }
        return getString(R.string.listening_to, trackLabel);
    }

    private void setRingtoneForItem(int which, int type) {
        // The checks run in order: storage, playlist, item, live stream, then phone. A missing
        // phone only blocks the ringtone type, while notification and alarm sounds proceed.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
                Toast.LENGTH_LONG).show();
        } else if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else {
            AudioItem item = playlist.getItem(which);
            if (item == null) {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            } else if (item.getTrackType().isLiveStream()) {
                Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
            } else if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
                // The ringtone service gets the item, the playlist folder and the type. Its result
                // broadcasts reach SetRingtoneReceiver.
                Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("com.sydatra.naik.hashamdev.SetRingtoneService.AUDIO_ITEM", item);
                intent.putExtra("com.sydatra.naik.hashamdev.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                intent.putExtra("com.sydatra.naik.hashamdev.SetRingtoneService.RINGTONE_TYPE", type);
                startService(intent);
            } else {
                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            }
        }
    }

    /** Asks the manager for the saved playlist no older than maxAge ms. */
    private void loadPlaylist(long maxAge) {
        // onCreate passes 0 when restoring pending or open track info, and ONE_DAY otherwise.
        // onRestart passes ONE_DAY.
        Intent loadIntent = new Intent(PM + "action.LOAD", null, this, Audio60956_PlaylistManager.class);
        loadIntent.putExtra(PM_EXTRA + "FILENAME", PLAYLIST_FILE);
        loadIntent.putExtra(PM_EXTRA + "MAX_AGE_MILLISECS", maxAge);
        startService(loadIntent);
    }

    private void refreshListAdapter(ListView listView) {
        // Nothing is done without a list view, including the playback sync.
        if (listView == null) {
            return;
        }
        // The adapter is created once and later only given the new playlist.
        if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio60956));
        } else {
            ((PlaylistAdapter) getListAdapter()).setPlaylist(playlist);
        }
        SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
        // Restores the row and pixel offset stored by savePlaybackPosition. Both default to 0,
        // which shows the top of the list.
        getListView().setSelectionFromTop(sharedPreferences.getInt("listIndex", 0), sharedPreferences.getInt("listTop", 0));
        if (needsPlaybackSync && playlist != null && audioService != null) {
            boolean isPlayingThisPlaylist = playlist.matches(audioService.getPlaylist());
            // Playback is left alone when the service already plays this list. It starts at row 0
            // when the service is idle, or busy with another list.
            if (audioService.isIdle() || (audioService.isActive() && !isPlayingThisPlaylist)) {
                playFirstTrack();
            }
            // The flag is cleared even when nothing was played, so the sync happens at most once
            // per request.
            clearNeedsPlaybackSync();
        }
    }

    private void updateShuffleIndicator(PlaylistMode shuffleMode) {
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setImageDrawable(getResources().getDrawable(shuffleMode == PlaylistMode.SHUFFLE
                ? R.drawable.ic_indicator_shuffle_on : R.drawable.ic_indicator_shuffle_off));
        }
    }

    private void setPlaylistMode(PlaylistMode playOrder, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(playOrder);
            // Switching to shuffle reorders the local list each time.
            if (playOrder == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist svcPlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (svcPlaylist != null) {
            svcPlaylist.setPlaylistMode(playOrder);
            // The service's list is reshuffled unless it already has the local order
            if (playOrder == PlaylistMode.SHUFFLE && (playlist == null || !svcPlaylist.hasSameOrder(playlist))) {
                svcPlaylist.shuffle();
            }
        }
        updateShuffleIndicator(playOrder);
        // commit writes synchronously, so getPlaylistMode sees the new value right away.
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString("PLAYLIST_MODE", playOrder.name()).commit();
        // Menu callers pass null, and showToast skips null or empty messages.
        showToast(message);
    }

    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            // Any mode other than ONE_TRACK or ALL_TRACKS shows the off icon.
            int drawable = R.drawable.ic_indicator_repeat_off;
            if (repeatMode == RepeatMode.ONE_TRACK) {
                drawable = R.drawable.ic_indicator_repeat_one;
            } else if (repeatMode == RepeatMode.ALL_TRACKS) {
                drawable = R.drawable.ic_indicator_repeat_all;
            }
            repeatIndicator.setImageDrawable(getResources().getDrawable(drawable));
        }
    }

    private void setRepeatMode(RepeatMode repeatMode, String message) {
        // Unlike the play order, the repeat mode is set through the service and on the local list,
        // not on the service's list.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString("REPEAT_MODE", repeatMode.name()).commit();
        showToast(message);
    }

    /** Shows pause only while playing this playlist, play otherwise. */
    private void updatePlayPauseButtons(boolean isPlaying) {
        // For example, a playing broadcast while the service plays another list still shows the
        // play button.
        isPlaying = isPlaying && isPlayingThisPlaylist();
        // Both buttons are looked up lazily and cached after the first find.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    private Intent playerIntent(String action) {
        // Addresses the service by the class of the bound instance, so audioService must not be
        // null.
        return new Intent(action, null, this, audioService.getClass());
    }

    private void playTrackAt(int index) {
        if (playlist != null) {
            // The current index is set before the row is read, so the service gets a list already
            // pointing at it.
            playlist.setCurrentIndex(index);
        }
        // Needs an adapter, because getListAdapter() is dereferenced directly.
        AudioItem selectedTrack = (AudioItem) getListAdapter().getItem(index);
        if (selectedTrack != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoResume(false);
            // The play intent carries the row index as TRACK_INDEX.
            Intent playIntent = playerIntent(audioService.getPlayAction());
            playIntent.putExtra("com.sydatra.naik.hashamdev.extra.TRACK_INDEX", index);
            startService(playIntent);
            // Looked up again so updateSeekBar rewrites the status text
            trackTitleView = null;
            // Binds with the same play intent when not yet bound. Otherwise the controls are
            // refreshed at once.
            if (!isBound) {
                bindRequested = true;
                bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    /** Hands a newly loaded playlist to the service, keeping its current track. */
    private void updatePlaylist(Playlist newPlaylist) {
        // Needs both a service and a list, and otherwise changes nothing.
        if (audioService == null || newPlaylist == null) {
            return;
        }
        Playlist servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null) {
            Playlist.checkConsistency();
            // The index is searched only when the service holds a different list that matches the
            // new one.
            if (!servicePlaylist.isSame(playlist)) {
                if (!servicePlaylist.matches(newPlaylist)) {
                    return;
                }
                int index = servicePlaylist.getCurrentIndex();
                AudioItem currentItem = audioService.getCurrentItem();
                // Example: the service is at index 4 on item X, and the new list has X at 6. Index
                // 4 is kept only if the new list holds the same item there. Otherwise indexOf
                // finds 6, or indexOfUri matches by uri, and 6 becomes current.
                if (!newPlaylist.isValidIndex(index) || !AudioItem.isSame(newPlaylist.getItem(index), currentItem)) {
                    index = -1;
                    if (currentItem != null) {
                        index = newPlaylist.indexOf(currentItem);
                        if (index == -1) {
                            index = newPlaylist.indexOfUri(currentItem.getUri());
                        }
                    }
                }
                // If no match is found, the index stays -1 and the new list keeps its own current
                // index.
                if (newPlaylist.isValidIndex(index)) {
                    newPlaylist.setCurrentIndex(index);
                }
            }
            // The service's player state is copied whenever the service has any playlist.
            newPlaylist.setPlayerState(audioService.getState());
        }
        // Reached when the service has no list, holds this same list, or the index was carried
        // over. A non-matching different list returns earlier.
        audioService.setPlaylist(newPlaylist);
        audioService.refreshPlaylist();
    }

    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // One toast is reused, so quick mode changes replace its text instead of queueing
            // toasts.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            toast.setText(message);
            toast.show();
        }
    }

    private String getRingtoneTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                // The callers in view pass only the three ringtone types handled above.
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    private void setTotalTime(String duration) {
        // Looked up lazily and cached after the first find.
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

    private void setStatusText(String statusText) {
        // The text is stored even when the view is missing, so onSaveInstanceState keeps it.
        this.statusText = statusText;
        // trackTitleView is cached until playTrackAt or onStop clears it.
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(statusText);
        }
    }

    /** Registers a fresh playlist with the manager and asks it to expand and save it. */
    private void expandPlaylist() {
        // Builds an empty list with the stored modes. The manager fills it from the resource
        // arrays named in the intent.
        Playlist expandPlaylist = new PlaylistBuilder(this)
            .setId(PLAYLIST_ID)
            .setLoadMode(PlaylistLoadMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setOwnerClass(getClass().getName())
            .build();
        if (expandPlaylist != null) {
            // Set before the intent, because the manager takes the list to expand from this shared
            // slot.
            Audio60956_PlaylistManager.setCurrentPlaylist(expandPlaylist);
            Intent expandIntent = new Intent(PM + "action.EXPAND", null, getApplicationContext(),
                Audio60956_PlaylistManager.class);
            expandIntent.putExtra(PM_EXTRA + "FILES_RES_ID", R.array.Audio60956_track_files);
            expandIntent.putExtra(PM_EXTRA + "TITLES_RES_ID", R.array.Audio60956_track_titles);
            expandIntent.putExtra(PM_EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio60956_track_descriptions);
            expandIntent.putExtra(PM_EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio60956_track_types);
            expandIntent.putExtra(PM_EXTRA + "FILENAME", PLAYLIST_FILE);
            expandIntent.putExtra(PM_EXTRA + "SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            // The spinner runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast arrives.
            showRefreshSpinner();
        } else {
            // Without a list to expand, the adapter is refreshed with whatever playlist is
            // current.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
    }

    /** The stored repeat mode, OFF when none is stored. */
    private RepeatMode getRepeatMode() {
        // The stored value is always written with name(), so valueOf reads it back. Nothing stored
        // gives OFF.
        return RepeatMode.valueOf(getSharedPreferences(PREFS, MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }

    /** The stored play order, SEQUENTIAL when none is stored. */
    private PlaylistMode getPlaylistMode() {
        return PlaylistMode.valueOf(getSharedPreferences(PREFS, MODE_PRIVATE)
            .getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
    }

    /** Stores the first visible row and its offset, read back by refreshListAdapter. */
    private void savePlaybackPosition() {
        // Example: with row 12 first and scrolled 30 px above the top, this stores 12 and -30,
        // which setSelectionFromTop restores.
        View firstView = getListView().getChildAt(0);
        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
        editor.putInt("listIndex", getListView().getFirstVisiblePosition());
        // An empty list has no first child, so the offset is 0.
        editor.putInt("listTop", firstView == null ? 0 : firstView.getTop());
        if (playlist != null) {
            editor.putString("playerState", playlist.getPlayerState().name());
            editor.putInt("currentTrack", playlist.getCurrentIndex());
        }
        editor.commit();
    }

    final boolean isPlayingThisPlaylist() {
        // True only when the service's list matches this screen's playlist, and false while either
        // is missing.
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /** True without a TelephonyManager or on any device with a phone. */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as a phone, so ringtone options stay available.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /** The now-playing text, else the local current track, else the app title. */
    private Intent createShareIntent() {
        String shareText = "";
        // A service track wins. The now-playing text is used unless it is empty or the no-track
        // string, and a link's uri is appended with a space.
        if (audioService != null && audioService.hasTrack()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isLink()) {
                shareText += (shareText.length() > 0 ? " " : "") + item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            shareText = buildTrackLabel(playlist.getCurrentItem());
        }
        return shareIntent(shareText);
    }

    private Intent shareIntent(String shareText) {
        // An empty text falls back to the app title for the current theme.
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to, ActivityUtils.getAppTitle(this, themeIndex));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        return shareIntent;
    }

    private void showRefreshSpinner() {
        if (refreshMenuItem != null) {
            // The refresh item's action view becomes the progress layout.
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            // The spinner is shown now, so the pending request is dropped.
            startProgressWhenReady = false;
        } else {
            // Shown once the options menu has been created
            startProgressWhenReady = true;
        }
    }

    private void hideRefreshSpinner() {
        if (refreshMenuItem != null) {
            // A null action view restores the plain refresh icon.
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    /** Enables the seek bar and times while the service plays this playlist. */
    final void updateSeekBar() {
        // Looked up on every call, since onStop clears the field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar == null) {
            return;
        }
        if (!isPlayingThisPlaylist()) {
            // Another list is playing, so the bar is disabled and no listener or updater is set.
            seekBar.setEnabled(false);
            return;
        }
        seekBar.setEnabled(true);
        if (audioService.hasTrack()) {
            // The bar's range is the track duration in ms.
            seekBar.setMax(audioService.getDuration());
            if (trackTitleView == null) {
                setStatusText(audioService.getNowPlayingText());
            }
            int position = audioService.getPosition();
            // A position of -1 shows as 0 and 0:00. A duration of -1 also shows 0:00.
            seekBar.setProgress(position != -1 ? position : 0);
            setCurrentTime(position != -1 ? formatTime(position) : "0:00");
            int duration = audioService.getDuration();
            setTotalTime(duration != -1 ? formatTime(duration) : "0:00");
            // The updater is posted one second ahead only while playing, and it reposts itself
            // from there.
            if (audioService.isPlaying()) {
                seekBar.postDelayed(seekBarUpdater, 1000L);
            }
        } else {
            seekBar.setProgress(0);
        }
        // A new listener replaces the old one on each call, so user drags seek this screen's
        // player.
        seekBar.setOnSeekBarChangeListener(new ProgressSeekListenerAlt(this));
        updatePlayPauseButtons(audioService.isPlaying());
    }

    /** Sets the manager's current playlist, then asks it to save. */
    private void savePlaylist() {
        Intent saveIntent = new Intent(PM + "action.SAVE", null, this, Audio60956_PlaylistManager.class);
        saveIntent.putExtra(PM_EXTRA + "FILENAME", PLAYLIST_FILE);
        // The manager reads the list to save from its shared slot, so this is set before the
        // intent.
        Audio60956_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /** Queues a cacheable, non-stream track for download, through the bound service if any. */
    private void downloadItem(int which, boolean autoplay) {
        AudioItem audioItem = playlist != null ? playlist.getItem(which) : null;
        // Uncacheable items and live streams are skipped without notice.
        if (audioItem == null || !audioItem.isCacheable() || audioItem.getTrackType().isLiveStream()) {
            return;
        }
        // A bound cache service is called directly with false as the second argument. Otherwise an
        // intent starts the cache service with the uri and the autoplay flag.
        if (audioCacheService != null) {
            audioCacheService.download(audioItem.getUri(), false, autoplay);
        } else {
            Intent downloadIntent = new Intent("com.sydatra.naik.hashamdev.AudioCache.action.DOWNLOAD", null,
                getApplicationContext(), AudioCacheService.class);
            downloadIntent.putExtra("com.sydatra.naik.hashamdev.extra.FROM_URI", audioItem.getUri());
            downloadIntent.putExtra("com.sydatra.naik.hashamdev.extra.AUTOPLAY", autoplay);
            startService(downloadIntent);
        }
    }

    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Play sends the current index, or 0 without a playlist, after handing the list to the
        // service.
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                Intent playIntent = playerIntent(audioService.getPlayAction());
                playIntent.putExtra("com.sydatra.naik.hashamdev.extra.TRACK_INDEX",
                    (playlist == null) ? 0 : playlist.getCurrentIndex());
                playIntent.putExtra("com.sydatra.naik.hashamdev.extra.PLAYER_TYPE", 0);
                startService(playIntent);
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                startService(playerIntent(audioService.getPauseAction()));
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                startService(playerIntent(audioService.getStopAction()));
            }
        } else if (id == R.id.prev || id == R.id.next) {
            boolean next = id == R.id.next;
            // This list plays, so the service moves the track.
            if (isPlayingThisPlaylist()) {
                startService(playerIntent(next ? audioService.getNextAction() : audioService.getPreviousAction()));
            } else if (playlist != null) {
                // Another playlist is playing: only the selection moves
                if (next) {
                    // Another list plays, so only the local current row moves and the rows redraw.
                    playlist.next(AdvanceReason.MANUAL);
                } else {
                    playlist.previous();
                }
                ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle_box) {
            // Toggles between sequential and shuffle, with a toast for each.
            if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat_box) {
            // The repeat mode cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
            switch (getRepeatMode()) {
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

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The item id is the list position; the group picks the action
        int off = item.getItemId();
        // -1 is handed to the base class.
        if (off == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            // Groups 1 to 3 set the row's track as ringtone, notification or alarm sound.
            case 1:
                setRingtoneForItem(off, RingtoneManager.TYPE_RINGTONE);
                break;

            case 2:
                setRingtoneForItem(off, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case 3:
                setRingtoneForItem(off, RingtoneManager.TYPE_ALARM);
                break;

            // Group 4 shares the row's label built by buildTrackLabel.
            case 4:
                if (playlist == null) {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                } else if (playlist.getItem(off) == null) {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                } else {
                    startActivity(shareIntent(buildTrackLabel(playlist.getItem(off))));
                }
                break;

            // Group 6 stores the item first, because onPrepareDialog(3) reads pendingTrackItem to
            // start the lookup.
            case 6:
                if (playlist != null && playlist.getItem(off) != null) {
                    pendingTrackItem = playlist.getItem(off);
                    showDialog(3);
                }
                break;

            // Groups 11 and 12 download with and without autoplay.
            case 11:
                downloadItem(off, true);
                break;

            case 12:
                downloadItem(off, false);
                break;

            case 13:
                if (playlist != null && audioCacheService != null && playlist.getItem(off) != null) {
                    audioCacheService.cancelDownload(playlist.getItem(off).getUri());
                }
                break;

            // Groups 14 and 15 both play the row.
            case 14:
            case 15:
                playTrackAt(off);
                break;

            case 16:
            // Group 16 pauses and group 17 stops.
            case 17:
                // Pause or stop, only for the current track of the playlist the service plays
                if (audioService != null && playlist != null
                        && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(off)) {
                    audioService.refreshPlaylist();
                    audioService.setAutoResume(false);
                    startService(playerIntent(item.getGroupId() == 16
                        ? audioService.getPauseAction() : audioService.getStopAction()));
                }
                break;

            case 18:
                // Resets the saved position; the player also seeks to 0 when this is its track
                if (audioService != null && playlist != null) {
                    // The player seeks only when the service plays this list and the row is its
                    // current track.
                    boolean current = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(off);
                    if (current) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                    }
                    if (audioCacheService != null) {
                        // The saved progress for the row's uri is reset even when it is not the
                        // current track.
                        audioCacheService.setProgress(playlist.getUri(off), 0);
                    }
                    // The rows are redrawn only when something was reset.
                    if (current || audioCacheService != null) {
                        ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
                    }
                }
                break;

            // Group 19 deletes the cached file, directly when the cache service is bound and
            // through an intent otherwise.
            case 19:
                AudioItem audioItem = playlist != null ? playlist.getItem(off) : null;
                if (audioItem != null) {
                    if (audioCacheService != null) {
                        audioCacheService.deleteItem(audioItem.getUri());
                    } else {
                        Intent deleteIntent = new Intent("com.sydatra.naik.hashamdev.AudioCache.action.DELETE", null,
                            getApplicationContext(), AudioCacheService.class);
                        deleteIntent.putExtra("com.sydatra.naik.hashamdev.extra.FROM_URI", audioItem.getUri());
                        startService(deleteIntent);
                    }
                }
                break;

            // Groups not listed here go to the base class.
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The controls are inflated into the stub. NO_ID lets the inflated layout keep its own id.
        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.music_controls);
            musicControlsStub.setInflatedId(View.NO_ID);
            View musicControlsView = musicControlsStub.inflate();
            TextView statusTextView = (TextView) musicControlsView.findViewById(R.id.track_title);
            if (statusTextView != null) {
                statusTextView.setTextColor(ColorParser.parseColor("#bebebe"));
            }
        }
        // Play, pause, prev, next and both indicator boxes route to onClick.
        for (int id : new int[] {R.id.play, R.id.pause, R.id.prev, R.id.next,
                R.id.indicator_shuffle_box, R.id.indicator_repeat_box}) {
            View control = findViewById(id);
            if (control != null) {
                control.setOnClickListener(this);
            }
        }

        // The theme is read only once, on the first create.
        if (themeIndex == -1) {
            themeIndex = ActivityUtils.getThemeIndex(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActivityUtils.setupActionBar(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
            ActivityUtils.applyTheme(this, actionBar, themeIndex);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio60956_background_image);
        }
        View frostLayer = findViewById(R.id.background_frosting);
        if (frostLayer != null) {
            // ARGB with alpha 0x7f, a roughly half-transparent dark grey over the background
            // image.
            frostLayer.setBackgroundColor(0x7f333333);
        }

        // True when the saved state had a lookup in progress or an open info dialog. It makes
        // onCreate load with a maximum age of 0.
        boolean trackInfoPending = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBadHtml");
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoPending = pendingTrackItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoExtra = savedInstanceState.getString("TrackInfoExtra");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // The restored status is pushed to the view right away.
                setStatusText(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // While the manager is busy its broadcast delivers the playlist
        if (!Audio60956_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio60956_track_types,
                R.array.Audio60956_track_files);
            if (playlistIsExpandable) {
                needRefreshAction = true;
                // Expandable lists are loaded through the manager, and the result arrives through
                // PlaylistManagerReceiver.
                loadPlaylist(trackInfoPending ? 0 : ONE_DAY);
            } else {
                // A fixed list is built at once from the four resource arrays with the stored
                // modes.
                playlist = new PlaylistBuilder(this)
                    .setId(PLAYLIST_ID)
                    .setTracks(this, R.array.Audio60956_track_files, R.array.Audio60956_track_titles,
                        R.array.Audio60956_track_descriptions, R.array.Audio60956_track_types)
                    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwnerClass(getClass().getName())
                    .build();
                refreshListAdapter(listView);
            }
        } else {
            // On a first start the flags come from the resources. After recreation, the restored
            // values stand.
            if (savedInstanceState == null) {
                needRefreshAction = Playlist.isExpandable(this, R.array.Audio60956_track_types,
                    R.array.Audio60956_track_files);
                playlistIsExpandable = needRefreshAction;
            }
            if (Audio60956_PlaylistManager.isExpanding(this)) {
                showRefreshSpinner();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        AudioHelper.init(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Each item's id is the row position and its group is the action, which
        // onContextItemSelected decodes.
        int which = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        if (playlist != null && playlist.isValidIndex(which)) {
            AudioItem audioItem = playlist.getItem(which);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                // Track info is offered only for an existing item, and the ringtone only with a
                // phone.
                menu.add(6, which, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(getString(R.string.audio_context_menu_title));
            }
            if (hasTelephony()) {
                menu.add(1, which, 0, R.string.audio_context_menu_ringtone);
            }
            menu.add(2, which, 0, R.string.audio_context_menu_notification_sound);
            menu.add(3, which, 0, R.string.audio_context_menu_alarm_sound);
            menu.add(4, which, 0, R.string.audio_context_menu_share);
        }
    }

    /** Dialogs: 0 about, 2 track info, 3 progress while the track info loads. */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 0) {
            return AboutDialogs.createAboutDialog(this);
        } else if (id == 2) {
            // The view is kept for onPrepareDialog and onSaveInstanceState, which read its fields
            // and scroll offset.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            return new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new DismissClickListener(this))
                .setOnCancelListener(new DismissCancelListener2(this))
                .create();
        } else if (id == 3) {
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            // Cancelling the progress dialog runs CancelTaskListener4.
            progressDialog.setOnCancelListener(new CancelTaskListener4(this));
            return progressDialog;
        }
        return super.onCreateDialog(id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        MenuItem shareItem = menu.findItem(R.id.share);
        if (shareItem != null) {
            ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
            if (shareProvider != null) {
                shareProvider.setShareHistoryFileName("share_history.xml");
                shareProvider.setShareIntent(createShareIntent());
            }
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // Refresh only for playlists that can be expanded
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // A spinner requested before the menu existed is shown now.
            if (startProgressWhenReady) {
                showRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        // An unfinished lookup is cancelled, so it does not deliver to a destroyed screen.
        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        pendingTrackItem = null;
        audioService = null;
        if (backgroundImage != null) {
            // Both image references are dropped along with the view field.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View listItemView, int position, long id) {
        // Negative positions do not start playback.
        if (position >= 0) {
            playTrackAt(position);
        }
        super.onListItemClick(listView, listItemView, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(playerIntent(audioService.getStopAction()));
                }
                handled = true;
                break;

            case R.id.refresh:
                savePlaybackPosition();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;

            // The shuffle items leave handled false, so after setting the mode the item is also
            // passed to ActivityUtils and the base class.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                // The repeat items count as handled only when a playlist exists.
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
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        if (!handled) {
            handled = ActivityUtils.handleOptionsItem(this, item);
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // Saves the list position on every pause, so refreshListAdapter can restore it.
        savePlaybackPosition();
    }

    /** Shows a track info row with its heading and line when value is non-empty; true if shown. */
    private boolean showInfoRow(int headingId, int lineId, int textId, String value) {
        // Example: an empty or null value sets the heading, line and text to GONE and leaves the
        // old text. It returns true only when the value is shown and the text view exists.
        boolean shown = value != null && value.length() > 0;
        int visibility = shown ? View.VISIBLE : View.GONE;
        View heading = trackInfoView.findViewById(headingId);
        if (heading != null) {
            heading.setVisibility(visibility);
        }
        View line = trackInfoView.findViewById(lineId);
        if (line != null) {
            line.setVisibility(visibility);
        }
        TextView text = (TextView) trackInfoView.findViewById(textId);
        if (text != null) {
            if (shown) {
                text.setText(value);
            }
            text.setVisibility(visibility);
        }
        return shown && text != null;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Filled only while showingTrackInfo is set and the view exists.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // An empty or missing title shows the no-title string.
                    titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0
                        ? trackInfoTitle : getString(R.string.track_has_no_title));
                }
                showInfoRow(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackInfoArtist);
                showInfoRow(R.id.album_heading, R.id.album_line, R.id.album_text, trackInfoAlbum);
                showInfoRow(R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoYear);
                showInfoRow(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, trackInfoShoutcast);
                // The saved scroll offset is restored only when the description row is shown.
                if (showInfoRow(R.id.description_heading, R.id.description_line, R.id.description_text, trackInfoExtra)) {
                    ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        // Applied once the text is laid out
                        scrollView.post(new ScrollToPositionRunnable2(this, scrollView));
                    }
                }
            }
        } else if (id == 3) {
            AudioItem track = pendingTrackItem;
            // With no item to look up, the error runnable is posted through the handler.
            if (track == null) {
                handler.post(new ShowTrackInfoErrorRunnable(this));
            } else if (track.getTrackType().isLiveStream()) {
                // A stream whose status page failed before gets the empty result at once
                String url = track.getUri();
                // A stream whose status page has not failed before gets a remote task. Otherwise
                // postTrackInfo delivers TrackMetadata.empty() at once.
                if (hasNewHtml(url)) {
                    RemoteMetadataTask task = new RemoteMetadataTask(new Audio60956TrackCallback(this, track));
                    trackInfoLoader = task;
                    task.execute(url);
                } else {
                    postTrackInfo(this, track, TrackMetadata.empty());
                }
            } else if (track.isAsset()) {
                AssetMetadataTask task = new AssetMetadataTask(new TrackInfoReadyA(this, track));
                trackInfoLoader = task;
                try {
                    String path = track.getUri();
                    String playlistFolder = playlist != null ? playlist.getFolder() : null;
                    // A playlist folder prefixes the asset path. For example, folder "tracks" and
                    // uri "a.mp3" give "tracks/a.mp3".
                    if (playlistFolder != null && playlistFolder.length() > 0) {
                        path = playlistFolder + "/" + path;
                    }
                    // openFd throws IOException for a missing asset. The catch then clears the
                    // lookup state and posts PrepareTrackRunnable.
                    task.execute(getAssets().openFd(path));
                } catch (IOException e) {
                    trackInfoLoader = null;
                    pendingTrackItem = null;
                    handler.post(new PrepareTrackRunnable(this, track));
                }
            } else {
                // Any other track is read through FileInfoTask using its uri.
                FileInfoTask task = new FileInfoTask(new TrackInfoReadyA(this, track));
                trackInfoLoader = task;
                task.execute(track.getUri());
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMode = menu.findItem(R.id.shuffle_mode);
        if (shuffleMode != null && shuffleMode.getSubMenu() != null) {
            // Checks the order item that matches the stored play order.
            MenuItem subItem = shuffleMode.getSubMenu().findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL
                ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
            if (subItem != null) {
                subItem.setChecked(true);
            }
        }
        MenuItem repeatMode = menu.findItem(R.id.repeat_mode);
        if (repeatMode != null && repeatMode.getSubMenu() != null) {
            RepeatMode mode = getRepeatMode();
            SubMenu repeatSubMenu = repeatMode.getSubMenu();
            // ONE_TRACK and ALL_TRACKS pick their items, and any other mode checks off.
            MenuItem subItem = repeatSubMenu.findItem(mode == RepeatMode.ONE_TRACK ? R.id.repeat_mode_single
                : mode == RepeatMode.ALL_TRACKS ? R.id.repeat_mode_all : R.id.repeat_mode_off);
            if (subItem != null) {
                subItem.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // An expanded playlist is expanded again, a saved one reloaded
        if (playlistIsExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus playlistStatus = Audio60956_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(ONE_DAY);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Applied in onResume, once the adapter exists
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            // Cleared after use so a later resume does not jump back.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The field is overwritten too, but onRestoreInstanceState replaces it from the bundle.
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);
        // The pending item is saved only when present, so a restore reads null otherwise.
        if (pendingTrackItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        savedInstanceState.putString("LastBadHtml", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the view only while the info dialog shows. Otherwise the
        // previously saved value is not written.
        if (showingTrackInfo && trackInfoView != null) {
            View trackInfoScroller = trackInfoView.findViewById(R.id.scrollview);
            if (trackInfoScroller != null) {
                trackInfoScrollY = trackInfoScroller.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoExtra", trackInfoExtra);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        ActivityUtils.refreshActionBar(getSupportActionBar(), themeIndex);

        // bindRequested stops a second bind while the first is on its way
        if (!isBound && !bindRequested) {
            bindRequested = true;
            Intent audioIntent = new Intent("com.sydatra.naik.hashamdev.audio.action.START", null, this, AudioService.class);
            audioIntent.putExtra("com.sydatra.naik.hashamdev.extra.PLAYER_TYPE", 0);
            bindService(audioIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound on each start unless already bound.
        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is registered only when its field is null, and onStop clears the fields,
        // so registration happens once per start.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.sydatra.naik.hashamdev.broadcast.STATE_CHANGED");
            filter.addAction("com.sydatra.naik.hashamdev.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.sydatra.naik.hashamdev.broadcast.POSITION_CHANGED");
            filter.addAction("com.sydatra.naik.hashamdev.broadcast.TRACK_CHANGED");
            filter.addAction("com.sydatra.naik.hashamdev.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            registerReceiver(audioServiceReceiver, filter);
        }
        if (setRingtoneReceiver == null) {
            IntentFilter setRingtoneFilter = new IntentFilter("com.sydatra.naik.hashamdev.SetRingtoneService.RINGTONE_SET");
            setRingtoneFilter.addAction("com.sydatra.naik.hashamdev.SetRingtoneService.ERROR");
            setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            registerReceiver(setRingtoneReceiver, setRingtoneFilter);
        }
        if (playlistManagerReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter(PM + "broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction(PM + "broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction(PM + "broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction(PM + "broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction(PM + "broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            registerReceiver(playlistManagerReceiver, playlistFilter);
        }

        // Brings the controls up to date when the service is already connected.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Skipped while the manager writes the file itself
        if (playlistIsExpandable && !Audio60956_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        // The running cache sync is cancelled before the services are unbound.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Both bind flags are reset, so the next onStart binds again.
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
        // Looked up again on the next start
        trackTitleView = null;
        seekBar = null;
        hideRefreshSpinner();
        LifecycleHelper.onStop(this);
    }
}

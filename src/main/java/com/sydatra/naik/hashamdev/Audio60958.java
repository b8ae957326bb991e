/*
 * Runs a playlist screen: it builds its playlist or requests it from the playlist manager, shows
 * it in a list, and drives playback by sending intents to AudioService while it reads the
 * service's state through a binding. onStart binds the player and cache services and registers
 * three receivers, which call back into the package-private methods here; onStop undoes all of
 * that. The shuffle and repeat modes live in shared preferences and, on each change, are copied
 * into both this playlist and the service's. A context menu and a track-info dialog act on single
 * rows; the dialog starts background metadata tasks. The static methods take the activity as an
 * argument and read or reset its state. Instance state keeps the dialog text, the status title and
 * the refresh-indicator flags across recreation.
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
 * Playlist screen "Quiet Hours": plays its tracks through AudioService and mirrors the player's
 * state while it plays this playlist. An expandable playlist is loaded, expanded and saved by
 * Audio60958_PlaylistManager, which reports back through broadcasts.
 */
public class Audio60958
extends SherlockListActivity
implements View.OnClickListener {

  /**
   * These are the ids for showDialog; onCreateDialog builds all three dialogs, and onPrepareDialog
   * fills or starts work for the last two.
   */
  private static final int DIALOG_ABOUT_ID = 0;
  private static final int DIALOG_TRACK_INFO_ID = 2;
  private static final int DIALOG_GET_TRACK_INFO_ID = 3;

  /**
   * These are array resources holding the track files, titles, descriptions and types. onCreate
   * builds the playlist from them directly, and expandPlaylist passes their ids to the playlist
   * manager.
   */
  private static final int FILES_RES_ID = R.array.Audio60958_track_files;
  private static final int TITLES_RES_ID = R.array.Audio60958_track_titles;
  private static final int DESCRIPTIONS_RES_ID =
      R.array.Audio60958_track_descriptions;
  private static final int TYPES_RES_ID = R.array.Audio60958_track_types;

  /**
   * This is the playlist id given to both PlaylistBuilder calls here, the one in onCreate and the
   * one in expandPlaylist.
   */
  private static final String PLAYLIST_DIRECTORY =
      "Audio60958/playlist_456750_391844_60958";
  /**
   * This is the saved playlist file name sent with every load, expand and save request.
   */
  private static final String PLAYLIST_FILE = "Audio60958_playlist.json";
  /**
   * This shared-preferences file holds only the repeat and shuffle modes; the list position and
   * playback state go to getPreferences instead.
   */
  private static final String PREFERENCES =
      "com.sydatra.naik.hashamdev.AudioActivity";
  /**
   * This is the playlist manager's prefix: the action.LOAD, action.EXPAND and action.SAVE
   * requests, and the broadcast names in the receiver filter.
   */
  private static final String PM =
      "com.sydatra.naik.hashamdev.Audio60958.PlaylistManager.";
  private static final String PM_EXTRA =
      "com.sydatra.naik.hashamdev.PlaylistManager.extra.";
  /**
   * 1000 * 60 * 60 * 24 = 86,400,000 ms; the product is computed in int, which it fits, before it
   * widens to long.
   */
  private static final long ONE_DAY = 1000 * 60 * 60 * 24;

  /**
   * This is static and shared by every instance of the screen; onCreate asks it whether to show
   * home-as-up.
   */
  private static HomeAsUpHelper listHelper = new HomeAsUpHelper();

  /**
   * This is the bound player service, null until connected and after onDestroy; most uses are
   * guarded by a null check or by isPlayingPlaylist.
   */
  AudioService audioService = null;
  /**
   * onStop unbinds the player only when this is set, then clears it along with bindRequested.
   */
  boolean serviceBound = false;
  /**
   * This is the screen's playlist, null until onCreate builds it or the playlist receiver installs
   * the manager's copy.
   */
  Playlist playlist = null;
  /**
   * When set, the next playlist view update or service connection starts track 0.
   */
  boolean needsSync = false;
  /**
   * This is the bound cache service; without it, downloads and deletes fall back to intents, and
   * cancel and progress reset do nothing.
   */
  AudioCacheService cacheService = null;
  /**
   * onStop unbinds the cache service only when this is set.
   */
  boolean cacheBound = false;

  /**
   * These are cached view lookups; refreshSeekBar finds seekBar again on each call, and onStop
   * nulls it.
   */
  SeekBar seekBar;
  TextView timeCurrentView;
  boolean blinkVisible = false;
  /**
   * This holds the last text given to setTrackTitle; it is saved in instance state, and the player
   * receiver compares it with the no_track placeholder.
   */
  String statusText;

  /**
   * This is the running track-info fetch; onDestroy cancels it, and it is cleared once a result or
   * failure is handled.
   */
  TrackInfoTask loadTask = null;
  /**
   * This is the row whose info is being fetched; it is saved in instance state, and
   * onPrepareDialog reads it to start the fetch.
   */
  AudioItem pendingTrack = null;
  /**
   * This is true while the track-info dialog shows; it gates filling the dialog and saving its
   * scroll position.
   */
  boolean showingTrackInfo = false;
  /**
   * This is the scroll offset of the track-info dialog, captured in onSaveInstanceState and
   * restored in onCreate.
   */
  int trackInfoScrollY = 0;
  /**
   * These are the texts the track-info dialog shows; fillTrackInfo sets them, and instance state
   * keeps them across recreation.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  // A stream URL whose status page failed; its info is not fetched again.
  volatile String lastHtml = null;

  /**
   * This is the theme chosen in onCreate, -1 before that; the action bar and the app title in the
   * share text use it.
   */
  private int themeIndex = -1;
  /**
   * This records whether the playlist comes from the playlist manager; it decides saving in onStop
   * and refreshing in onRestart.
   */
  private boolean playlistExpandable = false;
  /**
   * This carries the ListView state from onRestoreInstanceState to onResume.
   */
  private Parcelable listState = null;
  /**
   * This is the refresh action, or null while the menu is not built or has had the refresh action
   * removed.
   */
  private MenuItem refreshMenuItem = null;
  /**
   * It is saved in instance state, so a pending spinner survives recreation.
   */
  private boolean progressPending = false;
  /**
   * This decides whether the options menu keeps its refresh action; it is true for an expandable
   * playlist.
   */
  private boolean needRefreshAction = false;
  /**
   * This is set once a bind to the player is requested, so onStart does not bind again before the
   * connection arrives.
   */
  private boolean bindRequested = false;
  /**
   * One toast is reused, so a new message replaces the one showing instead of queueing behind it.
   */
  private Toast toast = null;
  private TextView totalTimeView;
  private TextView trackTitleView;
  private ImageView backgroundView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private View trackInfoView = null;
  /**
   * The no-argument Handler attaches to the looper of the thread that creates the activity, which
   * is the main thread.
   */
  private final Handler uiHandler = new Handler();

  /**
   * onStart creates and registers each receiver, and onStop unregisters and nulls it; null means
   * the receiver is not registered.
   */
  private Audio60958$AudioServiceReceiver audioReceiver;
  private Audio60958$SetRingtoneReceiver ringtoneReceiver;
  private Audio60958$PlaylistManagerReceiver playlistReceiver;

  /**
   * The connections are kept as fields so unbindService receives the same instances bindService
   * was given.
   */
  private ServiceConnection audioConnection =
      new PlaybackServiceConnection2(this);
  private ServiceConnection cacheConnection =
      new CacheServiceConnection6(this);
  /**
   * This is the running cache-state task; refreshCacheStates cancels it before starting a new one,
   * and onStop cancels and drops it.
   */
  private CacheRefreshTask22 cacheTask;

  // Blinks the current time while paused.
  private final ProgressController progressController =
      new ProgressController(new ToggleVisibility(this));
  /**
   * refreshSeekBar posts this with a one-second delay while the service is playing.
   */
  Runnable progressUpdater = new ProgressUpdater(this);

  static String formatTime(int ms) {
    return TimeFormatter.format(ms);
  }

  /**
   * This lets the receivers start the blinking time, because progressController is private.
   */
  static void startBlinking(Audio60958 activity) {
    activity.progressController.start();
  }

  /**
   * Both indicators are redrawn from the stored modes, not from either playlist.
   */
  static void updateModeIndicators(Audio60958 activity) {
    activity.updateShuffleIndicator(activity.getPlaylistMode());
    activity.updateRepeatIndicator(activity.getRepeatMode());
  }

  static void playFirstTrack(Audio60958 activity) {
    activity.playTrack(0);
  }

  // Clears the pending start of track 0 once it is done.
  static void clearNeedsSync(Audio60958 activity) {
    activity.needsSync = false;
  }

  static void clearCacheTask(Audio60958 activity) {
    activity.cacheTask = null;
  }

  /**
   * This is true only for a non-empty location whose cache file already exists on disk; it is
   * false while the cache service is not bound.
   */
  static boolean isKeptInCache(Audio60958 activity, String uri) {
    return activity.cacheService != null && uri != null && uri.length() > 0
        && new File(activity.cacheService.getCacheFilePath(uri)).exists();
  }

  // True unless the URL is null or is the one that failed last time.
  static boolean checkNewHtml(Audio60958 activity, String url) {
    return url != null && !url.equals(activity.lastHtml);
  }

  static void resetTrackInfoScroll(Audio60958 activity) {
    activity.trackInfoScrollY = 0;
  }

  static void clearPendingTrack(Audio60958 activity) {
    activity.pendingTrack = null;
  }

  static void clearLoadTask(Audio60958 activity) {
    activity.loadTask = null;
  }

  /**
   * Posts the stream metadata for the track-info dialog; the fetch is over, so a recreation no
   * longer restarts it.
   */
  static void applyTrackMetadata(Audio60958 activity, AudioItem item,
      TrackMetadata metadata) {
    activity.loadTask = null;
    activity.pendingTrack = null;
    // The dialog work is posted to uiHandler, the main-thread handler, instead of being run in
    // this call.
    activity.uiHandler.post(new TrackLoadReady(activity, item, metadata));
  }

  /**
   * Fills the track-info fields. TrackMetadata.empty() (compared by identity) means no stream
   * data: then only the title and description are set.
   */
  static void fillTrackInfo(Audio60958 activity, AudioItem item,
      TrackMetadata metadata) {
    // The title starts as the item's own, and the stream text starts empty; real metadata extends
    // both below, while empty() leaves them so.
    activity.trackInfoTitle = item.getTitle();
    activity.trackInfoShoutcast = "";
    if (metadata != null && metadata != TrackMetadata.empty()) {
      final String lineSeparator = System.getProperty("line.separator");
      // The song title follows a blank line: item "Radio" with song "Tune" gives "Radio", an empty
      // line, then "Tune".
      if (metadata.getSongTitle().length() > 0) {
        activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
            + metadata.getSongTitle();
      }
      // A status of 0 reads offline and anything else online; the lines then follow in the order
      // status, listeners, peak, maximum and bitrate.
      activity.trackInfoShoutcast = new StringBuilder()
          .append(activity.getString(metadata.getStatus() != 0
              ? R.string.metadata_status_online
              : R.string.metadata_status_offline))
          .append(lineSeparator)
          .append(activity.getString(R.string.metadata_current_listeners,
              Integer.valueOf(metadata.getCurrentListeners()),
              Integer.valueOf(metadata.getUniqueListeners())))
          .append(lineSeparator)
          .append(activity.getString(R.string.metadata_peak_listeners,
              Integer.valueOf(metadata.getPeakListeners())))
          .append(lineSeparator)
          .append(activity.getString(R.string.metadata_max_listeners,
              Integer.valueOf(metadata.getMaxListeners())))
          .append(lineSeparator)
          .append(activity.getString(R.string.metadata_bitrate,
              Integer.valueOf(metadata.getBitrate())))
          .toString();
    }
    // Artist, album and year are always emptied here, so showSection hides their sections in the
    // dialog.
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoDescription = item.getDescription();
  }

  /**
   * The share text for one item: title, then the details in parentheses ("Intro (Talk, Part 1,
   * 1999)"), then the location if the item allows sharing it; without a title, the location.
   */
  private String buildNowPlayingText(AudioItem item) {
    String nowPlaying = "";
    if (item != null) {
      nowPlaying = item.getTitle();
      if (nowPlaying != null && nowPlaying.length() > 0) {
        final StringBuilder details = new StringBuilder();
        for (String detail : new String[] {item.getArtist(), item.getAlbum(),
            item.getYear()}) {
          if (detail != null && detail.length() > 0) {
            // The separator goes before every detail except the first, and empty details are
            // skipped, so artist "A" with year "1999" gives "A, 1999".
            details.append(details.length() > 0 ? ", " : "").append(detail);
          }
        }
        if (details.length() > 0) {
          nowPlaying = nowPlaying + " (" + details + ")";
        }
        if (item.isLink()) {
          nowPlaying = nowPlaying + " " + item.getUri();
        }
      } else {
        nowPlaying = item.getUri() != null ? item.getUri() : "";
      }
    }
    // A null item still goes through listening_to, with an empty string in place of the text.
    return getString(R.string.listening_to, nowPlaying);
  }

  /**
   * The checks run in order, and the first failure shows a long toast: external storage, playlist,
   * item, live stream, then the phone radio for ringtones. Only after all of them pass does
   * SetRingtoneService receive the item, the folder and the type.
   */
  private void setRingtone(final int index, final int ringtoneType) {
    // An index outside the playlist gives null, which is reported as a missing item.
    final AudioItem item = playlist != null && playlist.isValidIndex(index)
        ? playlist.getItem(index) : null;
    // Storage is checked first, so its message takes precedence over a missing playlist or item.
    if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
          ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
    } else if (playlist == null) {
      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    } else if (item == null) {
      Toast.makeText(this, R.string.error_could_not_get_selected_item,
          Toast.LENGTH_LONG).show();
    } else if (item.getTrackType().isLiveStream()) {
      // A live stream is refused for all three types.
      Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
          ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
    } else if (ringtoneType == RingtoneManager.TYPE_RINGTONE && !hasTelephony()) {
      // Only a ringtone needs a phone radio.
      Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
          Toast.LENGTH_LONG).show();
    } else {
      final Intent intent = new Intent(this, SetRingtoneService.class);
      intent.putExtra("com.sydatra.naik.hashamdev.SetRingtoneService.AUDIO_ITEM", item);
      intent.putExtra("com.sydatra.naik.hashamdev.SetRingtoneService.AUDIO_FOLDER",
          playlist.getFolder());
      intent.putExtra("com.sydatra.naik.hashamdev.SetRingtoneService.RINGTONE_TYPE",
          ringtoneType);
      startService(intent);
    }
  }

  // Asks the playlist manager to load the saved file; PLAYLIST_NOT_LOADED makes it expand instead.
  private void requestPlaylistLoad(long maxAgeMillis) {
    final Intent intent = new Intent(PM + "action.LOAD", null, this,
        Audio60958_PlaylistManager.class);
    intent.putExtra(PM_EXTRA + "FILENAME", PLAYLIST_FILE);
    // The manager judges the file's age against this value; onCreate passes ONE_DAY or 0, and
    // onRestart passes ONE_DAY.
    intent.putExtra(PM_EXTRA + "MAX_AGE_MILLISECS", maxAgeMillis);
    startService(intent);
  }

  /**
   * This installs the playlist in the list, restores the saved scroll position and runs any
   * pending start of track 0. A null list view does nothing, not even clear needsSync.
   */
  void updatePlaylistView(final ListView listView) {
    if (listView != null) {
      // The adapter is created once; later calls only give it the new playlist.
      if (getListAdapter() == null) {
        setListAdapter(new PlaylistAdapter(this, playlist,
            R.layout.audio_list_row_audio60958));
      } else {
        ((PlaylistAdapter)getListAdapter()).setPlaylist(playlist);
      }

      // This is the position savePlaybackState stored; with nothing saved it is row 0 at offset 0,
      // the top of the list.
      final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
      getListView().setSelectionFromTop(preferences.getInt("listIndex", 0),
          preferences.getInt("listTop", 0));

      // A pending start plays track 0 only when the service is idle or busy with another playlist.
      if (needsSync && playlist != null && audioService != null) {
        if (audioService.isIdle() || (audioService.isActive() &&
            !playlist.matches(audioService.getPlaylist()))) {
          playTrack(0);
        }
        // needsSync is cleared whether or not a track started, so the pending start happens at
        // most once.
        needsSync = false;
      }
    }
  }

  /**
   * Any mode other than SHUFFLE shows the off icon.
   */
  private void updateShuffleIndicator(PlaylistMode playlistMode) {
    ImageView iv = (ImageView)findViewById(R.id.indicator_shuffle);
    if (iv != null) {
      iv.setImageDrawable(getResources().getDrawable(
          playlistMode == PlaylistMode.SHUFFLE
              ? R.drawable.ic_indicator_shuffle_on
              : R.drawable.ic_indicator_shuffle_off));
    }
  }

  private void updateRepeatIndicator(RepeatMode repeatMode) {
    ImageView iv = (ImageView)findViewById(R.id.indicator_repeat);
    if (iv != null) {
      final int drawable;
      // Any mode other than ONE_TRACK and ALL_TRACKS, such as OFF, shows the off icon.
      switch (repeatMode) {
        case ONE_TRACK:
          drawable = R.drawable.ic_indicator_repeat_one;
          break;
        case ALL_TRACKS:
          drawable = R.drawable.ic_indicator_repeat_all;
          break;
        default:
          drawable = R.drawable.ic_indicator_repeat_off;
          break;
      }
      iv.setImageDrawable(getResources().getDrawable(drawable));
    }
  }

  /**
   * Applies the mode to this playlist and to the service's, shows it and stores it; a null message
   * shows no toast.
   */
  private void setPlaylistMode(PlaylistMode playlistMode, String message) {
    if (playlist != null) {
      playlist.setPlaylistMode(playlistMode);
      // The list shuffles on every call with SHUFFLE, including a menu choice when shuffle is
      // already on.
      if (playlistMode == PlaylistMode.SHUFFLE) {
        playlist.shuffle();
      }
    }
    final Playlist servicePlaylist =
        audioService != null ? audioService.getPlaylist() : null;
    if (servicePlaylist != null) {
      servicePlaylist.setPlaylistMode(playlistMode);
      // A service list that already has this list's order is not shuffled again.
      if (playlistMode == PlaylistMode.SHUFFLE &&
          (playlist == null || !servicePlaylist.hasSameOrder(playlist))) {
        servicePlaylist.shuffle();
      }
    }
    updateShuffleIndicator(playlistMode);
    // commit writes synchronously, so getPlaylistMode reads the new value right after this call.
    getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
        .putString("PLAYLIST_MODE", playlistMode.name()).commit();
    showToast(message);
  }

  private void setRepeatMode(RepeatMode repeatMode, String message) {
    // The service gets the mode directly, and this playlist separately; either may be absent.
    if (audioService != null) {
      audioService.setRepeatMode(repeatMode);
    }
    if (playlist != null) {
      playlist.setRepeatMode(repeatMode);
    }
    updateRepeatIndicator(repeatMode);
    getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
        .putString("REPEAT_MODE", repeatMode.name()).commit();
    showToast(message);
  }

  // The stored modes win, since the playlist may not be up to date.
  final RepeatMode getRepeatMode() {
    // This is OFF when nothing is stored, and valueOf throws if the stored name is not a
    // RepeatMode.
    return RepeatMode.valueOf(getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        .getString("REPEAT_MODE", RepeatMode.OFF.name()));
  }

  final PlaylistMode getPlaylistMode() {
    // This is SEQUENTIAL when nothing is stored; like getRepeatMode, it throws for an unknown
    // stored name.
    return PlaylistMode.valueOf(getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        .getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
  }

  void updatePlayPauseButtons(boolean isPlaying) {
    // Pause shows only when playing and the service holds this playlist; otherwise play shows, so
    // playback from another screen never shows pause here.
    final boolean playingHere = isPlaying && isPlayingPlaylist();
    // The buttons are looked up lazily and cached; when both exist, they get opposite visibility.
    if (playButton == null) {
      playButton = (ImageButton)findViewById(R.id.play);
    }
    if (playButton != null) {
      playButton.setVisibility(playingHere ? View.GONE : View.VISIBLE);
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton)findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      pauseButton.setVisibility(playingHere ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * This marks the row current, hands this playlist to the service and starts the service at that
   * index. If not yet bound it binds; otherwise it refreshes the seek bar at once.
   */
  private void playTrack(final int index) {
    if (playlist != null) {
      playlist.setCurrentIndex(index);
    }
    // This requires the list adapter to be installed, which updatePlaylistView does.
    final AudioItem newSong = (AudioItem)getListAdapter().getItem(index);
    if (newSong != null && audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.refreshPlaylist();
      audioService.setAutoResume(false);
      final Intent intent = new Intent(audioService.getPlayAction(), null, this,
          audioService.getClass());
      intent.putExtra("com.sydatra.naik.hashamdev.extra.TRACK_INDEX", index);
      startService(intent);
      trackTitleView = null;
      if (serviceBound) {
        refreshSeekBar();
      } else {
        // This is marked so that onStart does not bind a second time before the connection
        // arrives.
        bindRequested = true;
        bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
      }
    }
  }

  /**
   * Hands a new playlist to the service. When the service plays another instance of the same list,
   * its current track is found in the new list (by item, then by location) without restarting
   * playback, and the new list takes over the player state.
   */
  final void syncServicePlaylist(final Playlist newServicePlaylist) {
    if (audioService != null && newServicePlaylist != null) {
      Playlist oldServicePlaylist = audioService.getPlaylist();
      if (oldServicePlaylist != null) {
        Playlist.checkConsistency();
        // When the service already holds this screen's own playlist (isSame), the index search is
        // skipped and only the player state is copied.
        if (!oldServicePlaylist.isSame(playlist)) {
          // A service list for a different playlist is left alone: the method returns without
          // installing the new list.
          if (!oldServicePlaylist.matches(newServicePlaylist)) {
            return;
          }
          // The old index is tried first and kept if the new list has the playing item there; for
          // example, with the service at 3 and new item 3 the same item, the index stays 3.
          int index = oldServicePlaylist.getCurrentIndex();
          if (!newServicePlaylist.isValidIndex(index) || !AudioItem.isSame(
              newServicePlaylist.getItem(index), audioService.getCurrentItem())) {
            final AudioItem currentSong = audioService.getCurrentItem();
            // -1 means not found; isValidIndex then rejects it, and the new list keeps its own
            // current index.
            index = -1;
            if (currentSong != null) {
              index = newServicePlaylist.indexOf(currentSong);
              if (index == -1) {
                index = newServicePlaylist.indexOfUri(currentSong.getUri());
              }
            }
          }
          if (newServicePlaylist.isValidIndex(index)) {
            newServicePlaylist.setCurrentIndex(index);
          }
        }
        // This is reached for any old service list unless the method returned above, so the new
        // list reports the player's current state.
        newServicePlaylist.setPlayerState(audioService.getState());
      }
      // This is also reached when the service had no playlist at all.
      audioService.setPlaylist(newServicePlaylist);
      audioService.refreshPlaylist();
    }
  }

  private void showToast(final String text) {
    // null or empty text shows nothing.
    if (text != null && text.length() > 0) {
      if (toast == null) {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      toast.setText(text);
      toast.show();
    }
  }

  /**
   * These are the three RingtoneManager types the context menu offers; any other value throws.
   */
  private String ringtoneTypeName(final int type) {
    switch (type) {
      case RingtoneManager.TYPE_RINGTONE:
        return getString(R.string.ringtone);
      case RingtoneManager.TYPE_NOTIFICATION:
        return getString(R.string.notification_sound);
      case RingtoneManager.TYPE_ALARM:
        return getString(R.string.alarm_sound);
      default:
        throw new IllegalArgumentException("Invalid type: " + type);
    }
  }

  private void setTotalTimeText(String text) {
    if (totalTimeView == null) {
      totalTimeView = (TextView)findViewById(R.id.time_total);
    }
    if (totalTimeView != null) {
      totalTimeView.setText(text);
    }
  }

  final void setTimeCurrent(String text) {
    if (timeCurrentView == null) {
      timeCurrentView = (TextView)findViewById(R.id.time_current);
    }
    if (timeCurrentView != null) {
      timeCurrentView.setText(text);
    }
  }

  final void setTrackTitle(String text) {
    // The text is stored before the view lookup, so it is kept for instance state even when the
    // view is not inflated.
    statusText = text;
    if (trackTitleView == null) {
      trackTitleView = (TextView)findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(text);
    }
  }

  // Builds a fresh playlist and has the manager expand (and then save) it.
  final void expandPlaylist() {
    // This uses the same id and modes as onCreate's builder but has no setTracks; the array ids go
    // to the manager with the EXPAND request instead.
    final Playlist newPlaylist = new PlaylistBuilder(this)
        .setId(PLAYLIST_DIRECTORY)
        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
        .setPlaylistMode(getPlaylistMode())
        .setRepeatMode(getRepeatMode())
        .setOwnerClass(getClass().getName())
        .build();
    if (newPlaylist != null) {
      // The list is handed over through the manager's static current playlist, which the receiver
      // reads back on PLAYLIST_EXPANDED.
      Audio60958_PlaylistManager.setCurrentPlaylist(newPlaylist);
      final Intent intent = new Intent(PM + "action.EXPAND", null,
          getApplicationContext(), Audio60958_PlaylistManager.class);
      intent.putExtra(PM_EXTRA + "FILES_RES_ID", FILES_RES_ID);
      intent.putExtra(PM_EXTRA + "TITLES_RES_ID", TITLES_RES_ID);
      intent.putExtra(PM_EXTRA + "DESCRIPTIONS_RES_ID", DESCRIPTIONS_RES_ID);
      intent.putExtra(PM_EXTRA + "TRACK_TYPES_RES_ID", TYPES_RES_ID);
      intent.putExtra(PM_EXTRA + "FILENAME", PLAYLIST_FILE);
      intent.putExtra(PM_EXTRA + "SAVE_AFTER_EXPANDING", true);
      startService(intent);
      // The spinner runs until the receiver sees PLAYLIST_EXPANDED or an expand error.
      showProgressIndicator();
    } else {
      Toast.makeText(this, R.string.unable_to_expand_playlist,
          Toast.LENGTH_LONG).show();
      // On failure, the list is still refreshed with whatever playlist is present.
      updatePlaylistView(getListView());
    }
  }

  final void savePlaylist() {
    final Intent intent = new Intent(PM + "action.SAVE", null, this,
        Audio60958_PlaylistManager.class);
    intent.putExtra(PM_EXTRA + "FILENAME", PLAYLIST_FILE);
    // The playlist is published before startService, so the SAVE request finds it as the manager's
    // current playlist.
    Audio60958_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  // Saves the list position (and the player state and current index) in this screen's preferences.
  private void savePlaybackState() {
    // This is the offset of the first visible row, so updatePlaylistView can restore the exact
    // scroll with setSelectionFromTop; it is 0 when the list has no rows.
    final View first = getListView().getChildAt(0);
    final SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
    editor.putInt("listIndex", getListView().getFirstVisiblePosition());
    editor.putInt("listTop", first == null ? 0 : first.getTop());
    if (playlist != null) {
      editor.putString("playerState", playlist.getPlayerState().name());
      editor.putInt("currentTrack", playlist.getCurrentIndex());
    }
    editor.commit();
  }

  final boolean isPlayingPlaylist() {
    // This uses matches, the same test the receivers and syncServicePlaylist use to accept another
    // instance of this playlist.
    return audioService != null && playlist != null
        && playlist.matches(audioService.getPlaylist());
  }

  final void stopTimeBlink() {
    // The controller is stopped and the time made visible again, so a blink does not leave it
    // hidden.
    if (timeCurrentView != null) {
      progressController.stop();
      timeCurrentView.setVisibility(View.VISIBLE);
    }
  }

  private boolean hasTelephony() {
    final TelephonyManager tm =
        (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    // A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE means no radio.
    return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }

  /**
   * The service's now-playing text (unless it is the no_track placeholder) and the location when
   * the item allows it; without a track in the service, this playlist's current item; else the
   * app title.
   */
  private Intent createShareIntent() {
    String shareText = "";
    if (audioService != null && audioService.hasTrack()) {
      final String trackTitle = audioService.getNowPlayingText();
      if (trackTitle != null && trackTitle.length() > 0 &&
          !trackTitle.equals(getString(R.string.no_track))) {
        shareText = getString(R.string.listening_to, trackTitle);
      }
      final AudioItem item = audioService.getCurrentItem();
      if (item != null && item.isLink()) {
        // The location joins the title with a space, or stands alone when no title was usable.
        shareText = (shareText.length() > 0 ? shareText + " " : "") + item.getUri();
      }
    } else if (playlist != null && playlist.getCurrentIndex() != -1) {
      // This falls back to this playlist's current row; -1 means no row is chosen.
      shareText = buildNowPlayingText(playlist.getCurrentItem());
    }
    if (shareText.length() == 0) {
      // As a last resort, this shares "listening to" with the app's title for the current theme.
      shareText = getString(R.string.listening_to,
          ActivityUtils.getAppTitle(this, themeIndex));
    }
    return shareTextIntent(shareText);
  }

  private static Intent shareTextIntent(String text) {
    // This is a plain-text ACTION_SEND; the caller either starts it or gives it to the share
    // action provider.
    final Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, text);
    return intent;
  }

  // Before the menu exists, the request waits in progressPending for onCreateOptionsMenu.
  private void showProgressIndicator() {
    if (refreshMenuItem != null) {
      // The refresh icon is replaced by an indeterminate progress view.
      refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      progressPending = false;
    } else {
      progressPending = true;
    }
  }

  final void hideProgressIndicator() {
    if (refreshMenuItem != null) {
      // The pending flag is cleared even without a menu, so a menu built later does not start a
      // spinner.
      refreshMenuItem.setActionView(null);
    }
    progressPending = false;
  }

  final void resetSeekBar() {
    // Unlike refreshSeekBar, this reuses the cached seek bar when there is one.
    if (seekBar == null) {
      seekBar = (SeekBar)findViewById(R.id.seekbar);
    }
    if (seekBar != null) {
      seekBar.setProgress(0);
    }
    setTimeCurrent("0:00");
  }

  /**
   * Syncs the seek bar, times, title and buttons with the service; the bar is enabled only while
   * the service plays this playlist. A position or duration of -1 shows as 0:00.
   */
  final void refreshSeekBar() {
    // The bar is always found again, since onStop nulls the field.
    seekBar = (SeekBar)findViewById(R.id.seekbar);
    if (seekBar != null) {
      if (isPlayingPlaylist()) {
        seekBar.setEnabled(true);
        // Without a track, the bar sits at 0, and the time texts are left as they were.
        if (audioService.hasTrack()) {
          final int duration = audioService.getDuration();
          // The bar works in milliseconds, the same unit formatTime takes.
          seekBar.setMax(duration);
          // playTrack and onStop clear trackTitleView to have the title refreshed.
          if (trackTitleView == null) {
            setTrackTitle(audioService.getNowPlayingText());
          }
          final int position = audioService.getPosition();
          seekBar.setProgress(position != -1 ? position : 0);
          setTimeCurrent(position != -1 ? formatTime(position) : "0:00");
          setTotalTimeText(duration != -1 ? formatTime(duration) : "0:00");
          if (audioService.isPlaying()) {
            // This is a single delayed post of progressUpdater on the bar; paused or stopped
            // playback gets none.
            seekBar.postDelayed(progressUpdater, 1000);
          }
        } else {
          seekBar.setProgress(0);
        }
        // A new listener is set on each call and replaces the previous one.
        seekBar.setOnSeekBarChangeListener(new SeekBarListener5(this));
        updatePlayPauseButtons(audioService.isPlaying());
      } else {
        // With another screen's playback or no service, the bar cannot be dragged.
        seekBar.setEnabled(false);
      }
    }
  }

  final void refreshCacheStates() {
    // Only one cache-state task is kept: the previous one is cancelled, with interruption allowed,
    // before the next starts.
    if (cacheTask != null) {
      cacheTask.cancel(true);
    }
    cacheTask = new CacheRefreshTask22();
    // The activity is set before execute, so the task can reach it from its first step.
    cacheTask.activity = this;
    cacheTask.execute();
  }

  private void startPlayerAction(String action) {
    // This needs audioService to be non-null; each caller checks it first, directly or through
    // isPlayingPlaylist or isCurrent.
    startService(new Intent(action, null, this, audioService.getClass()));
  }

  @Override
  public void onBackPressed() {
    // LifecycleHelper sees the press before the default back handling finishes the activity.
    LifecycleHelper.onBackPressed(this);
    super.onBackPressed();
  }

  /**
   * Previous and next go through the service only while it plays this playlist; otherwise they
   * move this playlist's current track. Repeat cycles OFF, ONE_TRACK, ALL_TRACKS.
   */
  @Override
  public void onClick(View view) {
    final int viewId = view.getId();
    if (viewId == R.id.play) {
      if (audioService != null) {
        // Play hands this playlist to the service even when the service held another one, and
        // starts at this list's current index, or 0 without a playlist.
        audioService.setPlaylist(playlist);
        audioService.refreshPlaylist();
        final Intent intent = new Intent(audioService.getPlayAction(), null, this,
            audioService.getClass());
        intent.putExtra("com.sydatra.naik.hashamdev.extra.TRACK_INDEX",
            playlist != null ? playlist.getCurrentIndex() : 0);
        intent.putExtra("com.sydatra.naik.hashamdev.extra.PLAYER_TYPE", 0);
        startService(intent);
      }
    } else if (viewId == R.id.pause) {
      if (audioService != null) {
        startPlayerAction(audioService.getPauseAction());
      }
    } else if (viewId == R.id.stop) {
      if (audioService != null) {
        startPlayerAction(audioService.getStopAction());
      }
    } else if (viewId == R.id.prev || viewId == R.id.next) {
      if (isPlayingPlaylist()) {
        startPlayerAction(viewId == R.id.prev ? audioService.getPreviousAction()
            : audioService.getNextAction());
      } else if (playlist != null) {
        // The list is redrawn so the new current row shows; nothing starts playing.
        if (viewId == R.id.prev) {
          playlist.previous();
        } else {
          playlist.next(AdvanceReason.MANUAL);
        }
        ((BaseAdapter)getListAdapter()).notifyDataSetChanged();
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else if (viewId == R.id.indicator_shuffle_box) {
      // The toggle reads the stored mode, not the playlist, and shows a toast naming the new
      // state.
      if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
        setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
      } else {
        setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
      }
    } else if (viewId == R.id.indicator_repeat_box) {
      // Each press moves one step in the cycle based on the stored mode, and the toast names the
      // new mode.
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
        default:
          break;
      }
    }
  }

  /**
   * The item id is the list position and the group id the action (see onCreateContextMenu).
   * Groups 11 to 19 act on the cache and on the player for the chosen row.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    final int listIndex = item.getItemId();
    // -1 is not a row position; such items go to the default handling.
    if (listIndex == -1) {
      return super.onContextItemSelected(item);
    }
    // getItem takes the raw position; onCreateContextMenu adds items only for rows where
    // isValidIndex holds.
    final AudioItem audioItem = playlist != null ? playlist.getItem(listIndex) : null;
    // Pause, stop and rewind act on the player only for the current track of its playlist.
    final boolean isCurrent = audioService != null && playlist != null
        && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex);
    switch (item.getGroupId()) {
      // Groups 1 to 3 map to the ringtone, notification and alarm types; setRingtone does its own
      // checks.
      case 1:
        setRingtone(listIndex, RingtoneManager.TYPE_RINGTONE);
        break;
      case 2:
        setRingtone(listIndex, RingtoneManager.TYPE_NOTIFICATION);
        break;
      case 3:
        setRingtone(listIndex, RingtoneManager.TYPE_ALARM);
        break;
      case 4:
        if (playlist == null) {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else if (audioItem == null) {
          Toast.makeText(this, R.string.error_could_not_get_selected_item,
              Toast.LENGTH_LONG).show();
        } else {
          startActivity(shareTextIntent(buildNowPlayingText(audioItem)));
        }
        break;
      case 6:
        if (audioItem != null) {
          // onPrepareDialog fetches the info of the pending item.
          pendingTrack = audioItem;
          showDialog(DIALOG_GET_TRACK_INFO_ID);
        }
        break;
      case 11:
      case 12:
        // Download; 11 also plays it when done.
        if (audioItem != null && audioItem.isCacheable()
            && !audioItem.getTrackType().isLiveStream()) {
          final boolean autoplay = item.getGroupId() == 11;
          // With the cache service bound, the call is direct; otherwise the same download is sent
          // as an intent that starts the service.
          if (cacheService != null) {
            cacheService.download(audioItem.getUri(), false, autoplay);
          } else {
            final Intent intent = new Intent(
                "com.sydatra.naik.hashamdev.AudioCache.action.DOWNLOAD", null,
                getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.sydatra.naik.hashamdev.extra.FROM_URI", audioItem.getUri());
            intent.putExtra("com.sydatra.naik.hashamdev.extra.AUTOPLAY", autoplay);
            startService(intent);
          }
        }
        break;
      case 13:
        // Cancelling needs the bound cache service; without it, nothing happens.
        if (audioItem != null && cacheService != null) {
          cacheService.cancelDownload(audioItem.getUri());
        }
        break;
      case 14:
      // Groups 14 and 15 both play the chosen row.
      case 15:
        playTrack(listIndex);
        break;
      case 16:
      // Group 16 pauses and 17 stops, but only when the row is the player's current track; other
      // rows are ignored.
      case 17:
        if (isCurrent) {
          audioService.refreshPlaylist();
          audioService.setAutoResume(false);
          startPlayerAction(item.getGroupId() == 16 ? audioService.getPauseAction()
              : audioService.getStopAction());
        }
        break;
      case 18:
        // Back to the start: the player seeks when it holds the row; the saved position is reset.
        if (audioService != null && playlist != null) {
          if (isCurrent) {
            audioService.refreshPlaylist();
            audioService.setAutoResume(false);
            audioService.seekTo(0);
          }
          if (cacheService != null) {
            // The stored progress for this row's location is reset to 0 ms, whether or not the row
            // is playing.
            cacheService.setProgress(playlist.getUri(listIndex), 0);
          }
          // The rows are redrawn only when the player or the cache changed something.
          if (isCurrent || cacheService != null) {
            ((BaseAdapter)getListAdapter()).notifyDataSetChanged();
          }
        }
        break;
      case 19:
        if (audioItem != null) {
          if (cacheService != null) {
            // This has the same bound-or-intent split as the download, for deleting the cached
            // copy.
            cacheService.deleteItem(audioItem.getUri());
          } else {
            final Intent intent = new Intent(
                "com.sydatra.naik.hashamdev.AudioCache.action.DELETE", null,
                getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.sydatra.naik.hashamdev.extra.FROM_URI", audioItem.getUri());
            startService(intent);
          }
        }
        break;
      default:
        // Any other group goes to the default handling and its result is returned.
        return super.onContextItemSelected(item);
    }
    return true;
  }

  /**
   * Inflates the controls, applies the theme and restores the saved state. Unless the playlist
   * manager is busy, an expandable playlist is requested from it and any other is built from the
   * arrays.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);
    // The controls are inflated into a stub; NO_ID leaves the inflated layout's own id in place.
    final ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
    if (viewStub != null) {
      viewStub.setLayoutResource(R.layout.music_controls);
      viewStub.setInflatedId(View.NO_ID);
      final View stubView = viewStub.inflate();
      // If inflation gave nothing, the stub is hidden.
      if (stubView == null) {
        viewStub.setVisibility(View.GONE);
      } else {
        final TextView trackTitle = (TextView)stubView.findViewById(R.id.track_title);
        if (trackTitle != null) {
          trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
        }
      }
    }
    // Every control that exists routes to onClick; missing ones are skipped.
    for (int id : new int[] {R.id.play, R.id.pause, R.id.prev, R.id.next,
        R.id.indicator_shuffle_box, R.id.indicator_repeat_box}) {
      final View view = findViewById(id);
      if (view != null) {
        view.setOnClickListener(this);
      }
    }

    // The theme index is read before the action bar is themed, and it is kept for onStart and the
    // share text.
    themeIndex = ActivityUtils.getThemeIndex(this);
    final ActionBar ab = getSupportActionBar();
    if (ab != null) {
      ActivityUtils.setupActionBar(ab, false, listHelper.shouldUseHomeAsUp(this, "list"));
      ActivityUtils.applyTheme(this, ab, themeIndex);
    }

    final ListView listView = getListView();
    // A long press on a row opens onCreateContextMenu.
    registerForContextMenu(listView);

    backgroundView = (ImageView)findViewById(R.id.background_image);
    if (backgroundView != null) {
      ImageLoader.loadImage(backgroundView, getResources(),
          R.drawable.audio60958_background_image);
    }
    final View frostingView = findViewById(R.id.background_frosting);
    if (frostingView != null) {
      frostingView.setBackgroundColor(0x7f333333);
    }

    // This restores the dialog texts, the status title and the indicator flags that
    // onSaveInstanceState wrote; a fresh start keeps the field defaults.
    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      lastHtml = savedInstanceState.getString("LastBad7Html");
      pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      statusText = savedInstanceState.getString("StatusText");
      if (statusText != null) {
        // The title is shown again right away, before any service broadcast arrives.
        setTrackTitle(statusText);
      }
      progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }

    // A recreated screen does not start track 0 by itself.
    needsSync = false;
    // When the manager is idle, the playlist source is decided anew; when it is busy, its coming
    // broadcast installs the list through the receiver.
    if (!Audio60958_PlaylistManager.isLoadingOrExpanding(this)) {
      // Expandable playlists go through the manager; others are built here in one step.
      playlistExpandable = Playlist.isExpandable(this, TYPES_RES_ID, FILES_RES_ID);
      if (playlistExpandable) {
        needRefreshAction = true;
        // A restored track-info dialog (or fetch) takes any saved file, however old.
        requestPlaylistLoad(showingTrackInfo || pendingTrack != null ? 0 : ONE_DAY);
      } else {
        // The list is built synchronously from the arrays, with the stored modes.
        playlist = new PlaylistBuilder(this)
            .setId(PLAYLIST_DIRECTORY)
            .setTracks(this, FILES_RES_ID, TITLES_RES_ID, DESCRIPTIONS_RES_ID, TYPES_RES_ID)
            .setLoadMode(PlaylistLoadMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setOwnerClass(getClass().getName())
            .build();
        updatePlaylistView(listView);
      }
    } else {
      // On a fresh start during a manager run, the flags are recomputed; on recreation, the saved
      // ones are kept.
      if (savedInstanceState == null) {
        playlistExpandable = Playlist.isExpandable(this, TYPES_RES_ID, FILES_RES_ID);
        needRefreshAction = playlistExpandable;
      }
      // Only an expand shows the spinner; a load does not.
      if (Audio60958_PlaylistManager.isExpanding(this)) {
        showProgressIndicator();
      }
    }

    // The volume keys adjust music volume while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
    AudioHelper.init(this);
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View view,
      ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, view, menuInfo);
    final int position = ((AdapterView.AdapterContextMenuInfo)menuInfo).position;
    // Rows outside the playlist get no menu items.
    if (playlist != null && playlist.isValidIndex(position)) {
      final AudioItem audioItem = playlist.getItem(position);
      if (audioItem != null) {
        menu.setHeaderTitle(audioItem.getTitle());
        // Track info is offered only when the row has an item.
        menu.add(6, position, 0, R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      // The ringtone entry is left out on devices without a phone radio.
      if (hasTelephony()) {
        menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
      }
      menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
      menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
      menu.add(4, position, 0, R.string.audio_context_menu_share);
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    switch (id) {
      case DIALOG_ABOUT_ID:
        return AboutDialogs.createAboutDialog(this);
      case DIALOG_TRACK_INFO_ID:
        // Kept so onPrepareDialog can fill it and onSaveInstanceState read its scroll position.
        trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
        return new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new DismissOnClick2(this))
            .setOnCancelListener(new DismissOnCancel2(this))
            .create();
      case DIALOG_GET_TRACK_INFO_ID:
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(new CancelTrackLoadOnCancel2(this));
        return progressDialog;
      default:
        return super.onCreateDialog(id);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    final MenuInflater menuInflater = getSupportMenuInflater();
    menuInflater.inflate(R.menu.audio_list_options_menu, menu);
    // The share provider gets the share text as it stands when the menu is created.
    final MenuItem shareItem = menu.findItem(R.id.share);
    if (shareItem != null) {
      final ShareActionProvider shareActionProvider =
          (ShareActionProvider)shareItem.getActionProvider();
      if (shareActionProvider != null) {
        shareActionProvider.setShareHistoryFileName("share_history.xml");
        shareActionProvider.setShareIntent(createShareIntent());
      }
    }
    menuInflater.inflate(R.menu.default_options_menu, menu);
    // Without an expandable playlist, the refresh action is removed and refreshMenuItem stays
    // null, so show and hide calls change nothing visible.
    if (needRefreshAction) {
      refreshMenuItem = menu.findItem(R.id.refresh);
      // A spinner requested before the menu existed starts now.
      if (progressPending) {
        showProgressIndicator();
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
    // A running fetch is cancelled and forgotten, and the pending row dropped, along with the
    // service reference.
    if (loadTask != null) {
      loadTask.cancel(true);
      loadTask = null;
    }
    pendingTrack = null;
    audioService = null;
    if (backgroundView != null) {
      // Both the image and the background drawable are detached before the view reference is
      // dropped.
      backgroundView.setImageDrawable(null);
      backgroundView.setBackgroundDrawable(null);
      backgroundView = null;
    }
  }

  @Override
  protected void onListItemClick(ListView listView, View view, int position, long id) {
    // Only non-negative positions start a track.
    if (position >= 0) {
      playTrack(position);
    }
    super.onListItemClick(listView, view, position, id);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;
    switch (item.getItemId()) {
      case R.id.stop:
        if (audioService != null) {
          startPlayerAction(audioService.getStopAction());
        }
        handled = true;
        break;
      case R.id.refresh:
        // The list position is saved so updatePlaylistView restores it on the expanded list.
        savePlaybackState();
        expandPlaylist();
        handled = true;
        break;
      case R.id.share:
        startActivity(createShareIntent());
        handled = true;
        break;
      // Shuffle and repeat from the menu show no toast, and shuffle leaves handled false, so the
      // item also goes to ActivityUtils and super.
      case R.id.shuffle_mode_on:
        setPlaylistMode(PlaylistMode.SHUFFLE, null);
        break;
      case R.id.shuffle_mode_off:
        setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        break;
      case R.id.repeat_mode_off:
      case R.id.repeat_mode_single:
      case R.id.repeat_mode_all:
        // Repeat from the menu needs a playlist; without one, nothing changes and the item is
        // passed on.
        if (playlist != null) {
          setRepeatMode(item.getItemId() == R.id.repeat_mode_off ? RepeatMode.OFF
              : item.getItemId() == R.id.repeat_mode_single ? RepeatMode.ONE_TRACK
              : RepeatMode.ALL_TRACKS, null);
          handled = true;
        }
        break;
      case R.id.goto_current_track:
        // This screen only reports that there is no current track.
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        handled = true;
        break;
      default:
        break;
    }
    // Unhandled items go to the shared handler first and then to the default handling.
    return handled || ActivityUtils.handleOptionsItem(this, item) ||
        super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    LifecycleHelper.onPause(this);
    super.onPause();
    // The state is saved on every pause, so the list position is current when the screen comes
    // back.
    savePlaybackState();
  }

  /**
   * Shows one section of the track-info dialog when its text is non-empty and hides it otherwise;
   * returns the text view when shown.
   */
  private TextView showSection(int headingId, int lineId, int textId, String text) {
    final boolean shown = text != null && text.length() > 0;
    final int visibility = shown ? View.VISIBLE : View.GONE;
    final View heading = trackInfoView.findViewById(headingId);
    if (heading != null) {
      heading.setVisibility(visibility);
    }
    final View line = trackInfoView.findViewById(lineId);
    if (line != null) {
      line.setVisibility(visibility);
    }
    final TextView textView = (TextView)trackInfoView.findViewById(textId);
    if (textView != null) {
      if (shown) {
        // Text is set only when the section is shown; a hidden view keeps its old text.
        textView.setText(text);
      }
      textView.setVisibility(visibility);
    }
    return shown ? textView : null;
  }

  /**
   * Fills the track-info dialog, or starts the fetch for the progress dialog: remote metadata for
   * a live stream (unless its URL failed last time), asset metadata for a bundled file, file info
   * otherwise.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    if (id == DIALOG_TRACK_INFO_ID) {
      // The dialog is filled only while showingTrackInfo is set and its view exists.
      if (showingTrackInfo && trackInfoView != null) {
        final TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
        if (titleText != null) {
          // A missing title shows track_has_no_title instead.
          titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0
              ? trackInfoTitle : getString(R.string.track_has_no_title));
        }
        showSection(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackInfoArtist);
        showSection(R.id.album_heading, R.id.album_line, R.id.album_text, trackInfoAlbum);
        showSection(R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoYear);
        showSection(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text,
            trackInfoShoutcast);
        // Only a shown description section brings back the saved scroll position.
        if (showSection(R.id.description_heading, R.id.description_line,
            R.id.description_text, trackInfoDescription) != null) {
          final ScrollView scrollView =
              (ScrollView)trackInfoView.findViewById(R.id.scrollview);
          if (scrollView != null) {
            // Posted so the scroll applies after layout.
            scrollView.post(new ScrollToPosition2(this, scrollView));
          }
        }
      }
    } else if (id == DIALOG_GET_TRACK_INFO_ID) {
      final AudioItem audioItem = pendingTrack;
      // With no row to fetch, an error is posted instead.
      if (audioItem == null) {
        uiHandler.post(new ShowTrackInfoError2(this));
      } else if (audioItem.getTrackType().isLiveStream()) {
        final String url = audioItem.getUri();
        // A null URL, or one that failed before, skips the fetch and shows the item with empty
        // metadata.
        if (checkNewHtml(this, url)) {
          final RemoteMetadataTask task =
              new RemoteMetadataTask(new TrackLoadCallback4(this, audioItem));
          // The task is kept in loadTask so onDestroy can cancel it.
          loadTask = task;
          task.execute(url);
        } else {
          applyTrackMetadata(this, audioItem, TrackMetadata.empty());
        }
      } else if (audioItem.isAsset()) {
        final AssetMetadataTask task = new AssetMetadataTask(new InfoCallback(this, audioItem));
        loadTask = task;
        // An asset in a playlist folder is opened as "folder/location".
        String path = audioItem.getUri();
        final String folder = playlist != null ? playlist.getFolder() : null;
        if (folder != null && folder.length() > 0) {
          path = folder + "/" + path;
        }
        try {
          // openFd throws IOException when the asset cannot be opened as a descriptor, which ends
          // the fetch with the item alone.
          task.execute(getAssets().openFd(path));
        } catch (IOException e) {
          // The fetch state is cleared, and the result is posted with the item and no metadata.
          loadTask = null;
          pendingTrack = null;
          uiHandler.post(new TrackInfoReady(this, audioItem));
        }
      } else {
        // Any other track is read as a file by its location.
        final FileInfoTask task = new FileInfoTask(new InfoCallback(this, audioItem));
        loadTask = task;
        task.execute(audioItem.getUri());
      }
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem item = menu.findItem(R.id.shuffle_mode);
    if (item != null && item.getSubMenu() != null) {
      // The submenu item matching the stored shuffle mode is checked.
      item = item.getSubMenu().findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL
          ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
      if (item != null) {
        item.setChecked(true);
      }
    }
    item = menu.findItem(R.id.repeat_mode);
    if (item != null && item.getSubMenu() != null) {
      final SubMenu subMenu = item.getSubMenu();
      // Any mode other than ONE_TRACK and ALL_TRACKS checks the off item.
      switch (getRepeatMode()) {
        case ONE_TRACK:
          item = subMenu.findItem(R.id.repeat_mode_single);
          break;
        case ALL_TRACKS:
          item = subMenu.findItem(R.id.repeat_mode_all);
          break;
        default:
          item = subMenu.findItem(R.id.repeat_mode_off);
          break;
      }
      if (item != null) {
        item.setChecked(true);
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }

  // An expandable playlist is refreshed: EXPANDED expands again, SAVED reloads a file up to a day old.
  @Override
  protected void onRestart() {
    super.onRestart();
    // A playlist built from the arrays needs no refresh on restart.
    if (playlistExpandable) {
      LifecycleHelper.onRestart();
      // Any status other than EXPANDED and SAVED starts nothing.
      final PlaylistStatus playlistStatus = Audio60958_PlaylistManager.readStatus(this);
      if (playlistStatus == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (playlistStatus == PlaylistStatus.SAVED) {
        requestPlaylistLoad(ONE_DAY);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Applied once in onResume.
    listState = savedInstanceState.getParcelable("listState");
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
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    // The state is kept in the field as well as written to the bundle that onRestoreInstanceState
    // reads back.
    listState = getListView().onSaveInstanceState();
    savedInstanceState.putParcelable("listState", listState);
    // Only a pending row is saved; otherwise the key is absent and onCreate restores it as null.
    if (pendingTrack != null) {
      savedInstanceState.putParcelable("GettingTrackInfo", pendingTrack);
    }
    savedInstanceState.putString("LastBad7Html", lastHtml);
    savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    if (showingTrackInfo && trackInfoView != null) {
      final View scrollView = trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null) {
        // The offset is read from the live scroll view, so the field is current when it is saved.
        trackInfoScrollY = scrollView.getScrollY();
        savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }
    savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
    savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
    savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
    savedInstanceState.putString("TrackInfoYear", trackInfoYear);
    savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
    savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
    savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
    savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    savedInstanceState.putString("StatusText", statusText);
  }

  /**
   * Binds the player (once per start) and the cache service, registers the receivers and syncs the
   * seek bar.
   */
  @Override
  protected void onStart() {
    super.onStart();
    LifecycleHelper.onStart(this);
    ActivityUtils.refreshActionBar(getSupportActionBar(), themeIndex);

    // bindRequested stops a second bind while the first is pending; the START intent carries the
    // player type.
    if (!serviceBound && !bindRequested) {
      bindRequested = true;
      final Intent intent = new Intent("com.sydatra.naik.hashamdev.audio.action.START", null,
          this, AudioService.class);
      intent.putExtra("com.sydatra.naik.hashamdev.extra.PLAYER_TYPE", 0);
      bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    }
    // The cache service is bound on each start and unbound in onStop when cacheBound is set.
    bindService(new Intent(this, AudioCacheService.class), cacheConnection,
        Context.BIND_AUTO_CREATE);

    // Each receiver is registered only when it is not already, so a repeated onStart does not
    // register it twice.
    if (audioReceiver == null) {
      final IntentFilter filter = new IntentFilter();
      for (String name : new String[] {"STATE_CHANGED", "NOW_PLAYING_TEXT_CHANGED",
          "POSITION_CHANGED", "TRACK_CHANGED", "ERROR"}) {
        filter.addAction("com.sydatra.naik.hashamdev.broadcast." + name);
      }
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioReceiver = new Audio60958$AudioServiceReceiver(this);
      registerReceiver(audioReceiver, filter);
    }
    if (ringtoneReceiver == null) {
      final IntentFilter filter = new IntentFilter();
      filter.addAction("com.sydatra.naik.hashamdev.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.sydatra.naik.hashamdev.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new Audio60958$SetRingtoneReceiver();
      registerReceiver(ringtoneReceiver, filter);
    }
    if (playlistReceiver == null) {
      final IntentFilter filter = new IntentFilter();
      for (String name : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED",
          "PLAYLIST_SAVED", "PLAYLIST_EXPANDED", "ERROR"}) {
        filter.addAction(PM + "broadcast." + name);
      }
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistReceiver = new Audio60958$PlaylistManagerReceiver(this);
      registerReceiver(playlistReceiver, filter);
    }

    // This syncs the controls with whatever the service is doing right now.
    refreshSeekBar();
  }

  /**
   * Saves an expandable playlist unless the manager is busy with it, then unbinds, unregisters and
   * drops the cached views.
   */
  @Override
  protected void onStop() {
    super.onStop();
    // The save is skipped while the manager is saving or expanding; an expand request here already
    // asks for a save when it is done.
    if (playlistExpandable && !Audio60958_PlaylistManager.isSavingOrExpanding(this)) {
      savePlaylist();
    }
    if (cacheTask != null) {
      cacheTask.cancel(true);
      cacheTask = null;
    }
    if (serviceBound) {
      // bindRequested is reset together with serviceBound, so the next onStart binds again.
      unbindService(audioConnection);
      serviceBound = false;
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
    if (playlistReceiver != null) {
      unregisterReceiver(playlistReceiver);
      playlistReceiver = null;
    }
    // The cached views are dropped and are looked up again after a restart.
    trackTitleView = null;
    seekBar = null;
    // The spinner is removed, and any pending spinner request is forgotten.
    hideProgressIndicator();
    LifecycleHelper.onStop(this);
  }

}

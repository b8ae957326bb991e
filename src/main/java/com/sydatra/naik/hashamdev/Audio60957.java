/*
 * Shows a playlist of audio tracks and controls playback through a bound AudioService, with
 * downloads handled by a bound AudioCacheService. The playlist is built at once from array
 * resources or, when those are expandable, requested from Audio60957_PlaylistManager, which
 * answers by broadcast. The companion receiver classes handle those and the service's broadcasts
 * by writing into this activity's package-visible fields. onStart binds both services and
 * registers three receivers, and onStop undoes each and saves an expandable playlist. Shuffle and
 * repeat modes are kept in shared preferences and read from there first. Track info comes from
 * background metadata tasks posted back through a Handler.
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

public class Audio60957
extends SherlockListActivity
implements View.OnClickListener {

  /**
   * Dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
   */
  private static final int DIALOG_ABOUT_ID = 0;
  private static final int DIALOG_TRACK_INFO_ID = 2;
  private static final int DIALOG_GET_TRACK_INFO_ID = 3;

  // Configure the PLAYLIST here! Just add the name of the array resources
  // that contains your files, titles, descriptions, and types.
  private static final int FILES_RES_ID = R.array.Audio60957_track_files;
  /**
   * The four arrays are read in parallel by Playlist.isExpandable and PlaylistBuilder.setTracks,
   * and sent as extras by expandPlaylist.
   */
  private static final int TITLES_RES_ID = R.array.Audio60957_track_titles;
  private static final int DESCRIPTIONS_RES_ID =
      R.array.Audio60957_track_descriptions;
  private static final int TYPES_RES_ID = R.array.Audio60957_track_types;

  /**
   * Used as the playlist id by each PlaylistBuilder in this class.
   */
  private static final String PLAYLIST_DIRECTORY =
      "Audio60957/playlist_456750_391844_60957";
  /**
   * File name sent to the playlist manager with every load, save and expand request.
   */
  private static final String LIVE_STREAM_FILE = "Audio60957_playlist.json";

  private static boolean enabledFlag = true;
  /**
   * Shared by all instances; onCreate asks it whether the action bar shows home as up.
   */
  private static HomeAsUpHelper listHelper = new HomeAsUpHelper();

  // Package protected to avoid synthetic accessors.
  AudioService audioService = null;
  /**
   * The activity's own playlist, compared with the service's through matches. The playlist
   * receiver replaces it when the manager loads or expands one.
   */
  Playlist playlist = null;
  /**
   * Null until bound. The download and delete menu actions fall back to starting AudioCacheService
   * with an intent, while cancel and progress reset need it bound.
   */
  AudioCacheService cacheService = null;
  CacheRefreshTask4 cacheClient;

  /**
   * Added to list positions to get playlist indexes in onListItemClick, onCreateContextMenu and
   * onContextItemSelected.
   */
  private int playlistOffset = 0;

  /**
   * True when the track resources can be expanded. It chooses between a manager load and a direct
   * build in onCreate, and gates the reload in onRestart and the save in onStop. It is kept across
   * recreation in the instance state.
   */
  private boolean playlistExpandable = false;
  /**
   * When set, the next updatePlaylistView with a bound service and a playlist may start track 0,
   * then clears it.
   */
  boolean playlistRefreshNeeded = false;
  private boolean configRetained = false;
  /**
   * -1 means not yet read; onCreate fetches it once through ActivityUtils.
   */
  int themeIndex = -1;
  /**
   * List scroll state held from onRestoreInstanceState until onResume applies and clears it.
   */
  private Parcelable listState = null;

  private boolean showShareAction = true;

  /**
   * refreshMenuItem is the action bar refresh item, null while no menu exists or the menu has
   * none. progressPending records a progress request made without it. needRefreshAction decides
   * whether onCreateOptionsMenu keeps the item at all.
   */
  private MenuItem refreshMenuItem = null;
  private boolean progressPending = false;
  private boolean needRefreshAction = false;

  private PlayerType playerType = PlayerType.STREAM;
  private Toast toast = null;

  /**
   * Views here are found lazily and cached; onStop drops seekBar and trackTitleView so they are
   * found again after the activity returns.
   */
  SeekBar seekBar;
  private TextView totalTimeView;
  TextView currentTimeView;
  /**
   * Last text passed to setTrackTitle, kept even when the view is missing. Receivers compare it
   * with the no_track string, and it is saved in the instance state.
   */
  String statusText;
  private TextView trackTitleView;

  private ImageView backgroundView;
  private ImageButton playButton;
  private ImageButton pauseButton;

  /**
   * onStop unbinds each service only when its flag is set. bindRequested keeps onStart and
   * playTrack from binding the audio service again while a bind is pending, and onStop resets it.
   */
  boolean cacheBound = false;
  boolean serviceBound = false;
  private boolean bindRequested = false;

  /**
   * Each flag gates both the context menu entry and the handling of its action.
   */
  private boolean ringtoneEnabled = true;
  private boolean notificationEnabled = true;
  private boolean alarmEnabled = true;
  private boolean shareEnabled = true;
  /**
   * Non-null while registered, from onStart until onStop.
   */
  private Audio60957$AudioServiceReceiver audioReceiver;
  private Audio60957$SetRingtoneReceiver ringtoneReceiver;
  private Audio60957$PlaylistManagerReceiver playlistReceiver;
  boolean blinkVisible = false;
  /**
   * Created with the activity, so runnables posted through it run on the main thread.
   */
  private final Handler uiHandler = new Handler();

  private int displayRotation = -1;

  /**
   * trackInfoLoader is the running metadata task and pendingTrack the item it is for; both are
   * cleared when a result is posted. The trackInfo strings feed the track info dialog and are
   * saved in the instance state so it can be filled again after recreation.
   */
  TrackInfoTask trackInfoLoader = null;
  AudioItem pendingTrack = null;
  private View trackInfoView = null;
  boolean showingTrackInfo = false;
  int trackInfoScrollY = 0;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;

  // Compared with a stream's URL before its info is loaded again.
  volatile String lastBadHtml = null;

  /**
   * Both connections are built with this activity and are the ones passed to bindService and
   * unbindService.
   */
  private ServiceConnection audioConnection = new AudioServiceConnection(this);

  private ServiceConnection cacheConnection =
      new CacheServiceConnection5(this);

  /**
   * Replaced by each refreshCacheStates after the previous task is cancelled; onStop cancels and
   * clears it.
   */
  private CacheRefreshTask4 backgroundTask;

  /**
   * start and stop drive the blinking current time shown while playback is paused.
   */
  ProgressController progressController =
      new ProgressController(new BlinkRunnable4(this));

  /**
   * Posted on the seek bar one second later by refreshSeekBar while the service is playing.
   */
  Runnable seekUpdater = new ProgressUpdateRunnable4(this);

  /**
   * Builds the share text for one item: the title, then the details in parentheses, then the
   * location if the item allows sharing it. Title "Intro", artist "Talk", album "Part 1" and no
   * year give "Intro (Talk, Part 1)". An item without a title falls back to its location, or to ""
   * when that is empty. A null item gives "" too. The result is always wrapped in the listening_to
   * string.
   */
  private String buildNowPlayingText(AudioItem item) {
    String nowPlaying = "";
    if (item != null) {
      nowPlaying = item.getTitle();
      if (nowPlaying != null && nowPlaying.length() > 0) {
        String artist = item.getArtist();
        String album = item.getAlbum();
        String year = item.getYear();
        final boolean hasArtist =
            (artist != null && artist.length() > 0);
        final boolean hasAlbum =
            (album != null && album.length() > 0);
        final boolean hasYear =
            (year != null && year.length() > 0);
        // Only artist and year give "Intro (Talk, 1999)", and only the year gives "Intro (1999)";
        // with none of the three there are no parentheses.
        if (hasArtist || hasAlbum || hasYear) {
          nowPlaying = nowPlaying + " (";
          if (hasArtist) {
            nowPlaying = nowPlaying + artist;

            if (hasAlbum) {
              nowPlaying = nowPlaying + ", " + album;
            }
            if (hasYear) {
              nowPlaying = nowPlaying + ", " + year;
            }

          } else if (hasAlbum) {
            nowPlaying = nowPlaying + album;
            if (hasYear) {
              nowPlaying = nowPlaying + ", " + year;
            }
          } else if (hasYear) {
            nowPlaying = nowPlaying + year;
          }
          nowPlaying = nowPlaying + ")";
        }
        // Only titled items get the location appended here, separated by one space.
        if (item.isLink()) {
          String location = item.getUri();
          if (nowPlaying.length() > 0) {
            nowPlaying = nowPlaying + " ";
          }
          nowPlaying = nowPlaying + location;
        }
      } else {
        nowPlaying = item.getUri();
        if (nowPlaying != null && nowPlaying.length() > 0) {
          nowPlaying = item.getUri();
        } else {
          nowPlaying = "";
        }
      }
    }

    return getString(R.string.listening_to, nowPlaying);
  }

  /**
   * Hands one playlist item to SetRingtoneService as a ringtone, notification or alarm sound. The
   * checks run in order: external storage mounted, a playlist present, a valid index, not a live
   * stream, then a phone radio for the ringtone type only. The first failure shows a long toast
   * and sends nothing. On success the service starts with the item, the playlist folder and the
   * type, and its reply comes back to SetRingtoneReceiver. ringtoneType must be one of the three
   * RingtoneManager types, or ringtoneTypeName throws on the toast paths.
   */
  private void setRingtone(final int index, final int ringtoneType) {
    String state = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(state)) {
      if (playlist != null) {
        final AudioItem item =
            playlist.isValidIndex(index) ? playlist.getItem(index) : null;
        if (item != null) {
          if (item.getTrackType().isLiveStream()) {
            Toast.makeText(this,
                getString(R.string.unable_to_set_live_stream,
                    ringtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
          } else {

            // Notification and alarm sounds are allowed on devices without a phone radio; only the
            // ringtone type needs one.
            if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
              final Intent intent =
                  new Intent(this, SetRingtoneService.class);
              intent.putExtra(
                  "com.sydatra.naik.hashamdev.SetRingtoneService.AUDIO_ITEM", item);
              intent.putExtra(
                  "com.sydatra.naik.hashamdev.SetRingtoneService.AUDIO_FOLDER",
                  playlist.getFolder());
              intent.putExtra("com.sydatra.naik.hashamdev.SetRingtoneService.RINGTONE_TYPE",
                  ringtoneType);
              startService(intent);
            } else {
              Toast.makeText(this,
                  R.string.unable_to_set_ringtone_on_wifi,
                  Toast.LENGTH_LONG).show();
            }
          }
        } else {
          Toast.makeText(this,
              R.string.error_could_not_get_selected_item,
              Toast.LENGTH_LONG).show();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist,
            Toast.LENGTH_LONG).show();
      }
    } else {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
          ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Asks the playlist manager to load the saved playlist file. maxAgeMillis goes out under the
   * MAX_AGE_MILLISECS extra. Callers pass 0 or 86,400,000 (1000*60*60*24, one day in
   * milliseconds). A PLAYLIST_NOT_LOADED reply makes the receiver expand the playlist instead.
   */
  private void requestPlaylistLoad(long maxAgeMillis) {
    final Intent intent = new Intent(
        "com.sydatra.naik.hashamdev.Audio60957.PlaylistManager.action.LOAD",
        null, Audio60957.this, Audio60957_PlaylistManager.class);
    intent.putExtra(
        "com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME",
        LIVE_STREAM_FILE);
    intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.MAX_AGE_MILLISECS",
        maxAgeMillis);
    startService(intent);
  }

  // Package protected to avoid synthetic accessors.
  void updatePlaylistView(final ListView listView) {
    // Does nothing for a null list view, including the pending play check below. The adapter is
    // created on the first call; later calls only swap the playlist into it.
    if (listView != null) {
      // Update the playlist view.
      if (getListAdapter() == null) {
        setListAdapter(new PlaylistAdapter(this, // context
            playlist, // playlist
            R.layout.audio_list_row_audio60957)); // layout
      } else {
        PlaylistAdapter adapter =
            (PlaylistAdapter)getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(playlist);
        }
      }

      // Restore the list position.
      final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
      // Restores the position saved by savePlaybackState, using getListView rather than the
      // parameter; with no saved values it scrolls to row 0 at offset 0.
      if (preferences != null) {
        final int listIndex = preferences.getInt("listIndex", 0);
        final int listTop = preferences.getInt("listTop", 0);
        final ListView myListView = getListView();
        myListView.setSelectionFromTop(listIndex, listTop);
      }

      // If there was a pending load, the playlist should play when it
      // is loaded.
      if (playlistRefreshNeeded && playlist != null
          && audioService != null) {
        // Track 0 starts when the service is idle, or when it is active on a different playlist; a
        // service already playing this list is left alone. The flag is cleared either way, but
        // only once both the service and the playlist exist.
        boolean playlistIsActive =
            playlist.matches(audioService.getPlaylist());
        if (audioService.isIdle() || (audioService.isActive() &&
            !playlistIsActive)) {
          playTrack(0);
        }
        playlistRefreshNeeded = false;
      }
    }
  }

  // Package protected to avoid synthetic accessors.
  final void setTrackInfo(final AudioItem item,
      final TrackMetadata metadata) {
    // Fills the track info dialog fields from the item and optional stream metadata. Null or the
    // shared empty metadata, compared by identity, gives the bare title and no stream section.
    // Otherwise a song title is appended after a blank line. The stream section then lists online
    // or offline status, current and unique listeners, peak, maximum and bitrate, one per line.
    // Any non-zero status counts as online.
    if (metadata != null && metadata != TrackMetadata.empty()) {
      final String lineSeparator = System.getProperty("line.separator");
      if (metadata.getSongTitle().length() > 0) {
        trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
            + metadata.getSongTitle();
      } else {
        trackInfoTitle = item.getTitle();
      }
      trackInfoShoutcast = new StringBuilder()
          .append(metadata.getStatus() != 0
              ? getString(R.string.metadata_status_online)
              : getString(R.string.metadata_status_offline))
          .append(lineSeparator)
          .append(getString(R.string.metadata_current_listeners,
              Integer.valueOf(metadata.getCurrentListeners()),
              Integer.valueOf(metadata.getUniqueListeners())))
          .append(lineSeparator)
          .append(getString(R.string.metadata_peak_listeners,
              Integer.valueOf(metadata.getPeakListeners())))
          .append(lineSeparator)
          .append(getString(R.string.metadata_max_listeners,
              Integer.valueOf(metadata.getMaxListeners())))
          .append(lineSeparator)
          .append(getString(R.string.metadata_bitrate,
              Integer.valueOf(metadata.getBitrate())))
          .toString();
    } else {
      trackInfoTitle = item.getTitle();
      trackInfoShoutcast = "";
    }
    // Artist, album and year are always cleared here, so onPrepareDialog hides those three
    // sections for every lookup that ends through this method.
    trackInfoArtist = "";
    trackInfoAlbum = "";
    trackInfoYear = "";
    trackInfoDescription = item.getDescription();
  }

  // Package protected to avoid synthetic accessors.
  void postTrackInfo(final AudioItem item,
      final TrackMetadata metadata) {
    // Clears the running task and pending item first, so onSaveInstanceState no longer saves a
    // finished lookup. It then posts a PlayTrackRunnable3 with the result through uiHandler, so it
    // runs on the main thread after the caller returns.
    trackInfoLoader = null;
    pendingTrack = null;
    if (uiHandler != null) {
      uiHandler.post(new PlayTrackRunnable3(this, item, metadata));
    }
  }

  /**
   * A missing indicator view is ignored; any mode other than SHUFFLE shows the off icon.
   */
  private void updateShuffleIndicator(PlaylistMode playlistMode) {
    ImageView iv = (ImageView)findViewById(R.id.indicator_shuffle);
    if (iv != null) {
      switch (playlistMode) {
        case SEQUENTIAL:
          iv.setImageDrawable(getResources().getDrawable(
              R.drawable.ic_indicator_shuffle_off));
          break;
        case SHUFFLE:
          iv.setImageDrawable(getResources().getDrawable(
              R.drawable.ic_indicator_shuffle_on));
          break;
        default:
          iv.setImageDrawable(getResources().getDrawable(
              R.drawable.ic_indicator_shuffle_off));
          break;
      }
    }
  }

  /**
   * Applies a shuffle mode to the activity's playlist, shuffling it on SHUFFLE, and then to the
   * service's playlist. The service list is shuffled only when the activity has no playlist or the
   * two lists differ in order. The mode is then shown and written to preferences under
   * PLAYLIST_MODE, where getPlaylistMode reads it first. A non-empty message is toasted; menu
   * callers pass null to skip the toast.
   */
  private void setPlaylistMode(PlaylistMode playlistMode, String message) {
    Playlist tempPlaylist;

    // Set it for this activity.
    tempPlaylist = playlist;
    if (tempPlaylist != null) {
      tempPlaylist.setPlaylistMode(playlistMode);
      if (playlistMode == PlaylistMode.SHUFFLE) {
        tempPlaylist.shuffle();
      }
    }

    // Set it for the service, if necessary.
    tempPlaylist = null;
    if (audioService != null) {
      tempPlaylist = audioService.getPlaylist();
    }
    if (tempPlaylist != null) {
      tempPlaylist.setPlaylistMode(playlistMode);
      if (playlistMode == PlaylistMode.SHUFFLE &&
          (playlist == null || !tempPlaylist.hasSameOrder(playlist))) {
        tempPlaylist.shuffle();
      }
    }

    // Update the indicator.
    updateShuffleIndicator(playlistMode);

    // Save the shuffle setting.
    final SharedPreferences preferences =
        getSharedPreferences("com.sydatra.naik.hashamdev.AudioActivity",
            Context.MODE_PRIVATE);
    if (preferences != null) {
      final SharedPreferences.Editor editor = preferences.edit();
      if (editor != null) {
        editor.putString("PLAYLIST_MODE",
            playlistMode.name());
        editor.commit();
      }
    }

    // Display a toast if requested.
    if (message != null && message.length() > 0) {
      showToast(message);
    }  
  }

  private void updateRepeatIndicator(RepeatMode repeatMode) {
    ImageView iv = (ImageView)findViewById(R.id.indicator_repeat);
    if (iv != null) {
      switch (repeatMode) {
        case OFF:
          iv.setImageDrawable(getResources().getDrawable(
              R.drawable.ic_indicator_repeat_off));
          break;
        case ONE_TRACK:
          iv.setImageDrawable(getResources().getDrawable(
              R.drawable.ic_indicator_repeat_one));
          break;
        case ALL_TRACKS:
          iv.setImageDrawable(getResources().getDrawable(
              R.drawable.ic_indicator_repeat_all));
          break;
        default:
          iv.setImageDrawable(getResources().getDrawable(
              R.drawable.ic_indicator_repeat_off));
          break;
      }
    }
  }

  /**
   * Applies a repeat mode to the service, then to the activity's playlist, updates the indicator
   * and saves it under REPEAT_MODE, toasting a non-empty message. Unlike the shuffle mode, it goes
   * to the service itself rather than to the service's playlist.
   */
  private void setRepeatMode(RepeatMode repeatMode, String message) {
    // Set it for the service, if necessary.
    if (audioService != null) {
      audioService.setRepeatMode(repeatMode);
    }

    // Set it for the playlist.
    if (playlist != null) {
      playlist.setRepeatMode(repeatMode);
    }

    // Update the indicator.
    updateRepeatIndicator(repeatMode);

    // Save the repeat setting.
    final SharedPreferences preferences =
        getSharedPreferences("com.sydatra.naik.hashamdev.AudioActivity",
            Context.MODE_PRIVATE);
    if (preferences != null) {
      final SharedPreferences.Editor editor = preferences.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE",
            repeatMode.name());
        editor.commit();
      }
    }

    // Display a toast if requested.
    if (message != null && message.length() > 0) {
      showToast(message);
    }  
  }

  // Package protected to avoid synthetic accessors.
  void updatePlayPauseButtons(boolean isPlaying) {

    // Pause shows only while playing this activity's own playlist; when the service plays another
    // list, play stays visible. Exactly one of the two buttons is visible once both are found.
    final boolean isPlayingPlaylistLocal =
        isPlaying && isPlayingPlaylist();

    if (playButton == null) {
      playButton = (ImageButton)findViewById(R.id.play);
    }
    if (playButton != null) {
      if (isPlayingPlaylistLocal) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton)findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      if (isPlayingPlaylistLocal) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  // Package protected to avoid synthetic accessors.
  final boolean isCached(String uri) {
    // True only when the cache service is bound, the URI is non-empty and the cache file exists;
    // while unbound every URI reports false.
    return cacheService != null && uri != null && uri.length() > 0
        && new File(cacheService.getCacheFilePath(uri)).exists();
  }

  // Package protected to avoid synthetic accessors.
  boolean isNewHtml(String html) {
    // onPrepareDialog passes a stream URL here. It returns false for null or for the value kept in
    // lastBadHtml, so that stream's metadata is not fetched again.
    return (html != null && !html.equals(lastBadHtml));
  }

  // Package protected to avoid synthetic accessors.
  void playTrack(final int index) {

    // Starts playlist entry index on the service. The current index is set first, and the item
    // comes from the list adapter, which must already be set. Without a bound service nothing is
    // sent.
    if (playlist != null) {
      playlist.setCurrentIndex(index);
    }
    final AudioItem newSong =
        (AudioItem)getListAdapter().getItem(index);
    if (newSong != null && audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.refreshPlaylist();
      // Auto resume is turned off before the explicit play request.
      audioService.setAutoResume(false);
      final Intent intent = new Intent(audioService.getPlayAction(),
          null, Audio60957.this,
          audioService.getClass());
      intent.putExtra(
          "com.sydatra.naik.hashamdev.extra.TRACK_INDEX", index);
      startService(intent);
      // Dropping the cached title view makes the next refreshSeekBar set the title from the
      // service's now playing text.
      trackTitleView = null;
      // When unbound, the same play intent is used to bind, and bindRequested keeps onStart from
      // binding again.
      if (serviceBound) {
        refreshSeekBar();
      } else {
        bindRequested = true;
        bindService(intent, audioConnection,
            Context.BIND_AUTO_CREATE);
      }
    }
  }

  // Package protected to avoid synthetic accessors.
  final void syncServicePlaylist(final Playlist newServicePlaylist) {
    // Installs newServicePlaylist on the service, carrying over the service's current track and
    // player state. It requires a bound service and a non-null list; when the service had no list,
    // it simply takes the new one.
    if (audioService != null && newServicePlaylist != null) {
      Playlist oldServicePlaylist = audioService.getPlaylist();
      if (oldServicePlaylist != null) {
        Playlist.checkConsistency();
        // A service list that is neither the activity's playlist nor a match for the new one is
        // kept unchanged, and the method returns. The playlist receiver assigns the new list to
        // playlist before calling, so in that case this test compares the service list with the
        // new list itself.
        if (!oldServicePlaylist.isSame(playlist)) {
          if (!oldServicePlaylist.matches(newServicePlaylist)) {
            return;
          }
          // The old index is kept when the new list has the same item there. Otherwise the current
          // item is looked up with indexOf, then by URI, and -1 is used when there is no current
          // item. For example, an item that moved from 3 to 5 gives 5.
          int index = oldServicePlaylist.getCurrentIndex();
          if (!newServicePlaylist.isValidIndex(index) || !AudioItem.isSame(
              newServicePlaylist.getItem(index),
              audioService.getCurrentItem())) {
            // Match up the current track, if possible.
            AudioItem currentSong = audioService.getCurrentItem();
            if (currentSong != null) {
              index = newServicePlaylist.indexOf(currentSong);
              if (index == -1) {
                // Fall back on the location.
                index = newServicePlaylist.indexOfUri(
                    currentSong.getUri());
              }
            } else {
              // There isn't a current track.
              index = -1;
            }
          }
          if (newServicePlaylist.isValidIndex(index)) {
            // Restore the current track without restarting playback.
            newServicePlaylist.setCurrentIndex(index);
          }
        }
        // Runs even when the lists are the same, so the new list always carries the service's
        // current state.
        newServicePlaylist.setPlayerState(audioService.getState());
      }
      audioService.setPlaylist(newServicePlaylist);
      audioService.refreshPlaylist();
    }
  }

  /**
   * Preconditions: None.
   * 
   * @param text The text for the toast.
   */
  private void showToast(final String text) {
    if (text != null && text.length() > 0) {
      // One Toast is created lazily and reused, so each call replaces the text of the same toast.
      if (toast == null) {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (toast != null) {
        toast.setText(text);
        toast.show();
      }
    }
  }

  /**
   * Callers must pass one of the three RingtoneManager types; any other value throws
   * IllegalArgumentException.
   */
  private String ringtoneTypeName(final int type) {
    final String typeText;

    switch (type)
    {
      case RingtoneManager.TYPE_RINGTONE:
        typeText = getString(R.string.ringtone);
        break;
      case RingtoneManager.TYPE_NOTIFICATION:
        typeText = getString(R.string.notification_sound);
        break;
      case RingtoneManager.TYPE_ALARM:
        typeText = getString(R.string.alarm_sound);
        break;
      default:
        throw new IllegalArgumentException("Invalid type: " + type);
    }

    return typeText;
  }

  private void setTotalTimeText(String text) {
    // Looked up once and cached; without the view the text is dropped.
    if (totalTimeView == null) {
      totalTimeView = (TextView)findViewById(R.id.time_total);
    }
    if (totalTimeView != null) {
      totalTimeView.setText(text);
    }
  }

  // Package protected to avoid synthetic accessors.
  final void setCurrentTimeText(String text) {
    if (currentTimeView == null) {
      currentTimeView = (TextView)findViewById(R.id.time_current);
    }
    if (currentTimeView != null) {
      currentTimeView.setText(text);
    }
  }

  // Package protected to avoid synthetic accessors.
  final void expandPlaylist() {
    // Asks the playlist manager to rebuild the playlist from the track resources. A track-less
    // playlist with this activity's id, saved modes and owner class is put in the manager's static
    // holder before the service starts. The intent itself carries only the resource ids, the file
    // name and the save flag.
    final Intent intent = new Intent(
        "com.sydatra.naik.hashamdev.Audio60957.PlaylistManager.action.EXPAND",
        null, getApplicationContext(), Audio60957_PlaylistManager.class);
    Playlist newPlaylist = new PlaylistBuilder(this)
      .setId(PLAYLIST_DIRECTORY)
      .setLoadMode(PlaylistLoadMode.AUTOMATIC)
      .setPlaylistMode(getPlaylistMode())
      .setRepeatMode(getRepeatMode())
      .setOwnerClass(getClass().getName())
      .build();
    if (newPlaylist != null) {
      Audio60957_PlaylistManager.setCurrentPlaylist(newPlaylist);
      intent.putExtra(
          "com.sydatra.naik.hashamdev.PlaylistManager.extra.FILES_RES_ID",
          FILES_RES_ID);
      intent.putExtra(
          "com.sydatra.naik.hashamdev.PlaylistManager.extra.TITLES_RES_ID",
          TITLES_RES_ID);
      intent.putExtra(
          "com.sydatra.naik.hashamdev.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
          DESCRIPTIONS_RES_ID);
      intent.putExtra(
          "com.sydatra.naik.hashamdev.PlaylistManager.extra.TRACK_TYPES_RES_ID",
          TYPES_RES_ID);
      intent.putExtra(
          "com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME",
          LIVE_STREAM_FILE);
      intent.putExtra(
          "com.sydatra.naik.hashamdev.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
          true);
      startService(intent);
      // Hidden again by the PLAYLIST_EXPANDED broadcast or an ERROR_EXPANDING error in the
      // playlist receiver.
      showProgressIndicator();
    } else {
      // With no playlist built, the list is refreshed with the current playlist instead.
      Toast.makeText(this, R.string.unable_to_expand_playlist,
          Toast.LENGTH_LONG).show();
      updatePlaylistView(getListView());
    }
  }

  // Package protected to avoid synthetic accessors.
  final void setTrackTitle(String text) {
    // statusText is updated even when the view is missing, so receiver checks and the saved state
    // still see the latest title.
    statusText = text;
    if (trackTitleView == null) {
      trackTitleView = (TextView)findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(text);
    }
  }

  // This method FORCES the repeat setting from SharedPreferences. This
  // is for when you can't guarantee that the playlist status is up to date.
  final RepeatMode getRepeatMode() {

    RepeatMode repeatMode = null;

    // First try SharedPreferences. This is for when you can't
    // guarantee that the playlist status is up to date.
    final SharedPreferences preferences =
        getSharedPreferences("com.sydatra.naik.hashamdev.AudioActivity",
            Context.MODE_PRIVATE);
    if (preferences != null) {
      final String name = preferences.getString(
          "REPEAT_MODE", RepeatMode.OFF.name());
      // valueOf never returns null and throws for a stored name that is no constant, so once
      // preferences exist the fallbacks below are never reached; they run only when
      // getSharedPreferences returns null.
      repeatMode = RepeatMode.valueOf(name);
    }
    if (repeatMode == null) {
      // If the playlist isn't null, use the value stored there.
      if (playlist != null) {
        repeatMode = playlist.getRepeatMode();
      } else {
        // If the playlist is null, and shouldn't be, but the service is
        // bound, get the repeat mode from the service.
        if (audioService != null) {
          repeatMode = audioService.getRepeatMode();
        } else {
          // As a last resort, default to repeat off.
          repeatMode = RepeatMode.OFF;
        }
      }
    }

    return repeatMode;
  }

  // This method FORCES the playlist mode setting from SharedPreferences.
  // This is for when you can't guarantee that the playlist status is
  // up to date.
  final PlaylistMode getPlaylistMode() {

    PlaylistMode playlistMode = null;

    // First try SharedPreferences. This is for when you can't
    // guarantee that the playlist status is up to date.
    final SharedPreferences preferences =
        getSharedPreferences("com.sydatra.naik.hashamdev.AudioActivity",
            Context.MODE_PRIVATE);
    if (preferences != null) {
      final String name = preferences.getString(
          "PLAYLIST_MODE",
          PlaylistMode.SEQUENTIAL.name());
      // As for the repeat mode, the fallbacks below run only when getSharedPreferences returns
      // null.
      playlistMode = PlaylistMode.valueOf(name);
    }
    if (playlistMode == null) {
      // If the playlist isn't null, use the value stored there.
      if (playlist != null) {
        playlistMode = playlist.getPlaylistMode();
      } else {
        // If the playlist is null, and shouldn't be, but the service is
        // bound, get the playlist mode from the service.
        if (audioService != null) {
          playlistMode = audioService.getPlaylistMode();
        } else {
          // As a last resort, default to Sequential mode.
          playlistMode = PlaylistMode.SEQUENTIAL;
        }
      }
    }

    return playlistMode;
  }

  /**
   * Saves the list scroll position to the activity's own preferences, which updatePlaylistView
   * reads back. When a playlist exists, it also saves the playlist's player state and current
   * index. getPreferences is a store apart from the one holding the shuffle and repeat modes.
   */
  private void savePlaybackState() {

    int listIndex;
    View v;
    int listTop;

    // Save the list position.
    listIndex = getListView().getFirstVisiblePosition();
    v = getListView().getChildAt(0);
    // listTop is the pixel offset of the first visible row; a row scrolled 30 pixels above the top
    // gives -30, and an empty list gives 0.
    listTop = v == null ? 0 : v.getTop();

    // Save the state to restore.
    final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
    if (preferences != null) {
      final SharedPreferences.Editor editor = preferences.edit();
      if (editor != null) {
        editor.putInt("listIndex", listIndex);
        editor.putInt("listTop", listTop);
        if (playlist != null) {
          editor.putString("playerState", playlist.getPlayerState().name());
          editor.putInt("currentTrack", playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
  }

  // Package protected to avoid synthetic accessors.
  final boolean isPlayingPlaylist() {
    // The common gate for service commands: true only with a bound service and an own playlist
    // that matches the one the service holds.
    return (audioService != null && playlist != null &&
        playlist.matches(audioService.getPlaylist()));
  }

  // Package protected to avoid synthetic accessors.
  final void stopTimeBlink() {
    // Does nothing until setCurrentTimeText has found the time view; otherwise it stops the
    // controller and leaves the time visible.
    if (progressController != null && currentTimeView != null) {
      progressController.stop();
      currentTimeView.setVisibility(View.VISIBLE);
    }
  }

  private boolean hasTelephony() {
    // Assumes a phone when TelephonyManager is unavailable; otherwise a device with
    // PHONE_TYPE_NONE counts as having none.
    boolean hasTelephony = true;
    final TelephonyManager tm = (TelephonyManager)
        this.getSystemService(Context.TELEPHONY_SERVICE);
    if (tm != null) {
      hasTelephony = (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }
    return hasTelephony;
  }

  private Intent createShareIntent() {

    // When the service has a track, the text is its now playing text wrapped in listening_to,
    // skipping the no_track placeholder, plus the item's URI for link items. Otherwise it comes
    // from the activity playlist's current item. An empty result falls back to listening_to with
    // the app title.
    String shareText = "";

    if (audioService != null && audioService.hasTrack()) {
      final String trackTitle = audioService.getNowPlayingText();
      if (trackTitle != null && trackTitle.length() > 0 &&
          !trackTitle.equals(getString(R.string.no_track))) {
        shareText = getString(R.string.listening_to, trackTitle);
      }
      final AudioItem item = audioService.getCurrentItem();
      if (item != null && item.isLink()) {
        // Include the location.
        if (shareText.length() > 0) {
          shareText = shareText + " ";
        }
        shareText = shareText + item.getUri();
      }
    } else {
      if (playlist != null && playlist.getCurrentIndex() != -1) {
        shareText = buildNowPlayingText(playlist.getCurrentItem());
      }
    }

    if (shareText.length() == 0) {
      shareText = getString(R.string.listening_to,
          ActivityUtils.getAppTitle(this, themeIndex));
    }

    // Create an intent to share your content.
    final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, shareText);

    return intent;
  }

  private void showProgressIndicator() {
    // Before the options menu exists there is no refresh item, so the request is kept in
    // progressPending and onCreateOptionsMenu shows it then.
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(
          R.layout.actionbar_indeterminate_progress);
      progressPending = false;
    } else {
      progressPending = true;
    }
  }

  // Package protected to avoid synthetic accessors.
  final void resetSeekBar() {
    // Unlike refreshSeekBar, this keeps a cached seek bar and only rewinds it and the time text.
    if (seekBar == null) {
      seekBar = (SeekBar)findViewById(R.id.seekbar);
    }
    if (seekBar != null) {
      seekBar.setProgress(0);
    }
    setCurrentTimeText("0:00");
  }

  // Package protected to avoid synthetic accessors.
  final void hideProgressIndicator() {
    if (refreshMenuItem != null) {
      // progressPending is cleared too, so a menu created later does not show the spinner.
      refreshMenuItem.setActionView(null);
    }
    progressPending = false;
  }

  /**
   * Syncs the seek bar with the service, looking it up again on each call. It is enabled only
   * while this activity's playlist is the service's. The maximum is set to the duration, the
   * position and total time are shown, and a position of -1 shows as 0:00. While playing,
   * seekUpdater is posted one second later. The seek listener and the play and pause buttons are
   * refreshed every time the bar is enabled.
   */
  final void refreshSeekBar() {

    int progress;
    int totalSecs;

    seekBar = (SeekBar)findViewById(R.id.seekbar);
    if (seekBar != null) {
      if (audioService != null && isPlayingPlaylist()) {

        seekBar.setEnabled(true);

        if (audioService.hasTrack()) {
          totalSecs = audioService.getDuration();
          seekBar.setMax(totalSecs);

          // The title is set from the service only when the cached title view is missing, as after
          // playTrack or onStop.
          if (trackTitleView == null) {
            setTrackTitle(audioService.getNowPlayingText());
          }

          progress = audioService.getPosition();
          if (progress != -1) {
            seekBar.setProgress(progress);
            setCurrentTimeText(TimeFormatter.format(progress));
          } else {
            seekBar.setProgress(0);
            setCurrentTimeText("0:00");
          }
          totalSecs = audioService.getDuration();
          if (totalSecs != -1) {
            setTotalTimeText(TimeFormatter.format(totalSecs));
          } else {
            setTotalTimeText("0:00");
          }
          if (audioService.isPlaying()) {
            seekBar.postDelayed(seekUpdater, 1000);
          }
        } else {
          seekBar.setProgress(0);
        }
        seekBar.setOnSeekBarChangeListener(new SeekBarListener4(this));
        updatePlayPauseButtons(audioService.isPlaying());

      } else {
        seekBar.setEnabled(false);
      }
    }
  }

  // Package protected to avoid synthetic accessors.
  final void savePlaylist() {
    // The SAVE intent carries only the file name, so the playlist is put in the manager's static
    // holder first.
    final Intent intent = new Intent(
        "com.sydatra.naik.hashamdev.Audio60957.PlaylistManager.action.SAVE",
        null, this, Audio60957_PlaylistManager.class);
    intent.putExtra(
        "com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME",
        LIVE_STREAM_FILE);
    Audio60957_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  // Package protected to avoid synthetic accessors.
  final void startTimeBlink() {
    if (progressController != null) {
      progressController.start();
    }
  }

  // Package protected to avoid synthetic accessors.
  final void refreshCacheStates() {
    // An AsyncTask runs only once, so each refresh cancels the previous task with interruption and
    // starts a new one, with this activity set before execute.
    if (backgroundTask != null) {
      backgroundTask.cancel(true);
    }
    backgroundTask = new CacheRefreshTask4();
    backgroundTask.activity = this;
    backgroundTask.execute();
  }

  // Package protected to avoid synthetic accessors.
  final void updateIndicators() {
    // Reads both modes from preferences, not from the playlist.
    updateShuffleIndicator(getPlaylistMode());
    updateRepeatIndicator(getRepeatMode());
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode,
      Intent data) {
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
      int viewId = view.getId();
      if (viewId == R.id.play) {
        if (audioService != null) {
          // Play hands the activity's playlist to the service and plays its current index, or 0
          // without a playlist. Unlike playTrack it neither binds nor turns off auto resume, so it
          // needs an already bound service.
          audioService.setPlaylist(playlist);
          audioService.refreshPlaylist();
          final Intent intent = new Intent(audioService.getPlayAction(),
              null, Audio60957.this,
              audioService.getClass());
          intent.putExtra("com.sydatra.naik.hashamdev.extra.TRACK_INDEX",
              playlist != null ? playlist.getCurrentIndex() : 0);
          intent.putExtra("com.sydatra.naik.hashamdev.extra.PLAYER_TYPE", 0);
          startService(intent);
        }
      } else if (viewId == R.id.pause) {
        if (audioService != null) {
          startService(new Intent(audioService.getPauseAction(),
              null, Audio60957.this,
              audioService.getClass()));
        }
      } else if (viewId == R.id.stop) {
        if (audioService != null) {
          startService(new Intent(audioService.getStopAction(),
              null, Audio60957.this,
              audioService.getClass()));
        }
      } else if (viewId == R.id.prev) {
        // For previous and next, isPlayingPlaylist also guarantees audioService is non-null.
        // Otherwise only the playlist cursor moves and the rows are redrawn; nothing plays.
        if (isPlayingPlaylist()) {
          startService(new Intent(audioService.getPreviousAction(),
              null, Audio60957.this,
              audioService.getClass()));
        } else {
          if (playlist != null) {
            playlist.previous();
            BaseAdapter adapter = (BaseAdapter)getListAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist,
                Toast.LENGTH_LONG).show();
          }
        }
      } else if (viewId == R.id.next) {
        if (isPlayingPlaylist()) {
          startService(new Intent(audioService.getNextAction(),
              null, Audio60957.this,
              audioService.getClass()));
        } else {
          if (playlist != null) {
            playlist.next(AdvanceReason.MANUAL);
            BaseAdapter adapter = (BaseAdapter)getListAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist,
                Toast.LENGTH_LONG).show();
          }
        }
      } else if (viewId == R.id.indicator_shuffle_box) {
          // The toggle reads the saved mode, so a SEQUENTIAL preference turns shuffle on and
          // anything else turns it off.
          if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
            setPlaylistMode(PlaylistMode.SHUFFLE,
                getString(R.string.audio_shuffle_is_on));
          } else {
            setPlaylistMode(PlaylistMode.SEQUENTIAL,
                getString(R.string.audio_shuffle_is_off));
          }

      } else if (viewId == R.id.indicator_repeat_box) {
        RepeatMode repeatMode = getRepeatMode();
        // Each press steps OFF, ONE_TRACK, ALL_TRACKS, then back to OFF, with a toast for the new
        // mode.
        switch (repeatMode) {
          case OFF:
            setRepeatMode(RepeatMode.ONE_TRACK,
                getString(R.string.repeating_current_song));
            break;
          case ONE_TRACK:
            setRepeatMode(RepeatMode.ALL_TRACKS,
                getString(R.string.repeating_all_songs));
            break;
          case ALL_TRACKS:
            setRepeatMode(RepeatMode.OFF,
                getString(R.string.repeat_is_off));
            break;
          default:
            break;
        }
      }
    }
  }

  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {

    // The item id is the list row, as added by onCreateContextMenu, and the group id picks the
    // action; an id of -1 belongs to another menu.
    boolean handled = true;
    final int menuIndex = item.getItemId();
    if (menuIndex == -1) {
      // These aren't context menu items.
      handled = super.onContextItemSelected(item);
    } else {
      // playlistOffset turns the row back into a playlist index.
      int listIndex = menuIndex + playlistOffset;
      switch (item.getGroupId()) {
        case 1:
          if (ringtoneEnabled) {
            setRingtone(listIndex, RingtoneManager.TYPE_RINGTONE);
          }
          break;
        case 2:
          if (notificationEnabled) {
            setRingtone(listIndex, RingtoneManager.TYPE_NOTIFICATION);
          }
          break;
        case 3:
          if (alarmEnabled) {
            setRingtone(listIndex, RingtoneManager.TYPE_ALARM);
          }
          break;
        case 4:
          // Shares the selected row's text rather than the now playing text used by the action bar
          // share.
          if (shareEnabled) {

            Intent intent = null;

            if (playlist != null) {
              final AudioItem selectedItem = playlist.getItem(listIndex);
              if (selectedItem != null) {
                String shareText = buildNowPlayingText(selectedItem);
                if (shareText.length() == 0) {
                  shareText = getString(R.string.listening_to,
                      ActivityUtils.getAppTitle(this, themeIndex));
                }
                // Create an intent to share your content.
                intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
              } else {
                Toast.makeText(this,
                    R.string.error_could_not_get_selected_item,
                    Toast.LENGTH_LONG).show();
              }
            } else {
              Toast.makeText(this, R.string.error_no_playlist,
                  Toast.LENGTH_LONG).show();
            }

            if (intent != null) {
              startActivity(intent);
            }
          }
          break;
        case 6:
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(listIndex);
            if (audioItem != null) {
              audioItem.getTrackType().isLiveStream();
              // Only records the item; onPrepareDialog for DIALOG_GET_TRACK_INFO_ID starts the
              // lookup when the dialog is shown.
              pendingTrack = audioItem;
              showDialog(DIALOG_GET_TRACK_INFO_ID);
            }
          }
          break;
        case 11:
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(listIndex);
            // Live streams and items that are not cacheable are skipped. The third argument and
            // the AUTOPLAY extra are true here and false for group 12, the only difference between
            // the two.
            if (audioItem != null && audioItem.isCacheable()
                && !audioItem.getTrackType().isLiveStream()) {
              // Start the song download and start playing when done.
              if (cacheService != null) {
                cacheService.download(audioItem.getUri(), false, true);
              } else {
                final Intent intent = new Intent(
                    "com.sydatra.naik.hashamdev.AudioCache.action.DOWNLOAD", null,
                    getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.sydatra.naik.hashamdev.extra.FROM_URI",
                    audioItem.getUri());
                intent.putExtra("com.sydatra.naik.hashamdev.extra.AUTOPLAY", true);
                startService(intent);
              }
            }
          }
          break;
        case 12:
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(listIndex);
            if (audioItem != null && audioItem.isCacheable()
                && !audioItem.getTrackType().isLiveStream()) {
              // Start the song download but don't start playing yet.
              if (cacheService != null) {
                cacheService.download(audioItem.getUri(), false, false);
              } else {
                final Intent intent = new Intent(
                    "com.sydatra.naik.hashamdev.AudioCache.action.DOWNLOAD", null,
                    getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.sydatra.naik.hashamdev.extra.FROM_URI",
                    audioItem.getUri());
                intent.putExtra("com.sydatra.naik.hashamdev.extra.AUTOPLAY", false);
                startService(intent);
              }
            }
          }
          break;
        case 13:
          // Cancelling needs a bound cache service; without one nothing happens.
          if (playlist != null && cacheService != null) {
            AudioItem audioItem = playlist.getItem(listIndex);
            if (audioItem != null) {
              cacheService.cancelDownload(audioItem.getUri());
            }
          }
          break;
        case 14:
          // Start the song.
          playTrack(listIndex);
          break;
        case 15:
          // Resume the song.
          playTrack(listIndex);
          break;
        case 16:
          // Pause the song.
          if (audioService != null && playlist != null) {
            // Pause, and stop below, apply only when this row is the current track of the playlist
            // the service holds; other rows are ignored.
            if (playlist.matches(audioService.getPlaylist()) &&
                playlist.isCurrentIndex(listIndex)) {
              audioService.refreshPlaylist();
              audioService.setAutoResume(false);
              startService(new Intent(audioService.getPauseAction(),
                  null, Audio60957.this,
                  audioService.getClass()));
            }
          }
          break;
        case 17:
          // Stop the song.
          if (audioService != null && playlist != null) {
            if (playlist.matches(audioService.getPlaylist()) &&
                playlist.isCurrentIndex(listIndex)) {
              audioService.refreshPlaylist();
              audioService.setAutoResume(false);
              startService(new Intent(audioService.getStopAction(),
                  null, Audio60957.this,
                  audioService.getClass()));
            }
          }
          break;
        case 18:
          // Seek to the beginning of the song.
          if (audioService != null && playlist != null) {
            // For the current track the service seeks to 0 and the cached progress is reset. For
            // other rows only the cached progress is reset, which needs a bound cache service. The
            // rows are redrawn when anything changed.
            boolean listRefreshNeeded = false;
            if (playlist.matches(audioService.getPlaylist()) &&
                playlist.isCurrentIndex(listIndex)) {
              // The selected item is the current track.
              audioService.refreshPlaylist();
              audioService.setAutoResume(false);
              audioService.seekTo(0);
              if (cacheService != null) {
                cacheService.setProgress(playlist.getUri(listIndex), 0);
              }
              listRefreshNeeded = true;
            } else {
              // The selected item isn't the current track.
              if (cacheService != null) {
                cacheService.setProgress(playlist.getUri(listIndex), 0);
                listRefreshNeeded = true;
              }
            }
            if (listRefreshNeeded) {
              // Refresh the list item.
              BaseAdapter adapter =
                  (BaseAdapter)getListAdapter();
              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }
            }
          }
          break;
        case 19:
          if (playlist != null) {
            final AudioItem audioItem = playlist.getItem(listIndex);
            if (audioItem != null) {
              if (cacheService != null) {
                // Deletes the cached copy directly when bound, or through a DELETE intent
                // otherwise.
                cacheService.deleteItem(audioItem.getUri());
              } else {
                final Intent intent = new Intent(
                    "com.sydatra.naik.hashamdev.AudioCache.action.DELETE", null,
                    getApplicationContext(), AudioCacheService.class);
                intent.putExtra(
                    "com.sydatra.naik.hashamdev.extra.FROM_URI", audioItem.getUri());
                startService(intent);
              }
            }
          }
          break;
        default:
          handled = super.onContextItemSelected(item);
          break;
      }
    }
    return handled;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    // Sets up the screen, restores saved state, then obtains the playlist. When the manager is
    // idle, an expandable playlist is requested from it and any other is built from the resources
    // at once. While the manager is still busy, only the progress indicator is restored.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);
    // Set the view for the music controls.
    ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
    if (viewStub != null) {
      viewStub.setLayoutResource(R.layout.music_controls);
      // NO_ID lets the inflated controls keep the ids from their own layout, which the
      // findViewById lookups below rely on.
      viewStub.setInflatedId(View.NO_ID);
      View stubView = viewStub.inflate();
      if (stubView == null) {
        // For some reason, it won't inflate.
        viewStub.setVisibility(View.GONE);
      } else {
        TextView trackTitle =
            (TextView)stubView.findViewById(R.id.track_title);
        if (trackTitle != null) {
          // To change the text color of the control buttons, replace
          // each "#bebebe" with another color value.
          try {
            // A colour that ColorParser rejects with IllegalArgumentException leaves the default
            // colour.
            trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
          } catch (IllegalArgumentException e) {
            // Just leave the color as-is.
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
    ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
    if (prevButton != null) {
      prevButton.setOnClickListener(this);
    }
    ImageButton nextButton = (ImageButton)findViewById(R.id.next);
    if (nextButton != null) {
      nextButton.setOnClickListener(this);
    }
    View box = findViewById(R.id.indicator_shuffle_box);
    if (box != null) {
      box.setOnClickListener(this);
    }
    box = findViewById(R.id.indicator_repeat_box);
    if (box != null) {
      box.setOnClickListener(this);
    }

    if (themeIndex == -1) {
      themeIndex = ActivityUtils.getThemeIndex(this);
    }

    final ActionBar ab = getSupportActionBar();
    if (ab != null) {
      ActivityUtils.setupActionBar(ab, false,
          listHelper.shouldUseHomeAsUp(this, "list"));
      ActivityUtils.applyTheme(this, ab, themeIndex);
    }

    final ListView listView = getListView();
    registerForContextMenu(listView);

    backgroundView =
        (ImageView)findViewById(R.id.background_image);
    if (backgroundView != null) {
      ImageLoader.loadImage(backgroundView, getResources(),
          R.drawable.audio60957_background_image);  
    }

    View frostingView = findViewById(R.id.background_frosting);
    if (frostingView != null) {
      // ARGB value: alpha 0x7f, about half opacity, over gray 0x333333.
      frostingView.setBackgroundColor(0x7f333333);  
    }

    boolean restoredDialog = false;

    // Restores the track info, dialog and progress state saved by onSaveInstanceState; a parcelled
    // pending item means the lookup dialog was open.
    if (savedInstanceState != null) {
      showingTrackInfo =
          savedInstanceState.getBoolean("ShowingTrackInfo");
      lastBadHtml =
          savedInstanceState.getString("LastBad7Html");
      String logLine =
          "got mLastBad7Html: " + lastBadHtml;
      pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
      if (pendingTrack != null) {
        restoredDialog = true;
      }
      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast =
          savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription =
          savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY =
          savedInstanceState.getInt("TrackInfoScrollY", 0);
      statusText =
          savedInstanceState.getString("StatusText");
      if (statusText != null) {
        setTrackTitle(statusText);
      }
      progressPending =
          savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction =
          savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable =
          savedInstanceState.getBoolean("PlaylistIsExpandable");
    }

    // A pending play request never carries over into a new creation.
    playlistRefreshNeeded = false;
    if (!Audio60957_PlaylistManager.isLoadingOrExpanding(this)) {

      playlistExpandable = Playlist.isExpandable(this, TYPES_RES_ID, FILES_RES_ID);

      if (playlistExpandable) {
        needRefreshAction = true;
        // A showing or restored track info dialog makes the load ask with a maximum age of 0
        // instead of one day, 86,400,000 ms.
        final long maxAgeMillis =
            (showingTrackInfo || restoredDialog) ? 0 : 1000 * 60 * 60 * 24;
        requestPlaylistLoad(maxAgeMillis);
      } else {
        // Resource playlists are built synchronously and shown at once; no manager broadcast
        // follows.
        playlist = new PlaylistBuilder(this)
            .setId(PLAYLIST_DIRECTORY)
            .setTracks(this, // context
                FILES_RES_ID, // file list array resource
                TITLES_RES_ID, // title list array resource
                DESCRIPTIONS_RES_ID, // description list array resource
                TYPES_RES_ID) // type list array resource
            .setLoadMode(PlaylistLoadMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setOwnerClass(getClass().getName())
            .build();
        updatePlaylistView(listView);
      }

    } else {
      // Refresh the progress indicator.
      if (savedInstanceState == null) {
        // Only a fresh start recomputes the expandable flag here; after recreation the saved
        // values stand.
        playlistExpandable = Playlist.isExpandable(this, TYPES_RES_ID, FILES_RES_ID);
        needRefreshAction = playlistExpandable;
      }
      if (Audio60957_PlaylistManager.isExpanding(this)) {
        showProgressIndicator();
      }
    }

    // For the volume controls to work in this activity.
    this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

    LifecycleHelper.onCreate
        (this, (LinearLayout)findViewById(R.id.contentLayout));

    AudioHelper.init(this);

    Display display =
        ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null) {
      displayRotation = display.getRotation();
    }
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View view,
      ContextMenu.ContextMenuInfo menuInfo) {

    super.onCreateContextMenu(menu, view, menuInfo);
    // Assumes the menu is for the list view, the only view registered for one. Items use the raw
    // row as id so onContextItemSelected can add playlistOffset again. Rows outside the playlist
    // get no items, the info item needs an item, and the ringtone item also needs a phone radio.
    final AdapterView.AdapterContextMenuInfo info =
        (AdapterView.AdapterContextMenuInfo)menuInfo;
    int listIndex = info.position + playlistOffset;
    if (playlist != null && playlist.isValidIndex(listIndex)) {
      final AudioItem audioItem = playlist.getItem(listIndex);
      if (audioItem != null) {

        // Create the group for song Info.
        final int infoGroupId = 6;
        menu.setHeaderTitle(audioItem.getTitle());
        menu.add(infoGroupId, info.position, 0,
            R.string.audio_context_menu_track_info);

      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if (ringtoneEnabled && hasTelephony()) {
        menu.add(1, info.position, 0,
            R.string.audio_context_menu_ringtone);
      }
      if (notificationEnabled) {
        menu.add(2, info.position, 0,
            R.string.audio_context_menu_notification_sound);
      }
      if (alarmEnabled) {
        menu.add(3, info.position, 0,
            R.string.audio_context_menu_alarm_sound);
      }
      if (shareEnabled) {
        menu.add(4, info.position, 0,
            R.string.audio_context_menu_share);
      }
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    final Dialog dialog;

    switch (id) {

      case DIALOG_ABOUT_ID:
        dialog = AboutDialogs.createAboutDialog(this);
        break;

      case DIALOG_TRACK_INFO_ID:
        // A new trackInfoView is inflated each time this dialog is created; onPrepareDialog fills
        // it before every show.
        final DismissOnClick onClick = new DismissOnClick(this);
        final DismissOnCancel onCancel = new DismissOnCancel(this);
        final LayoutInflater inflater =
            LayoutInflater.from(this);
        trackInfoView = inflater.inflate(
            R.layout.audio_track_info, null);
        dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, onClick)
          .setOnCancelListener(onCancel)
        .create();
        break;

      case DIALOG_GET_TRACK_INFO_ID:
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        // Cancelling the progress dialog goes to CancelTrackLoadOnCancel with this activity.
        progressDialog.setOnCancelListener(new CancelTrackLoadOnCancel(this));
        dialog = progressDialog;
        break;

      default:
        dialog = super.onCreateDialog(id);
        break;
    }

    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Create the menu.
    MenuInflater menuInflater = getSupportMenuInflater();
    menuInflater.inflate(R.menu.audio_list_options_menu, menu);
    // The share intent is built now, so the action bar share reflects playback at menu creation.
    if (showShareAction) {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null) {
        ShareActionProvider shareActionProvider = (ShareActionProvider)
              shareItem.getActionProvider();
        if (shareActionProvider != null) {
          shareActionProvider.setShareHistoryFileName("share_history.xml");
          shareActionProvider.setShareIntent(createShareIntent());
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }
    menuInflater.inflate(R.menu.default_options_menu, menu);
    // Without a refresh action the item is removed and refreshMenuItem cleared, so progress
    // requests only set progressPending.
    if (needRefreshAction) {
      refreshMenuItem = menu.findItem(R.id.refresh);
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

    final AudioService svc = audioService;

    // The metadata task is cancelled with interruption and the pending item dropped; the service
    // reference is cleared so later checks see it as unbound.
    if (trackInfoLoader != null) {
      trackInfoLoader.cancel(true);
      trackInfoLoader = null;
    }
    pendingTrack = null;

    audioService = null;

    // Releases the background image drawables held by the view.
    if (backgroundView != null) {
      backgroundView.setImageDrawable(null);
      backgroundView.setBackgroundDrawable(null);
      backgroundView = null;
    }
  }

  @Override
  protected void onListItemClick(ListView listView, View view,
      int groupPosition, long childPosition) {
    // Negative indexes are skipped; any other row is played through playTrack.
    final int playlistIndex = groupPosition + playlistOffset;
    if (playlistIndex >= 0) {
      // Play the track.
      playTrack(playlistIndex);
    }
    super.onListItemClick(listView, view, groupPosition, childPosition);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    boolean handled = false;

    switch (item.getItemId()) {
      case R.id.stop:
        if (audioService != null) {
          Intent intent = new Intent(audioService.getStopAction(),
              null, Audio60957.this,
              audioService.getClass());
          startService(intent);
        }
        handled = true;
        break;
      case R.id.refresh:
        savePlaybackState();
        expandPlaylist();
        handled = true;
        break;
      case R.id.share:
        startActivity(createShareIntent());
        handled = true;
        break;
      // The shuffle items leave handled false, so after the mode is set the item still goes on to
      // ActivityUtils.handleOptionsItem and super.
      case R.id.shuffle_mode_on: // Shuffle
        setPlaylistMode(PlaylistMode.SHUFFLE, null);
        break;
      case R.id.shuffle_mode_off: // Sequential
        setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        break;
      case R.id.repeat_mode_off: // Repeat off
        // Repeat items are handled only with a playlist; without one the mode stays and the item
        // passes on.
        if (playlist != null) {
          setRepeatMode(RepeatMode.OFF, null);
          handled = true;
        }
        break;
      case R.id.repeat_mode_single: // Repeat current track
        if (playlist != null) {
          setRepeatMode(RepeatMode.ONE_TRACK, null);
          handled = true;
        }
        break;
      case R.id.repeat_mode_all: // Repeat all tracks
        if (playlist != null) {
          setRepeatMode(RepeatMode.ALL_TRACKS, null);
          handled = true;
        }
        break;
      case R.id.goto_current_track: // Goto current song
        if (playlist != null) {
          final AudioService svc = audioService;
        }
        // This item always ends with the no_current_track toast.
        Toast.makeText(this, R.string.no_current_track,
            Toast.LENGTH_LONG).show();
        handled = true;
        break;
    }

    return handled || ActivityUtils.handleOptionsItem(this, item) ||
        super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {

    LifecycleHelper.onPause(this);

    super.onPause();
    // The scroll position and playback state are saved on every pause.
    savePlaybackState();

    configRetained = false;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {

    super.onPrepareDialog(id, dialog);

    // Each section with text is shown, and an empty one hides its heading, divider line and text.
    // After setTrackInfo, artist, album and year are empty, so only title, stream and description
    // can appear.
    if (id == DIALOG_TRACK_INFO_ID) {
      if (showingTrackInfo && trackInfoView != null) {

        // Restore the title.
        final TextView titleText = (TextView)trackInfoView.findViewById(
            R.id.title_text);
        if (titleText != null) {
          if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
            titleText.setText(trackInfoTitle);
          } else {
            titleText.setText(getString(R.string.track_has_no_title));
          }
        }

        final View artistHeading =
            trackInfoView.findViewById(R.id.artist_heading);
        final View artistLine =
            trackInfoView.findViewById(R.id.artist_line);
        final TextView artistText = (TextView)trackInfoView.findViewById(
            R.id.artist_text);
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

        final View albumHeading =
            trackInfoView.findViewById(R.id.album_heading);
        final View albumLine =
            trackInfoView.findViewById(R.id.album_line);
        final TextView albumText = (TextView)trackInfoView.findViewById(
            R.id.album_text);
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

        final View yearHeading =
            trackInfoView.findViewById(R.id.year_heading);
        final View yearLine =
            trackInfoView.findViewById(R.id.year_line);
        final TextView yearText = (TextView)trackInfoView.findViewById(
            R.id.year_text);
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

        final View shoutcastHeading =
            trackInfoView.findViewById(R.id.shoutcast_heading);
        final View shoutcastLine =
            trackInfoView.findViewById(R.id.shoutcast_line);
        final TextView shoutcastText = (TextView)trackInfoView.findViewById(
            R.id.shoutcast_text);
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

        final View descriptionHeading =
            trackInfoView.findViewById(R.id.description_heading);
        final View descriptionLine =
            trackInfoView.findViewById(R.id.description_line);
        final TextView descriptionText = (TextView)trackInfoView.findViewById(
            R.id.description_text);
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

            // Restore the scroll position.
            final ScrollView scrollView = (ScrollView)trackInfoView
                .findViewById(R.id.scrollview);
            if (scrollView != null) {
              // Posted so the scroll runs after the dialog is laid out.
              scrollView.post(new ScrollToPosition(this, scrollView));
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
    } else if (id == DIALOG_GET_TRACK_INFO_ID) {
      // Runs on every show of the lookup dialog, so each show starts a new lookup for
      // pendingTrack.
      AudioItem audioItem = pendingTrack;
      if (audioItem != null) {
        if (audioItem.getTrackType().isLiveStream()) {
          // This is a live stream. Load its info unless this URL is
          // the one that failed last time.
          final String url = audioItem.getUri();
          if (isNewHtml(url)) {
            pendingTrack = audioItem;
            Audio60957TrackCallback callback =
                new Audio60957TrackCallback(this, audioItem);
            RemoteMetadataTask loader = new RemoteMetadataTask(callback);
            trackInfoLoader = loader;
            loader.execute(url);
          } else {
            // Show the info without stream metadata.
            postTrackInfo(audioItem, TrackMetadata.empty());
          }
        } else {
          pendingTrack = audioItem;
          TrackInfoReadyB callback =
              new TrackInfoReadyB(this, audioItem);
          if (audioItem.isAsset()) {
            // The file is local.
            final AssetMetadataTask assetTask =
                new AssetMetadataTask(callback);
            trackInfoLoader = assetTask;

            try {
              // The path to the MP3 file is the uri in the audioItem
              // object.
              String path = audioItem.getUri();
              // If it is preceded by a path (such as when assets are
              // organized into folders), prepend that path.
              final String playlistFolder =
                  playlist != null ? playlist.getFolder() : null;
              // A playlist folder prefixes the asset path: folder "sounds" and URI "a.mp3" open
              // "sounds/a.mp3"; a null or empty folder leaves the URI as it is.
              if (playlistFolder != null && !"".equals(playlistFolder)) {
                path = playlistFolder + "/" + path;
              }
              AssetFileDescriptor fd = getAssets().openFd(path);
              assetTask.execute(fd);
            } catch (IOException e) {
              // The file could not be opened.
              e.printStackTrace();
              // A file that cannot be opened clears the lookup state and posts ShowTrackInfo for
              // the item.
              trackInfoLoader = null;
              pendingTrack = null;
              if (uiHandler != null) {
                uiHandler.post(new ShowTrackInfo(this, audioItem));
              }
            }
          } else {
            // The file is remote.
            final FileInfoTask fileTask = new FileInfoTask(callback);
            trackInfoLoader = fileTask;
            fileTask.execute(audioItem.getUri());
          }
        }
      } else {
        // With no pending item, ShowTrackInfoError is posted instead.
        if (uiHandler != null) {
          uiHandler.post(new ShowTrackInfoError(this));
        }
      }
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {

    // Checks the radio items from the saved modes; an unknown repeat mode checks off.
    MenuItem item = menu.findItem(R.id.shuffle_mode);
    if (item != null) {
      SubMenu subMenu = item.getSubMenu();
      if (subMenu != null) {
        PlaylistMode theMode = getPlaylistMode();
        int checkedId = (theMode == PlaylistMode.SEQUENTIAL) ?
            R.id.shuffle_mode_off : R.id.shuffle_mode_on;
        item = subMenu.findItem(checkedId);
        if (item != null) {
          item.setChecked(true);
        }
      }
    }

    item = menu.findItem(R.id.repeat_mode);
    if (item != null) {
      SubMenu subMenu = item.getSubMenu();
      if (subMenu != null) {
        int checkedId;
        RepeatMode theMode = getRepeatMode();
        switch (theMode) {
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
        item = subMenu.findItem(checkedId);
        if (item != null) {
          item.setChecked(true);
        }
      }
    }

    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onRestart() {

    super.onRestart();

    // Only expandable playlists are refreshed. An EXPANDED status expands again, SAVED reloads
    // with a one-day maximum age, and any other status leaves the list as it is.
    if (playlistExpandable) {
      LifecycleHelper.onRestart();
      PlaylistStatus playlistStatus =
          Audio60957_PlaylistManager.readStatus(this);
      if (playlistStatus == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (playlistStatus == PlaylistStatus.SAVED) {
        final long maxAgeMillis = 1000 * 60 * 60 * 24;
        requestPlaylistLoad(maxAgeMillis);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Held until onResume, which runs later and applies it to the list view.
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
  public Object onRetainNonConfigurationInstance() {
    // configRetained stays set until the next onPause.
    configRetained = true;
    return super.onRetainNonConfigurationInstance();
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {

    super.onSaveInstanceState(savedInstanceState);

    // The list state goes into the bundle and into listState; the remaining keys are read back by
    // onCreate.
    listState = getListView().onSaveInstanceState();
    savedInstanceState.putParcelable("listState", listState);
    if (pendingTrack != null) {
      savedInstanceState.putParcelable("GettingTrackInfo", pendingTrack);
    }
    savedInstanceState.putString("LastBad7Html", lastBadHtml);
    savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    // The scroll offset is saved only while the info dialog is showing; otherwise onCreate
    // restores 0.
    if (showingTrackInfo && trackInfoView != null) {
      View scrollView = trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null) {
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
    savedInstanceState.putBoolean("StartProgressWhenActionReady",
        progressPending);
    savedInstanceState.putBoolean("NeedRefreshAction",
        needRefreshAction);
    savedInstanceState.putBoolean("PlaylistIsExpandable",
        playlistExpandable);
    savedInstanceState.putString("StatusText", statusText);
  }

  @Override
  protected void onStart() {
    super.onStart();

    LifecycleHelper.onStart(this);

    ActivityUtils.refreshActionBar(getSupportActionBar(), themeIndex);

    playerType = PodcastPreferences.getPlayerType(this);

    // The audio service is bound once, and bindRequested stays set until onStop unbinds it. The
    // bind intent carries the START action and player type 0.
    if (!serviceBound && !bindRequested) {
      bindRequested = true;
      final Intent intent = new Intent("com.sydatra.naik.hashamdev.audio.action.START", null,
          Audio60957.this,
          AudioService.class);
      intent.putExtra("com.sydatra.naik.hashamdev.extra.PLAYER_TYPE", 0);
      bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    }
    // The cache service is bound on every start; onStop unbinds it only when cacheBound was set.
    bindService(new Intent(this, AudioCacheService.class), cacheConnection,
        Context.BIND_AUTO_CREATE);

    // Each receiver is registered only when absent and unregistered in onStop, so starts and stops
    // pair up.
    if (audioReceiver == null) {
      final IntentFilter filter = new IntentFilter();
      filter.addAction("com.sydatra.naik.hashamdev.broadcast.STATE_CHANGED");
      filter.addAction("com.sydatra.naik.hashamdev.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.sydatra.naik.hashamdev.broadcast.POSITION_CHANGED");
      filter.addAction("com.sydatra.naik.hashamdev.broadcast.TRACK_CHANGED");
      filter.addAction("com.sydatra.naik.hashamdev.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioReceiver = new Audio60957$AudioServiceReceiver(this);
      if (audioReceiver != null) {
        registerReceiver(audioReceiver, filter);
      }
    }

    if (ringtoneReceiver == null) {
      final IntentFilter filter = new IntentFilter();
      filter.addAction("com.sydatra.naik.hashamdev.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.sydatra.naik.hashamdev.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new Audio60957$SetRingtoneReceiver(this);
      if (ringtoneReceiver != null) {
        registerReceiver(ringtoneReceiver, filter);
      }
    }

    if (playlistReceiver == null) {
      final IntentFilter filter = new IntentFilter();
      filter.addAction("com.sydatra.naik.hashamdev.Audio60957.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.sydatra.naik.hashamdev.Audio60957.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.sydatra.naik.hashamdev.Audio60957.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.sydatra.naik.hashamdev.Audio60957.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.sydatra.naik.hashamdev.Audio60957.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistReceiver = new Audio60957$PlaylistManagerReceiver(this);
      if (playlistReceiver != null) {
        registerReceiver(playlistReceiver, filter);
      }
    }

    // The audio service may not be bound yet, in which case this disables the seek bar.
    refreshSeekBar();
  }

  @Override
  protected void onStop() {

    super.onStop();

    // An expandable playlist is saved unless the manager is already saving or expanding it.
    if (playlistExpandable &&
        !Audio60957_PlaylistManager.isSavingOrExpanding(this)) {
      savePlaylist();
    }

    if (backgroundTask != null) {
      backgroundTask.cancel(true);
      backgroundTask = null;
    }

    if (serviceBound) {
      unbindService(audioConnection);
      serviceBound = false;
      // bindRequested is reset so the next onStart binds again.
      bindRequested = false;
    }
    if (cacheBound) {
      unbindService(cacheConnection);
      cacheBound = false;
    }

    // Unregister the Broadcast Receivers.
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

    // Cached views are dropped so they are found again after a restart.
    trackTitleView = null;
    seekBar = null;

    // The spinner is hidden and any pending progress request is cleared.
    hideProgressIndicator();

    LifecycleHelper.onStop(this);
  }

  @Override
  protected void onUserLeaveHint() {
    final AudioService svc = audioService;
  }

}

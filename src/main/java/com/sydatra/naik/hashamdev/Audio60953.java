/*
 * Shows a playlist of audio tracks in a list with playback controls, driving playback through a
 * bound AudioService and downloads through a bound AudioCacheService. onStart binds the services
 * and registers three broadcast receivers; onStop unbinds and unregisters them, so broadcasts
 * reach the activity only between those two callbacks. The playlist is either built directly from
 * resource arrays or, when expandable, loaded or expanded by Audio60953_PlaylistManager, whose
 * answers come back as broadcasts that replace the playlist field. Shuffle and repeat choices live
 * in shared preferences and are pushed to both the local playlist and the service. Track details
 * are fetched by background tasks whose results return through mainHandler into a dialog.
 */
package com.sydatra.naik.hashamdev;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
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

public class Audio60953 extends SherlockListActivity implements View.OnClickListener {
   private static boolean initialized = true;
   private static HomeAsUpHelper uiHelper = new HomeAsUpHelper();
   /**
    * Vertical scroll of the track-info dialog; onSaveInstanceState captures it from the live view,
    * onCreate restores it, and resetTrackInfoScroll returns it to 0.
    */
   int trackInfoScrollY;
   /**
    * The six trackInfo strings feed the track-info dialog, id 2, in onPrepareDialog, which hides
    * any section whose string is null or empty; applyTrackMetadata fills them and always sets
    * artist, album and year to empty.
    */
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   /**
    * Item whose details are being fetched: context group 6 sets it before showing dialog 3,
    * onPrepareDialog consumes it, and a result or failure clears it. It is saved under
    * GettingTrackInfo and read back in onCreate.
    */
   AudioItem pendingItem;
   /**
    * Running metadata task; onDestroy cancels it with interruption.
    */
   TrackInfoTask infoTask;
   boolean showingTrackInfo;
   /**
    * The activity's own list. It can be a different object from the service's playlist, so the
    * code compares the two with matches, isSame or hasSameOrder rather than by reference.
    */
   Playlist playlist;
   ExpandTask pendingLoad;
   SeekBar seekBar;
   TextView currentTimeView;
   /**
    * Last text given to setTrackTitle, kept even when the title view is missing; the receivers
    * compare it with the no_track string, and it survives recreation under StatusText.
    */
   String statusText;
   AudioService audioService;
   /**
    * onStop unbinds the cache connection only while this is true, then clears it.
    */
   boolean cacheReady;
   AudioCacheService cacheService;
   /**
    * -1 means not resolved yet; onCreate fills it once from ActivityUtils.getThemeIndex.
    */
   int themeId = -1;
   private Audio60953CacheRefreshTask cacheRefreshTask;
   /**
    * True when the resource arrays describe an expandable playlist; it selects the load-or-expand
    * path in onCreate and onRestart, and makes onStop save the list.
    */
   private boolean playlistIsExpandable;
   private MenuItem refreshMenuItem;
   /**
    * Records a spinner request made before the refresh menu item existed; onCreateOptionsMenu
    * replays it once the item is found, and hideProgressSpinner clears it.
    */
   private boolean startProgressWhenReady;
   /**
    * Keeps the refresh item in the options menu; without it onCreateOptionsMenu removes the item.
    */
   private boolean needRefreshAction;
   private PlayerType playerType = PlayerType.STREAM;
   /**
    * One Toast reused by showToast, so a new message replaces the shown text instead of queueing
    * another toast.
    */
   private Toast toast = null;
   /**
    * Together with serviceBinding this stops onStart from binding twice: a bind starts only when
    * both are false, and onStop clears both after unbinding.
    */
   boolean serviceConnected = false;
   private boolean serviceBinding = false;
   /**
    * These switches start true; the ringtone, notification, alarm and share context actions are
    * offered and handled only while their switch is set, and shareOptionEnabled keeps the share
    * item in the options menu.
    */
   private boolean ringtoneEnabled = true;
   private boolean notificationEnabled = true;
   private boolean alarmEnabled = true;
   private boolean shareEnabled = true;
   private boolean shareOptionEnabled = true;
   /**
    * When set, the next updateList may start track 0 and then clears the flag; onCreate sets it to
    * false.
    */
   boolean needsSync;
   boolean blinkVisible = false;
   /**
    * URI compared by hasNewHtml; a live stream with this same URI is answered with empty metadata
    * and no network task. Saved under LastBad7Html.
    */
   volatile String lastHtml;
   /**
    * Built with the no-argument constructor while the activity is created, so it posts to the main
    * thread's looper; track-info results pass through it to reach the UI.
    */
   private final Handler mainHandler = new Handler();
   private View trackInfoView;
   private TextView totalTimeView;
   private TextView trackTitleView;
   private ImageView backgroundImage;
   private ImageButton playButton;
   private ImageButton pauseButton;
   /**
    * Added to list positions to turn them into playlist indices in the click and context-menu
    * handlers.
    */
   private int pageOffset;
   /**
    * List scroll state held between onRestoreInstanceState and onResume, which applies it once and
    * clears it.
    */
   private Parcelable listState;
   private boolean retainingInstance;
   /**
    * Display rotation recorded in onCreate; -1 until then.
    */
   private int displayRotation = -1;
   private Audio60953$AudioServiceReceiver audioServiceReceiver;
   private Audio60953$SetRingtoneReceiver setRingtoneReceiver;
   private Audio60953$PlaylistManagerReceiver playlistManagerReceiver;
   private ServiceConnection audioConnection = new Audio60953AudioConnection(this);
   private ServiceConnection cacheConnection = new Audio60953CacheConnection(this);
   /**
    * start() begins the blinking current time shown for a paused track; showCurrentTime calls
    * stop().
    */
   ProgressController progressIndicator = new ProgressController(new ProgressListener(this));
   /**
    * Posted on the seek bar one second after updateSeekBar finds the service playing.
    */
   Runnable positionUpdater = new PositionUpdater(this);

   static String formatTime(int position) {
      return TimeFormatter.format(position);
   }

   /**
    * Builds the share text for an item: the title, then artist, album and year in parentheses,
    * then the URI for links, all passed through the listening_to string. Example: title Song,
    * artist A, no album, year 1999, not a link gives Song (A, 1999).
    */
   private String buildNowPlayingText(AudioItem item) {
      String text;
      if(item != null) {
         text = item.getTitle();
         if(text != null && text.length() > 0) {
            String artist = item.getArtist();
            String album = item.getAlbum();
            String year = item.getYear();
            boolean hasArtist;
            if(artist != null && artist.length() > 0) {
               hasArtist = true;
            } else {
               hasArtist = false;
            }

            boolean hasAlbum;
            if(album != null && album.length() > 0) {
               hasAlbum = true;
            } else {
               hasAlbum = false;
            }

            boolean hasYear;
            if(year != null && year.length() > 0) {
               hasYear = true;
            } else {
               hasYear = false;
            }

            // Present parts are joined with commas in the order artist, album, year; when none is
            // present the title stands alone, without parentheses.
            if(hasArtist || hasAlbum || hasYear) {
               String details = text + " (";
               if(hasArtist) {
                  details = details + artist;
                  if(hasAlbum) {
                     details = details + ", " + album;
                  }

                  if(hasYear) {
                     details = details + ", " + year;
                  }
               } else if(hasAlbum) {
                  details = details + album;
                  if(hasYear) {
                     details = details + ", " + year;
                  }
               } else if(hasYear) {
                  details = details + year;
               }

               text = details + ")";
            }

            if(item.isLink()) {
               if(text.length() > 0) {
                  text = text + " ";
               }

               text = text + item.getUri();
            }
         } else {
            // A track without a title is shown by its URI alone, with no link suffix; a null item
            // or an empty URI gives an empty text inside listening_to.
            String uri = item.getUri();
            if(uri != null && uri.length() > 0) {
               text = item.getUri();
            } else {
               text = "";
            }
         }
      } else {
         text = "";
      }

      return this.getString(R.string.listening_to, new Object[]{text});
   }

   /**
    * Checks in order that external storage is mounted, that a playlist and a valid index exist,
    * that the track is not a live stream, and for type 1 that the device has a phone radio; each
    * failure shows its own long toast. Only when all pass is SetRingtoneService started with the
    * item, the playlist folder and the type, and its answer goes to SetRingtoneReceiver. The
    * storage and live-stream messages go through getRingtoneTypeLabel, so only types 1, 2 and 4
    * may be passed.
    */
   private void setAsRingtoneType(int index, int type) {
      if("mounted".equals(Environment.getExternalStorageState())) {
         if(this.playlist != null) {
            AudioItem item;
            if(this.playlist.isValidIndex(index)) {
               item = this.playlist.getItem(index);
            } else {
               item = null;
            }

            if(item != null) {
               if(item.getTrackType().isLiveStream()) {
                  Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, new Object[]{this.getRingtoneTypeLabel(type)}), Toast.LENGTH_LONG).show();
               } else if(!this.hasTelephony() && type == 1) {
                  Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
               } else {
                  Intent intent = new Intent(this, SetRingtoneService.class);
                  intent.putExtra("com.sydatra.naik.hashamdev.SetRingtoneService.AUDIO_ITEM", item);
                  intent.putExtra("com.sydatra.naik.hashamdev.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                  intent.putExtra("com.sydatra.naik.hashamdev.SetRingtoneService.RINGTONE_TYPE", type);
                  this.startService(intent);
               }
            } else {
               Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
         } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         }
      } else {
         Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, new Object[]{this.getRingtoneTypeLabel(type)}), Toast.LENGTH_LONG).show();
      }

   }

   /**
    * Asks the playlist manager to read the playlist JSON file, passing the maximum age the caller
    * accepts; the reply comes as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to the playlist receiver,
    * which expands the list in the second case.
    */
   private void loadPlaylistFromCache(long maxAgeMillis) {
      Intent intent = new Intent("com.sydatra.naik.hashamdev.Audio60953.PlaylistManager.action.LOAD", null, this, Audio60953_PlaylistManager.class);
      intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME", "Audio60953_playlist.json");
      intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
      this.startService(intent);
   }

   /**
    * Shows the current playlist: the first call creates the adapter, later calls swap the playlist
    * into it. It then restores the scroll saved by savePosition and, when needsSync is set, starts
    * track 0 if the service is idle or active on another list.
    */
   private void updateList(ListView view) {
      if(view != null) {
         if(this.getListAdapter() == null) {
            this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio60953));
         } else {
            PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
            if(adapter != null) {
               adapter.setPlaylist(this.playlist);
            }
         }

         // getPreferences is this activity's private file, separate from the shared AudioActivity
         // preferences that hold the modes; missing keys scroll to the top.
         SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
         if(preferences != null) {
            int index = preferences.getInt("listIndex", 0);
            int top = preferences.getInt("listTop", 0);
            this.getListView().setSelectionFromTop(index, top);
         }

         if(this.needsSync && this.playlist != null && this.audioService != null) {
            boolean isCurrent = this.playlist.matches(this.audioService.getPlaylist());
            if(this.audioService.isIdle() || this.audioService.isActive() && !isCurrent) {
               this.playTrackAt(0);
            }

            // needsSync is consumed even when no track is started, so the check runs once per
            // request.
            this.needsSync = false;
         }
      }

   }

   /**
    * Package-level bridge to the private updateList, used by the playlist receiver.
    */
   static void refreshList(Audio60953 activity, ListView view) {
      activity.updateList(view);
   }

   /**
    * Fills the track-info strings from an item and optional stream metadata. The empty check
    * compares by reference with TrackMetadata.empty(), so only that instance or null counts as no
    * metadata. Example: item title Radio with song title Tune gives Radio, two line separators,
    * then Tune; a status of 0 reads offline, any other value online.
    */
   static void applyTrackMetadata(Audio60953 activity, AudioItem item, TrackMetadata metadata) {
      if(metadata != null && metadata != TrackMetadata.empty()) {
         String separator = System.getProperty("line.separator");
         if(metadata.getSongTitle().length() > 0) {
            activity.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
         } else {
            activity.trackInfoTitle = item.getTitle();
         }

         activity.trackInfoShoutcast = new StringBuilder()
               .append(metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline)).append(separator)
               .append(activity.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())})).append(separator)
               .append(activity.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(metadata.getPeakListeners())})).append(separator)
               .append(activity.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(metadata.getMaxListeners())})).append(separator)
               .append(activity.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(metadata.getBitrate())})).toString();
      } else {
         activity.trackInfoTitle = item.getTitle();
         activity.trackInfoShoutcast = "";
      }

      // These three are always cleared here, so the dialog hides the artist, album and year
      // sections for any track that goes through this method.
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
      activity.trackInfoDescription = item.getDescription();
   }

   /**
    * Clears the in-flight markers, then posts the result so the dialog work runs on mainHandler's
    * thread whatever thread called this.
    */
   private void onTrackInfoLoaded(AudioItem item, TrackMetadata metadata) {
      this.infoTask = null;
      this.pendingItem = null;
      if(this.mainHandler != null) {
         this.mainHandler.post(new Audio60953TrackInfoReady(this, item, metadata));
      }

   }

   /**
    * Any mode other than SHUFFLE shows the off icon.
    */
   private void updateShuffleIndicator(PlaylistMode mode) {
      ImageView indicator = (ImageView)this.findViewById(R.id.indicator_shuffle);
      if(indicator != null) {
         switch(mode) {
         case SEQUENTIAL:
            indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            break;
         case SHUFFLE:
            indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
            break;
         default:
            indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            break;
         }
      }

   }

   /**
    * Applies a shuffle mode to the local playlist and to the service's playlist, updates the icon,
    * stores the choice and shows the message only when it is non-empty.
    */
   private void setPlaylistMode(PlaylistMode mode, String message) {
      Playlist servicePlaylist = null;
      if(this.playlist != null) {
         this.playlist.setPlaylistMode(mode);
         if(mode == PlaylistMode.SHUFFLE) {
            this.playlist.shuffle();
         }
      }

      if(this.audioService != null) {
         servicePlaylist = this.audioService.getPlaylist();
      }

      // The service's list is shuffled on its own only when there is no local list or its order
      // differs from the local one after the local shuffle; a service list already in the local
      // order is left as it is.
      if(servicePlaylist != null) {
         servicePlaylist.setPlaylistMode(mode);
         if(mode == PlaylistMode.SHUFFLE && (this.playlist == null || !servicePlaylist.hasSameOrder(this.playlist))) {
            servicePlaylist.shuffle();
         }
      }

      this.updateShuffleIndicator(mode);
      // The mode is stored by enum name and read back with valueOf, so renaming a constant makes
      // stored old names throw; commit writes synchronously.
      SharedPreferences preferences = this.getSharedPreferences("com.sydatra.naik.hashamdev.AudioActivity", MODE_PRIVATE);
      if(preferences != null) {
         SharedPreferences.Editor editor = preferences.edit();
         if(editor != null) {
            editor.putString("PLAYLIST_MODE", mode.name());
            editor.commit();
         }
      }

      if(message != null && message.length() > 0) {
         this.showToast(message);
      }

   }

   private void updateRepeatIndicator(RepeatMode mode) {
      ImageView indicator = (ImageView)this.findViewById(R.id.indicator_repeat);
      if(indicator != null) {
         switch(mode) {
         case OFF:
            indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
            break;
         case ONE_TRACK:
            indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
            break;
         case ALL_TRACKS:
            indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
            break;
         default:
            indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
            break;
         }
      }

   }

   /**
    * Sets the repeat mode on the service and on the local playlist, updates the icon, stores the
    * name under REPEAT_MODE and shows the message only when it is non-empty.
    */
   private void setRepeatMode(RepeatMode mode, String message) {
      if(this.audioService != null) {
         this.audioService.setRepeatMode(mode);
      }

      if(this.playlist != null) {
         this.playlist.setRepeatMode(mode);
      }

      this.updateRepeatIndicator(mode);
      SharedPreferences preferences = this.getSharedPreferences("com.sydatra.naik.hashamdev.AudioActivity", MODE_PRIVATE);
      if(preferences != null) {
         SharedPreferences.Editor editor = preferences.edit();
         if(editor != null) {
            editor.putString("REPEAT_MODE", mode.name());
            editor.commit();
         }
      }

      if(message != null && message.length() > 0) {
         this.showToast(message);
      }

   }

   /**
    * Pause is shown only when playing is true and the service holds a playlist matching this one;
    * otherwise Play is shown. The buttons are looked up once
    * and then cached.
    */
   private void updatePlayPauseButtons(boolean playing) {
      boolean showPause;
      if(playing && this.isPlayingThisPlaylist()) {
         showPause = true;
      } else {
         showPause = false;
      }

      if(this.playButton == null) {
         this.playButton = (ImageButton)this.findViewById(R.id.play);
      }

      if(this.playButton != null) {
         if(showPause) {
            this.playButton.setVisibility(View.GONE);
         } else {
            this.playButton.setVisibility(View.VISIBLE);
         }
      }

      if(this.pauseButton == null) {
         this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
      }

      if(this.pauseButton != null) {
         if(showPause) {
            this.pauseButton.setVisibility(View.VISIBLE);
         } else {
            this.pauseButton.setVisibility(View.GONE);
         }
      }

   }

   static boolean seekBarUpdatesEnabled() {
      return true;
   }

   /**
    * True only when the cache service is bound, the URI is non-empty and a file exists at the path
    * the service gives for that URI.
    */
   static boolean isCached(Audio60953 activity, String uri) {
      return activity.cacheService != null && uri != null && uri.length() > 0 && new File(activity.cacheService.getCacheFilePath(uri)).exists();
   }

   /**
    * False for a null URI; otherwise true when the URI differs from lastHtml.
    */
   private boolean hasNewHtml(String uri) {
      return uri != null && !uri.equals(this.lastHtml);
   }

   /**
    * Starts playback of one track: the playlist cursor moves first, the service receives the
    * playlist with auto-resume off, and a play intent carries the index. The item is read through
    * the adapter at the same index. Without a service only the cursor moves.
    */
   private void playTrackAt(int index) {
      if(this.playlist != null) {
         this.playlist.setCurrentIndex(index);
      }

      AudioItem item = (AudioItem)this.getListAdapter().getItem(index);
      if(item != null && this.audioService != null) {
         this.audioService.setPlaylist(this.playlist);
         this.audioService.refreshPlaylist();
         this.audioService.setAutoResume(false);
         Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
         intent.putExtra("com.sydatra.naik.hashamdev.extra.TRACK_INDEX", index);
         this.startService(intent);
         // Dropping the cached title view makes the next updateSeekBar reload the title from the
         // service.
         this.trackTitleView = null;
         // Without a connection the same play intent is also used to bind; with one, the seek bar
         // is refreshed at once.
         if(!this.serviceConnected) {
            this.serviceBinding = true;
            this.bindService(intent, this.audioConnection, 1);
         } else {
            this.updateSeekBar();
         }
      }

   }

   static void postTrackInfo(Audio60953 activity, AudioItem item, TrackMetadata metadata) {
      activity.onTrackInfoLoaded(item, metadata);
   }

   // Hands the given playlist to the service, keeping the service's current track selected in it.
   static void syncServicePlaylist(Audio60953 activity, Playlist playlist) {
      if(activity.audioService != null && playlist != null) {
         Playlist current = activity.audioService.getPlaylist();
         if(current != null) {
            Playlist.checkConsistency();
            // When the service already holds the activity's current list, its selection is left as
            // it is; when the service's list does not match the new one, the method returns and
            // the service keeps its own list.
            if(!current.isSame(activity.playlist)) {
               if(!current.matches(playlist)) {
                  return;
               }

               int index = current.getCurrentIndex();
               // The service's index is trusted only when the new list holds the item the
               // service is actually playing there. Otherwise that item is looked up in the new list, first as an
               // item and then by URI.
               if(!playlist.isValidIndex(index) || !AudioItem.isSame(playlist.getItem(index), activity.audioService.getCurrentItem())) {
                  AudioItem item = activity.audioService.getCurrentItem();
                  if(item != null) {
                     index = playlist.indexOf(item);
                     if(index == -1) {
                        index = playlist.indexOfUri(item.getUri());
                     }
                  } else {
                     index = -1;
                  }
               }

               if(playlist.isValidIndex(index)) {
                  playlist.setCurrentIndex(index);
               }
            }

            // The service's player state is copied into the new list, which then replaces the
            // service's current one.
            playlist.setPlayerState(activity.audioService.getState());
         }

         // A service with no playlist at all receives the new list directly, without any index
         // reconciliation.
         activity.audioService.setPlaylist(playlist);
         activity.audioService.refreshPlaylist();
      }

   }

   static void updatePlayPause(Audio60953 activity, boolean playing) {
      activity.updatePlayPauseButtons(playing);
   }

   private void showToast(String message) {
      if(message != null && message.length() > 0) {
         if(this.toast == null) {
            this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }

         if(this.toast != null) {
            this.toast.setText(message);
            this.toast.show();
         }
      }

   }

   static boolean positionLoggingEnabled() {
      return false;
   }

   static boolean checkNewHtml(Audio60953 activity, String uri) {
      return activity.hasNewHtml(uri);
   }

   /**
    * Maps a ringtone type to its label: 1 ringtone, 2 notification sound, 4 alarm sound. Case 3
    * shares the default branch, so 3 and every other value throw IllegalArgumentException.
    */
   private String getRingtoneTypeLabel(int type) {
      String label;
      switch(type) {
      case 1:
         label = this.getString(R.string.ringtone);
         break;
      case 2:
         label = this.getString(R.string.notification_sound);
         break;
      case 3:
      default:
         throw new IllegalArgumentException("Invalid type: " + type);
      case 4:
         label = this.getString(R.string.alarm_sound);
      }

      return label;
   }

   static boolean nowPlayingUpdatesEnabled() {
      return true;
   }

   /**
    * These static setters return the value they store, which callers may use in an expression.
    */
   static int resetTrackInfoScroll(Audio60953 activity) {
      activity.trackInfoScrollY = 0;
      return 0;
   }

   static boolean cacheLoggingEnabled() {
      return false;
   }

   static AudioItem clearPendingItem(Audio60953 activity) {
      activity.pendingItem = null;
      return null;
   }

   static TrackInfoTask clearInfoTask(Audio60953 activity) {
      activity.infoTask = null;
      return null;
   }

   /**
    * Removes the spinner from the refresh item and drops any deferred request, so a later
    * onCreateOptionsMenu does not bring it back.
    */
   final void hideProgressSpinner() {
      if(this.refreshMenuItem != null) {
         this.refreshMenuItem.setActionView(null);
      }

      this.startProgressWhenReady = false;
   }

   /**
    * A missing TelephonyManager counts as having telephony; only phone type 0 counts as none. The
    * context menu and setAsRingtoneType use it to withhold the ringtone action.
    */
   private boolean hasTelephony() {
      TelephonyManager telephony = (TelephonyManager)this.getSystemService("phone");
      boolean result;
      if(telephony != null && telephony.getPhoneType() == 0) {
         result = false;
      } else {
         result = true;
      }

      return result;
   }

   /**
    * Builds the text share intent. With a service track, the service's now-playing text is wrapped
    * in listening_to, skipping the no_track text, and a link's URI is appended; without one, the
    * playlist's current item is described by buildNowPlayingText. An empty result falls back to
    * listening_to with the app title.
    */
   private Intent createShareIntent() {
      String text = "";
      if(this.audioService != null && this.audioService.hasTrack()) {
         String nowPlaying = this.audioService.getNowPlayingText();
         if(nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
            text = this.getString(R.string.listening_to, new Object[]{nowPlaying});
         }

         AudioItem item = this.audioService.getCurrentItem();
         // Example: now-playing text Song on a link item gives the listening_to text, a space,
         // then the URI; with no usable text only the URI remains.
         if(item != null && item.isLink()) {
            if(text.length() > 0) {
               text = text + " ";
            }

            text = text + item.getUri();
         }
      } else if(this.playlist != null && this.playlist.getCurrentIndex() != -1) {
         text = this.buildNowPlayingText(this.playlist.getCurrentItem());
      }

      String shareText = text.length() == 0 ? this.getString(R.string.listening_to, new Object[]{ActivityUtils.getAppTitle(this, this.themeId)}) : text;
      Intent intent = new Intent("android.intent.action.SEND");
      intent.setType("text/plain");
      intent.putExtra("android.intent.extra.TEXT", shareText);
      return intent;
   }

   /**
    * The spinner needs the refresh menu item; before onCreateOptionsMenu has found it, the request
    * is stored and replayed there.
    */
   private void showProgressSpinner() {
      if(this.refreshMenuItem != null) {
         this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         this.startProgressWhenReady = false;
      } else {
         this.startProgressWhenReady = true;
      }

   }

   /**
    * Stops the blink and sets the current time visible; nothing happens until the time view has
    * been looked up.
    */
   static void showCurrentTime(Audio60953 activity) {
      if(activity.progressIndicator != null && activity.currentTimeView != null) {
         activity.progressIndicator.stop();
         activity.currentTimeView.setVisibility(View.VISIBLE);
      }

   }

   /**
    * Looks up the seek bar if needed, moves it to 0 and shows 0:00; the time label is set even
    * when the bar is missing.
    */
   static void resetSeekBar(Audio60953 activity) {
      if(activity.seekBar == null) {
         activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
      }

      if(activity.seekBar != null) {
         activity.seekBar.setProgress(0);
      }

      activity.setCurrentTimeText("0:00");
   }

   static void blinkCurrentTime(Audio60953 activity) {
      if(activity.progressIndicator != null) {
         activity.progressIndicator.start();
      }

   }

   /**
    * Builds an empty playlist shell carrying the current modes. The shell is passed to the manager
    * through setCurrentPlaylist before the service starts, so the EXPAND action finds it. The
    * manager fills it from the resource arrays and, because of SAVE_AFTER_EXPANDING, writes it to
    * the playlist file. The answer is PLAYLIST_EXPANDED, or an ERROR with ERROR_EXPANDING; both
    * hide the spinner.
    */
   final void expandPlaylist() {
      Intent intent = new Intent("com.sydatra.naik.hashamdev.Audio60953.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio60953_PlaylistManager.class);
      Playlist expanded = (new PlaylistBuilder(this)).setId("Audio60953/playlist_456750_391844_60953").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setOwnerClass(this.getClass().getName()).build();
      if(expanded != null) {
         Audio60953_PlaylistManager.setCurrentPlaylist(expanded);
         intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILES_RES_ID", R.array.Audio60953_track_files);
         intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio60953_track_titles);
         intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio60953_track_descriptions);
         intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio60953_track_types);
         intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME", "Audio60953_playlist.json");
         intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         this.startService(intent);
         this.showProgressSpinner();
      } else {
         // A null build falls back to showing whatever list the activity already has, after a long
         // toast.
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         this.updateList(this.getListView());
      }

   }

   /**
    * The three text setters look their view up on first use and cache it; onStop and playTrackAt
    * drop the cached title view so it is found again.
    */
   final void setCurrentTimeText(String text) {
      if(this.currentTimeView == null) {
         this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
      }

      if(this.currentTimeView != null) {
         this.currentTimeView.setText(text);
      }

   }

   private void setTotalTimeText(String text) {
      if(this.totalTimeView == null) {
         this.totalTimeView = (TextView)this.findViewById(R.id.time_total);
      }

      if(this.totalTimeView != null) {
         this.totalTimeView.setText(text);
      }

   }

   /**
    * statusText is stored before the view check, so saved state and the receivers' comparisons see
    * the text even without a view.
    */
   final void setTrackTitle(String text) {
      this.statusText = text;
      if(this.trackTitleView == null) {
         this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
      }

      if(this.trackTitleView != null) {
         this.trackTitleView.setText(text);
      }

   }

   /**
    * The stored name wins; its default OFF means the fallback chain below runs only when
    * preferences cannot be obtained. valueOf throws on a stored name that is not a RepeatMode
    * constant.
    */
   final RepeatMode getRepeatMode() {
      RepeatMode mode = null;
      SharedPreferences preferences = this.getSharedPreferences("com.sydatra.naik.hashamdev.AudioActivity", MODE_PRIVATE);
      if(preferences != null) {
         mode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
      }

      if(mode == null) {
         if(this.playlist != null) {
            mode = this.playlist.getRepeatMode();
         } else if(this.audioService != null) {
            mode = this.audioService.getRepeatMode();
         } else {
            mode = RepeatMode.OFF;
         }
      }

      return mode;
   }

   /**
    * Same rules as getRepeatMode, with SEQUENTIAL as the stored default.
    */
   final PlaylistMode getPlaylistMode() {
      PlaylistMode mode = null;
      SharedPreferences preferences = this.getSharedPreferences("com.sydatra.naik.hashamdev.AudioActivity", MODE_PRIVATE);
      if(preferences != null) {
         mode = PlaylistMode.valueOf(preferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
      }

      if(mode == null) {
         if(this.playlist != null) {
            mode = this.playlist.getPlaylistMode();
         } else if(this.audioService != null) {
            mode = this.audioService.getPlaylistMode();
         } else {
            mode = PlaylistMode.SEQUENTIAL;
         }
      }

      return mode;
   }

   /**
    * True only when the service is bound, the activity has a playlist and that list matches the
    * service's; the buttons, seek bar, prev and next, and both receivers depend on it.
    */
   final boolean isPlayingThisPlaylist() {
      boolean result;
      if(this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist())) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   /**
    * The manager takes the list through setCurrentPlaylist, so it is set before the SAVE intent
    * starts; the file name is the one used for loading and expanding.
    */
   final void savePlaylist() {
      Intent intent = new Intent("com.sydatra.naik.hashamdev.Audio60953.PlaylistManager.action.SAVE", null, this, Audio60953_PlaylistManager.class);
      intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME", "Audio60953_playlist.json");
      Audio60953_PlaylistManager.setCurrentPlaylist(this.playlist);
      this.startService(intent);
   }

   /**
    * Stores the first visible row and its pixel offset for updateList, plus the playlist's player
    * state and current track.
    */
   private void savePosition() {
      int firstVisible = this.getListView().getFirstVisiblePosition();
      int top = 0;
      View firstChild = this.getListView().getChildAt(0);
      if(firstChild != null) {
         top = firstChild.getTop();
      }

      SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
      if(preferences != null) {
         SharedPreferences.Editor editor = preferences.edit();
         if(editor != null) {
            editor.putInt("listIndex", firstVisible);
            editor.putInt("listTop", top);
            if(this.playlist != null) {
               editor.putString("playerState", this.playlist.getPlayerState().name());
               editor.putInt("currentTrack", this.playlist.getCurrentIndex());
            }

            editor.commit();
         }
      }

   }

   /**
    * Refreshes the seek bar from the service. It re-finds the bar on each call, enables it only
    * while the service plays this playlist, and sets max before progress so the progress is not
    * clamped to an older max. A position or duration of -1 shows 0:00.
    */
   final void updateSeekBar() {
      this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
      if(this.seekBar != null) {
         if(this.audioService != null && this.isPlayingThisPlaylist()) {
            this.seekBar.setEnabled(true);
            if(this.audioService.hasTrack()) {
               this.seekBar.setMax(this.audioService.getDuration());
               // The title is reloaded only after its cached view was dropped, as onStop and
               // playTrackAt do.
               if(this.trackTitleView == null) {
                  this.setTrackTitle(this.audioService.getNowPlayingText());
               }

               int position = this.audioService.getPosition();
               if(position != -1) {
                  this.seekBar.setProgress(position);
                  this.setCurrentTimeText(TimeFormatter.format(position));
               } else {
                  this.seekBar.setProgress(0);
                  this.setCurrentTimeText("0:00");
               }

               int duration = this.audioService.getDuration();
               if(duration != -1) {
                  this.setTotalTimeText(TimeFormatter.format(duration));
               } else {
                  this.setTotalTimeText("0:00");
               }

               // While the service plays, positionUpdater is scheduled here one second ahead.
               if(this.audioService.isPlaying()) {
                  this.seekBar.postDelayed(this.positionUpdater, 1000L);
               }
            } else {
               this.seekBar.setProgress(0);
            }

            // A new listener is attached on each call, replacing the previous one.
            this.seekBar.setOnSeekBarChangeListener(new Audio60953SeekListener(this));
            this.updatePlayPauseButtons(this.audioService.isPlaying());
         } else {
            // No service, or playback of another list, leaves a disabled bar with its old
            // progress.
            this.seekBar.setEnabled(false);
         }
      }

   }

   /**
    * Refreshes both mode icons from the stored preferences.
    */
   static void updateModeIndicators(Audio60953 activity) {
      activity.updateShuffleIndicator(activity.getPlaylistMode());
      activity.updateRepeatIndicator(activity.getRepeatMode());
   }

   static void playFirstTrack(Audio60953 activity) {
      activity.playTrackAt(0);
   }

   static boolean clearNeedsSync(Audio60953 activity) {
      activity.needsSync = false;
      return false;
   }

   static ExpandTask clearPendingLoad(Audio60953 activity) {
      activity.pendingLoad = null;
      return null;
   }

   /**
    * Runs a new cache refresh task, held in the field onStop cancels.
    */
   final void refreshCache() {
      this.cacheRefreshTask = new Audio60953CacheRefreshTask();
      this.cacheRefreshTask.activity = this;
      this.cacheRefreshTask.execute();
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

   /**
    * Play hands the activity's playlist to the service before starting at the list's current
    * index, or 0 without a list. Pause and stop only send their action to a bound service.
    */
   @Override
   public void onClick(View view) {
      if(view != null) {
         int id = view.getId();
         if(id == R.id.play) {
            if(this.audioService != null) {
               this.audioService.setPlaylist(this.playlist);
               this.audioService.refreshPlaylist();
               Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
               int trackIndex;
               if(this.playlist != null) {
                  trackIndex = this.playlist.getCurrentIndex();
               } else {
                  trackIndex = 0;
               }

               intent.putExtra("com.sydatra.naik.hashamdev.extra.TRACK_INDEX", trackIndex);
               intent.putExtra("com.sydatra.naik.hashamdev.extra.PLAYER_TYPE", 0);
               this.startService(intent);
            }
         } else if(id == R.id.pause) {
            if(this.audioService != null) {
               Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
               this.startService(intent);
            }
         } else if(id == R.id.stop) {
            if(this.audioService != null) {
               Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
               this.startService(intent);
            }
         } else if(id == R.id.prev) {
            // When the service plays this list it moves the track itself; otherwise only the local
            // cursor moves and the rows redraw, without starting playback.
            if(this.isPlayingThisPlaylist()) {
               Intent intent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
               this.startService(intent);
            } else if(this.playlist != null) {
               this.playlist.previous();
               BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
               if(adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         } else if(id == R.id.next) {
            if(this.isPlayingThisPlaylist()) {
               Intent intent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
               this.startService(intent);
            } else if(this.playlist != null) {
               this.playlist.next(AdvanceReason.MANUAL);
               BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
               if(adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         } else if(id == R.id.indicator_shuffle_box) {
            if(this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
               this.setPlaylistMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
            } else {
               this.setPlaylistMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
            }
         } else if(id == R.id.indicator_repeat_box) {
            // Each tap cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast naming
            // the new mode.
            RepeatMode mode = this.getRepeatMode();
            switch(mode) {
            case OFF:
               this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
               break;
            case ONE_TRACK:
               this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
               break;
            case ALL_TRACKS:
               this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
               break;
            default:
               break;
            }
         }
      }

   }

   /**
    * Menu items carry the list position as their id and the action as their group, so the playlist
    * index is pageOffset plus the id; an id of -1 or an unknown group goes to the superclass.
    */
   @Override
   public boolean onContextItemSelected(android.view.MenuItem item) {
      int itemId = item.getItemId();
      boolean handled;
      if(itemId != -1) {
         int index = this.pageOffset + itemId;
         switch(item.getGroupId()) {
         case 1:
            if(this.ringtoneEnabled) {
               this.setAsRingtoneType(index, 1);
            }
            break;
         case 2:
            if(this.notificationEnabled) {
               this.setAsRingtoneType(index, 2);
            }
            break;
         // The alarm group passes type 4, which getRingtoneTypeLabel maps to the alarm sound.
         case 3:
            if(this.alarmEnabled) {
               this.setAsRingtoneType(index, 4);
            }
            break;
         case 4:
            if(this.shareEnabled) {
               Intent shareIntent;
               if(this.playlist != null) {
                  AudioItem selected = this.playlist.getItem(index);
                  if(selected != null) {
                     String text = this.buildNowPlayingText(selected);
                     String shareText = text.length() == 0 ? this.getString(R.string.listening_to, new Object[]{ActivityUtils.getAppTitle(this, this.themeId)}) : text;
                     shareIntent = new Intent("android.intent.action.SEND");
                     shareIntent.setType("text/plain");
                     shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                  } else {
                     Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                     shareIntent = null;
                  }
               } else {
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                  shareIntent = null;
               }

               if(shareIntent != null) {
                  this.startActivity(shareIntent);
               }
            }
            break;
         // Track info stores the item and shows progress dialog 3, whose onPrepareDialog starts
         // the fetch.
         case 6:
            if(this.playlist != null) {
               AudioItem selected = this.playlist.getItem(index);
               if(selected != null) {
                  selected.getTrackType().isLiveStream();
                  this.pendingItem = selected;
                  this.showDialog(3);
               }
            }
            break;
         case 11:
            if(this.playlist != null) {
               AudioItem selected = this.playlist.getItem(index);
               if(selected != null && selected.isCacheable() && !selected.getTrackType().isLiveStream()) {
                  // With the cache service bound the download is started directly and the break
                  // skips the intent; otherwise a DOWNLOAD intent starts the service with AUTOPLAY
                  // set. Non-cacheable items and live streams are skipped.
                  if(this.cacheService != null) {
                     this.cacheService.download(selected.getUri(), false, true);
                     break;
                  }

                  Intent intent = new Intent("com.sydatra.naik.hashamdev.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                  intent.putExtra("com.sydatra.naik.hashamdev.extra.FROM_URI", selected.getUri());
                  intent.putExtra("com.sydatra.naik.hashamdev.extra.AUTOPLAY", true);
                  this.startService(intent);
               }
            }
            break;
         case 12:
            if(this.playlist != null) {
               AudioItem selected = this.playlist.getItem(index);
               // Same as group 11 but without autoplay.
               if(selected != null && selected.isCacheable() && !selected.getTrackType().isLiveStream()) {
                  if(this.cacheService != null) {
                     this.cacheService.download(selected.getUri(), false, false);
                     break;
                  }

                  Intent intent = new Intent("com.sydatra.naik.hashamdev.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                  intent.putExtra("com.sydatra.naik.hashamdev.extra.FROM_URI", selected.getUri());
                  intent.putExtra("com.sydatra.naik.hashamdev.extra.AUTOPLAY", false);
                  this.startService(intent);
               }
            }
            break;
         case 13:
            // Cancelling needs a bound cache service; without one nothing happens.
            if(this.playlist != null && this.cacheService != null) {
               AudioItem selected = this.playlist.getItem(index);
               if(selected != null) {
                  this.cacheService.cancelDownload(selected.getUri());
               }
            }
            break;
         case 14:
            this.playTrackAt(index);
            break;
         case 15:
            this.playTrackAt(index);
            break;
         case 16:
            // Pause and stop act only when the selected row is the current track of the list the
            // service is playing.
            if(this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
               this.audioService.refreshPlaylist();
               this.audioService.setAutoResume(false);
               this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
            }
            break;
         case 17:
            if(this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
               this.audioService.refreshPlaylist();
               this.audioService.setAutoResume(false);
               this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }
            break;
         case 18:
            // Rewind: for the current track of the playing list, the service seeks to 0 and the
            // cached progress is reset; for any other row only the cached progress is reset, which
            // needs the cache service. Example: row 2 while row 5 plays resets only row 2's stored
            // progress. The rows redraw only when something changed.
            if(this.audioService != null && this.playlist != null) {
               boolean updated;
               if(this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                  this.audioService.refreshPlaylist();
                  this.audioService.setAutoResume(false);
                  this.audioService.seekTo(0);
                  if(this.cacheService != null) {
                     this.cacheService.setProgress(this.playlist.getUri(index), 0);
                  }

                  updated = true;
               } else if(this.cacheService != null) {
                  this.cacheService.setProgress(this.playlist.getUri(index), 0);
                  updated = true;
               } else {
                  updated = false;
               }

               if(updated) {
                  BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                  if(adapter != null) {
                     adapter.notifyDataSetChanged();
                  }
               }
            }
            break;
         case 19:
            if(this.playlist != null) {
               AudioItem selected = this.playlist.getItem(index);
               if(selected != null) {
                  // Delete uses the bound cache service directly, or starts it with a DELETE
                  // intent when it is not bound.
                  if(this.cacheService != null) {
                     this.cacheService.deleteItem(selected.getUri());
                     break;
                  }

                  Intent intent = new Intent("com.sydatra.naik.hashamdev.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                  intent.putExtra("com.sydatra.naik.hashamdev.extra.FROM_URI", selected.getUri());
                  this.startService(intent);
               }
            }
            break;
         default:
            return super.onContextItemSelected(item);
         }

         handled = true;
      } else {
         handled = super.onContextItemSelected(item);
      }

      return handled;
   }

   /**
    * Builds the screen: inflates the playback controls, wires the click listeners, applies the
    * theme and background, restores saved state, then obtains the playlist. An expandable playlist
    * is requested from the manager unless the manager is already loading or expanding; a plain one
    * is built straight from the resource arrays.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.audio_list);
      ViewStub stub = (ViewStub)this.findViewById(R.id.music_controls);
      if(stub != null) {
         stub.setLayoutResource(R.layout.music_controls);
         // The inflated view keeps the id from its own layout.
         stub.setInflatedId(View.NO_ID);
         View controls = stub.inflate();
         if(controls == null) {
            stub.setVisibility(View.GONE);
         } else {
            TextView titleView = (TextView)controls.findViewById(R.id.track_title);
            if(titleView != null) {
               // A color string that ColorParser rejects leaves the default color.
               try {
                  titleView.setTextColor(ColorParser.parseColor("#bebebe"));
               } catch (IllegalArgumentException ignored) {
                  ;
               }
            }
         }
      }

      if(this.playButton == null) {
         this.playButton = (ImageButton)this.findViewById(R.id.play);
      }

      if(this.playButton != null) {
         this.playButton.setOnClickListener(this);
      }

      if(this.pauseButton == null) {
         this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
      }

      if(this.pauseButton != null) {
         this.pauseButton.setOnClickListener(this);
      }

      ImageButton prevButton = (ImageButton)this.findViewById(R.id.prev);
      if(prevButton != null) {
         prevButton.setOnClickListener(this);
      }

      ImageButton nextButton = (ImageButton)this.findViewById(R.id.next);
      if(nextButton != null) {
         nextButton.setOnClickListener(this);
      }

      View shuffleBox = this.findViewById(R.id.indicator_shuffle_box);
      if(shuffleBox != null) {
         shuffleBox.setOnClickListener(this);
      }

      View repeatBox = this.findViewById(R.id.indicator_repeat_box);
      if(repeatBox != null) {
         repeatBox.setOnClickListener(this);
      }

      if(this.themeId == -1) {
         this.themeId = ActivityUtils.getThemeIndex((Context)this);
      }

      ActionBar actionBar = this.getSupportActionBar();
      if(actionBar != null) {
         ActivityUtils.setupActionBar(actionBar, false, uiHelper.shouldUseHomeAsUp(this, "list"));
         ActivityUtils.applyTheme(this, actionBar, this.themeId);
      }

      ListView listView = this.getListView();
      this.registerForContextMenu(listView);
      this.backgroundImage = (ImageView)this.findViewById(R.id.background_image);
      if(this.backgroundImage != null) {
         ImageLoader.loadImage(this.backgroundImage, this.getResources(), R.drawable.audio60953_background_image);
      }

      View frosting = this.findViewById(R.id.background_frosting);
      if(frosting != null) {
         frosting.setBackgroundColor(2134061875);
      }

      boolean restoringTrackInfo;
      // Saved state is read before the playlist request, so a shown or pending track-info dialog
      // changes the cache age below and the title reappears at once.
      if(savedInstanceState != null) {
         boolean wasShowingTrackInfo = this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         this.lastHtml = savedInstanceState.getString("LastBad7Html");
         this.pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
         restoringTrackInfo = this.pendingItem != null || wasShowingTrackInfo;
         this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
         this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
         this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
         this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
         this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
         this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
         this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
         this.statusText = savedInstanceState.getString("StatusText");
         if(this.statusText != null) {
            this.setTrackTitle(this.statusText);
         }

         this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
         this.playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      } else {
         restoringTrackInfo = false;
      }

      this.needsSync = false;
      // When the manager is already busy, its coming broadcast supplies the playlist; on a fresh
      // start only expandability is computed here, and an expansion in progress shows the spinner.
      if(!Audio60953_PlaylistManager.isLoadingOrExpanding(this)) {
         this.playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio60953_track_types, R.array.Audio60953_track_files);
         if(this.playlistIsExpandable) {
            this.needRefreshAction = true;
            long maxAge;
            // A day's maximum age normally, or 0 when the track-info dialog is shown or being
            // restored.
            if(!this.showingTrackInfo && !restoringTrackInfo) {
               maxAge = AlarmManager.INTERVAL_DAY;
            } else {
               maxAge = 0L;
            }

            this.loadPlaylistFromCache(maxAge);
         } else {
            // A non-expandable list is built in place with the stored modes and shown at once.
            this.playlist = (new PlaylistBuilder(this)).setId("Audio60953/playlist_456750_391844_60953").setTracks(this, R.array.Audio60953_track_files, R.array.Audio60953_track_titles, R.array.Audio60953_track_descriptions, R.array.Audio60953_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setOwnerClass(this.getClass().getName()).build();
            this.updateList(listView);
         }
      } else {
         if(savedInstanceState == null) {
            this.playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio60953_track_types, R.array.Audio60953_track_files);
            this.needRefreshAction = this.playlistIsExpandable;
         }

         if(Audio60953_PlaylistManager.isExpanding(this)) {
            this.showProgressSpinner();
         }
      }

      this.setVolumeControlStream(3);
      LifecycleHelper.onCreate(this, (LinearLayout)this.findViewById(R.id.contentLayout));
      AudioHelper.init(this);
      Display display = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
      if(display != null) {
         this.displayRotation = display.getRotation();
      }

   }

   @Override
   public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, view, menuInfo);
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
      // info.position goes into each item's id; onContextItemSelected adds pageOffset to it again
      // to find the track.
      int index = info.position + this.pageOffset;
      // Only a valid index gets a menu; the track-info item also needs an item, and the ringtone
      // item also needs telephony.
      if(this.playlist != null && this.playlist.isValidIndex(index)) {
         AudioItem item = this.playlist.getItem(index);
         if(item != null) {
            menu.setHeaderTitle(item.getTitle());
            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
         } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }

         if(this.ringtoneEnabled && this.hasTelephony()) {
            menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
         }

         if(this.notificationEnabled) {
            menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
         }

         if(this.alarmEnabled) {
            menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
         }

         if(this.shareEnabled) {
            menu.add(4, info.position, 0, R.string.audio_context_menu_share);
         }
      }

   }

   /**
    * Dialog ids: 0 about, 2 track info, 3 the indeterminate progress shown while details load. The
    * track-info view is kept in trackInfoView for onPrepareDialog and onSaveInstanceState.
    */
   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog;
      switch(id) {
      case 0:
         dialog = AboutDialogs.createAboutDialog(this);
         break;
      case 2:
         this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
         dialog = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new OkListener(this)).setOnCancelListener(new CancelListener(this)).create();
         break;
      case 3:
         ProgressDialog progressDialog = new ProgressDialog(this);
         dialog = progressDialog;
         progressDialog.setMessage(this.getString(R.string.getting_track_info));
         progressDialog.setIndeterminate(true);
         progressDialog.setOnCancelListener(new Audio60953ProgressCancelListener(this));
         break;
      default:
         dialog = super.onCreateDialog(id);
      }

      return dialog;
   }

   /**
    * The share intent is built when the menu is created, from the state at that moment. The
    * refresh item is kept only when needRefreshAction is set and is stored so the spinner can
    * attach to it; a deferred spinner request is replayed here.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = this.getSupportMenuInflater();
      inflater.inflate(R.menu.audio_list_options_menu, menu);
      if(this.shareOptionEnabled) {
         MenuItem shareItem = menu.findItem(R.id.share);
         if(shareItem != null) {
            ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
            if(provider != null) {
               provider.setShareHistoryFileName("share_history.xml");
               provider.setShareIntent(this.createShareIntent());
            }
         }
      } else {
         menu.removeItem(R.id.share);
      }

      inflater.inflate(R.menu.default_options_menu, menu);
      if(this.needRefreshAction) {
         this.refreshMenuItem = menu.findItem(R.id.refresh);
         if(this.startProgressWhenReady) {
            this.showProgressSpinner();
         }
      } else {
         this.refreshMenuItem = null;
         menu.removeItem(R.id.refresh);
      }

      return super.onCreateOptionsMenu(menu);
   }

   /**
    * Cancels the metadata task with interruption, drops the item and service references and clears
    * both drawables of the background image.
    */
   @Override
   protected void onDestroy() {
      LifecycleHelper.onDestroy(this);
      super.onDestroy();
      AudioService service = this.audioService;
      if(this.infoTask != null) {
         this.infoTask.cancel(true);
         this.infoTask = null;
      }

      this.pendingItem = null;
      this.audioService = null;
      if(this.backgroundImage != null) {
         this.backgroundImage.setImageDrawable(null);
         this.backgroundImage.setBackgroundDrawable(null);
         this.backgroundImage = null;
      }

   }

   /**
    * Negative indices are ignored; any other click starts that track.
    */
   @Override
   protected void onListItemClick(ListView listView, View view, int position, long id) {
      int index = position + this.pageOffset;
      if(index >= 0) {
         this.playTrackAt(index);
      }

      super.onListItemClick(listView, view, position, id);
   }

   /**
    * Shuffle items return false even after applying the mode, so the item also goes on to
    * ActivityUtils and the superclass; repeat items count as handled only with a playlist.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled;
      switch(item.getItemId()) {
      case R.id.stop:
         if(this.audioService != null) {
            Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
            this.startService(intent);
         }

         handled = true;
         break;
      case R.id.refresh:
         // The scroll position is saved before expanding, so updateList can restore it when the
         // new list arrives.
         this.savePosition();
         this.expandPlaylist();
         handled = true;
         break;
      case R.id.share:
         this.startActivity(this.createShareIntent());
         handled = true;
         break;
      case R.id.shuffle_mode_on:
         this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
         handled = false;
         break;
      case R.id.shuffle_mode_off:
         this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
         handled = false;
         break;
      case R.id.repeat_mode_off:
         if(this.playlist != null) {
            this.setRepeatMode(RepeatMode.OFF, null);
            handled = true;
         } else {
            handled = false;
         }
         break;
      case R.id.repeat_mode_single:
         if(this.playlist != null) {
            this.setRepeatMode(RepeatMode.ONE_TRACK, null);
            handled = true;
         } else {
            handled = false;
         }
         break;
      case R.id.repeat_mode_all:
         if(this.playlist != null) {
            this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
            handled = true;
         } else {
            handled = false;
         }
         break;
      case R.id.goto_current_track:
         if(this.playlist != null) {
            AudioService service = this.audioService;
         }

         Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
         handled = true;
         break;
      default:
         handled = false;
      }

      return handled || ActivityUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
   }

   /**
    * Saves the list scroll and player state on every pause.
    */
   @Override
   protected void onPause() {
      LifecycleHelper.onPause(this);
      super.onPause();
      this.savePosition();
      this.retainingInstance = false;
   }

   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      // Dialog 2 fills each section from the trackInfo strings; a null or empty string hides its
      // heading, line and text, and an empty title shows track_has_no_title.
      if(id == 2) {
         if(this.showingTrackInfo && this.trackInfoView != null) {
            TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
            if(titleText != null) {
               if(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                  titleText.setText(this.trackInfoTitle);
               } else {
                  titleText.setText(this.getString(R.string.track_has_no_title));
               }
            }

            View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
            View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
            TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
            if(this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
               if(artistHeading != null) {
                  artistHeading.setVisibility(View.VISIBLE);
               }

               if(artistLine != null) {
                  artistLine.setVisibility(View.VISIBLE);
               }

               if(artistText != null) {
                  artistText.setText(this.trackInfoArtist);
                  artistText.setVisibility(View.VISIBLE);
               }
            } else {
               if(artistHeading != null) {
                  artistHeading.setVisibility(View.GONE);
               }

               if(artistLine != null) {
                  artistLine.setVisibility(View.GONE);
               }

               if(artistText != null) {
                  artistText.setVisibility(View.GONE);
               }
            }

            View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
            View albumLine = this.trackInfoView.findViewById(R.id.album_line);
            TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
            if(this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
               if(albumHeading != null) {
                  albumHeading.setVisibility(View.VISIBLE);
               }

               if(albumLine != null) {
                  albumLine.setVisibility(View.VISIBLE);
               }

               if(albumText != null) {
                  albumText.setText(this.trackInfoAlbum);
                  albumText.setVisibility(View.VISIBLE);
               }
            } else {
               if(albumHeading != null) {
                  albumHeading.setVisibility(View.GONE);
               }

               if(albumLine != null) {
                  albumLine.setVisibility(View.GONE);
               }

               if(albumText != null) {
                  albumText.setVisibility(View.GONE);
               }
            }

            View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
            View yearLine = this.trackInfoView.findViewById(R.id.year_line);
            TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
            if(this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
               if(yearHeading != null) {
                  yearHeading.setVisibility(View.VISIBLE);
               }

               if(yearLine != null) {
                  yearLine.setVisibility(View.VISIBLE);
               }

               if(yearText != null) {
                  yearText.setText(this.trackInfoYear);
                  yearText.setVisibility(View.VISIBLE);
               }
            } else {
               if(yearHeading != null) {
                  yearHeading.setVisibility(View.GONE);
               }

               if(yearLine != null) {
                  yearLine.setVisibility(View.GONE);
               }

               if(yearText != null) {
                  yearText.setVisibility(View.GONE);
               }
            }

            View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
            if(this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
               if(shoutcastHeading != null) {
                  shoutcastHeading.setVisibility(View.VISIBLE);
               }

               if(shoutcastLine != null) {
                  shoutcastLine.setVisibility(View.VISIBLE);
               }

               if(shoutcastText != null) {
                  shoutcastText.setText(this.trackInfoShoutcast);
                  shoutcastText.setVisibility(View.VISIBLE);
               }
            } else {
               if(shoutcastHeading != null) {
                  shoutcastHeading.setVisibility(View.GONE);
               }

               if(shoutcastLine != null) {
                  shoutcastLine.setVisibility(View.GONE);
               }

               if(shoutcastText != null) {
                  shoutcastText.setVisibility(View.GONE);
               }
            }

            View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
            View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
            TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
            if(this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
               if(descriptionHeading != null) {
                  descriptionHeading.setVisibility(View.VISIBLE);
               }

               if(descriptionLine != null) {
                  descriptionLine.setVisibility(View.VISIBLE);
               }

               if(descriptionText != null) {
                  descriptionText.setText(this.trackInfoDescription);
                  descriptionText.setVisibility(View.VISIBLE);
                  ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                  if(scrollView != null) {
                     // The scroll is posted so it runs after the new text has been laid out.
                     scrollView.post(new ScrollToBottom(this, scrollView));
                  }
               }
            } else {
               if(descriptionHeading != null) {
                  descriptionHeading.setVisibility(View.GONE);
               }

               if(descriptionLine != null) {
                  descriptionLine.setVisibility(View.GONE);
               }

               if(descriptionText != null) {
                  descriptionText.setVisibility(View.GONE);
               }
            }
         }
      } else if(id == 3) {
         // Dialog 3 starts the fetch for pendingItem. A live stream whose URI differs from
         // lastHtml gets a remote task, while the same URI is answered at once with empty
         // metadata; other tracks use an asset task or a file task. With no pending item a
         // no-track runnable is posted.
         AudioItem item = this.pendingItem;
         if(item != null) {
            if(item.getTrackType().isLiveStream()) {
               if(this.hasNewHtml(item.getUri())) {
                  this.pendingItem = item;
                  RemoteMetadataCallback callback = new RemoteMetadataCallback(this, item);
                  RemoteMetadataTask task = new RemoteMetadataTask(callback);
                  this.infoTask = task;
                  task.execute(new String[]{item.getUri()});
               } else {
                  this.onTrackInfoLoaded(item, TrackMetadata.empty());
               }
            } else {
               this.pendingItem = item;
               LocalMetadataCallback callback = new LocalMetadataCallback(this, item);
               if(item.isAsset()) {
                  AssetMetadataTask task = new AssetMetadataTask(callback);
                  this.infoTask = task;

                  try {
                     String fileName = item.getUri();
                     String folder = this.playlist != null ? this.playlist.getFolder() : null;
                     // Example: folder audio and URI a.mp3 open audio/a.mp3; a null or empty
                     // folder opens a.mp3.
                     String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                     task.execute(new AssetFileDescriptor[]{this.getAssets().openFd(path)});
                  } catch (IOException e) {
                     // A file that cannot be opened clears the markers and posts TrackInfoFailure
                     // in place of a result.
                     e.printStackTrace();
                     this.infoTask = null;
                     this.pendingItem = null;
                     if(this.mainHandler != null) {
                        this.mainHandler.post(new TrackInfoFailure(this, item));
                     }
                  }
               } else {
                  FileInfoTask task = new FileInfoTask(callback);
                  this.infoTask = task;
                  task.execute(new String[]{item.getUri()});
               }
            }
         } else if(this.mainHandler != null) {
            this.mainHandler.post(new Audio60953NoTrackRunnable(this));
         }
      }

   }

   /**
    * Checks the submenu entries for the current modes each time the menu is shown; an unknown
    * repeat mode checks Off.
    */
   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
      if(shuffleItem != null) {
         SubMenu subMenu = shuffleItem.getSubMenu();
         if(subMenu != null) {
            MenuItem checkedItem = subMenu.findItem(this.getPlaylistMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
            if(checkedItem != null) {
               checkedItem.setChecked(true);
            }
         }
      }

      MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
      if(repeatItem != null) {
         SubMenu subMenu = repeatItem.getSubMenu();
         if(subMenu != null) {
            RepeatMode mode = this.getRepeatMode();
            int checkedId;
            switch(mode) {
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

            MenuItem checkedItem = subMenu.findItem(checkedId);
            if(checkedItem != null) {
               checkedItem.setChecked(true);
            }
         }
      }

      return super.onPrepareOptionsMenu(menu);
   }

   /**
    * On return from stopped, a list whose status is EXPANDED is expanded again and one whose
    * status is SAVED is reloaded with a day's maximum age; other statuses do nothing.
    */
   @Override
   protected void onRestart() {
      super.onRestart();
      if(this.playlistIsExpandable) {
         LifecycleHelper.onRestart();
         PlaylistStatus status = Audio60953_PlaylistManager.getStatus(this);
         if(status == PlaylistStatus.EXPANDED) {
            this.expandPlaylist();
         } else if(status == PlaylistStatus.SAVED) {
            this.loadPlaylistFromCache(AlarmManager.INTERVAL_DAY);
         }
      }

   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      // Held until onResume applies it to the list.
      this.listState = savedInstanceState.getParcelable("listState");
   }

   @Override
   protected void onResume() {
      super.onResume();
      if(this.listState != null) {
         this.getListView().onRestoreInstanceState(this.listState);
         this.listState = null;
      }

      LifecycleHelper.onResume(this);
   }

   @Override
   public Object onRetainNonConfigurationInstance() {
      // Marks a configuration-change restart; onPause clears it.
      this.retainingInstance = true;
      return super.onRetainNonConfigurationInstance();
   }

   /**
    * Writes the keys that onCreate and onRestoreInstanceState read back. The dialog scroll is
    * taken from the live view only while the track-info dialog is shown; otherwise the key is left
    * out and onCreate reads 0.
    */
   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      this.listState = this.getListView().onSaveInstanceState();
      outState.putParcelable("listState", this.listState);
      if(this.pendingItem != null) {
         outState.putParcelable("GettingTrackInfo", this.pendingItem);
      }

      outState.putString("LastBad7Html", this.lastHtml);
      outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
      if(this.showingTrackInfo && this.trackInfoView != null) {
         View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
         if(scrollView != null) {
            this.trackInfoScrollY = scrollView.getScrollY();
            outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
         }
      }

      outState.putString("TrackInfoTitle", this.trackInfoTitle);
      outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
      outState.putString("TrackInfoArtist", this.trackInfoArtist);
      outState.putString("TrackInfoYear", this.trackInfoYear);
      outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
      outState.putString("TrackInfoDescription", this.trackInfoDescription);
      outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
      outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
      outState.putBoolean("PlaylistIsExpandable", this.playlistIsExpandable);
      outState.putString("StatusText", this.statusText);
   }

   /**
    * Binds the audio service unless a bind is connected or pending, binds the cache service,
    * registers the three receivers and refreshes the seek bar. Each receiver is created only when
    * its field is null, so a repeated onStart does not register twice; onStop nulls them.
    */
   @Override
   protected void onStart() {
      super.onStart();
      LifecycleHelper.onStart(this);
      ActivityUtils.refreshActionBar(this.getSupportActionBar(), this.themeId);
      this.playerType = PodcastPreferences.getPlayerType(this);
      if(!this.serviceConnected && !this.serviceBinding) {
         this.serviceBinding = true;
         Intent intent = new Intent("com.sydatra.naik.hashamdev.audio.action.START", null, this, AudioService.class);
         intent.putExtra("com.sydatra.naik.hashamdev.extra.PLAYER_TYPE", 0);
         this.bindService(intent, this.audioConnection, 1);
      }

      this.bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, 1);
      if(this.audioServiceReceiver == null) {
         IntentFilter filter = new IntentFilter("com.sydatra.naik.hashamdev.broadcast.STATE_CHANGED");
         filter.addAction("com.sydatra.naik.hashamdev.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.sydatra.naik.hashamdev.broadcast.POSITION_CHANGED");
         filter.addAction("com.sydatra.naik.hashamdev.broadcast.TRACK_CHANGED");
         filter.addAction("com.sydatra.naik.hashamdev.broadcast.ERROR");
         filter.addCategory("android.intent.category.DEFAULT");
         this.audioServiceReceiver = new Audio60953$AudioServiceReceiver(this);
         if(this.audioServiceReceiver != null) {
            this.registerReceiver(this.audioServiceReceiver, filter);
         }
      }

      if(this.setRingtoneReceiver == null) {
         IntentFilter filter = new IntentFilter("com.sydatra.naik.hashamdev.SetRingtoneService.RINGTONE_SET");
         filter.addAction("com.sydatra.naik.hashamdev.SetRingtoneService.ERROR");
         filter.addCategory("android.intent.category.DEFAULT");
         this.setRingtoneReceiver = new Audio60953$SetRingtoneReceiver(this);
         if(this.setRingtoneReceiver != null) {
            this.registerReceiver(this.setRingtoneReceiver, filter);
         }
      }

      if(this.playlistManagerReceiver == null) {
         IntentFilter filter = new IntentFilter("com.sydatra.naik.hashamdev.Audio60953.PlaylistManager.broadcast.PLAYLIST_LOADED");
         filter.addAction("com.sydatra.naik.hashamdev.Audio60953.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter.addAction("com.sydatra.naik.hashamdev.Audio60953.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter.addAction("com.sydatra.naik.hashamdev.Audio60953.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter.addAction("com.sydatra.naik.hashamdev.Audio60953.PlaylistManager.broadcast.ERROR");
         filter.addCategory("android.intent.category.DEFAULT");
         this.playlistManagerReceiver = new Audio60953$PlaylistManagerReceiver(this);
         if(this.playlistManagerReceiver != null) {
            this.registerReceiver(this.playlistManagerReceiver, filter);
         }
      }

      this.updateSeekBar();
   }

   /**
    * Saves an expandable list unless the manager is already saving or expanding, cancels the cache
    * refresh, unbinds whichever services are connected, unregisters the receivers and drops the
    * cached title view and seek bar so the next start looks them up again. Hiding the spinner also
    * forgets a deferred request.
    */
   @Override
   protected void onStop() {
      super.onStop();
      if(this.playlistIsExpandable && !Audio60953_PlaylistManager.isSavingOrExpanding(this)) {
         this.savePlaylist();
      }

      if(this.cacheRefreshTask != null) {
         this.cacheRefreshTask.cancel(true);
         this.cacheRefreshTask = null;
      }

      if(this.serviceConnected) {
         this.unbindService(this.audioConnection);
         this.serviceConnected = false;
         this.serviceBinding = false;
      }

      if(this.cacheReady) {
         this.unbindService(this.cacheConnection);
         this.cacheReady = false;
      }

      if(this.audioServiceReceiver != null) {
         this.unregisterReceiver(this.audioServiceReceiver);
         this.audioServiceReceiver = null;
      }

      if(this.setRingtoneReceiver != null) {
         this.unregisterReceiver(this.setRingtoneReceiver);
         this.setRingtoneReceiver = null;
      }

      if(this.playlistManagerReceiver != null) {
         this.unregisterReceiver(this.playlistManagerReceiver);
         this.playlistManagerReceiver = null;
      }

      this.trackTitleView = null;
      this.seekBar = null;
      this.hideProgressSpinner();
      LifecycleHelper.onStop(this);
   }

   @Override
   protected void onUserLeaveHint() {
      AudioService service = this.audioService;
   }

}

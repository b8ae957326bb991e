/*
 * Shows one playlist of tracks, defined by the Audio60968_track_* resource arrays, as a list. It
 * drives playback through a bound AudioService and caching through a bound AudioCacheService.
 * onCreate either builds the playlist straight from the arrays or, for an expandable one, asks
 * Audio60968_PlaylistManager to load it; the reply arrives as a broadcast that
 * PlaylistManagerReceiver turns into a new playlist field. onStart binds both services and
 * registers the three receivers, and onStop saves, unbinds and unregisters them, so broadcasts
 * update the screen only between those calls. Buttons and menu items become intents started on the
 * service, while shuffle and repeat modes are kept in the CONFIG_FILENAME preferences and read
 * back on every use.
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

public class Audio60968 extends SherlockListActivity implements View.OnClickListener {
    /**
     * PLAYLIST_FOLDER and PLAYLIST_DESCRIPTOR are joined with "/" to form the playlist id in both
     * onCreate and expandPlaylist, so both paths name the same list. PLAYLIST_FILENAME is the file
     * name passed to the manager with every load, expand and save request.
     */
    private static final String PLAYLIST_FOLDER = "Audio60968";
    private static final String PLAYLIST_DESCRIPTOR = "playlist_456750_391844_60968";
    private static final String PLAYLIST_FILENAME = "Audio60968_playlist.json";
    /**
     * Names the SharedPreferences file that holds the repeat and shuffle modes. The list position,
     * player state and current track go instead to getPreferences, the activity's own preferences
     * file, under CONFIG_INDEX, CONFIG_TOP, CONFIG_PLAYER_STATE and CONFIG_CURRENT_TRACK.
     */
    private static final String CONFIG_FILENAME = "com.sydatra.naik.hashamdev.AudioActivity";
    private static final String CONFIG_REPEAT_MODE = "REPEAT_MODE";
    private static final String CONFIG_PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String CONFIG_INDEX = "listIndex";
    private static final String CONFIG_TOP = "listTop";
    private static final String CONFIG_PLAYER_STATE = "playerState";
    private static final String CONFIG_CURRENT_TRACK = "currentTrack";

    /**
     * onContextItemSelected dispatches on these group ids, while the item id carries the list row
     * position. onCreateContextMenu adds items only for the track-info, ringtone, notification,
     * alarm and share groups; the other groups also have handlers in onContextItemSelected.
     */
    private static final int CONTEXT_MENU_GROUP_SET_RINGTONE = 1;
    private static final int CONTEXT_MENU_GROUP_SET_NOTIFICATION = 2;
    private static final int CONTEXT_MENU_GROUP_SET_ALARM = 3;
    private static final int CONTEXT_MENU_GROUP_SHARE = 4;
    private static final int CONTEXT_MENU_GROUP_TRACK_INFO = 6;
    private static final int CONTEXT_MENU_GROUP_PLAY = 14;
    private static final int CONTEXT_MENU_GROUP_REPLAY = 15;
    private static final int CONTEXT_MENU_GROUP_PAUSE = 16;
    private static final int CONTEXT_MENU_GROUP_STOP = 17;
    private static final int CONTEXT_MENU_GROUP_REFRESH_PLAYBACK = 18;
    private static final int CONTEXT_MENU_GROUP_DOWNLOAD_AUTOPLAY = 11;
    private static final int CONTEXT_MENU_GROUP_DOWNLOAD_NEXT_EXPIRED = 12;
    private static final int CONTEXT_MENU_GROUP_REFRESH_CACHE = 13;
    private static final int CONTEXT_MENU_GROUP_DELETE_CACHE = 19;

    /**
     * Managed dialog ids for showDialog. onCreateDialog builds each dialog once, and
     * onPrepareDialog runs on every show. That is where DIALOG_LOADING starts its metadata fetch
     * and DIALOG_TRACK_INFO fills in its text.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_LOADING = 3;

    boolean catchingNPE = false;

    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

    private static boolean sFirstRun = true;

    /**
     * These four flags gate both the context menu entries and their handlers in
     * onContextItemSelected. All start true, and this class only reads them.
     */
    private boolean ringtoneAllowed = true;

    private boolean notificationAllowed = true;
    private boolean alarmAllowed = true;
    private boolean shareAllowed = true;

    /**
     * The list on screen. It is package-visible because PlaylistManagerReceiver replaces it when a
     * loaded or expanded playlist arrives. Many methods treat null as no playlist yet and either
     * show error_no_playlist or do nothing.
     */
    Playlist playlist;
    /**
     * At most one cache-state refresh runs at a time: refreshCacheStates cancels the previous task
     * before starting a new one, and onStop cancels and clears it.
     */
    private Audio60968CacheRefreshTask cacheRefreshTask;
    /**
     * When true, the next refreshList call that has both a playlist and a service may start track
     * 0 and then clears the flag. onCreate sets it false.
     */
    boolean needsPlaylistSync;

    private boolean retainingConfig;
    /**
     * Chooses between loading through the playlist manager and building from the arrays. It
     * survives restarts in the saved state and decides whether onRestart reloads and onStop saves.
     */
    private boolean playlistExpandable;

    /**
     * The list's scroll state, handed from onRestoreInstanceState to onResume, which applies it
     * once.
     */
    private Parcelable listState;

    private ImageView backgroundImage;

    private MenuItem refreshMenuItem;
    /**
     * Set when showRefreshProgress runs before the options menu exists. onCreateOptionsMenu shows
     * the spinner once refreshMenuItem is found, and the flag is kept across restarts.
     */
    private boolean progressStartPending;
    /**
     * Whether the options menu keeps the refresh item. It is set true only for expandable
     * playlists.
     */
    private boolean needRefreshAction;

    /**
     * -1 means not yet read. onCreate fills it from ActivityUtils.getThemeIndex, and it is reused
     * for the action bar and for the app title in share texts.
     */
    int themeIndex = -1;

    /**
     * Checked for null before almost every use and cleared in onDestroy. While it is null, the
     * play, pause, stop and cache-reset commands are skipped.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * Tells onStop whether cacheConnection must be unbound; onStop resets it to false after
     * unbinding.
     */
    boolean cacheBound;
    Audio60968CacheRefreshTask listRefresher;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast is reused by showToast, so a new message replaces the text of the toast on screen
     * instead of queueing behind it.
     */
    private Toast toast = null;

    /**
     * serviceBound says the audio connection is live. bindRequested keeps onStart from binding
     * again while a bind is pending. onStop clears both after unbinding, so the next onStart binds
     * afresh.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    private boolean shareProviderEnabled = true;

    /**
     * These views are looked up lazily by their setters. onStop and playTrack null trackTitleView,
     * and onStop nulls seekBar, so each is found again on its next use.
     */
    private TextView trackTitleView;
    TextView currentTimeView;
    private TextView totalTimeView;
    SeekBar seekBar;

    private ImageButton playButton;
    private ImageButton pauseButton;

    private Audio60968$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio60968$AudioServiceReceiver audioServiceReceiver;
    private Audio60968$SetRingtoneReceiver setRingtoneReceiver;

    private View trackInfoView;

    /**
     * True while the track-info dialog is shown. It is saved across restarts so onCreate can tell
     * that a dialog is being restored.
     */
    boolean showingTrackInfo;

    boolean blinkVisible;
    /**
     * Text sections of the track-info dialog. They are filled by fillTrackInfo, rendered by
     * onPrepareDialog and saved in onSaveInstanceState so the dialog survives a restart; a null or
     * empty section is hidden.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;

    /**
     * The item whose details are being fetched; non-null means the loading dialog is in progress.
     * postTrackInfo and the asset-open failure path clear it, and onSaveInstanceState stores it
     * only when it is set.
     */
    AudioItem pendingItem;
    /**
     * The running metadata task. onDestroy cancels it, and postTrackInfo clears it.
     */
    TrackInfoTask infoTask;
    /**
     * The last text given to setTrackTitle, saved across restarts. The audio receiver compares it
     * with the no_track string to decide whether to blank the title.
     */
    String statusText;
    /**
     * hasNewHtml compares this value with an item's URI before a live-stream fetch. It is
     * volatile, so a write from any thread is seen by the next read.
     */
    volatile String lastHtml;

    ProgressController progressTicker = new ProgressController(new BlinkRunnable6(this));
    /**
     * Created with the activity on the main thread, so runnables posted here run on that thread's
     * looper.
     */
    private final Handler handler = new Handler();

    /**
     * updateSeekBar posts this one second after a refresh, while the service is playing.
     */
    Runnable progressUpdater = new ProgressTickRunnable(this);

    /**
     * The screen rotation, read in onCreate; -1 until then.
     */
    private int displayRotation = -1;

    /**
     * Builds the share text for one item, wrapped in R.string.listening_to. A title with artist
     * "A" and year "Y" gives "Title (A, Y)", and a link item gets its URI appended after a space.
     * An item without a title is described by its URI alone, and a null item by an empty string.
     */
    private String describeItem(AudioItem item) {
        String description = "";
        if (item != null) {
            description = item.getTitle();
            if (description != null && description.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean needsParens = false;
                if (artist != null && artist.length() > 0) {
                    needsParens = true;
                }
                if (album != null && album.length() > 0) {
                    needsParens = true;
                }
                if (year != null && year.length() > 0) {
                    needsParens = true;
                }
                // Brackets are added only when at least one of artist, album and year is
                // non-empty. The non-empty ones are joined with ", " in that order.
                if (needsParens) {
                    // Example: an empty artist with album "B" and year "2001" gives "Title (B,
                    // 2001)", and a year "2001" alone gives "Title (2001)".
                    description += " (";
                    if (artist != null && artist.length() > 0) {
                        description += artist;
                        if (album != null && album.length() > 0) {
                            description += ", " + album;
                        }
                        if (year != null && year.length() > 0) {
                            description += ", " + year;
                        }
                    } else {
                        if (album != null && album.length() > 0) {
                            description += album;
                            if (year != null && year.length() > 0) {
                                description += ", " + year;
                            }
                        } else {
                            if (year != null && year.length() > 0) {
                                description += year;
                            }
                        }
                    }
                    description += ")";
                }
                if (item.isLink()) {
                    if (description.length() > 0) {
                        description += " ";
                    }
                    description += item.getUri();
                }
            } else {
                // An untitled item uses its URI as is, and a null or empty URI becomes "", so the
                // result is the listening_to format of an empty string.
                description = item.getUri();
                if (description == null || description.length() <= 0) {
                    description = "";
                } else {
                    description = item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, description);
    }

    /**
     * Checks, in order, that external storage is mounted, that a playlist exists, that the index
     * is valid, that the item is not a live stream and, for the ringtone type only, that the
     * device has telephony. The first failed check shows a long toast. When all checks pass, the
     * item, the playlist folder and the type go to SetRingtoneService as extras, and
     * SetRingtoneReceiver listens for that service's RINGTONE_SET and ERROR actions.
     */
    private void setAsRingtone(int index, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem selected = null;
                if (playlist.isValidIndex(index)) {
                    selected = playlist.getItem(index);
                }
                if (selected != null) {
                    if (selected.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeName(type)), Toast.LENGTH_LONG).show();
                    } else {
                        // Notification and alarm sounds can be set on devices without telephony.
                        // Only the ringtone type needs a phone, matching the ringtone menu entry's
                        // own isPhoneDevice check.
                        if (isPhoneDevice() || type != RingtoneManager.TYPE_RINGTONE) {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.sydatra.naik.hashamdev.SetRingtoneService.AUDIO_ITEM", selected);
                            intent.putExtra("com.sydatra.naik.hashamdev.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.sydatra.naik.hashamdev.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fills the track-info fields from the item and the optional stream metadata. metadata is
     * compared by reference with the result of TrackMetadata.empty(), not with equals. With song
     * title "Song", the title becomes the item title, two line separators, then "Song". Artist,
     * album and year are always set to "", so those dialog sections stay hidden after this method.
     */
    void fillTrackInfo(AudioItem item, TrackMetadata metadata) {
        if (metadata != null && metadata != TrackMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // The status line reads online for any non-zero status and offline for 0. It is
            // followed by current and unique listeners, then peak listeners, max listeners and
            // bitrate, one per line.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()))).toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Clears infoTask and pendingItem before posting, so onSaveInstanceState no longer stores the
     * item and onDestroy has no task to cancel. The ReadyTrackRunnable posted to handler runs on
     * the main thread after this call returns.
     */
    void postTrackInfo(AudioItem item, TrackMetadata metadata) {
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new ReadyTrackRunnable(this, item, metadata));
        }
    }

    /**
     * Any mode other than SHUFFLE shows the off icon; a missing indicator view is skipped.
     */
    void updateShuffleIndicator(PlaylistMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (mode) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist, shuffling for
     * SHUFFLE. It then redraws the indicator and stores the mode name under CONFIG_PLAYLIST_MODE,
     * which getShuffleMode reads back. A null or empty message skips the toast, as the
     * options-menu items use it.
     */
    private void setShuffleMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        if (audioService != null) {
            Playlist audioServicePlaylist = audioService.getPlaylist();
            if (audioServicePlaylist != null) {
                audioServicePlaylist.setPlaylistMode(mode);
                if (mode == PlaylistMode.SHUFFLE) {
                    if (playlist != null) {
                        // The service's list is reshuffled only when its order differs from the
                        // activity's list, which was just shuffled; with no activity playlist it
                        // is always shuffled. Switching to SEQUENTIAL only changes the mode and
                        // restores no order.
                        if (!audioServicePlaylist.hasSameOrder(playlist)) {
                            audioServicePlaylist.shuffle();
                        }
                    } else {
                        audioServicePlaylist.shuffle();
                    }
                }
            }
        }
        updateShuffleIndicator(mode);
        SharedPreferences settings = getSharedPreferences(CONFIG_FILENAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(CONFIG_PLAYLIST_MODE, mode.name());
                // commit writes synchronously, so the next getShuffleMode call already sees the
                // new mode.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    void updateRepeatIndicator(RepeatMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (mode) {
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Sets the mode on the service itself rather than on its playlist, then on the activity's
     * playlist. It then redraws the indicator and stores the name under CONFIG_REPEAT_MODE for
     * getRepeatMode.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences settings = getSharedPreferences(CONFIG_FILENAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(CONFIG_REPEAT_MODE, mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Shows play or pause, not both. Pause appears only when the caller reports playing and the
     * service holds this playlist, so a service playing another list leaves the play button
     * showing on this screen.
     */
    void updatePlayButtons(boolean isPlaying) {
        boolean shouldPlay = isPlaying && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (shouldPlay) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (shouldPlay) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * service's cache path for that URI.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getCacheFilePath(uri)).exists();
    }

    /**
     * True only for a non-null string that differs from lastHtml; while lastHtml is null, any
     * non-null string counts as new. onPrepareDialog passes a stream's URI here, so a stream whose
     * URI equals lastHtml gets empty metadata without a fetch.
     */
    boolean hasNewHtml(String html) {
        boolean hasNew = false;
        if (html != null) {
            if (!html.equals(lastHtml)) {
                hasNew = true;
            }
        }
        return hasNew;
    }

    /**
     * Sets localIndex as the playlist's current index first, then checks the item at that adapter
     * position; with no service nothing else happens. Otherwise the playlist is pushed to the
     * service, auto-resume is turned off, and the play intent carries the index in TRACK_INDEX.
     */
    void playTrack(int localIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(localIndex);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(localIndex);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                audioService.setAutoResume(false);
                Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                serviceIntent.putExtra("com.sydatra.naik.hashamdev.extra.TRACK_INDEX", localIndex);
                startService(serviceIntent);
                // Dropping the cached title view makes updateSeekBar, which sets the title only
                // when trackTitleView is null, load the new now-playing text.
                trackTitleView = null;
                // If the audio service is not bound yet, the play intent itself is used to bind;
                // otherwise the seek bar is refreshed now.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    // Brings the service's playlist in line with the given one, keeping the service's current track.
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist oldAudioServicePlaylist = audioService.getPlaylist();
            if (oldAudioServicePlaylist != null) {
                Playlist.checkConsistency();
                // Index repair runs only when the service's list is not the same as the activity's
                // playlist field. If the service's list then does not match newPlaylist either,
                // the method returns and the service keeps its list.
                if (!oldAudioServicePlaylist.isSame(playlist)) {
                    if (!oldAudioServicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int currentTrack = oldAudioServicePlaylist.getCurrentIndex();
                    // The service's index is trusted only if newPlaylist holds the item actually
                    // playing there. Otherwise the item is looked up in newPlaylist by identity, then by
                    // URI, and the result is -1 when neither matches or nothing plays.
                    if (!newPlaylist.isValidIndex(currentTrack) || !AudioItem.isSame(newPlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
                        // current track is wrong, so try to find it:
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            // Example: the service is on index 3, but newPlaylist holds the
                            // playing item at 5; indexOf returns 5, which becomes newPlaylist's
                            // current index. If neither lookup finds the item, -1 fails
                            // isValidIndex and the current index is left alone.
                            currentTrack = newPlaylist.indexOf(item);
                            if (currentTrack == -1) {
                                currentTrack = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(currentTrack)) {
                        newPlaylist.setCurrentIndex(currentTrack);
                    }
                }
                // The service's player state is copied whether or not the index was repaired.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // Also reached when the service had no playlist; newPlaylist is then installed without
            // any index or state change.
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Null and empty messages are ignored. The single toast is created lazily with empty text and
     * gets each new message's text.
     */
    private void showToast(String message) {
        if (message != null) {
            if (message.length() > 0) {
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(message);
                    toast.show();
                }
            }
        }
    }

    private void setTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    /**
     * Maps the three RingtoneManager types to their display strings; any other value throws
     * IllegalArgumentException. setAsRingtone, its only caller, passes only these three.
     */
    private String getTypeName(int type) {
        String name = "";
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
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /**
     * Finds the time view on first use and caches it; a missing view is skipped.
     */
    final void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * Asks the playlist manager to expand the playlist and save the result. The list built here
     * has no tracks; the manager gets the track resource arrays plus this list through the static
     * setCurrentPlaylist. The refresh spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING
     * broadcast arrives.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.sydatra.naik.hashamdev.Audio60968.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio60968_PlaylistManager.class);
        PlaylistBuilder builder = new PlaylistBuilder(this);
        Playlist dummyList = builder.setId(PLAYLIST_FOLDER + "/" + PLAYLIST_DESCRIPTOR)
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .setOwnerClass(this.getClass().getName())
                .build();
        // If the builder returns null, a toast reports it and the list is refreshed from the
        // current playlist field instead.
        if (dummyList != null) {
            // The static holder is set before startService, so the list is in place when the
            // manager handles the intent.
            Audio60968_PlaylistManager.setCurrentPlaylist(dummyList);
            intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILES_RES_ID", R.array.Audio60968_track_files);
            intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio60968_track_titles);
            intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio60968_track_descriptions);
            intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio60968_track_types);
            intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * statusText is set even when no title view exists, so onSaveInstanceState and the audio
     * receiver still see the latest text.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Does nothing for a null list view. The adapter is created once; later calls hand it the
     * current playlist field, so a replaced playlist is shown without a new adapter.
     */
    void refreshList(ListView lv) {
        if (lv != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio60968));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Restores the scroll position that savePosition stored; with nothing stored, the list
            // goes to row 0 at offset 0.
            SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
            if (settings != null) {
                int listIndex = settings.getInt(CONFIG_INDEX, 0);
                int listTop = settings.getInt(CONFIG_TOP, 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // Track 0 starts automatically at most once, and only when the service is idle, or
            // is active on a different playlist.
            if (needsPlaylistSync && playlist != null && audioService != null) {
                boolean playingPlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isActive() && !playingPlaylist)) {
                    playTrack(0);
                }
                needsPlaylistSync = false;
            }
        }
    }

    /**
     * The stored name falls back to OFF when the key is missing, and a stored name that is not a
     * RepeatMode constant makes valueOf throw. The fallbacks to the playlist, the service and OFF
     * run only if getSharedPreferences returns null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences settings = getSharedPreferences(CONFIG_FILENAME, MODE_PRIVATE);
        if (settings != null) {
            mode = RepeatMode.valueOf(settings.getString(CONFIG_REPEAT_MODE, RepeatMode.OFF.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            } else {
                if (audioService != null) {
                    mode = audioService.getRepeatMode();
                } else {
                    mode = RepeatMode.OFF;
                }
            }
        }
        return mode;
    }

    /**
     * The same as getRepeatMode, with SEQUENTIAL as the default for a missing key. A stored name
     * that is not a PlaylistMode constant makes valueOf throw.
     */
    final PlaylistMode getShuffleMode() {
        PlaylistMode mode = null;
        SharedPreferences settings = getSharedPreferences(CONFIG_FILENAME, MODE_PRIVATE);
        if (settings != null) {
            mode = PlaylistMode.valueOf(settings.getString(CONFIG_PLAYLIST_MODE, PlaylistMode.SEQUENTIAL.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else {
                if (audioService != null) {
                    mode = audioService.getPlaylistMode();
                } else {
                    mode = PlaylistMode.SEQUENTIAL;
                }
            }
        }
        return mode;
    }

    /**
     * Stores the first visible row and its child's top edge in pixels, which is negative when the
     * row is partly scrolled off. For example, row 7 at -20 is restored by refreshList as
     * setSelectionFromTop(7, -20). With no child rows the offset is 0. The playlist's player state
     * name and current index are stored alongside.
     */
    private void savePosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        int listTop = 0;
        View v = getListView().getChildAt(0);
        if (v != null) {
            listTop = v.getTop();
        }
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt(CONFIG_INDEX, listIndex);
                editor.putInt(CONFIG_TOP, listTop);

                // also save playlist info relevant to this activity:
                if (playlist != null) {
                    editor.putString(CONFIG_PLAYER_STATE, playlist.getPlayerState().name());
                    editor.putInt(CONFIG_CURRENT_TRACK, playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * False when either the service or the playlist is missing; otherwise it is the result of
     * matching this playlist against the service's. The receivers and most controls use it to tell
     * whether the service is playing this screen's list.
     */
    final boolean isPlayingPlaylist() {
        boolean isPlaying = false;
        if (audioService != null) {
            if (playlist != null) {
                Playlist audioServicePlaylist = audioService.getPlaylist();
                isPlaying = playlist.matches(audioServicePlaylist);
            }
        }
        return isPlaying;
    }

    /**
     * Does nothing until currentTimeView has been looked up. After stopping the ticker, it forces
     * the time view visible.
     */
    void stopProgressBlinking() {
        if (progressTicker != null && currentTimeView != null) {
            progressTicker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A TelephonyManager reporting PHONE_TYPE_NONE gives false; a null manager counts as a phone.
     */
    private boolean isPhoneDevice() {
        boolean isPhYosemite = false;
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            isPhYosemite = (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        } else {
            isPhYosemite = true;
        }
        return isPhYosemite;
    }

    /**
     * Picks the share text in three steps. First, the service's now-playing text wrapped in
     * listening_to, skipping the no_track placeholder, with a link item's URI appended. Failing
     * that, the playlist's current item through describeItem, and failing that, listening_to with
     * the app title. Example: now-playing "Song" on a link item with URI U gives
     * listening_to("Song") followed by a space and U.
     */
    private Intent buildShareIntent() {
        String playing = "";
        if (audioService != null && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            if (title == null || title.length() == 0 || title.equals(getString(R.string.no_track))) {
                title = "";
            } else {
                title = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isLink()) {
                if (title.length() > 0) {
                    title += " ";
                }
                title += item.getUri();
            }
            playing = title;
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            // Reached when the service has no track. A current index of -1 skips to the app-title
            // fallback.
            playing = describeItem(playlist.getCurrentItem());
        }
        if (playing.length() == 0) {
            playing = getString(R.string.listening_to, ActivityUtils.getAppTitle(this, themeIndex));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, playing);
        return shareIntent;
    }

    /**
     * Shows the spinner as the refresh item's action view, or defers it through
     * progressStartPending until onCreateOptionsMenu finds the item.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressStartPending = false;
        } else {
            progressStartPending = true;
        }
    }

    /**
     * Finds the seek bar if needed and resets both the progress and the time text to zero.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Clears the spinner and any deferred start, so a later menu creation does not show it again.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressStartPending = false;
    }

    /**
     * Looks the seek bar up again on every call, since onStop drops it. The bar is enabled only
     * while the service plays this playlist. With a track, the max becomes the duration, a
     * position of -1 shows 0:00, and a duration of -1 shows 0:00 as the total. Each call attaches
     * a new listener and sets the play buttons from the service's playing flag.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        String currentTime = TimeFormatter.format(pos);
                        setCurrentTime(currentTime);
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int totalSeconds = audioService.getDuration();
                    if (totalSeconds != -1) {
                        String totalTime = TimeFormatter.format(totalSeconds);
                        setTotalTime(totalTime);
                    } else {
                        setTotalTime("0:00");
                    }
                    // A single delayed post of progressUpdater, one second on, made only while the
                    // service is playing.
                    if (audioService.isPlaying()) {
                        // update once after 1 second:
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    // With no track, only the progress is reset; the max and the time texts keep
                    // their old values.
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBarListener7(this));
                updatePlayButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The playlist is handed to the manager through the static holder before the SAVE intent
     * starts, so these two calls must stay in this order.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.sydatra.naik.hashamdev.Audio60968.PlaylistManager.action.SAVE", null, this,
                Audio60968_PlaylistManager.class);
        intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Audio60968_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    void startProgressBlinking() {
        if (progressTicker != null) {
            progressTicker.start();
        }
    }

    /**
     * Brings the rows' cache states in step with the player; a run still going is cancelled first.
     */
    final void refreshCacheStates() {
        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
        }
        cacheRefreshTask = new Audio60968CacheRefreshTask();
        // The task reads the activity from its audio field, so the field must be set before
        // execute.
        cacheRefreshTask.audio = this;
        cacheRefreshTask.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // LifecycleHelper runs before the default back handling, which finishes the activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Routes the control views by id. Play pushes this playlist into the service and starts the
     * play action at the playlist's current index, or 0 without a playlist. Pause and stop only
     * send the service's actions. Previous and next go to the service while it plays this
     * playlist; otherwise they only move the playlist's own cursor and redraw the rows, without
     * starting playback.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int trackIndex = 0;
                    if (playlist != null) {
                        trackIndex = playlist.getCurrentIndex();
                    }
                    serviceIntent.putExtra("com.sydatra.naik.hashamdev.extra.TRACK_INDEX", trackIndex);
                    serviceIntent.putExtra("com.sydatra.naik.hashamdev.extra.PLAYER_TYPE", 0);
                    startService(serviceIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
            } else if (id == R.id.prev) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Audio60968.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    final Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Audio60968.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE. Repeat cycles OFF, ONE_TRACK,
                // ALL_TRACKS and back to OFF, each with a toast.
                PlaylistMode mode = getShuffleMode();
                if (mode == PlaylistMode.SEQUENTIAL) {
                    setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode mode = getRepeatMode();
                switch (mode) {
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

    /**
     * The menu item id is the row position set by onCreateContextMenu, and the group id picks the
     * action; listOffset turns the row into a playlist index. An id of -1 and unknown groups go to
     * the superclass, and every group handled here reports true.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;

        int trackIndex = -1;
        AudioItem selected = null;
        int id = item.getItemId();
        if (id != -1) {
            trackIndex = listOffset + id;
            switch (item.getGroupId()) {
                case CONTEXT_MENU_GROUP_SHARE:
                    if (shareAllowed) {
                        // Share builds the listening_to text for the chosen item, not the playing
                        // one, and falls back to the app title only when that text is empty.
                        Intent shareIntent = null;
                        if (playlist != null) {
                            selected = playlist.getItem(trackIndex);
                            if (selected != null) {
                                String message = describeItem(selected);
                                if (message.length() == 0) {
                                    message = getString(R.string.listening_to, ActivityUtils.getAppTitle(this, themeIndex));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                            } else {
                                Toast.makeText(Audio60968.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(Audio60968.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case CONTEXT_MENU_GROUP_TRACK_INFO:
                    if (playlist != null) {
                        selected = playlist.getItem(trackIndex);
                        if (selected != null) {
                            selected.getTrackType().isLiveStream();
                            // The fetch itself happens in onPrepareDialog, which reads pendingItem
                            // when DIALOG_LOADING is shown.
                            pendingItem = selected;
                            showDialog(DIALOG_LOADING);
                        }
                    }
                    break;
                case CONTEXT_MENU_GROUP_PLAY:
                    playTrack(trackIndex);
                    break;
                case CONTEXT_MENU_GROUP_REPLAY:
                    playTrack(trackIndex);
                    break;
                case CONTEXT_MENU_GROUP_PAUSE:
                    if (audioService != null) {
                        if (playlist != null) {
                            // Pause and stop act only on the row that is the current track of a
                            // playlist the service is playing; other rows are ignored.
                            if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                                audioService.refreshPlaylist();
                                audioService.setAutoResume(false);
                                Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                                startService(serviceIntent);
                            }
                        }
                    }
                    break;
                case CONTEXT_MENU_GROUP_STOP:
                    if (audioService != null) {
                        if (playlist != null) {
                            if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                                audioService.refreshPlaylist();
                                audioService.setAutoResume(false);
                                Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                                startService(serviceIntent);
                            }
                        }
                    }
                    break;
                // For the current track of the playing list, the service seeks to 0 and the
                // track's cache progress is reset. Any other row only has its cache progress
                // reset, and only when the cache service is bound. The rows are redrawn whenever
                // anything was reset.
                case CONTEXT_MENU_GROUP_REFRESH_PLAYBACK: {
                    if (audioService != null) {
                        if (playlist != null) {
                            boolean refreshCache = false;
                            if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                                audioService.refreshPlaylist();
                                audioService.setAutoResume(false);
                                audioService.seekTo(0);
                                if (audioCacheService != null) {
                                    audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
                                }
                                refreshCache = true;
                            } else {
                                if (audioCacheService != null) {
                                    audioCacheService.setProgress(playlist.getUri(trackIndex), 0);
                                    refreshCache = true;
                                }
                            }
                            if (refreshCache) {
                                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }
                break;
                case CONTEXT_MENU_GROUP_DOWNLOAD_AUTOPLAY: {
                    if (playlist != null) {
                        selected = playlist.getItem(trackIndex);
                        // Downloads skip live streams and items that are not cacheable. With the
                        // cache service bound the call goes direct; otherwise a DOWNLOAD intent
                        // starts the service. The AUTOPLAY extra mirrors the third download
                        // argument: true here, false for the next group.
                        if (selected != null && selected.isCacheable() && !selected.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(selected.getUri(), false, true);
                            } else {
                                Intent serviceIntent = new Intent("com.sydatra.naik.hashamdev.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
                                        AudioCacheService.class);
                                serviceIntent.putExtra("com.sydatra.naik.hashamdev.extra.FROM_URI", selected.getUri());
                                serviceIntent.putExtra("com.sydatra.naik.hashamdev.extra.AUTOPLAY", true);
                                startService(serviceIntent);
                            }
                        }
                    }
                }
                break;
                case CONTEXT_MENU_GROUP_DOWNLOAD_NEXT_EXPIRED: {
                    if (playlist != null) {
                        selected = playlist.getItem(trackIndex);
                        if (selected != null && selected.isCacheable() && !selected.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(selected.getUri(), false, false);
                            } else {
                                Intent serviceIntent = new Intent("com.sydatra.naik.hashamdev.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
                                        AudioCacheService.class);
                                serviceIntent.putExtra("com.sydatra.naik.hashamdev.extra.FROM_URI", selected.getUri());
                                serviceIntent.putExtra("com.sydatra.naik.hashamdev.extra.AUTOPLAY", false);
                                startService(serviceIntent);
                            }
                        }
                    }
                }
                break;
                case CONTEXT_MENU_GROUP_REFRESH_CACHE: {
                    // Cancelling a download needs the bound cache service; there is no intent
                    // fallback.
                    if (playlist != null && audioCacheService != null) {
                        selected = playlist.getItem(trackIndex);
                        if (selected != null) {
                            audioCacheService.cancelDownload(selected.getUri());
                        }
                    }
                }
                break;
                case CONTEXT_MENU_GROUP_DELETE_CACHE: {
                    if (playlist != null) {
                        selected = playlist.getItem(trackIndex);
                        if (selected != null) {
                            // Delete goes direct when the cache service is bound, and otherwise
                            // through a DELETE intent to AudioCacheService.
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(selected.getUri());
                            } else {
                                Intent serviceIntent = new Intent("com.sydatra.naik.hashamdev.AudioCache.action.DELETE", null, getApplicationContext(),
                                        AudioCacheService.class);
                                serviceIntent.putExtra("com.sydatra.naik.hashamdev.extra.FROM_URI", selected.getUri());
                                startService(serviceIntent);
                            }
                        }
                    }
                }
                break;
                case CONTEXT_MENU_GROUP_SET_RINGTONE:
                    if (ringtoneAllowed) {
                        setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case CONTEXT_MENU_GROUP_SET_NOTIFICATION:
                    if (notificationAllowed) {
                        setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case CONTEXT_MENU_GROUP_SET_ALARM:
                    if (alarmAllowed) {
                        setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            // couldn't get position info
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Builds the screen, restores the dialog and title state, then sets up the playlist. With the
     * manager idle, an expandable playlist is requested asynchronously and any other playlist is
     * built at once. With the manager busy, only the expandable flags are restored, and the
     * spinner is shown if it is expanding. The saved state is read before the load, so a restored
     * track-info dialog can change the load's max age.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
        if (controls != null) {
            controls.setLayoutResource(R.layout.music_controls);
            // View.NO_ID as the inflated id makes the inflated layout keep its own id instead of
            // taking the stub's.
            controls.setInflatedId(View.NO_ID);
            View child = controls.inflate();
            if (child != null) {
                TextView playTitle = (TextView) child.findViewById(R.id.track_title);
                if (playTitle != null) {
                    try {
                        // If ColorParser throws IllegalArgumentException, the title keeps its
                        // default color.
                        playTitle.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            } else {
                controls.setVisibility(View.GONE);
            }
        }

        // updatePlayButtons also looks these buttons up lazily. This activity is the click
        // listener for every control, and onClick routes the clicks by view id.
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
            themeIndex = ActivityUtils.getThemeIndex(this);
        }
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            ActivityUtils.setupActionBar(actionbar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
            ActivityUtils.applyTheme(this, actionbar, themeIndex);
        }
        ListView lv = getListView();
        // Long presses on list rows open the menu built in onCreateContextMenu.
        registerForContextMenu(lv);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio60968_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }
        // The track-info dialog is being restored when an item was still being fetched or the
        // dialog was showing.
        boolean isTrackInfoView = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");

            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                isTrackInfoView = true;
            } else if (showingTrackInfo) {
                isTrackInfoView = true;
            }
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
            progressStartPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        needsPlaylistSync = false;
        // While the manager is not loading or expanding, an expandable playlist is loaded
        // asynchronously and shows the refresh action. Otherwise the playlist is built now from
        // the resource arrays and shown at once.
        if (!Audio60968_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio60968_track_types, R.array.Audio60968_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 86400000 ms is one day. The value is 0 when a track-info dialog is being
                // restored, and it goes to the manager's load request as MAX_AGE_MILLISECS.
                long maxAge = 86400000;
                if (showingTrackInfo || isTrackInfoView) {
                    maxAge = 0;
                }
                startPlaylistLoad(maxAge);
            } else {
                PlaylistBuilder builder = new PlaylistBuilder(this);
                playlist = builder.setId(PLAYLIST_FOLDER + "/" + PLAYLIST_DESCRIPTOR)
                        .setTracks(this, R.array.Audio60968_track_files, R.array.Audio60968_track_titles,
                                R.array.Audio60968_track_descriptions, R.array.Audio60968_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getShuffleMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwnerClass(this.getClass().getName())
                        .build();
                // A non-expandable playlist is complete at this point, so the list is filled at
                // once.
                refreshList(lv);
            }
        } else {
            // On a restart the flags already came from the saved state, so they are recomputed
            // only on a fresh start.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio60968_track_types, R.array.Audio60968_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio60968_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // The hardware volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        LifecycleHelper.onCreate(this, contentLayout);
        AudioHelper.init(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the long-press menu for valid playlist rows only. Each item's id is the row position,
     * which onContextItemSelected turns back into an index. The header falls back to a generic
     * title when the row has no item, and the ringtone entry also needs telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int pos = info.position + listOffset;
        if (playlist != null) {
            if (playlist.isValidIndex(pos)) {
                AudioItem item = playlist.getItem(pos);
                if (item != null) {
                    menu.setHeaderTitle(item.getTitle());
                    menu.add(CONTEXT_MENU_GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                if (ringtoneAllowed) {
                    if (isPhoneDevice()) {
                        menu.add(CONTEXT_MENU_GROUP_SET_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
                    }
                }
                if (notificationAllowed) {
                    menu.add(CONTEXT_MENU_GROUP_SET_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmAllowed) {
                    menu.add(CONTEXT_MENU_GROUP_SET_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareAllowed) {
                    menu.add(CONTEXT_MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * DIALOG_LOADING is an indeterminate progress dialog with a cancel listener. DIALOG_TRACK_INFO
     * inflates its view into trackInfoView, which onPrepareDialog fills and onSaveInstanceState
     * reads the scroll position from.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_LOADING: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelLoadListenerAlt(this));
                break;
            }
            case DIALOG_ABOUT:
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                dialog = builder.setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DismissClickListenerAlt(this))
                        .setOnCancelListener(new DismissCancelListenerAlt(this))
                        .create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share provider gets its intent once, when the menu is created, so its text reflects
     * playback at that moment. The default menu is inflated after the audio menu. The refresh item
     * is kept only when needRefreshAction is set; it then anchors the spinner and shows any
     * deferred start.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareProviderEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressStartPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the running metadata task, drops the pending item and the service reference, and
     * releases the background image's drawables.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Negative indexes are skipped, but the superclass still gets every click.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int trackIndex = listOffset + position;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Asks the manager to load PLAYLIST_FILENAME with the given maximum age in milliseconds.
     * PlaylistManagerReceiver handles the loaded and not-loaded broadcasts.
     */
    private void startPlaylistLoad(long maxAge) {
        Intent intent = new Intent("com.sydatra.naik.hashamdev.Audio60968.PlaylistManager.action.LOAD", null, this,
                Audio60968_PlaylistManager.class);
        intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * shutdownRequest only marks an item as handled here. Refresh saves the scroll position before
     * expanding, so refreshList can restore it. The repeat items act only with a playlist. The
     * shuffle items never set the flag, so they also reach ActivityUtils.handleOptionsItem and the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        boolean shutdownRequest = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                shutdownRequest = true;
                break;

            case R.id.goto_current_track: {
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(Audio60968.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                shutdownRequest = true;
            }
            break;

            case R.id.refresh:
                savePosition();
                expandPlaylist();
                shutdownRequest = true;
                break;

            case R.id.share:
                Intent intent = buildShareIntent();
                startActivity(intent);
                shutdownRequest = true;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    shutdownRequest = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    shutdownRequest = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    shutdownRequest = true;
                }
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(PlaylistMode.SHUFFLE, null);
                break;
        }
        if (shutdownRequest || ActivityUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item)) {
            handled = true;
        }
        return handled;
    }

    /**
     * Saves the scroll position on every pause, which refreshList reads back later.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        savePosition();
        retainingConfig = false;
    }

    /**
     * For DIALOG_LOADING, starts the fetch for pendingItem. A live stream whose URI hasNewHtml
     * counts as new uses RemoteMetadataTask, and any other stream posts empty metadata at once. An
     * asset opens a file descriptor under the playlist folder, and every other item uses
     * FileInfoTask on its URI. A null pendingItem posts the error runnable instead. For
     * DIALOG_TRACK_INFO, it fills the five sections from the trackInfo fields.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_LOADING) {
            AudioItem item = pendingItem;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    if (hasNewHtml(item.getUri())) {
                        pendingItem = item;
                        ServiceTrackListenerAlt listener = new ServiceTrackListenerAlt(this, item);
                        RemoteMetadataTask m3uTask = new RemoteMetadataTask(listener);
                        infoTask = m3uTask;
                        m3uTask.execute(item.getUri());
                    } else {
                        TrackMetadata metadata = TrackMetadata.empty();
                        postTrackInfo(item, metadata);
                    }
                } else {
                    pendingItem = item;
                    TrackLoadedCallbackAlt callback = new TrackLoadedCallbackAlt(this, item);
                    if (item.isAsset()) {
                        AssetMetadataTask assetTask = new AssetMetadataTask(callback);
                        infoTask = assetTask;
                        try {
                            String fileName = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // Example: folder "music" and URI "a.mp3" open the asset
                            // "music/a.mp3"; a null or empty folder uses the URI alone.
                            if (folder != null && !"".equals(folder)) {
                                fileName = folder + "/" + fileName;
                            }
                            assetTask.execute(getAssets().openFd(fileName));
                        } catch (IOException e) {
                            // When the asset cannot be opened, the pending state is cleared before
                            // the failure runnable is posted, as postTrackInfo does on success.
                            e.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new TrackLoadRunnableAlt(this, item));
                            }
                        }
                    } else {
                        FileInfoTask fileTask = new FileInfoTask(callback);
                        infoTask = fileTask;
                        fileTask.execute(item.getUri());
                    }
                }
            } else {
                if (handler != null) {
                    handler.post(new TrackInfoErrorRunnableAlt2(this));
                }
            }
        } else if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        String title = trackInfoTitle;
                        // A missing title shows the track_has_no_title string.
                        if (title == null || title.length() <= 0) {
                            title = getString(R.string.track_has_no_title);
                        }
                        textView.setText(title);
                    }

                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View solidLine = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    // Each section's heading, rule and text are shown or hidden together,
                    // depending on whether its text is null or empty. The same pattern repeats for
                    // album, year, stream status and description.
                    if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (solidLine != null) {
                            solidLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (solidLine != null) {
                            solidLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.album_heading);
                    solidLine = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (solidLine != null) {
                            solidLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (solidLine != null) {
                            solidLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    solidLine = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear == null || trackInfoYear.length() <= 0) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (solidLine != null) {
                            solidLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (solidLine != null) {
                            solidLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    solidLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (solidLine != null) {
                            solidLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (solidLine != null) {
                            solidLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    solidLine = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (solidLine != null) {
                            solidLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (solidLine != null) {
                            solidLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll runnable is posted to the scroll view, so it runs
                                // after this method has set the description text.
                                scrollView.post(new ScrollToEndRunnableAlt(this, scrollView));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
     * is shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu shuffleMenu = item.getSubMenu();
            if (shuffleMenu != null) {
                int resId = R.id.shuffle_mode_on;
                PlaylistMode mode = getShuffleMode();
                if (mode == PlaylistMode.SEQUENTIAL) {
                    resId = R.id.shuffle_mode_off;
                }
                item = shuffleMenu.findItem(resId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu repeatMenu = item.getSubMenu();
            if (repeatMenu != null) {
                int resId = R.id.repeat_mode_all;
                RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case OFF:
                        resId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        resId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        resId = R.id.repeat_mode_all;
                        break;
                    default:
                        resId = R.id.repeat_mode_off;
                        break;
                }
                item = repeatMenu.findItem(resId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For an expandable playlist, the manager's saved status decides what happens on return.
     * EXPANDED expands again, and SAVED reloads with a one-day maximum age, 24 * 60 * 60 * 1000 =
     * 86400000 ms, the same as in onCreate. Any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Audio60968_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAge = 24 * 60 * 60 * 1000;
                startPlaylistLoad(maxAge);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume, which applies it to the list once.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            // Cleared after use, so later resumes do not jump back to an old scroll position.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // retainingConfig stays true from here until the next onPause.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes every key that onCreate reads back. pendingItem is stored only while a fetch is in
     * progress, and the track-info scroll position only while the dialog shows and its view
     * exists.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            View scrollView;
            if (trackInfoView != null) {
                scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", progressStartPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service once per start-stop cycle, guarded by bindRequested, and binds the
     * cache service. Each receiver is registered only when its field is null, which onStop
     * restores. The closing updateSeekBar leaves the bar disabled while audioService is null or
     * plays another list.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        ActivityUtils.refreshActionBar(getSupportActionBar(), themeIndex);
        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound) {
            if (!bindRequested) {
                bindRequested = true;
                Intent intent = new Intent("com.sydatra.naik.hashamdev.audio.action.START", null, this, AudioService.class);
                intent.putExtra("com.sydatra.naik.hashamdev.extra.PLAYER_TYPE", 0);
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
        // The cache service is bound on every start; onStop unbinds it only when cacheBound is
        // set.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.sydatra.naik.hashamdev.broadcast.STATE_CHANGED");
            filter.addAction("com.sydatra.naik.hashamdev.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.sydatra.naik.hashamdev.broadcast.POSITION_CHANGED");
            filter.addAction("com.sydatra.naik.hashamdev.broadcast.TRACK_CHANGED");
            filter.addAction("com.sydatra.naik.hashamdev.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio60968$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.sydatra.naik.hashamdev.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.sydatra.naik.hashamdev.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio60968$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.sydatra.naik.hashamdev.Audio60968.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.sydatra.naik.hashamdev.Audio60968.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.sydatra.naik.hashamdev.Audio60968.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.sydatra.naik.hashamdev.Audio60968.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.sydatra.naik.hashamdev.Audio60968.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio60968$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        updateSeekBar();
    }

    /**
     * Saves an expandable playlist the manager is not busy with, cancels the cache refresh, unbinds
     * and unregisters the receivers, in that order. It then drops the cached views so they are
     * looked up again after the next onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable) {
            if (!Audio60968_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }
        // Resetting both flags lets the next onStart bind again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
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
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        LifecycleHelper.onStop(this);
    }

    /**
     * Added to list row positions to get playlist indexes in onCreateContextMenu,
     * onContextItemSelected and onListItemClick. As an int field it starts at 0.
     */
    private int listOffset;

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    /**
     * unbindService in onStop must get the same connection objects that bindService got, so each
     * is created once per activity instance.
     */
    private ServiceConnection audioConnection = new PlaybackServiceConnection3(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection9(this);
}

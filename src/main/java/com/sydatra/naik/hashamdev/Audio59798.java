/*
 * Lists a fixed set of audio tracks, plays them through a bound audio service, and keeps the
 * play/pause buttons, seek bar, time labels and shuffle and repeat indicators matched to what that
 * service reports. The playlist is built directly from four resource arrays, or, when it is
 * expandable, loaded or expanded by the playlist manager service, whose broadcasts install it into
 * the playlist field. onStart binds the audio and cache services and registers three receivers,
 * and onStop unbinds and unregisters them, so broadcast-driven updates only happen between those
 * two calls. Shuffle and repeat modes are kept in shared preferences and re-read on each query,
 * while the list's scroll position goes to the activity's private preferences. Track info is
 * fetched by background tasks that start when the waiting dialog is prepared, and its fields are
 * saved across recreation.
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

public class Audio59798 extends SherlockListActivity implements View.OnClickListener
{
    // Constants used with Intents
    private static final String SAVED_STATE_FILENAME = "Audio59798_playlist.json";
    /**
     * This preference file stores only the shuffle and repeat mode names. The list position and
     * player state go to getPreferences, which is a separate per-activity file.
     */
    public static final String PREFS_NAME = "com.sydatra.naik.hashamdev.AudioActivity";
    public static final String PREFS_PLAYLIST_MODE = "PLAYLIST_MODE";
    public static final String PREFS_REPEAT_MODE = "REPEAT_MODE";

    // Constants used as keys when storing the state of this Activity
    public static final String STATE_LIST_STATE = "listState";
    /**
     * These keys are written in onSaveInstanceState and read back in onCreate. STATE_LIST_STATE is
     * read in onRestoreInstanceState instead, so it can be applied in onResume.
     */
    private static final String STATE_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String STATE_LAST_BAD7_HTML = "LastBad7Html";
    private static final String STATE_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String STATE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String STATE_STATUS_TEXT = "StatusText";

    // Constants used in dialog boxes
    private static final int ABOUT_DIALOG = 0;
    /**
     * These are the IDs passed to showDialog. onCreateDialog builds each dialog once, and
     * onPrepareDialog fills or starts it on each showing.
     */
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int WAITING_FOR_TRACK_INFO_DIALOG = 3;

    // Options on the context menu shown for tracks in the list
    private static final int ADD_TO_RINGTONES = 1;
    /**
     * These values serve as context menu group IDs, and the item ID carries the list position.
     * onCreateContextMenu adds items only under the TRACK_INFO, ADD_TO_* and SHARE_ITEM groups.
     */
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

    // Number of milliseconds to delay when posting to the Handler
    private static final long HANDLER_DELAY = 1000;

    // Maximum age of a saved playlist before it is reloaded
    private static final long MILLISECS_PER_DAY = 86400000L;

    private static boolean debugEnabled = true;

    /**
     * One static helper serves all instances. onCreate asks it whether the action bar should use
     * home-as-up.
     */
    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

    private Audio59798$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * This holds the latest refresh task only, which is the one onStop cancels.
     */
    private CacheRefreshTask3 cacheRefreshTask;
    private View trackInfoView;
    /**
     * The track-info fields are filled by setTrackInfo, read by onPrepareDialog and carried
     * through onSaveInstanceState and onCreate, so the dialog survives rotation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * A non-null value means an info fetch is pending for this item. It is parcelled into saved
     * state, and onCreate treats it as a sign that a track-info dialog is coming back.
     */
    AudioItem gettingTrackInfo;
    /**
     * This is the running info task, which onDestroy cancels. showTrackInfo and the asset error
     * path clear it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * This is the value hasNewHtml compares against. It is volatile, so a write from another
     * thread is visible to the main thread.
     */
    volatile String lastHtml;
    /**
     * Decided in onCreate, or restored from saved state. It controls whether onStop saves the
     * playlist and whether onRestart reloads or re-expands it.
     */
    private boolean playlistIsExpandable;
    /**
     * When true, the next updateListAdapter with a playlist and a service may start track 0, then
     * clears it. onCreate sets it to false.
     */
    boolean refreshPending;
    private boolean activityStopped;  // Set while the activity is being recreated for a configuration change
    private Parcelable listState; // Listview position is restored when we return to this activity

    // Items in the options menu
    private MenuItem refreshMenuItem;

    /**
     * Set when showProgress runs before the refresh menu item exists. onCreateOptionsMenu then
     * starts the spinner, and the flag is also kept in saved state.
     */
    private boolean progressPending;
    /**
     * Controls whether onCreateOptionsMenu keeps the refresh item. It is true only for expandable
     * playlists.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    private int listOffset; // What to add to the list item positions when using ListActivity's methods
    /**
     * This is the activity's own playlist. The service may hold a different one, and
     * isPlayingPlaylist tells the two apart with matches().
     */
    Playlist playlist;
    android.os.AsyncTask<?, ?, ?> playlistLoadTask;
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Mirrors the text last given to setTrackTitle, even when the view is missing, so the
     * receivers and saved state see the current title.
     */
    String statusText;
    /**
     * Null until the service connection supplies it, and again after onDestroy. Code using it
     * checks for null or calls isPlayingPlaylist first.
     */
    AudioService audioService;
    private Audio59798$AudioServiceReceiver audioServiceReceiver; // Receiver for audio service broadcasts
    /**
     * True while the cache service is bound. onStop unbinds and clears it.
     */
    boolean cacheBound;
    AudioCacheService audioCacheService;
    private Audio59798$SetRingtoneReceiver setRingtoneReceiver; // Receiver for SetRingtoneService broadcasts
    /**
     * -1 means the theme index has not been read yet, and onCreate fetches it only in that case.
     */
    int themeId = -1;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * bindRequested stops onStart and playTrack from binding a second time while a bind is
     * pending. onStop resets both flags after unbinding a bound service.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * These flags gate both the adding of context menu items in onCreateContextMenu and their
     * handling in onContextItemSelected.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    boolean blinkVisible = false;
    /**
     * Created with the no-argument constructor, so it posts to the thread that builds the
     * activity. Track-info results are posted through it.
     */
    private final Handler handler = new Handler();
    /**
     * The rotation is recorded in onCreate and is compared with -1 to tell whether it has been
     * read.
     */
    private int displayRotation = -1; // If this changes, we changed orientation
    private ServiceConnection audioConnection = new PlayerServiceConnection(this); // Connection to the Audio service
    private ServiceConnection cacheConnection = new CacheServiceConnection2(this); // Connection to the Audio Cache service
    /**
     * Drives the blinking of the elapsed-time label while paused. startBlinking and stopBlinking
     * start and stop it.
     */
    ProgressController progressIndicator = new ProgressController(new ToggleVisibilityRunnable(this));
    /**
     * updateSeekBar posts this to the seek bar every HANDLER_DELAY (1000 ms) while the service is
     * playing.
     */
    Runnable updateSeekBarRunnable = new ProgressUpdateRunnable(this);

    /**
     * Builds the "listening to" text for one item. For title "Song", album "A", no artist and year
     * "1999" the argument is "Song (A, 1999)". A link item also gets " " and its URI appended. A
     * null item yields the format with an empty argument.
     */
    private String buildNowPlayingText(AudioItem item)
    {
        String status = "";

        if (item != null)
        {
            // Build status text based on title and/or album and/or artist and/or year
            status = item.getTitle();
            // Without a title only the name is used. Album, artist and year are ignored, and
            // isLink is not consulted.
            if (status == null || status.length() == 0)
            {
                String name = item.getUri();
                if (name == null || name.length() == 0)
                    status = "";
                else
                    status = item.getUri();
            }
            else
            {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear)
                {
                    // The parenthesised part lists album, artist and year in that order, joined by
                    // ", ". Only present values are included, so artist "B" alone gives "Song
                    // (B)".
                    status += " (";
                    if (hasAlbum)
                    {
                        status += album;
                        if (hasArtist)
                            status += ", " + artist;
                        if (hasYear)
                            status += ", " + year;
                    }
                    else if (hasArtist)
                    {
                        status += artist;
                        if (hasYear)
                            status += ", " + year;
                    }
                    else // hasYear must be true
                        status += year;
                    status += ")";
                }

                // If the file name is to be shown in addition to the title, add it
                if (item.isLink())
                {
                    // The space is added only when there is text before the URI, so no leading
                    // space appears.
                    if (status.length() > 0)
                        status += " ";
                    status = status + item.getUri();
                }
            }
        }

        return getString(R.string.listening_to, status);
    }

    /**
     * Checks run in this order: external storage mounted, playlist present, valid position, not a
     * live stream, and for ringtones only, a telephony device. Each failure shows its own long
     * toast. On success SetRingtoneService receives the item, the playlist folder and the sound
     * type. Its result broadcasts reach SetRingtoneReceiver.
     */
    private void setAsSound(int position, int soundType)
    {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            // Copy the selected track to the ringtones directory and set as
            // the selected sound
            if (playlist != null)
            {
                AudioItem item = null;

                // Make sure position is valid
                if (playlist.isValidIndex(position))
                    item = playlist.getItem(position);

                if (item != null)
                {
                    // Don't allow live streams to be set as sounds on the phone
                    if (item.getTrackType().isLiveStream())
                    {
                        // soundType comes only from RingtoneManager TYPE constants here, which
                        // ringtoneTypeName requires. Any other value would throw.
                        Toast.makeText(Audio59798.this,
                                getString(R.string.unable_to_set_live_stream, ringtoneTypeName(soundType)), Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // Don't allow a ringtone to be set on a device without telephony
                        if (hasTelephony() || soundType != RingtoneManager.TYPE_RINGTONE)
                        {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.sydatra.naik.hashamdev.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.sydatra.naik.hashamdev.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.sydatra.naik.hashamdev.SetRingtoneService.RINGTONE_TYPE", soundType);
                            startService(intent);
                        }
                        else
                        {
                            Toast.makeText(Audio59798.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                else
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
            else
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        else
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    ringtoneTypeName(soundType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist file, passing the age limit along.
     * PlaylistManagerReceiver handles the outcome: PLAYLIST_LOADED installs the playlist, and
     * PLAYLIST_NOT_LOADED calls expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillisecs)
    {
        Intent intent = new Intent("com.sydatra.naik.hashamdev.Audio59798.PlaylistManager.action.LOAD", null, this,
                Audio59798_PlaylistManager.class);
        intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME", SAVED_STATE_FILENAME);
        intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(intent);
    }

    /**
     * The first call creates the adapter, and later calls swap the current playlist into it. The
     * list position saved by savePosition is then restored through getListView(), with 0/0 (the
     * top) when nothing was saved. A null listView skips all of this.
     */
    void updateListAdapter(ListView listView)
    {
        if (listView != null)
        {
            if (getListAdapter() == null)
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio59798));
            else
            {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }

            // Restore the saved list position
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null)
            {
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // With refreshPending set, track 0 starts when the service is idle, or when it is
            // active on a playlist that does not match this one. The flag is cleared either way,
            // so this happens at most once per request.
            if (refreshPending && playlist != null && audioService != null)
            {
                boolean matches = playlist.matches(audioService.getPlaylist());
                // && binds tighter than ||. Track 0 starts when the service is idle, or when it is
                // active on a different playlist.
                if (audioService.isIdle() || audioService.isActive() && !matches)
                    playTrack(0);
                refreshPending = false;
            }
        }
    }

    /**
     * Metadata is compared by identity with the TrackMetadata.empty() instance, so only that exact
     * object counts as "no metadata". A non-empty song title is placed two line separators below
     * the item title. The status line reads online for any non-zero status. Artist, album and year
     * are always blanked, so onPrepareDialog hides those rows.
     */
    void setTrackInfo(AudioItem item, TrackMetadata metadata)
    {
        if (metadata != null && metadata != TrackMetadata.empty())
        {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0)
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            else
                trackInfoTitle = item.getTitle();
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            metadata.getPeakListeners())).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            metadata.getMaxListeners())).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            metadata.getBitrate())).toString();
        }
        else
        {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Pending-fetch state is cleared first, so a save that happens after this point no longer
     * records a fetch in progress. The result is posted through handler rather than run inline.
     */
    void showTrackInfo(AudioItem item, TrackMetadata metadata)
    {
        trackInfoTask = null;
        gettingTrackInfo = null;
        if (handler != null)
            handler.post(new PlayTrackRunnable(this, item, metadata));
    }

    /**
     * Any mode other than SHUFFLE, including SEQUENTIAL, shows the "off" icon. A missing indicator
     * view is ignored.
     */
    private void updateShuffleIndicator(PlaylistMode mode)
    {
        ImageView view = (ImageView) findViewById(R.id.indicator_shuffle);
        if (view != null)
        {
            switch (mode)
            {
            case SEQUENTIAL:
                view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;
            default:
                view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    /**
     * Applies the mode to the activity's playlist, shuffling it when the mode is SHUFFLE. It then
     * applies the mode to the service's playlist, which it shuffles only when that playlist's
     * order differs from the activity's. The mode name is then saved with commit() and the
     * indicator is updated. The menu passes a null message, so only the indicator click shows a
     * toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String message)
    {
        if (playlist != null)
        {
            playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE)
                playlist.shuffle();
        }

        Playlist servicePlaylist;
        if (audioService != null)
            servicePlaylist = audioService.getPlaylist();
        else
            servicePlaylist = null;

        if (servicePlaylist != null)
        {
            servicePlaylist.setPlaylistMode(mode);
            // When the service's playlist already has the same order as the activity's, it is not
            // shuffled a second time. This keeps the two orders in step.
            if (mode == PlaylistMode.SHUFFLE && (playlist == null || !servicePlaylist.hasSameOrder(playlist)))
                servicePlaylist.shuffle();
        }

        updateShuffleIndicator(mode);

        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString(PREFS_PLAYLIST_MODE, mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
            showToast(message);
    }

    private void updateRepeatIndicator(RepeatMode mode)
    {
        ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
        if (view != null)
        {
            switch (mode)
            {
            case OFF:
                view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;
            default:
                view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * The repeat mode goes to the service and to the activity's playlist separately, and either
     * may be absent. The name saved in preferences is what getRepeatMode reads back.
     */
    private void setRepeatMode(RepeatMode mode, String message)
    {
        if (audioService != null)
            audioService.setRepeatMode(mode);
        if (playlist != null)
            playlist.setRepeatMode(mode);

        updateRepeatIndicator(mode);

        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString(PREFS_REPEAT_MODE, mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * The pause button shows only when playing is true and the service is playing this activity's
     * playlist. Otherwise the play button shows, so the two are never visible together.
     */
    void updatePlayPauseButtons(boolean playing)
    {
        boolean showPause = playing && isPlayingPlaylist();

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
        {
            if (showPause)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
        {
            if (showPause)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * The checks short-circuit, so getCacheFilePath is called only when the cache service is bound
     * and the URI is non-empty. The file must exist at the path that method returns.
     */
    boolean isCachedFileAvailable(String uri)
    {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getCacheFilePath(uri)).exists();
    }

    /**
     * A null argument never counts as new. When lastHtml is still null, any non-null argument
     * counts as new.
     */
    boolean hasNewHtml(String html)
    {
        return html != null && !html.equals(lastHtml);
    }

    /**
     * Sets the current index first, so the service receives the playlist already pointing at the
     * chosen track. The adapter must already be set, and an adapter item that is null, or a
     * missing service, skips playback. trackTitleView is cleared so that updateSeekBar looks it up
     * again and sets the title from the service.
     */
    void playTrack(int position)
    {
        if (playlist != null)
            playlist.setCurrentIndex(position);

        if (getListAdapter().getItem(position) != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.sydatra.naik.hashamdev.extra.TRACK_INDEX", position);
            startService(intent);
            trackTitleView = null;
            // Without a binding the seek bar is refreshed later, once the connection is made.
            // Otherwise it is refreshed at once.
            if (!serviceBound)
            {
                bindRequested = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            }
            else
                updateSeekBar();
        }
    }

    // Hands the given playlist to the audio service, keeping the track it is currently playing
    void syncServicePlaylist(Playlist newPlaylist)
    {
        // Nothing happens without a service or a new playlist. When the service's playlist is
        // neither the same object as the playlist field nor matching the new one, the method
        // returns before setPlaylist, and the service keeps playing the other list.
        if (audioService != null && newPlaylist != null)
        {
            Playlist playingPlaylist = audioService.getPlaylist();
            if (playingPlaylist != null)
            {
                Playlist.checkConsistency();

                if (!playingPlaylist.isSame(playlist))
                {
                    if (!playingPlaylist.matches(newPlaylist))
                        return;

                    // For example, the service plays item X at index 3 of its list, and the new
                    // list holds X at index 5. The index 3 check fails, indexOf finds 5, and
                    // setCurrentIndex(5) runs. If X cannot be found by item or by URI, the index
                    // becomes -1 and the new list's current index stays as it was.
                    int index = playingPlaylist.getCurrentIndex();
                    // The service's index is trusted only if the new list holds the item being
                    // played there. Otherwise the item is looked up in the new list, first as an item
                    // and then by name.
                    if (!newPlaylist.isValidIndex(index) || !AudioItem.isSame(newPlaylist.getItem(index), audioService.getCurrentItem()))
                    {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null)
                        {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1)
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                        }
                        else
                            index = -1;
                    }

                    if (newPlaylist.isValidIndex(index))
                        newPlaylist.setCurrentIndex(index);
                }

                // The service's player state is copied even when the two playlists are the same
                // object, so row states match what is actually playing.
                newPlaylist.setPlayerState(audioService.getState());
            }

            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Reuses one Toast, so quick successive messages replace each other instead of queuing.
     */
    private void showToast(String message)
    {
        // Empty or null messages show nothing. The Toast is created on the first use and kept in
        // the toast field.
        if (message != null && message.length() > 0)
        {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Maps the three RingtoneManager types to their display names. Any other value throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int soundType)
    {
        String name;
        switch (soundType)
        {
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
            throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return name;
    }

    private void setTimeTotal(String text)
    {
        // The view is looked up lazily and cached. If the layout lacks it, the text is silently
        // dropped.
        if (timeTotalView == null)
            timeTotalView = (TextView) findViewById(R.id.time_total);
        if (timeTotalView != null)
            timeTotalView.setText(text);
    }

    /**
     * timeCurrentView must be set before stopBlinking can show anything, and this method
     * is what sets it.
     */
    final void setTimeCurrent(String text)
    {
        if (timeCurrentView == null)
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        if (timeCurrentView != null)
            timeCurrentView.setText(text);
    }

    /**
     * Builds an empty playlist with the same id and current modes as onCreate uses, and registers
     * it as the manager's current playlist before the EXPAND intent starts. The intent carries the
     * four resource array IDs and asks the manager to save afterwards. The spinner shown here is
     * hidden when PLAYLIST_EXPANDED or ERROR_EXPANDING reaches the receiver.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.sydatra.naik.hashamdev.Audio59798.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio59798_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this).setId("Audio59798/playlist_456750_391844_59798")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
                .setOwnerClass(getClass().getName()).build();
        if (newPlaylist != null)
        {
            Audio59798_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio59798_track_files);
            intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio59798_track_titles);
            intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio59798_track_descriptions);
            intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio59798_track_types);
            intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME", SAVED_STATE_FILENAME);
            intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgress();
        }
        else
        {
            // When building fails, the toast reports it and the list is refreshed with whatever
            // playlist is already held.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * statusText is updated before the view is looked up, so it holds the latest title even if the
     * view is missing.
     */
    final void setTrackTitle(String text)
    {
        statusText = text;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(text);
    }

    /**
     * Preferences win, with OFF as the default name. Enum.valueOf throws instead of returning
     * null, so the fallback to the playlist, then the service, then OFF runs only when
     * getSharedPreferences returns null.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode mode = null;
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (preferences != null)
            mode = RepeatMode.valueOf(preferences.getString(PREFS_REPEAT_MODE, RepeatMode.OFF.name()));

        if (mode == null)
        {
            if (playlist != null)
                mode = playlist.getRepeatMode();
            else if (audioService != null)
                mode = audioService.getRepeatMode();
            else
                mode = RepeatMode.OFF;
        }
        return mode;
    }

    /**
     * This follows the same rule as getRepeatMode, with SEQUENTIAL as the default when no name is
     * stored.
     */
    final PlaylistMode getPlaylistMode()
    {
        PlaylistMode mode = null;
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (preferences != null)
            mode = PlaylistMode.valueOf(preferences.getString(PREFS_PLAYLIST_MODE, PlaylistMode.SEQUENTIAL.name()));

        if (mode == null)
        {
            if (playlist != null)
                mode = playlist.getPlaylistMode();
            else if (audioService != null)
                mode = audioService.getPlaylistMode();
            else
                mode = PlaylistMode.SEQUENTIAL;
        }
        return mode;
    }

    // Save current list position and scroll offset
    private void savePosition()
    {
        // Stores the first visible row and its pixel offset. For example, if row 7 is the first
        // visible row with 30 px scrolled off the top, it saves index 7 and top -30, which
        // updateListAdapter passes back to setSelectionFromTop. An empty list saves top 0.
        int index = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        int top = firstChild == null ? 0 : firstChild.getTop();
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null)
                {
                    // The player state and current index are stored only when a playlist exists.
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Many UI updates depend on this test, so controls only reflect the service when its playlist
     * matches this activity's.
     */
    final boolean isPlayingPlaylist()
    {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Does nothing until setTimeCurrent has found timeCurrentView. After stopping the indicator it
     * forces the label visible, because blinking may have left it hidden.
     */
    void stopBlinking()
    {
        if (progressIndicator != null && timeCurrentView != null)
        {
            progressIndicator.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as telephony present. Only PHONE_TYPE_NONE counts as no
     * telephony, which hides the ringtone option and blocks setting a ringtone.
     */
    private boolean hasTelephony()
    {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Share text comes from, in order: the service's now-playing text (ignoring the no_track
     * text), plus the URI for a link item; then the activity playlist's current item; then the app
     * title. For example, a service track with an empty title that is not a link falls through to
     * the app title.
     */
    private Intent buildShareIntent()
    {
        String shareText = "";
        if (audioService != null && audioService.hasTrack())
        {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
                shareText = getString(R.string.listening_to, title);

            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isLink())
            {
                if (shareText.length() > 0)
                    shareText = shareText + " ";
                shareText = shareText + item.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
            shareText = buildNowPlayingText(playlist.getCurrentItem());

        if (shareText.length() == 0)
            shareText = getString(R.string.listening_to, ActivityUtils.getAppTitle(this, themeId));

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        return shareIntent;
    }

    /**
     * Before onCreateOptionsMenu has run there is no item to hold the spinner. progressPending
     * records the request, and onCreateOptionsMenu calls this again.
     */
    private void showProgress()
    {
        // Replacing the refresh item's action view with the progress layout turns it into a
        // spinner. hideProgress restores the item by clearing the action view.
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }
        else
            progressPending = true; // Start it once the menu item exists
    }

    void resetSeekBar()
    {
        // The seek bar is looked up again when missing, because onStop sets seekBar to null.
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setTimeCurrent("0:00");
    }

    /**
     * Clearing progressPending here stops onCreateOptionsMenu from starting the spinner again
     * after it has been hidden.
     */
    final void hideProgress()
    {
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        progressPending = false;
    }

    /**
     * The seek bar is always looked up again, since onStop clears it. It is enabled only when the
     * service plays this playlist. Its maximum is the track duration, and a position or duration
     * of -1 shows 0:00. While playing it reposts updateSeekBarRunnable after 1000 ms, and a new
     * change listener is attached on each call.
     */
    final void updateSeekBar()
    {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
        {
            if (audioService != null && isPlayingPlaylist())
            {
                seekBar.setEnabled(true);
                if (audioService.hasTrack())
                {
                    seekBar.setMax(audioService.getDuration());
                    // The title is taken from the service only when trackTitleView is null, as it
                    // is after playTrack or onStop cleared it.
                    if (trackTitleView == null)
                        setTrackTitle(audioService.getNowPlayingText());

                    int position = audioService.getPosition();
                    if (position != -1)
                    {
                        seekBar.setProgress(position);
                        setTimeCurrent(TimeFormatter.format(position));
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }

                    int duration = audioService.getDuration();
                    if (duration != -1)
                        setTimeTotal(TimeFormatter.format(duration));
                    else
                        setTimeTotal("0:00");

                    if (audioService.isPlaying())
                        seekBar.postDelayed(updateSeekBarRunnable, HANDLER_DELAY);
                }
                else
                    seekBar.setProgress(0);

                seekBar.setOnSeekBarChangeListener(new SeekBarListener3(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else
                seekBar.setEnabled(false);
        }
    }

    /**
     * The playlist to save is handed to the manager through its static current playlist before the
     * SAVE intent is started. The manager's PLAYLIST_SAVED broadcast triggers nothing here.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.sydatra.naik.hashamdev.Audio59798.PlaylistManager.action.SAVE", null, this,
                Audio59798_PlaylistManager.class);
        intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME", SAVED_STATE_FILENAME);
        Audio59798_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    void startBlinking()
    {
        // Starts the blinking indicator of the elapsed-time label. It stops again through
        // stopBlinking.
        if (progressIndicator != null)
            progressIndicator.start();
    }

    void updateModeIndicators()
    {
        // Both indicators reflect the modes stored in preferences, not the playlist's own fields.
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Runs a new cache refresh task in the field onStop cancels, so the rows' cache states follow
     * the player.
     */
    void startCacheRefresh()
    {
        // Each call replaces the field with a new task, which receives this activity and runs with
        // no arguments.
        cacheRefreshTask = new CacheRefreshTask3();
        cacheRefreshTask.activity = this;
        cacheRefreshTask.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed()
    {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play hands the activity's playlist to the service and plays its current index, or index 0
     * when there is no playlist. Pause and stop are forwarded as service actions. Prev and next go
     * to the service only when it plays this playlist. Otherwise they just move this playlist's
     * cursor and redraw the list, without starting playback.
     */
    @Override
    public void onClick(View v)
    {
        if (v != null)
        {
            int id = v.getId();

            if (id == R.id.play)
            {
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent serviceIntent = new Intent(audioService.getPlayAction(),
                            null, Audio59798.this, audioService.getClass());
                    int currentIndex = 0;
                    if (playlist != null)
                        currentIndex = playlist.getCurrentIndex();
                    serviceIntent.putExtra("com.sydatra.naik.hashamdev.extra.TRACK_INDEX", currentIndex);
                    serviceIntent.putExtra("com.sydatra.naik.hashamdev.extra.PLAYER_TYPE", 0);
                    startService(serviceIntent);
                }
            }
            else if (id == R.id.pause)
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getPauseAction(),
                            null, Audio59798.this, audioService.getClass()));
                }
            }
            else if (id == R.id.stop)
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(),
                            null, Audio59798.this, audioService.getClass()));
                }
            }
            else if (id == R.id.prev)
            {
                if (isPlayingPlaylist())
                {
                    startService(new Intent(audioService.getPreviousAction(),
                            null, Audio59798.this, audioService.getClass()));
                }
                else
                {
                    if (playlist != null)
                    {
                        playlist.previous();
                        BaseAdapter ad = (BaseAdapter) getListAdapter();
                        if (ad != null)
                            ad.notifyDataSetChanged();
                    }
                    else
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next)
            {
                if (isPlayingPlaylist())
                {
                    startService(new Intent(audioService.getNextAction(),
                            null, Audio59798.this, audioService.getClass()));
                }
                else
                {
                    if (playlist != null)
                    {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter ad = (BaseAdapter) getListAdapter();
                        if (ad != null)
                            ad.notifyDataSetChanged();
                    }
                    else
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box)
            {
                // The shuffle box toggles between the two modes, and its toast confirms the new
                // state.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                else
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
            else if (id == R.id.indicator_repeat_box)
            {
                // The repeat box cycles OFF → ONE_TRACK → ALL_TRACKS → OFF, with a toast for each
                // step.
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode)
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
    }

    /**
     * The item ID is the list position set in onCreateContextMenu, and -1 goes to the superclass.
     * The group ID selects the action. Any handled group returns true even when a guard skipped
     * the action. Unknown groups return the superclass result at once.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean success = false;

        int id = item.getItemId();
        if (id == -1)
            success = super.onContextItemSelected(item);
        else
        {
            // listOffset is added back here because onCreateContextMenu stores the raw adapter
            // position as the item ID.
            int index = id + listOffset;

            switch (item.getGroupId())
            {
            // NOTE: Make sure the case values here match the ones
            // used when creating these menu items in onCreateContextMenu()
            case SHARE_ITEM:
                if (shareEnabled)
                {
                    Intent shareIntent = null;
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(index);

                        if (audioItem != null)
                        {
                            String shareText = buildNowPlayingText(audioItem);
                            // buildNowPlayingText wraps its text in the listening_to format. The
                            // app-title fallback therefore applies only if that format itself
                            // comes out empty.
                            if (shareText.length() == 0)
                                shareText = getString(R.string.listening_to,
                                        ActivityUtils.getAppTitle(Audio59798.this, themeId));

                            // Create an intent to share the track information
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        }
                        else
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                    else
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

                    if (shareIntent != null)
                        startActivity(shareIntent);
                }
                break;

            case ADD_TO_RINGTONES:
                if (ringtoneEnabled)
                    setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                break;

            case ADD_TO_NOTIFICATIONS:
                if (notificationEnabled)
                    setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case ADD_TO_ALARMS:
                if (alarmEnabled)
                    setAsSound(index, RingtoneManager.TYPE_ALARM);
                break;

            case TRACK_INFO:
                // Show track info dialog
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null)
                    {
                        audioItem.getTrackType().isLiveStream();
                        // Recording the item before showDialog matters, because onPrepareDialog
                        // reads gettingTrackInfo to decide which fetch to start.
                        gettingTrackInfo = audioItem;
                        showDialog(WAITING_FOR_TRACK_INFO_DIALOG);
                    }
                }
                break;

            case RESET_POSITION:
                if (audioService != null && playlist != null)
                {
                    boolean updateList;

                    // When this track is the service's current one, playback seeks to 0 without
                    // resuming, and any cached progress is cleared too. For another track, only
                    // the cache service's stored progress is reset. Without a cache service
                    // nothing changes and the list is not redrawn.
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                    {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false); // Don't start playing this track until user presses Play
                        audioService.seekTo(0);
                        if (audioCacheService != null)
                            audioCacheService.setProgress(playlist.getUri(index), 0);
                        updateList = true;
                    }
                    else if (audioCacheService != null)
                    {
                        audioCacheService.setProgress(playlist.getUri(index), 0);
                        updateList = true;
                    }
                    else
                        updateList = false;

                    if (updateList)
                    {
                        BaseAdapter ad = (BaseAdapter) getListAdapter();
                        if (ad != null)
                            ad.notifyDataSetChanged();
                    }
                }
                break;

            case PLAY_ITEM:
                playTrack(index);
                break;

            case PLAY_CACHED_ITEM:
                playTrack(index);
                break;

            case DOWNLOAD_AND_PLAY_ITEM:
                if (playlist != null)
                {
                    AudioItem track = playlist.getItem(index);
                    // Downloads are offered only for cacheable items that are not live streams.
                    // The bound cache service is used directly when it is available. Otherwise an
                    // intent starts the cache service, with AUTOPLAY true only for
                    // download-and-play.
                    if (track != null && track.isCacheable() && !track.getTrackType().isLiveStream())
                    {
                        if (audioCacheService != null)
                            audioCacheService.download(track.getUri(), false, true);
                        else
                        // Start the download service (play it as soon as download is complete)
                        {
                            Intent downloadIntent = new Intent("com.sydatra.naik.hashamdev.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.sydatra.naik.hashamdev.extra.FROM_URI", track.getUri());
                            downloadIntent.putExtra("com.sydatra.naik.hashamdev.extra.AUTOPLAY", true);
                            startService(downloadIntent);
                        }
                    }
                }
                break;

            case DOWNLOAD_ITEM:
                if (playlist != null)
                {
                    AudioItem track = playlist.getItem(index);
                    if (track != null && track.isCacheable() && !track.getTrackType().isLiveStream())
                    {
                        if (audioCacheService != null)
                            audioCacheService.download(track.getUri(), false, false);
                        else
                        {
                            Intent downloadIntent = new Intent("com.sydatra.naik.hashamdev.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.sydatra.naik.hashamdev.extra.FROM_URI", track.getUri());
                            downloadIntent.putExtra("com.sydatra.naik.hashamdev.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        }
                    }
                }
                break;

            case CANCEL_DOWNLOAD:
                // Cancelling a download needs a bound cache service. Without one the request is
                // dropped.
                if (playlist != null && audioCacheService != null)
                {
                    AudioItem track = playlist.getItem(index);
                    if (track != null)
                        audioCacheService.cancelDownload(track.getUri());
                }
                break;

            case DELETE_CACHED_FILE:
                if (playlist != null)
                {
                    AudioItem track = playlist.getItem(index);
                    if (track != null)
                    {
                        // Deleting goes through the bound service when available, or else through
                        // a DELETE intent.
                        if (audioCacheService != null)
                            audioCacheService.deleteItem(track.getUri());
                        else
                        {
                            Intent deleteIntent = new Intent("com.sydatra.naik.hashamdev.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.sydatra.naik.hashamdev.extra.FROM_URI", track.getUri());
                            startService(deleteIntent);
                        }
                    }
                }
                break;

            case PAUSE_ITEM:
                // Pause and stop act only when the chosen row is the current track of the playlist
                // the service is playing. For other rows they do nothing.
                if (audioService != null && playlist != null &&
                        playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                {
                    audioService.refreshPlaylist();
                    audioService.setAutoResume(false); // Don't start playing this track until user presses Play
                    startService(new Intent(audioService.getPauseAction(),
                            null, Audio59798.this, audioService.getClass()));
                }
                break;

            case STOP_ITEM:
                if (audioService != null && playlist != null &&
                        playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                {
                    audioService.refreshPlaylist();
                    audioService.setAutoResume(false); // Don't start playing this track until user presses Play
                    startService(new Intent(audioService.getStopAction(),
                            null, Audio59798.this, audioService.getClass()));
                }
                break;

            default:
                return super.onContextItemSelected(item);
            }

            // Tell the system the menu item has been handled
            success = true;
        }

        return success;
    }

    // Called when the activity is created
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The music controls are inflated from a ViewStub, and setInflatedId(NO_ID) leaves the
        // inflated layout's own ID in place. If inflation returns null, the stub is hidden.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);

        // Inflate the music controls and give the track title a greyish color
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);

            View inflated = stub.inflate();
            if (inflated == null)
                stub.setVisibility(View.GONE);
            else
            {
                TextView v = (TextView) inflated.findViewById(R.id.track_title);
                if (v != null)
                {
                    try
                    {
                        v.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e)
                    {
                        // Ignore any error and continue with default color
                    }
                }
            }
        }

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);

        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null)
            button.setOnClickListener(this);

        button = (ImageButton) findViewById(R.id.next);
        if (button != null)
            button.setOnClickListener(this);

        View indicatorView = findViewById(R.id.indicator_shuffle_box);
        if (indicatorView != null)
            indicatorView.setOnClickListener(this);

        indicatorView = findViewById(R.id.indicator_repeat_box);
        if (indicatorView != null)
            indicatorView.setOnClickListener(this);

        // Get current theme
        if (themeId == -1) // Not yet fetched?
            themeId = ActivityUtils.getThemeIndex(this);

        // Set the title bar according to the current theme
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            ActivityUtils.setupActionBar(actionBar, false,
                    homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
            ActivityUtils.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null)
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio59798_background_image);

        View frostingView = findViewById(R.id.background_frosting);
        // This ARGB value is a dark grey with alpha 0x7f (127 of 255), so the background image
        // shows through at about half strength.
        if (frostingView != null)
            frostingView.setBackgroundColor(0x7f333333);

        boolean aboutToShowTrackInfo;
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean(STATE_SHOWING_TRACK_INFO);
            lastHtml = savedInstanceState.getString(STATE_LAST_BAD7_HTML);

            gettingTrackInfo = (AudioItem) savedInstanceState.getParcelable(STATE_GETTING_TRACK_INFO);
            // A restored info dialog counts when a fetch was pending or the dialog was showing.
            // Either way, a later saved-playlist load uses a zero age limit.
            aboutToShowTrackInfo = gettingTrackInfo != null || showingTrackInfo;

            trackInfoTitle = savedInstanceState.getString(STATE_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(STATE_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(STATE_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(STATE_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(STATE_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(STATE_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(STATE_TRACK_INFO_SCROLL_Y, 0);

            statusText = savedInstanceState.getString(STATE_STATUS_TEXT);
            // The title is restored immediately, so it survives rotation before any service
            // broadcast arrives.
            if (statusText != null)
                setTrackTitle(statusText);

            progressPending = savedInstanceState.getBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState.getBoolean(STATE_NEED_REFRESH_ACTION);
            playlistIsExpandable = savedInstanceState.getBoolean(STATE_PLAYLIST_IS_EXPANDABLE);
        }
        else
            aboutToShowTrackInfo = false;

        refreshPending = false;
        // If the manager is already loading or expanding, its broadcast will deliver the playlist
        // and nothing is started here. A fresh start still computes expandability, and a running
        // expansion shows the spinner.
        if (Audio59798_PlaylistManager.isLoadingOrExpanding(this))
        {
            // The playlist manager is already at work; its broadcast will deliver the playlist
            if (savedInstanceState == null)
            {
                playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio59798_track_types,
                        R.array.Audio59798_track_files);
                needRefreshAction = playlistIsExpandable;
            }

            if (Audio59798_PlaylistManager.isExpanding(Audio59798.this))
                showProgress();
        }
        else
        {
            // Load a saved playlist if it needs expanding, otherwise build it from the resources
            playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio59798_track_types,
                    R.array.Audio59798_track_files);
            if (playlistIsExpandable)
            {
                needRefreshAction = true;
                // An expandable playlist is loaded from the saved file. The age limit is 0 when a
                // track-info dialog is being restored, and otherwise one day (86,400,000 ms). A
                // failed load falls back to expansion through the receiver.
                loadPlaylist((showingTrackInfo || aboutToShowTrackInfo) ? 0 : MILLISECS_PER_DAY);
            }
            else
            {
                // A non-expandable playlist is built synchronously from the four resource arrays,
                // using the preference modes, and shown at once.
                playlist = new PlaylistBuilder(this).setId("Audio59798/playlist_456750_391844_59798")
                        .setTracks(Audio59798.this, R.array.Audio59798_track_files, R.array.Audio59798_track_titles,
                                R.array.Audio59798_track_descriptions, R.array.Audio59798_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwnerClass(getClass().getName())
                        .build();
                updateListAdapter(listView);
            }
        }

        // This Activity always uses the music stream, so direct volume changes to that stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        AudioHelper.init(this);

        // Save current display rotation
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The current rotation is stored once here, replacing the -1 default.
        if (display != null)
            displayRotation = display.getRotation();
    }

    /**
     * Items are added only for a valid playlist index. Each item's ID is the raw adapter position
     * and its group names the action. The ringtone entry appears only on devices with telephony,
     * and track info only when the item exists.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index))
        {
            AudioItem item = playlist.getItem(index);
            if (item != null)
            {
                menu.setHeaderTitle(item.getTitle());
                menu.add(TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else
                menu.setHeaderTitle(R.string.audio_context_menu_title);

            if (ringtoneEnabled && hasTelephony())
                menu.add(ADD_TO_RINGTONES, info.position, 0, R.string.audio_context_menu_ringtone);
            if (notificationEnabled)
                menu.add(ADD_TO_NOTIFICATIONS, info.position, 0, R.string.audio_context_menu_notification_sound);
            if (alarmEnabled)
                menu.add(ADD_TO_ALARMS, info.position, 0, R.string.audio_context_menu_alarm_sound);

            if (shareEnabled)
                menu.add(SHARE_ITEM, info.position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * showDialog calls this once per ID. The track-info view is kept in trackInfoView, because
     * onPrepareDialog fills it and onSaveInstanceState reads its scroll position.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

        switch (id)
        {
        case ABOUT_DIALOG:
            dialog = AboutDialogs.createAboutDialog(this);
            break;
        case TRACK_INFO_DIALOG:
            LayoutInflater inflater = LayoutInflater.from(this);
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new ClickDismissListenerAlt(this))
                    .setOnCancelListener(new CancelDismissListenerAlt(this));
            dialog = builder.create();
            break;
        case WAITING_FOR_TRACK_INFO_DIALOG:
            ProgressDialog pd;
            dialog = pd = new ProgressDialog(this);
            pd.setMessage(getString(R.string.getting_track_info));
            pd.setIndeterminate(true);
            pd.setOnCancelListener(new CancelTaskListenerAlt(this));
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    /**
     * The share provider receives an intent built now, so it reflects the track playing at the
     * time the menu is created. The refresh item is kept only when needRefreshAction is true, and
     * a spinner requested earlier starts as soon as the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
            {
                ShareActionProvider actionProvider =
                        (ShareActionProvider) shareItem.getActionProvider();
                if (actionProvider != null)
                {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(buildShareIntent());
                }
            }
        }
        else
        {
            // Hide the share menu item if share functionality is disabled
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (progressPending)
                showProgress();
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The running info task is cancelled with interruption allowed, and the pending item and
     * service reference are dropped. The background image's drawables are cleared so the view no
     * longer holds them.
     */
    @Override
    protected void onDestroy()
    {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        AudioService service = audioService;

        if (this.trackInfoTask != null)
        {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.gettingTrackInfo = null;

        this.audioService = null;

        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * A negative index after adding listOffset is ignored. The superclass is still called.
     */
    @Override
    protected void onListItemClick(ListView parent, View v, int position, long id)
    {
        int index = listOffset + position;
        if (index >= 0)
            playTrack(index);

        super.onListItemClick(parent, v, position, id);
    }

    /**
     * Stop, refresh, share and goto_current_track always count as handled. The repeat items count
     * only when a playlist exists. The shuffle items leave handled false, so they are still passed
     * to ActivityUtils.handleOptionsItem and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        switch (item.getItemId())
        {
        case R.id.stop:
            if (audioService != null)
            {
                startService(new Intent(audioService.getStopAction(),
                        null, Audio59798.this, audioService.getClass()));
            }
            handled = true;
            break;
        case R.id.refresh:
            // The position is saved before expanding, so updateListAdapter can restore it when the
            // expanded playlist arrives.
            savePosition();
            expandPlaylist();
            handled = true;
            break;
        case R.id.share:
            // Set properties of the share intent for the current content
            Intent shareIntent = buildShareIntent();
            startActivity(shareIntent);
            handled = true;
            break;
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;
        case R.id.goto_current_track:
            if (playlist != null)
            {
                AudioService service = audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        default:
            break;
        }

        if (!handled && ActivityUtils.handleOptionsItem(this, item))
            handled = true;

        if (!handled)
            handled = super.onOptionsItemSelected(item);

        return handled;
    }

    @Override
    protected void onPause()
    {
        // The list position is saved on every pause, so it can be restored whether the activity
        // resumes or is recreated. activityStopped is cleared here.
        LifecycleHelper.onPause(this);
        super.onPause();

        // Save current list position/scroll
        savePosition();

        activityStopped = false;
    }

    /**
     * For the info dialog, each of artist, album, year, stream info and description has a heading,
     * an underline and a text view, shown together only when the value is non-empty. The
     * description path also posts ScrollRestoreRunnableAlt to the scroll view's queue, so it runs
     * after the new text is laid out.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        if (id == TRACK_INFO_DIALOG)
        {
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (tv != null)
                {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        tv.setText(trackInfoTitle);
                    else
                        tv.setText(getString(R.string.track_has_no_title));
                }

                final View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                final View artistUnderLineView = trackInfoView.findViewById(R.id.artist_line);
                final TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (artistHeadingView != null)
                        artistHeadingView.setVisibility(View.VISIBLE);
                    if (artistUnderLineView != null)
                        artistUnderLineView.setVisibility(View.VISIBLE);
                    if (artistTextView != null)
                    {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                }
                else // Track has no artist info, so hide that widget
                {
                    if (artistHeadingView != null)
                        artistHeadingView.setVisibility(View.GONE);
                    if (artistUnderLineView != null)
                        artistUnderLineView.setVisibility(View.GONE);
                    if (artistTextView != null)
                        artistTextView.setVisibility(View.GONE);
                }

                final View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                final View albumUnderLineView = trackInfoView.findViewById(R.id.album_line);
                final TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (albumHeadingView != null)
                        albumHeadingView.setVisibility(View.VISIBLE);
                    if (albumUnderLineView != null)
                        albumUnderLineView.setVisibility(View.VISIBLE);
                    if (albumTextView != null)
                    {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                }
                else // Track has no album info, so hide that widget
                {
                    if (albumHeadingView != null)
                        albumHeadingView.setVisibility(View.GONE);
                    if (albumUnderLineView != null)
                        albumUnderLineView.setVisibility(View.GONE);
                    if (albumTextView != null)
                        albumTextView.setVisibility(View.GONE);
                }

                final View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                final View yearUnderLineView = trackInfoView.findViewById(R.id.year_line);
                final TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (yearHeadingView != null)
                        yearHeadingView.setVisibility(View.VISIBLE);
                    if (yearUnderLineView != null)
                        yearUnderLineView.setVisibility(View.VISIBLE);
                    if (yearTextView != null)
                    {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                }
                else // Track has no year info, so hide that widget
                {
                    if (yearHeadingView != null)
                        yearHeadingView.setVisibility(View.GONE);
                    if (yearUnderLineView != null)
                        yearUnderLineView.setVisibility(View.GONE);
                    if (yearTextView != null)
                        yearTextView.setVisibility(View.GONE);
                }

                final View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastUnderLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (shoutcastHeadingView != null)
                        shoutcastHeadingView.setVisibility(View.VISIBLE);
                    if (shoutcastUnderLineView != null)
                        shoutcastUnderLineView.setVisibility(View.VISIBLE);
                    if (shoutcastTextView != null)
                    {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                }
                else // Track has no shoutcast info, so hide that widget
                {
                    if (shoutcastHeadingView != null)
                        shoutcastHeadingView.setVisibility(View.GONE);
                    if (shoutcastUnderLineView != null)
                        shoutcastUnderLineView.setVisibility(View.GONE);
                    if (shoutcastTextView != null)
                        shoutcastTextView.setVisibility(View.GONE);
                }

                final View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                final View descriptionUnderLineView = trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (descriptionHeadingView != null)
                        descriptionHeadingView.setVisibility(View.VISIBLE);
                    if (descriptionUnderLineView != null)
                        descriptionUnderLineView.setVisibility(View.VISIBLE);
                    if (descriptionTextView != null)
                    {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);
                        final ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (sv != null)
                            sv.post(new ScrollRestoreRunnableAlt(this, sv));
                    }
                }
                else // Track has no description, so hide that widget
                {
                    if (descriptionHeadingView != null)
                        descriptionHeadingView.setVisibility(View.GONE);
                    if (descriptionUnderLineView != null)
                        descriptionUnderLineView.setVisibility(View.GONE);
                    if (descriptionTextView != null)
                        descriptionTextView.setVisibility(View.GONE);
                }
            }
        }
        else if (id == WAITING_FOR_TRACK_INFO_DIALOG)
        {
            // Set up the asynchronous operations necessary to get the track info and prepare
            // callback for when we get the data
            AudioItem playlistItem = gettingTrackInfo;
            if (playlistItem != null)
            {
                // A live stream fetches remote metadata only when hasNewHtml accepts its URI.
                // Otherwise it goes straight to showTrackInfo with the empty metadata.
                if (playlistItem.getTrackType().isLiveStream())
                {
                    // Only read in the station's meta data if its HTML has changed
                    if (hasNewHtml(playlistItem.getUri()))
                    {
                        gettingTrackInfo = playlistItem;
                        TrackLoadCallbackAlt listener = new TrackLoadCallbackAlt(Audio59798.this, playlistItem);
                        RemoteMetadataTask task = new RemoteMetadataTask(listener);
                        trackInfoTask = task;
                        task.execute(new String[] {playlistItem.getUri()});
                    }
                    else
                        showTrackInfo(playlistItem, TrackMetadata.empty());
                }
                else
                {
                    gettingTrackInfo = playlistItem;
                    TrackInfoCallbackAlt listener = new TrackInfoCallbackAlt(this, playlistItem);
                    if (playlistItem.isAsset())
                    {
                        AssetMetadataTask task = new AssetMetadataTask(listener);
                        trackInfoTask = task;
                        try
                        {
                            String fileName = playlistItem.getUri();
                            String fileFolder = playlist != null ? playlist.getFolder() : null;
                            // An asset path is the playlist folder joined with the file name, so
                            // folder "audio" and "a.mp3" give "audio/a.mp3". With a null or empty
                            // folder the file name is used alone.
                            String filePath = (fileFolder != null && !"".equals(fileFolder)) ?
                                    fileFolder + "/" + fileName : fileName;
                            task.execute(new AssetFileDescriptor[] {getAssets().openFd(filePath)});
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                            // If openFd fails, the pending state is cleared and the fallback
                            // runnable is posted, so the waiting dialog is not left with no task.
                            trackInfoTask = null;
                            gettingTrackInfo = null;
                            if (handler != null)
                                handler.post(new TrackInfoRunnableAlt(Audio59798.this, playlistItem));
                        }
                    }
                    else
                    {
                        FileInfoTask task = new FileInfoTask(listener);
                        trackInfoTask = task;
                        task.execute(new String[] {playlistItem.getUri()});
                    }
                }
            }
            else if (handler != null) // No track to get info for, let the user know
                handler.post(new TrackInfoErrorToastAlt(this));
        }
    }

    /**
     * Checks the submenu entries that match the modes stored in preferences. Any repeat mode
     * without its own case maps to "off".
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Set the check mark on the Repeat and Shuffle menu items based on the current mode
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null)
        {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null)
            {
                PlaylistMode mode = getPlaylistMode();

                int id = (mode == PlaylistMode.SEQUENTIAL) ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem subItem = subMenu.findItem(id);
                if (subItem != null)
                    subItem.setChecked(true);
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        if (item != null)
        {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null)
            {
                RepeatMode mode = getRepeatMode();
                int id = R.id.repeat_mode_off;

                switch (mode)
                {
                case OFF:
                    id = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    id = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    id = R.id.repeat_mode_all;
                    break;
                default:
                    id = R.id.repeat_mode_off;
                    break;
                }

                MenuItem subItem = subMenu.findItem(id);
                if (subItem != null)
                    subItem.setChecked(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        // Only expandable playlists are refreshed on restart. An EXPANDED status re-runs the
        // expansion, SAVED reloads with a one-day limit, and any other status does nothing.
        if (playlistIsExpandable)
        {
            LifecycleHelper.onRestart();

            PlaylistStatus playlistManagerState = Audio59798_PlaylistManager.getStatus(this);

            if (playlistManagerState == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (playlistManagerState == PlaylistStatus.SAVED)
                loadPlaylist(MILLISECS_PER_DAY);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        // The list state read here is applied in onResume, which runs after this method.
        listState = savedInstanceState.getParcelable(STATE_LIST_STATE);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Restore list position
        if (listState != null)
        {
            // The list state is applied once and then cleared, so later resumes keep the user's
            // scroll.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Marks that the activity is being recreated for a configuration change. onPause resets
        // the flag.
        activityStopped = true;

        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // The list state is both stored in the bundle and kept in the field.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable(STATE_LIST_STATE, listState);
        if (gettingTrackInfo != null)
            outState.putParcelable(STATE_GETTING_TRACK_INFO, gettingTrackInfo);
        outState.putString(STATE_LAST_BAD7_HTML, lastHtml);
        outState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);

        // If the track info dialog is showing, save its scroll position
        if (showingTrackInfo && trackInfoView != null)
        {
            final View sv = trackInfoView.findViewById(R.id.scrollview);
            if (sv != null)
            {
                // The scroll offset is saved only while the info dialog shows. Otherwise the key
                // is omitted, and onCreate falls back to 0.
                trackInfoScrollY = sv.getScrollY();
                outState.putInt(STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }

        outState.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);

        outState.putBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY, progressPending);
        outState.putBoolean(STATE_NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(STATE_PLAYLIST_IS_EXPANDABLE, playlistIsExpandable);

        outState.putString(STATE_STATUS_TEXT, statusText);
    }

    /**
     * Services are bound only when neither bound nor already requested. The bind intent asks for
     * player type 0. Each receiver is registered only when its field is null, and onStop
     * unregisters it and sets it to null again, so there is never a double registration.
     * updateSeekBar runs before the service connects, so the bar stays disabled until it does.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        LifecycleHelper.onStart(this);

        ActivityUtils.refreshActionBar(getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindRequested)
        {
            bindRequested = true;

            Intent startIntent = new Intent("com.sydatra.naik.hashamdev.audio.action.START",
                    null, Audio59798.this, AudioService.class);
            startIntent.putExtra("com.sydatra.naik.hashamdev.extra.PLAYER_TYPE", 0);
            bindService(startIntent, audioConnection, BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

        // Register to be notified when AudioPlayer state changes
        if (audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.sydatra.naik.hashamdev.broadcast.STATE_CHANGED");
            filter.addAction("com.sydatra.naik.hashamdev.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.sydatra.naik.hashamdev.broadcast.POSITION_CHANGED");
            filter.addAction("com.sydatra.naik.hashamdev.broadcast.TRACK_CHANGED");
            filter.addAction("com.sydatra.naik.hashamdev.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio59798$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, filter);
        }

        // Register to be notified of ringtone setting completion or error by SetRingtoneService
        if (setRingtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.sydatra.naik.hashamdev.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.sydatra.naik.hashamdev.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio59798$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null)
                registerReceiver(setRingtoneReceiver, filter);
        }

        // Register to be notified of background playlist loads
        if (playlistManagerReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.sydatra.naik.hashamdev.Audio59798.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.sydatra.naik.hashamdev.Audio59798.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.sydatra.naik.hashamdev.Audio59798.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.sydatra.naik.hashamdev.Audio59798.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.sydatra.naik.hashamdev.Audio59798.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio59798$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, filter);
        }

        // Update play/pause buttons, times and seek bar
        updateSeekBar();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // The playlist is saved only when the manager is not already saving or expanding, so a
        // save does not overlap one already running.
        if (playlistIsExpandable && !Audio59798_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();

        if (cacheRefreshTask != null)
        {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }

        // Unbinding resets both binding flags, so the next onStart binds again.
        if (serviceBound)
        {
            unbindService(audioConnection);
            serviceBound = false;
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

        // Release views that referenced now-defunct activity
        trackTitleView = null;
        seekBar = null;

        // The spinner is dropped, and hideProgress also clears progressPending, so a stop cancels
        // any spinner that was waiting for the menu.
        hideProgress();

        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService service = audioService;
    }
}

/*
 * Runs a playlist screen. It builds its playlist from resource arrays, or for an expandable
 * playlist requests it from Audio60961_PlaylistManager, whose broadcasts hand the list back
 * through the receiver. onStart binds AudioService and AudioCacheService and registers the
 * receivers; onStop undoes all of it. Play, pause, seek, shuffle, repeat and row actions reach the
 * service through intents or direct calls. Shuffle and repeat modes live in shared preferences and
 * are copied onto both the screen's and the service's playlist. Track info is fetched by a task
 * that onPrepareDialog starts, and it survives recreation through the saved-state bundle.
 */
package com.sydatra.naik.hashamdev;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
 * Playlist screen for this track set. It binds to AudioService for playback and AudioCacheService
 * for the rows' cache states, and uses Audio60961_PlaylistManager to load, expand and save an
 * expandable playlist. Long-pressing a row offers track info, ringtone, share and cache actions.
 */
public class Audio60961 extends SherlockListActivity implements View.OnClickListener {
	private static final String PREFERENCES_NAME = "com.sydatra.naik.hashamdev.AudioActivity";
	private static final String PLAYLIST_SHUFFLE_MODE_PREFERENCE = "PLAYLIST_MODE";
	private static final String PLAYLIST_REPEAT_MODE_PREFERENCE = "REPEAT_MODE";
	private static final String PLAYLIST_ID = "Audio60961/playlist_456750_391844_60961";
	/**
	 * The same file name goes with load, expand and save, so all three work on one stored list.
	 */
	private static final String PLAYLIST_FILE = "Audio60961_playlist.json";
	/**
	 * Prefix of every extra key sent to the manager. The receiver reads STATUS under this same
	 * prefix.
	 */
	private static final String PM_EXTRA = "com.sydatra.naik.hashamdev.PlaylistManager.extra.";
	/**
	 * Must equal the receiver's BROADCAST prefix, or the filters registered in onStart let no
	 * manager result through.
	 */
	private static final String PM_BROADCAST = "com.sydatra.naik.hashamdev.Audio60961.PlaylistManager.broadcast.";

	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	/**
	 * Progress dialog shown while a track's info is being read; onPrepareDialog starts the lookup
	 * when it appears.
	 */
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	private static final HomeAsUpHelper sHomeAsUpHelper = new HomeAsUpHelper();

	/**
	 * -1 until onCreate reads it; the same index then themes the action bar in onStart and picks
	 * the app title for share text.
	 */
	private int themeIndex = -1;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView trackTitleView;
	private TextView totalTimeView;
	private Toast toast;
	private MenuItem refreshMenuItem;
	/**
	 * Set when the refresh spinner was requested before the options menu existed;
	 * onCreateOptionsMenu shows it then.
	 */
	private boolean progressPending;
	/**
	 * True for an expandable playlist; onCreateOptionsMenu keeps the refresh item only while this
	 * is set.
	 */
	private boolean refreshNeeded;
	private boolean playlistExpandable;
	/**
	 * List scroll state taken from the bundle or saved in onSaveInstanceState, applied once in
	 * onResume and then dropped.
	 */
	private Parcelable listState;
	private View trackInfoView;
	/**
	 * Created during construction on the main thread, so runnables posted here, such as track info
	 * results, run on that thread.
	 */
	private final Handler uiHandler = new Handler();

	Playlist playlist;
	TextView currentTimeView;
	SeekBar seekBar;
	/**
	 * Last text passed to setTrackTitle. It is saved and restored with the state and compared with
	 * the "no track" text by the receiver.
	 */
	String statusText;
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the track info dialog, written on save and restored by a runnable posted
	 * from onPrepareDialog.
	 */
	int trackInfoScrollY;
	/** The item whose track info is being fetched. */
	AudioItem trackInfoItem;
	TrackInfoTask pendingInfoTask;
	/** The last live-stream location whose status could not be read. */
	volatile String lastErrorUrl;
	/** While true, the first connection to the service plays track 0. */
	boolean pendingSync;
	/** The blink phase of the elapsed time while paused. */
	boolean blinkVisible;

	/**
	 * Starts null and is cleared in onDestroy; most callers check it before use.
	 */
	AudioService audioService;
	/**
	 * onStop unbinds only while this is true, and also clears bindingStarted then, so the next
	 * onStart binds again.
	 */
	boolean serviceBound;
	/** Set while a bind to AudioService is pending, so onStart does not bind twice. */
	private boolean bindingStarted;
	AudioCacheService audioCacheService;
	/** True while the cache service is bound. */
	boolean cacheBound;
	/** The cache refresh task; onStop cancels it. */
	CacheSyncTask3 cacheRefreshTask;

	private final ServiceConnection audioServiceConnection = new PlayerServiceConnectionAlt2(this);
	private final ServiceConnection cacheServiceConnection = new CacheServiceConnectionAlt2(this);
	private Audio60961$AudioServiceReceiver audioServiceReceiver;
	private Audio60961$SetRingtoneReceiver setRingtoneReceiver;
	private Audio60961$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Drives the elapsed-time blink while paused: blinkCurrentTime starts it and showCurrentTime
	 * stops it.
	 */
	final ProgressController progressTicker = new ProgressController(new ControlBlinkRunnableAlt(this));
	/**
	 * Posted one second ahead by updateSeekBar each time it finds the service playing.
	 */
	final Runnable seekUpdateRunnable = new ProgressUpdateRunnableAlt2(this);

	static String formatTime(int millis) {
		return TimeFormatter.format(millis);
	}

	/**
	 * Fills the track info fields from a live stream's status; null or the empty metadata gives the
	 * plain item title.
	 */
	static void setShoutcastInfo(Audio60961 audio, AudioItem item, TrackMetadata info) {
		// The check is by reference against TrackMetadata.empty(); any other non-null instance is
		// read field by field.
		if (info != null && info != TrackMetadata.empty()) {
			String nl = System.getProperty("line.separator");
			// With a song title, the title is the item title, a blank line, then the song, e.g.
			// "Station", newline, newline, "Song". An empty song title leaves the item title
			// alone.
			audio.trackInfoTitle = info.getSongTitle().length() > 0
					? item.getTitle() + nl + nl + info.getSongTitle() : item.getTitle();
			// A status of 0 reads as offline and any other value as online. Listener counts, peak,
			// maximum and bitrate follow, one per line.
			audio.trackInfoShoutcast = (info.getStatus() != 0 ? audio.getString(R.string.metadata_status_online)
					: audio.getString(R.string.metadata_status_offline)) + nl
					+ audio.getString(R.string.metadata_current_listeners,
							Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())) + nl
					+ audio.getString(R.string.metadata_peak_listeners, Integer.valueOf(info.getPeakListeners())) + nl
					+ audio.getString(R.string.metadata_max_listeners, Integer.valueOf(info.getMaxListeners())) + nl
					+ audio.getString(R.string.metadata_bitrate, Integer.valueOf(info.getBitrate()));
		} else {
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = "";
		}
		// A stream has no tags, so artist, album and year are blanked while the description comes
		// from the item.
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getDescription();
	}

	/**
	 * False when the cache service is unbound or the location is empty; otherwise the cache file
	 * must exist.
	 */
	static boolean isCached(Audio60961 audio, String location) {
		// The order of the checks keeps getCacheFilePath from being called without the service or
		// with an empty location.
		return audio.audioCacheService != null && location != null && location.length() > 0
				&& new File(audio.audioCacheService.getCacheFilePath(location)).exists();
	}

	/** Ends the pending lookup and shows its result on the UI thread. */
	static void showTrackInfo(Audio60961 audio, AudioItem item, TrackMetadata info) {
		// Both are cleared before posting, so a state saved in between records no pending lookup.
		// The posted runnable shows the result.
		audio.pendingInfoTask = null;
		audio.trackInfoItem = null;
		audio.uiHandler.post(new DelayedTrackLoadRunnable(audio, item, info));
	}

	/**
	 * Hands a new playlist to the service, pointing it at the item the service plays when the
	 * service holds the same list.
	 */
	static void syncServicePlaylist(Audio60961 audio, Playlist newPlaylist) {
		if (audio.audioService == null || newPlaylist == null) {
			return;
		}
		// The service's current list decides whether the new list takes over its position.
		Playlist p = audio.audioService.getPlaylist();
		if (p != null) {
			Playlist.checkConsistency();
			// When the service holds the screen's old list, only the player state is copied.
			// Otherwise the service's list must at least match the new one, or the service is left
			// as it is.
			if (!p.isSame(audio.playlist)) {
				if (!p.matches(newPlaylist)) {
					return;
				}
				// The service's index is kept while the new list holds the same item there.
				// Otherwise the current item is searched by identity, then by uri. For example, if
				// index 3 held track X and the new list has X at 5, then 5 is chosen.
				int newIdx = p.getCurrentIndex();
				AudioItem current = audio.audioService.getCurrentItem();
				if (!newPlaylist.isValidIndex(newIdx) || !AudioItem.isSame(newPlaylist.getItem(newIdx), current)) {
					newIdx = -1;
					if (current != null) {
						newIdx = newPlaylist.indexOf(current);
						if (newIdx == -1) {
							newIdx = newPlaylist.indexOfUri(current.getUri());
						}
					}
				}
				// -1 (item not found) leaves the new list's own current index in place.
				if (newPlaylist.isValidIndex(newIdx)) {
					newPlaylist.setCurrentIndex(newIdx);
				}
			}
			newPlaylist.setPlayerState(audio.audioService.getState());
		}
		// Reached when the service had no list, or had one that this method kept in step; the
		// mismatch case returned above.
		audio.audioService.setPlaylist(newPlaylist);
		audio.audioService.refreshPlaylist();
	}

	static boolean tracePositionEnabled() {
		return false;
	}

	/**
	 * True when a location is given and differs from lastErrorUrl. onPrepareDialog uses it to skip
	 * asking a stream that already failed.
	 */
	static boolean checkNewHtml(Audio60961 audio, String html) {
		return html != null && !html.equals(audio.lastErrorUrl);
	}

	static void resetTrackInfoScroll(Audio60961 audio) {
		audio.trackInfoScrollY = 0;
	}

	static boolean traceCacheEnabled() {
		return false;
	}

	static void clearTrackInfoItem(Audio60961 audio) {
		audio.trackInfoItem = null;
	}

	static void clearMetadataTask(Audio60961 audio) {
		audio.pendingInfoTask = null;
	}

	/** Stops the blinking and shows the elapsed time. */
	static void showCurrentTime(Audio60961 audio) {
		// The ticker is stopped before the view is forced visible, whatever blink phase it ended
		// in.
		if (audio.currentTimeView != null) {
			audio.progressTicker.stop();
			audio.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	static void resetSeekBar(Audio60961 audio) {
		// onStop clears the field, so the bar is looked up again before it is zeroed.
		if (audio.seekBar == null) {
			audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
		}
		if (audio.seekBar != null) {
			audio.seekBar.setProgress(0);
		}
		audio.setCurrentTime("0:00");
	}

	static void blinkCurrentTime(Audio60961 audio) {
		// Paused playback makes the elapsed time blink until showCurrentTime stops the ticker.
		audio.progressTicker.start();
	}

	static void updateIndicators(Audio60961 audio) {
		// Both indicators follow the stored preferences, not the playlist's own modes.
		audio.updateShuffleIndicator(audio.getPlaylistMode());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}

	static void playFirstTrack(Audio60961 audio) {
		audio.playTrack(0);
	}

	static void clearPendingSync(Audio60961 audio) {
		audio.pendingSync = false;
	}

	static void clearCacheRefreshTask(Audio60961 audio) {
		audio.cacheRefreshTask = null;
	}

	/** Brings the rows' cache states in step with the player; a run still going is cancelled. */
	final void refreshCacheStates() {
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
		}
		// A fresh task is made for each run; owner is set before execute so it is in place when
		// the task starts.
		cacheRefreshTask = new CacheSyncTask3();
		cacheRefreshTask.owner = this;
		cacheRefreshTask.execute();
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.audio_list);

		// The controls stub is inflated first, so the play, pause and other buttons looked up
		// below exist.
		ViewStub ctrl = (ViewStub) findViewById(R.id.music_controls);
		if (ctrl != null) {
			ctrl.setLayoutResource(R.layout.music_controls);
			ctrl.setInflatedId(View.NO_ID);
			View inflated = ctrl.inflate();
			TextView tv = (TextView) inflated.findViewById(R.id.track_title);
			if (tv != null) {
				tv.setTextColor(ColorParser.parseColor("#bebebe"));
			}
		}
		playButton = (ImageButton) findViewById(R.id.play);
		pauseButton = (ImageButton) findViewById(R.id.pause);
		// All six controls share onClick, which tells them apart by view id; absent views are
		// skipped.
		for (int id : new int[] {R.id.play, R.id.pause, R.id.prev, R.id.next,
				R.id.indicator_shuffle_box, R.id.indicator_repeat_box}) {
			View v = findViewById(id);
			if (v != null) {
				v.setOnClickListener(this);
			}
		}

		// Read only once; a value already set is kept.
		if (themeIndex == -1) {
			themeIndex = ActivityUtils.getThemeIndex(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityUtils.setupActionBar(actionBar, false, sHomeAsUpHelper.shouldUseHomeAsUp(this, "list"));
			ActivityUtils.applyTheme(this, actionBar, themeIndex);
		}

		ListView listView = getListView();
		// Long-pressing a row then calls onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio60961_background_image);
		}
		View frostingLayout = findViewById(R.id.background_frosting);
		if (frostingLayout != null) {
			frostingLayout.setBackgroundColor(0x7f333333);
		}

		// A pending or shown track info forces a fresh playlist load.
		boolean reloadNow = false;
		// Restores the track info, title, spinner and expandability flags saved in
		// onSaveInstanceState.
		if (icicle != null) {
			showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
			lastErrorUrl = icicle.getString("LastBad7Html");
			trackInfoItem = (AudioItem) icicle.getParcelable("GettingTrackInfo");
			reloadNow = trackInfoItem != null || showingTrackInfo;
			trackInfoTitle = icicle.getString("TrackInfoTitle");
			trackInfoAlbum = icicle.getString("TrackInfoAlbum");
			trackInfoArtist = icicle.getString("TrackInfoArtist");
			trackInfoYear = icicle.getString("TrackInfoYear");
			trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
			trackInfoDescription = icicle.getString("TrackInfoDescription");
			trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
			statusText = icicle.getString("StatusText");
			if (statusText != null) {
				// The last title is shown again before the services reconnect.
				setTrackTitle(statusText);
			}
			progressPending = icicle.getBoolean("StartProgressWhenActionReady");
			refreshNeeded = icicle.getBoolean("NeedRefreshAction");
			playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
		}
		// pendingSync stays false here, so updateListView does not start track 0 unless it is set
		// again later.
		pendingSync = false;

		// An expandable playlist comes through the manager (a saved list up to a day old, else an
		// expansion); any other is built at once from the resource arrays.
		if (!Audio60961_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio60961_track_types, R.array.Audio60961_track_files);
			if (playlistExpandable) {
				refreshNeeded = true;
				// After a track info restore, a max age of 0 is passed; otherwise one day in
				// milliseconds is passed. The loaded, not-loaded or expanded result reaches the
				// playlist manager receiver.
				loadPlaylist(reloadNow ? 0L : AlarmManager.INTERVAL_DAY);
			} else {
				// A fixed playlist is built from the four resource arrays with the stored modes
				// and shown at once.
				playlist = new PlaylistBuilder(this)
						.setId(PLAYLIST_ID)
						.setTracks(this, R.array.Audio60961_track_files, R.array.Audio60961_track_titles,
								R.array.Audio60961_track_descriptions, R.array.Audio60961_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwnerClass(getClass().getName())
						.build();
				updateListView(listView);
			}
		} else {
			// While the manager is busy, a fresh start has no saved flags, so expandability is
			// worked out again; a restored state keeps its own flags.
			if (icicle == null) {
				refreshNeeded = playlistExpandable = Playlist.isExpandable(this, R.array.Audio60961_track_types,
						R.array.Audio60961_track_files);
			}
			// A running expansion shows the spinner, or marks it pending until the menu exists.
			if (Audio60961_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// The volume keys on this screen adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		AudioHelper.init(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ActivityUtils.refreshActionBar(getSupportActionBar(), themeIndex);

		// A bind already pending from playTrack or an earlier onStart is not repeated.
		if (!serviceBound && !bindingStarted) {
			bindingStarted = true;
			Intent i = new Intent("com.sydatra.naik.hashamdev.audio.action.START", null, this, AudioService.class);
			i.putExtra("com.sydatra.naik.hashamdev.extra.PLAYER_TYPE", 0);
			bindService(i, audioServiceConnection, BIND_AUTO_CREATE);
		}
		// The cache service is bound on every start; onStop unbinds it only while cacheBound is
		// set.
		bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);

		// Each receiver is registered only when its field is null. onStop unregisters it and
		// clears the field, so the next start registers it again.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.sydatra.naik.hashamdev.broadcast.STATE_CHANGED");
			filter.addAction("com.sydatra.naik.hashamdev.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.sydatra.naik.hashamdev.broadcast.POSITION_CHANGED");
			filter.addAction("com.sydatra.naik.hashamdev.broadcast.TRACK_CHANGED");
			filter.addAction("com.sydatra.naik.hashamdev.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio60961$AudioServiceReceiver(this);
			registerReceiver(audioServiceReceiver, filter);
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.sydatra.naik.hashamdev.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.sydatra.naik.hashamdev.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio60961$SetRingtoneReceiver();
			registerReceiver(setRingtoneReceiver, filter);
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(PM_BROADCAST + "PLAYLIST_LOADED");
			filter.addAction(PM_BROADCAST + "PLAYLIST_NOT_LOADED");
			filter.addAction(PM_BROADCAST + "PLAYLIST_SAVED");
			filter.addAction(PM_BROADCAST + "PLAYLIST_EXPANDED");
			filter.addAction(PM_BROADCAST + "ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio60961$PlaylistManagerReceiver(this);
			registerReceiver(playlistManagerReceiver, filter);
		}
		// If the service is already bound, its current track shows at once.
		updateSeekBar();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only an expandable playlist resyncs with the manager. An EXPANDED status triggers
		// another expansion, SAVED a load of a list up to a day old, and any other status changes
		// nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio60961_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(AlarmManager.INTERVAL_DAY);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			// Applied once, after the list has its adapter, then dropped so a later resume does
			// not scroll back.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Runs on every pause, so the list position and current track are stored each time the
		// screen is left.
		savePlaybackState();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// No save is sent while the manager is still saving or expanding.
		if (playlistExpandable && !Audio60961_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		// The cache refresh is cancelled before the cache service is unbound.
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}
		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindingStarted = false;
		}
		if (cacheBound) {
			unbindService(cacheServiceConnection);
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
		// Looked up again after a restart.
		trackTitleView = null;
		seekBar = null;
		// This also clears progressPending, so a later start shows the spinner only if it is asked
		// for again.
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		// A lookup still running is cancelled, and its item reference is dropped below.
		if (pendingInfoTask != null) {
			pendingInfoTask.cancel(true);
			pendingInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			// Both drawables are set to null so the view no longer holds the loaded background
			// image.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	protected void onRestoreInstanceState(Bundle icicle) {
		super.onRestoreInstanceState(icicle);
		// Kept in listState and applied in onResume.
		listState = icicle.getParcelable("listState");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Also stored in listState, so a resume without recreation applies the same position.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			// Written only while a lookup is pending; onCreate treats a restored item as a reason
			// to reload.
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putString("LastBad7Html", lastErrorUrl);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The offset is read only from a shown dialog. Otherwise the key is absent and the restore
		// falls back to 0.
		if (showingTrackInfo && trackInfoView != null) {
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", refreshNeeded);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		MenuItem share = menu.findItem(R.id.share);
		if (share != null) {
			// The share provider gets its intent from the current track when the menu is built.
			ShareActionProvider sap = (ShareActionProvider) share.getActionProvider();
			if (sap != null) {
				sap.setShareHistoryFileName("share_history.xml");
				sap.setShareIntent(createShareIntent());
			}
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only for an expandable playlist.
		if (refreshNeeded) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			// A spinner that was asked for before the menu existed is shown now.
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The radio sub-items are checked from the stored modes each time the menu is prepared.
		checkSubItem(menu, R.id.shuffle_mode,
				getPlaylistMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
		RepeatMode mode = getRepeatMode();
		checkSubItem(menu, R.id.repeat_mode, mode == RepeatMode.ONE_TRACK ? R.id.repeat_mode_single
				: mode == RepeatMode.ALL_TRACKS ? R.id.repeat_mode_all : R.id.repeat_mode_off);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * A missing parent, submenu or item leaves the menu unchanged.
	 */
	private static void checkSubItem(Menu menu, int parentId, int itemId) {
		MenuItem parent = menu.findItem(parentId);
		SubMenu subMenu = parent != null ? parent.getSubMenu() : null;
		MenuItem item = subMenu != null ? subMenu.findItem(itemId) : null;
		if (item != null) {
			item.setChecked(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				// Stop goes through the service's own stop action as a started intent.
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			break;
		case R.id.refresh:
			// The list position is stored before the playlist is expanded afresh.
			savePlaybackState();
			expandPlaylist();
			break;
		case R.id.share:
			startActivity(createShareIntent());
			break;
		case R.id.shuffle_mode_on:
			setShuffleMode(PlaylistMode.SHUFFLE, null);
			// The shuffle items return false, so the final line also offers them to ActivityUtils
			// and the superclass.
			result = false;
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlaylistMode.SEQUENTIAL, null);
			result = false;
			break;
		case R.id.repeat_mode_off:
		case R.id.repeat_mode_single:
		case R.id.repeat_mode_all:
			// Without a playlist the repeat mode is not changed and the item falls through to the
			// other handlers.
			result = playlist != null;
			if (result) {
				setRepeatMode(item.getItemId() == R.id.repeat_mode_off ? RepeatMode.OFF
						: item.getItemId() == R.id.repeat_mode_single ? RepeatMode.ONE_TRACK : RepeatMode.ALL_TRACKS, null);
			}
			break;
		case R.id.goto_current_track:
			showError(R.string.no_current_track);
			break;
		default:
			result = false;
			break;
		}
		// Items not handled here go to ActivityUtils, then to the superclass.
		return result || ActivityUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
		// A row outside the playlist gets only the superclass entries.
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Track info is offered only for a row that has an item.
				menu.add(6, position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry needs telephony; notification, alarm and share are always added.
			if (hasTelephony()) {
				menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
			}
			menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
			menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
			menu.add(4, position, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * The item id is the row, the group id the action: 1-3 ringtone, notification, alarm; 4 share;
	 * 6 track info; 11/12 download with or without play; 13 cancel the download; 14/15 play; 16/17
	 * pause or stop the playing row; 18 rewind its cache progress; 19 delete its cached copy.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		int index = menuItem.getItemId();
		// -1 carries no row, so the superclass handles it.
		if (index == -1) {
			return super.onContextItemSelected(menuItem);
		}
		// A null playlist or item is handled per action below.
		AudioItem item = playlist != null ? playlist.getItem(index) : null;
		switch (menuItem.getGroupId()) {
		case 1:
			setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
			break;
		case 2:
			setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
			break;
		case 3:
			setAsRingtone(index, RingtoneManager.TYPE_ALARM);
			break;
		case 4:
			if (playlist == null) {
				showError(R.string.error_no_playlist);
			} else if (item == null) {
				showError(R.string.error_could_not_get_selected_item);
			} else {
				String text = buildNowPlayingText(item);
				if (text.length() == 0) {
					text = getString(R.string.listening_to, ActivityUtils.getAppTitle(this, themeIndex));
				}
				startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text));
			}
			break;
		case 6:
			if (item != null) {
				// onPrepareDialog starts the lookup for this item.
				trackInfoItem = item;
				showDialog(DIALOG_GETTING_TRACK_INFO);
			}
			break;
		case 11:
		case 12:
			// Only cacheable, non-live items are downloaded; group 11 sets autoplay.
			if (item != null && item.isCacheable() && !item.getTrackType().isLiveStream()) {
				boolean autoplay = menuItem.getGroupId() == 11;
				// A bound cache service is called directly; otherwise an intent starts it with the
				// uri and the autoplay flag.
				if (audioCacheService != null) {
					audioCacheService.download(item.getUri(), false, autoplay);
				} else {
					Intent download = new Intent("com.sydatra.naik.hashamdev.AudioCache.action.DOWNLOAD", null,
							getApplicationContext(), AudioCacheService.class);
					download.putExtra("com.sydatra.naik.hashamdev.extra.FROM_URI", item.getUri());
					download.putExtra("com.sydatra.naik.hashamdev.extra.AUTOPLAY", autoplay);
					startService(download);
				}
			}
			break;
		case 13:
			if (item != null && audioCacheService != null) {
				audioCacheService.cancelDownload(item.getUri());
			}
			break;
		case 14:
		case 15:
			playTrack(index);
			break;
		case 16:
		case 17:
			// Pause and stop act only when the row is the one the service plays from this
			// playlist.
			if (isPlayingRow(index)) {
				audioService.refreshPlaylist();
				// Auto-resume is turned off so the paused or stopped track does not restart by
				// itself.
				audioService.setAutoResume(false);
				startService(new Intent(menuItem.getGroupId() == 16 ? audioService.getPauseAction()
						: audioService.getStopAction(), null, this, audioService.getClass()));
			}
			break;
		case 18:
			if (audioService != null && playlist != null) {
				// Rewinding the playing row also seeks the player to 0, besides resetting the
				// stored cache progress.
				boolean playing = isPlayingRow(index);
				if (playing) {
					audioService.refreshPlaylist();
					audioService.setAutoResume(false);
					audioService.seekTo(0);
				}
				if (audioCacheService != null) {
					audioCacheService.setProgress(playlist.getUri(index), 0);
				}
				// The list is redrawn only when the player or the cache state was touched.
				if (playing || audioCacheService != null) {
					notifyListChanged();
				}
			}
			break;
		case 19:
			if (item != null) {
				if (audioCacheService != null) {
					audioCacheService.deleteItem(item.getUri());
				} else {
					Intent delete = new Intent("com.sydatra.naik.hashamdev.AudioCache.action.DELETE", null,
							getApplicationContext(), AudioCacheService.class);
					delete.putExtra("com.sydatra.naik.hashamdev.extra.FROM_URI", item.getUri());
					startService(delete);
				}
			}
			break;
		default:
			return super.onContextItemSelected(menuItem);
		}
		return true;
	}

	private boolean isPlayingRow(int index) {
		// isPlayingPlaylist ensures audioService and playlist are non-null before isCurrentIndex
		// is called.
		return isPlayingPlaylist() && playlist.isCurrentIndex(index);
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// A tap plays the row at once; the selection moves along with it.
		playTrack(position);
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_ABOUT:
			return AboutDialogs.createAboutDialog(this);
		case DIALOG_TRACK_INFO:
			// trackInfoView is kept because onPrepareDialog, showSection and onSaveInstanceState
			// read its child views.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			return new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogOkFlagListener(this))
					.setOnCancelListener(new PlayerCancelFlagListener(this))
					.create();
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			// Cancelling the progress dialog goes to a listener built with this screen.
			pd.setOnCancelListener(new TaskCancelDialogListener(this));
			return pd;
		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// The sections are filled only while showingTrackInfo is set and the view exists.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0
							? trackInfoTitle : getString(R.string.track_has_no_title));
				}
				showSection(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackInfoArtist);
				showSection(R.id.album_heading, R.id.album_line, R.id.album_text, trackInfoAlbum);
				showSection(R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoYear);
				showSection(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, trackInfoShoutcast);
				// The scroll position is restored only when the description is shown, posted so it
				// runs after layout.
				if (showSection(R.id.description_heading, R.id.description_line, R.id.description_text, trackInfoDescription)) {
					ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
					if (sv != null) {
						sv.post(new ScrollToPositionRunnable4(this, sv));
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			AudioItem item = trackInfoItem;
			if (item == null) {
				// With no item to look up, an error runnable is posted instead of a task.
				uiHandler.post(new TrackInfoErrorRunnableAlt(this));
			} else if (item.getTrackType().isLiveStream()) {
				// A stream's status is asked for unless its location failed last time.
				if (checkNewHtml(this, item.getUri())) {
					// The task gets a listener built with this screen and the item, and the task
					// is recorded so onDestroy can cancel it.
					RemoteMetadataTask task = new RemoteMetadataTask(new TrackLoadListenerAlt(this, item));
					pendingInfoTask = task;
					task.execute(item.getUri());
				} else {
					// A location that failed before gets the empty metadata, which gives the plain
					// item title.
					showTrackInfo(this, item, TrackMetadata.empty());
				}
			} else {
				TrackInfoCallbackAlt2 listener = new TrackInfoCallbackAlt2(this, item);
				// Assets are opened from the APK, other tracks are read by uri in a file task.
				if (item.isAsset()) {
					AssetMetadataTask task = new AssetMetadataTask(listener);
					pendingInfoTask = task;
					try {
						String folder = playlist != null ? playlist.getFolder() : null;
						// An asset path is relative to the playlist's folder when it has one, e.g.
						// folder "audio" and uri "a.mp3" open "audio/a.mp3".
						String path = folder != null && folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri();
						task.execute(new AssetFileDescriptor[] {getAssets().openFd(path)});
					} catch (IOException ex) {
						// If the asset cannot be opened, the lookup state is cleared as
						// showTrackInfo would, and a runnable for the item is posted.
						pendingInfoTask = null;
						trackInfoItem = null;
						uiHandler.post(new TrackInfoUpdateRunnableAlt(this, item));
					}
				} else {
					FileInfoTask task = new FileInfoTask(listener);
					pendingInfoTask = task;
					task.execute(item.getUri());
				}
			}
		}
	}

	/** Shows a track info section (heading, line, text) for a non-empty value, else hides it. */
	private boolean showSection(int headingId, int lineId, int textId, String value) {
		// Null and empty values both hide the section.
		boolean shown = value != null && value.length() > 0;
		int visibility = shown ? View.VISIBLE : View.GONE;
		for (int id : new int[] {headingId, lineId, textId}) {
			View v = trackInfoView.findViewById(id);
			if (v != null) {
				v.setVisibility(visibility);
			}
		}
		TextView text = (TextView) trackInfoView.findViewById(textId);
		if (shown && text != null) {
			text.setText(value);
		}
		// True only when the text view got a value; onPrepareDialog uses this to restore the
		// description scroll.
		return shown && text != null;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.play) {
			if (audioService != null) {
				// Play always hands the screen's playlist to the service first, starting at its
				// current index, or 0 without a list.
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				i.putExtra("com.sydatra.naik.hashamdev.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				i.putExtra("com.sydatra.naik.hashamdev.extra.PLAYER_TYPE", 0);
				startService(i);
			}
		} else if (id == R.id.pause) {
			if (audioService != null) {
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
		} else if (id == R.id.prev || id == R.id.next) {
			// On the service's playlist the service moves; otherwise only the selection moves.
			if (isPlayingPlaylist()) {
				startService(new Intent(id == R.id.prev ? audioService.getPreviousAction() : audioService.getNextAction(),
						null, this, audioService.getClass()));
			} else if (playlist != null) {
				if (id == R.id.prev) {
					playlist.previous();
				} else {
					playlist.next(AdvanceReason.MANUAL);
				}
				notifyListChanged();
			} else {
				showError(R.string.error_no_playlist);
			}
		} else if (id == R.id.indicator_shuffle_box) {
			// Each tap toggles between SEQUENTIAL and SHUFFLE and shows the matching toast.
			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
				setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (id == R.id.indicator_repeat_box) {
			// Each tap moves OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS, and any other mode back to
			// OFF.
			switch (getRepeatMode()) {
			case OFF:
				setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
				break;
			case ONE_TRACK:
				setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
				break;
			default:
				setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
				break;
			}
		}
	}

	/** Shows the playing state: seek bar, times, title and the play/pause buttons. */
	final void updateSeekBar() {
		// Looked up on each call because onStop clears the field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar == null) {
			return;
		}
		// The bar is disabled while no service is bound or another playlist plays.
		if (audioService == null || !isPlayingPlaylist()) {
			seekBar.setEnabled(false);
			return;
		}
		seekBar.setEnabled(true);
		if (audioService.hasTrack()) {
			// The maximum is the track duration, so progress and position share one scale.
			seekBar.setMax(audioService.getDuration());
			// The title is refreshed only after the view was cleared, as onStop and playTrack do.
			if (trackTitleView == null) {
				setTrackTitle(audioService.getNowPlayingText());
			}
			int position = audioService.getPosition();
			// -1 from the service means no position or duration, and "0:00" is shown instead.
			seekBar.setProgress(position != -1 ? position : 0);
			setCurrentTime(position != -1 ? TimeFormatter.format(position) : "0:00");
			int total = audioService.getDuration();
			setTotalTime(total != -1 ? TimeFormatter.format(total) : "0:00");
			if (audioService.isPlaying()) {
				// Each call while playing posts the runnable again, one second ahead.
				seekBar.postDelayed(seekUpdateRunnable, 1000L);
			}
		} else {
			seekBar.setProgress(0);
		}
		seekBar.setOnSeekBarChangeListener(new SeekBarListener6(this));
		updatePlayPauseButtons(audioService.isPlaying());
	}

	/** Shows pause while this playlist plays, play otherwise. */
	final void updatePlayPauseButtons(boolean playing) {
		// A playing service on another playlist still shows play here.
		boolean isPlaying = playing && isPlayingPlaylist();
		if (playButton != null) {
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	/** Shows the playlist in the list, restores the list position, and plays track 0 if asked. */
	final void updateListView(ListView listView) {
		if (getListAdapter() == null) {
			// The adapter is created once; later calls only give it the new playlist.
			setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio60961));
		} else {
			((PlaylistAdapter) getListAdapter()).setPlaylist(playlist);
		}
		SharedPreferences state = getPreferences(MODE_PRIVATE);
		// Scrolls to the first row and pixel offset stored by savePlaybackState, or the top when
		// none is stored.
		listView.setSelectionFromTop(state.getInt("listIndex", 0), state.getInt("listTop", 0));
		if (pendingSync && playlist != null && audioService != null) {
			// Track 0 starts when the service is idle, or active on another list. pendingSync is
			// cleared either way, so this happens at most once per setting.
			if (audioService.isIdle() || (audioService.isActive() && !playlist.matches(audioService.getPlaylist()))) {
				playTrack(0);
			}
			pendingSync = false;
		}
	}

	private void notifyListChanged() {
		BaseAdapter adapter = (BaseAdapter) getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void playTrack(int trackIndex) {
		if (playlist != null) {
			// The index is set even when nothing plays, so the selection still moves.
			playlist.setCurrentIndex(trackIndex);
		}
		// A null item at the index, or no bound service, starts nothing.
		if (getListAdapter().getItem(trackIndex) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoResume(false);
			Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			i.putExtra("com.sydatra.naik.hashamdev.extra.TRACK_INDEX", trackIndex);
			startService(i);
			// Cleared so that updateSeekBar shows the new track's title.
			trackTitleView = null;
			// Without a binding, the play intent is also used to bind. Otherwise updateSeekBar
			// shows the new track at once.
			if (!serviceBound) {
				bindingStarted = true;
				bindService(i, audioServiceConnection, BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	/**
	 * Results come back as the PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcasts that the playlist
	 * manager receiver handles.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent load = new Intent("com.sydatra.naik.hashamdev.Audio60961.PlaylistManager.action.LOAD",
				null, this, Audio60961_PlaylistManager.class);
		load.putExtra(PM_EXTRA + "FILENAME", PLAYLIST_FILE);
		load.putExtra(PM_EXTRA + "MAX_AGE_MILLISECS", maxAgeMillis);
		startService(load);
	}

	/** Asks the manager to expand an empty playlist from the track arrays and save it. */
	final void expandPlaylist() {
		// An empty list with this screen's id and stored modes becomes the manager's current list
		// before the expand request.
		Audio60961_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder(this)
				.setId(PLAYLIST_ID)
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwnerClass(getClass().getName())
				.build());
		Intent expand = new Intent("com.sydatra.naik.hashamdev.Audio60961.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio60961_PlaylistManager.class);
		expand.putExtra(PM_EXTRA + "FILES_RES_ID", R.array.Audio60961_track_files);
		expand.putExtra(PM_EXTRA + "TITLES_RES_ID", R.array.Audio60961_track_titles);
		expand.putExtra(PM_EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio60961_track_descriptions);
		expand.putExtra(PM_EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio60961_track_types);
		expand.putExtra(PM_EXTRA + "FILENAME", PLAYLIST_FILE);
		// The manager is asked to save after expanding, so the receiver's expanded branch does not
		// save again.
		expand.putExtra(PM_EXTRA + "SAVE_AFTER_EXPANDING", true);
		startService(expand);
		// The spinner shows until the receiver hides it on an expanded or expansion-error result.
		showRefreshProgress();
	}

	final void savePlaylist() {
		Intent save = new Intent("com.sydatra.naik.hashamdev.Audio60961.PlaylistManager.action.SAVE", null, this,
				Audio60961_PlaylistManager.class);
		save.putExtra(PM_EXTRA + "FILENAME", PLAYLIST_FILE);
		// The list is handed over through the manager's static slot before the save intent is
		// sent.
		Audio60961_PlaylistManager.setCurrentPlaylist(playlist);
		startService(save);
	}

	private void showRefreshProgress() {
		// Without the menu item yet, onCreateOptionsMenu shows the spinner later.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	private void updateShuffleIndicator(PlaylistMode mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			indicator.setImageDrawable(getResources().getDrawable(mode == PlaylistMode.SHUFFLE
					? R.drawable.ic_indicator_shuffle_on : R.drawable.ic_indicator_shuffle_off));
		}
	}

	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			indicator.setImageDrawable(getResources().getDrawable(mode == RepeatMode.ONE_TRACK
					? R.drawable.ic_indicator_repeat_one : mode == RepeatMode.ALL_TRACKS
					? R.drawable.ic_indicator_repeat_all : R.drawable.ic_indicator_repeat_off));
		}
	}

	private void setShuffleMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				// Shuffling reorders the screen's list right away, not only on the next advance.
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
			// The service's list is shuffled only when it is not the one shuffled above.
			if (mode == PlaylistMode.SHUFFLE && (playlist == null || !servicePlaylist.hasSameOrder(playlist))) {
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(mode);
		// commit writes synchronously, so getPlaylistMode reads the new value right after.
		getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE).edit()
				.putString(PLAYLIST_SHUFFLE_MODE_PREFERENCE, mode.name()).commit();
		// The menu path passes null, so only the indicator taps show a toast.
		showToast(message);
	}

	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			// The service's repeat mode changes even when it plays another list.
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE).edit()
				.putString(PLAYLIST_REPEAT_MODE_PREFERENCE, mode.name()).commit();
		showToast(message);
	}

	final RepeatMode getRepeatMode() {
		// Defaults to OFF; valueOf throws on a stored name that is not a RepeatMode constant.
		return RepeatMode.valueOf(getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE)
				.getString(PLAYLIST_REPEAT_MODE_PREFERENCE, RepeatMode.OFF.name()));
	}

	final PlaylistMode getPlaylistMode() {
		// Defaults to SEQUENTIAL; a stored name must be a PlaylistMode constant.
		return PlaylistMode.valueOf(getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE)
				.getString(PLAYLIST_SHUFFLE_MODE_PREFERENCE, PlaylistMode.SEQUENTIAL.name()));
	}

	/** Keeps the list position and the playlist's state in the screen's preferences. */
	private void savePlaybackState() {
		// The first child's top is the pixel offset of the first visible row, or 0 for an empty
		// list.
		View first = getListView().getChildAt(0);
		SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit()
				.putInt("listIndex", getListView().getFirstVisiblePosition())
				.putInt("listTop", first == null ? 0 : first.getTop());
		if (playlist != null) {
			// The player state and current index are stored only when a playlist exists.
			editor.putString("playerState", playlist.getPlayerState().name());
			editor.putInt("currentTrack", playlist.getCurrentIndex());
		}
		editor.commit();
	}

	/** A single toast is reused, so a new message replaces the one shown. */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// Null and empty messages show nothing.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			toast.setText(message);
			toast.show();
		}
	}

	private void showError(int resId) {
		// Errors use a fresh long toast, apart from the shared short one.
		Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
	}

	private void setTotalTime(String t) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(t);
		}
	}

	final void setCurrentTime(String t) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(t);
		}
	}

	final void setTrackTitle(String title) {
		// Kept even without the view, so it survives in the saved state.
		statusText = title;
		// The view is looked up again after onStop or playTrack has cleared it.
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/** True if the audio service is using this screen's playlist. */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/** True unless the device reports no telephony; the ringtone entry depends on it. */
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as telephony.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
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
			// Only the three RingtoneManager types used by the context menu are accepted.
			throw new IllegalArgumentException("Invalid type: " + type);
		}
	}

	private void setAsRingtone(int index, int type) {
		// External storage must be mounted before anything else is checked.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
					Toast.LENGTH_LONG).show();
			return;
		}
		if (playlist == null) {
			showError(R.string.error_no_playlist);
			return;
		}
		AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
		if (item == null) {
			showError(R.string.error_could_not_get_selected_item);
		} else if (item.getTrackType().isLiveStream()) {
			Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
					Toast.LENGTH_LONG).show();
		} else if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
			Intent setRingtone = new Intent(this, SetRingtoneService.class);
			setRingtone.putExtra("com.sydatra.naik.hashamdev.SetRingtoneService.AUDIO_ITEM", item);
			// The playlist folder is sent along so the service can locate the item's file.
			setRingtone.putExtra("com.sydatra.naik.hashamdev.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
			setRingtone.putExtra("com.sydatra.naik.hashamdev.SetRingtoneService.RINGTONE_TYPE", type);
			startService(setRingtone);
		} else {
			showError(R.string.unable_to_set_ringtone_on_wifi);
		}
	}

	private Intent createShareIntent() {
		String shareText = "";
		if (audioService != null && audioService.hasTrack()) {
			// The service's now-playing text, unless it is the "no track" text, then a link's uri.
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isLink()) {
				// A link's uri is appended after a space, or stands alone when there was no text.
				shareText += (shareText.length() > 0 ? " " : "") + item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareText = buildNowPlayingText(playlist.getCurrentItem());
		}
		if (shareText.length() == 0) {
			// The fallback names the themed app title.
			shareText = getString(R.string.listening_to, ActivityUtils.getAppTitle(this, themeIndex));
		}
		return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, shareText);
	}

	/**
	 * "Listening to" the title with its non-empty tags in brackets, e.g. "Talk (A, B)", and a link's
	 * uri after it; without a title, the uri.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String text = "";
		if (item != null) {
			text = item.getTitle();
			if (text != null && text.length() > 0) {
				StringBuilder tags = new StringBuilder();
				// Tags are joined with ", " in artist, album, year order, skipping empty ones. For
				// example, artist "A" and year "1999" give "(A, 1999)".
				for (String tag : new String[] {item.getArtist(), item.getAlbum(), item.getYear()}) {
					if (tag != null && tag.length() > 0) {
						tags.append(tags.length() > 0 ? ", " : "").append(tag);
					}
				}
				if (tags.length() > 0) {
					text += " (" + tags + ")";
				}
				if (item.isLink()) {
					text += " " + item.getUri();
				}
			} else {
				// An item without a title falls back to its uri, or to empty when that is null.
				text = item.getUri() != null ? item.getUri() : "";
			}
		}
		return getString(R.string.listening_to, text);
	}
}

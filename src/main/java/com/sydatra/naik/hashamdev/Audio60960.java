/*
 * Shows one playlist of audio tracks in a list with play, pause, previous and next controls, a
 * seek bar and shuffle and repeat indicators. onStart binds AudioService and AudioCacheService and
 * registers three broadcast receivers; onStop undoes all of it, and between the two those
 * receivers reach back into the package-private fields and static helpers here to move the seek
 * bar, title and rows. The playlist is either built straight from resource arrays or, when
 * expandable, loaded or expanded by the Audio60960_PlaylistManager service, which hands it back
 * through its static current playlist. Shuffle and repeat modes live in shared preferences and are
 * pushed to both the local and the service's playlist.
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

public class Audio60960 extends SherlockListActivity implements View.OnClickListener {
    private ImageView backgroundImage;
    /**
     * -1 until onCreate looks the theme up; the value also picks the app title used in share text.
     */
    int themeIndex = -1;

    /**
     * Gates for the ringtone, alarm, notification and share actions in both context-menu methods;
     * this class never sets them to false.
     */
    private boolean ringtoneEnabled = true;
    private boolean alarmEnabled = true;
    private boolean notificationEnabled = true;
    /**
     * Decides in onCreateOptionsMenu whether the share action provider is set up or the share item
     * removed.
     */
    private boolean shareMenuEnabled = true;
    private boolean shareEnabled = true;

    /**
     * True when the playlist comes from the playlist manager service rather than being built in
     * onCreate; it decides whether onStop saves and onRestart reloads, and it survives recreation
     * through the instance state.
     */
    private boolean playlistExpandable;
    /**
     * Package-private because PlaylistManagerReceiver replaces it when a loaded or expanded
     * playlist arrives.
     */
    Playlist playlist;
    private TextView trackTitleView;
    /**
     * Looked up on first use by setCurrentTime; showCurrentTime skips its work while it is null.
     */
    TextView currentTimeView;
    private TextView totalTimeView;
    SeekBar seekBar;
    /**
     * At most one cache-state scan runs at a time: refreshCacheStates cancels the previous task,
     * and onStop cancels and drops it.
     */
    private CacheSyncTask2 cacheRefreshTask;
    /**
     * One toast reused by showToast, so a new message replaces the one on screen instead of
     * queueing behind it.
     */
    private Toast toast = null;
    /**
     * Read from the podcast preferences on each onStart.
     */
    private PlayerType playbackType = PlayerType.STREAM;
    private static boolean sEnabled = true;
    private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
    /**
     * Set while the track info dialog is open; onPrepareDialog fills the dialog only when it is
     * true, and it is saved and restored across recreation.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * Text for the track info dialog sections; an empty or null value hides that section, and all
     * of them are saved in the instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the track info dialog, saved only while the dialog shows and restored by
     * a posted runnable once layout is done.
     */
    int trackInfoScrollY;
    // The item we should use to get more track info in the background.
    AudioItem trackInfoItem;
    TrackInfoTask metadataTask;
    /**
     * Compared with a stream's URI in isNewHtml to decide whether remote metadata must be fetched
     * again; volatile, so a write from another thread is seen by the UI thread.
     */
    volatile String lastHtml;
    /**
     * Last text passed to setTrackTitle; it restores the title after recreation and is compared
     * with the no_track string by AudioServiceReceiver.
     */
    String statusText;
    /**
     * Null when the options menu does not exist yet or holds no refresh item.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner request made before refreshMenuItem existed; onCreateOptionsMenu replays
     * it.
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps its refresh item; set when the playlist is expandable.
     */
    private boolean refreshNeeded;
    /**
     * Added to list positions to get playlist indices; it stays 0 in this class, so a row's
     * position is its playlist index.
     */
    private int listOffset;
    CacheSyncTask2 listLoader;
    /**
     * When true, the next updateListView may start track 0, then clears the flag.
     */
    boolean pendingSync;
    boolean blinkVisible = false;

    /**
     * Created with the activity, so runnables posted to it run on the UI thread's looper.
     */
    private final Handler uiHandler = new Handler();

    AudioService audioService;
    AudioCacheService audioCacheService;

    private ServiceConnection audioServiceConnection = new PlayerServiceConnection4(this);

    private ServiceConnection cacheServiceConnection = new CacheServiceConnection7(this);

    private Audio60960$AudioServiceReceiver audioServiceReceiver;
    private Audio60960$SetRingtoneReceiver setRingtoneReceiver;
    private Audio60960$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Together with bindingStarted this keeps onStart from binding the player service again while
     * a bind is pending or done; onStop clears both after unbinding.
     */
    boolean serviceBound = false;
    private boolean bindingStarted = false;
    boolean cacheBound;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean configChanging;

    /**
     * List scroll state restored in onRestoreInstanceState and applied once in onResume.
     */
    private Parcelable listState;
    /**
     * Screen rotation captured in onCreate; stays -1 when no display was found.
     */
    private int displayRotation = -1;
	/**
	 * Drives the blinking time label used while paused; showCurrentTime stops it.
	 */
	ProgressController progressTicker = new ProgressController(new ControlBlinkRunnable(this));
	/**
	 * Posted on the seek bar one second ahead by updateSeekBar while the service is playing.
	 */
	Runnable seekUpdateRunnable = new ProgressUpdateRunnable5(this);

    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Preference file and keys for the shuffle and repeat modes; both hold enum names read back
     * with valueOf.
     */
    private static final String PREFERENCES_NAME = "com.sydatra.naik.hashamdev.AudioActivity";
    private static final String PLAYLIST_SHUFFLE_MODE_PREFERENCE = "PLAYLIST_MODE";
    private static final String PLAYLIST_REPEAT_MODE_PREFERENCE = "REPEAT_MODE";

    /**
     * Ids passed to showDialog; onCreateDialog builds each dialog once and onPrepareDialog refills
     * it on every show.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Many static helpers below take the activity as a parameter so the receivers and helper
	 * classes in this package can reach its private methods and fields.
	 */
	static String formatTime(int millis) {
		return TimeFormatter.format(millis);
	}

	static void refreshListView(Audio60960 audio, ListView listView) {
		audio.updateListView(listView);
	}

	/**
	 * Fills the track info fields from the shoutcast metadata of a stream.
	 */
	static void setShoutcastInfo(Audio60960 audio, AudioItem item, TrackMetadata info) {
		// Metadata counts as present only when non-null and not the very TrackMetadata.empty()
		// object, compared by reference.
		if (info != null && info != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// Example: item title Radio with song Live Set gives Radio, a blank line, then Live
			// Set; an empty song title leaves just Radio.
			if (info.getSongTitle().length() > 0) {
				audio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
			} else {
				audio.trackInfoTitle = item.getTitle();
			}
			// Five lines: online when status is non-zero and offline at 0, then current and unique
			// listeners, peak, maximum and bitrate, each through its format string.
			audio.trackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0 ? audio.getString(R.string.metadata_status_online)
							: audio.getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(audio.getString(R.string.metadata_current_listeners,
							Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
					.append(lineSeparator)
					.append(audio.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(info.getPeakListeners()))).append(lineSeparator)
					.append(audio.getString(R.string.metadata_max_listeners,
							Integer.valueOf(info.getMaxListeners()))).append(lineSeparator)
					.append(audio.getString(R.string.metadata_bitrate,
							Integer.valueOf(info.getBitrate()))).toString();
		} else {
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = "";
		}
		// Artist, album and year are always empty for a stream, so onPrepareDialog hides those
		// sections; the description comes from the item.
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getDescription();
	}

	static boolean traceStateEnabled() {
		return true;
	}

	/**
	 * True only with the cache service bound, a non-empty location and an existing file at the
	 * path the service maps it to; an unbound service gives false whatever the file system holds.
	 */
	static boolean isCached(Audio60960 audio, String location) {
		return audio.audioCacheService != null && location != null && location.length() > 0
				&& new File(audio.audioCacheService.getCacheFilePath(location)).exists();
	}

	static void showTrackInfo(Audio60960 audio, AudioItem item, TrackMetadata info) {
		audio.postTrackInfo(item, info);
	}

	/**
	 * Makes the given playlist point at the same item as the service's playlist
	 * and hands it to the service.
	 */
	static void syncServicePlaylist(Audio60960 audio, Playlist newPlaylist) {
		// Nothing happens without a bound service or a new playlist.
		if (audio.audioService != null && newPlaylist != null) {
			Playlist p = audio.audioService.getPlaylist();
			if (p != null) {
				Playlist.checkConsistency();
				// When isSame reports the service already holds the activity's current playlist,
				// no index is copied; only the player state is set and the list handed over.
				if (!p.isSame(audio.playlist)) {
					// A service playlist that does not match the new one is left alone, and the
					// new list is not handed to the service.
					if (!p.matches(newPlaylist)) {
						return;
					}
					// Uses the service playlist's current index when the new list holds the item the
					// service is playing there. Otherwise it looks the playing item up in the new list,
					// first by item, then by location.
					int newIdx = p.getCurrentIndex();
					// Example: the service is at index 3; if item 3 of the new list is the
					// service's current item, 3 is kept, otherwise the item is searched by
					// identity and then by URI, and a result of -1 leaves the new list's index
					// untouched.
					if (!newPlaylist.isValidIndex(newIdx) || !AudioItem.isSame(newPlaylist.getItem(newIdx), audio.audioService.getCurrentItem())) {
						AudioItem item = audio.audioService.getCurrentItem();
						if (item != null) {
							newIdx = newPlaylist.indexOf(item);
							if (newIdx == -1) {
								newIdx = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							newIdx = -1;
						}
					}
					if (newPlaylist.isValidIndex(newIdx)) {
						newPlaylist.setCurrentIndex(newIdx);
					}
				}
				// The new list takes the service's player state whenever the service has a
				// playlist.
				newPlaylist.setPlayerState(audio.audioService.getState());
			}

			// Associate the new playlist with the audioService.
			audio.audioService.setPlaylist(newPlaylist);
			audio.audioService.refreshPlaylist();
		}
	}

	static void setPlayPauseState(Audio60960 audio, boolean playing) {
		audio.updatePlayPauseButtons(playing);
	}

	static boolean tracePositionEnabled() {
		return false;
	}

	static boolean checkNewHtml(Audio60960 audio, String html) {
		return audio.isNewHtml(html);
	}

	static boolean traceNowPlayingEnabled() {
		return true;
	}

	static int resetTrackInfoScroll(Audio60960 audio) {
		audio.trackInfoScrollY = 0;
		return 0;
	}

	static boolean traceCacheEnabled() {
		return false;
	}

	static AudioItem clearTrackInfoItem(Audio60960 audio) {
		audio.trackInfoItem = null;
		return null;
	}

	static TrackInfoTask clearMetadataTask(Audio60960 audio) {
		audio.metadataTask = null;
		return null;
	}

	/**
	 * Stops the blink and leaves the label visible; with either the ticker or the view null
	 * nothing changes.
	 */
	static void showCurrentTime(Audio60960 audio) {
		if (audio.progressTicker != null && audio.currentTimeView != null) {
			audio.progressTicker.stop();
			audio.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * onStop clears seekBar, so it is looked up again first; the time label is set to 0:00 even
	 * when no seek bar is found.
	 */
	static void resetSeekBar(Audio60960 audio) {
		if (audio.seekBar == null) {
			audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
		}
		if (audio.seekBar != null) {
			audio.seekBar.setProgress(0);
		}
		audio.setCurrentTime("0:00");
	}

	static void blinkCurrentTime(Audio60960 audio) {
		if (audio.progressTicker != null) {
			audio.progressTicker.start();
		}
	}

	static void updateIndicators(Audio60960 audio) {
		audio.updateShuffleIndicator(audio.getPlaylistMode());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}

	static void playFirstTrack(Audio60960 audio) {
		audio.playTrack(0);
	}

	static boolean clearPendingSync(Audio60960 audio) {
		audio.pendingSync = false;
		return false;
	}

	static CacheSyncTask2 clearListLoader(Audio60960 audio) {
		audio.listLoader = null;
		return null;
	}

	/**
	 * Each refresh cancels any running scan and starts a fresh task, which is given the activity
	 * before execute so its work can reach the list and services.
	 */
	final void refreshCacheStates() {
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
		}
		cacheRefreshTask = new CacheSyncTask2();
		cacheRefreshTask.audio = this;
		cacheRefreshTask.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Item ids carry the row's list position and group ids name the action; listOffset turns the
	 * position back into a playlist index. Handled groups return true, an unknown group goes
	 * straight to the superclass, and id -1 skips the switch.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		boolean result;
		if (menuItem.getItemId() != -1) {
			int index = listOffset + menuItem.getItemId();
			AudioItem item;
			switch (menuItem.getGroupId()) {
			case 1:
				// Each sound action runs only while its enabled flag is set; setAsRingtone makes
				// the remaining checks.
				if (ringtoneEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
					// Share text is the item's now-playing line, falling back to the app title; an
					// unknown item or no playlist shows an error toast and starts nothing.
					Intent share = null;
					if (playlist != null) {
						item = playlist.getItem(index);
						if (item != null) {
							String text = buildNowPlayingText(item);
                            if (text.length() == 0) {
								text = getString(R.string.listening_to, ActivityUtils.getAppTitle(this, themeIndex));
							}
							share = new Intent(Intent.ACTION_SEND);
							share.setType("text/plain");
							share.putExtra(Intent.EXTRA_TEXT, text);
						} else {
							Toast error_toast = Toast.makeText(this,
							R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
							error_toast.show();
						}
					} else {
						Toast error_toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
						error_toast.show();
					}
					if (share != null) startActivity(share);
				}
				break;
			case 6:
				/* Show the track info */
				if (playlist != null) {
					item = playlist.getItem(index);
					if (item != null) {
						item.getTrackType().isLiveStream();
						trackInfoItem = item;
						// Only records the item; onPrepareDialog for this dialog id starts the
						// fetch that fills the track info.
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			case 11:
				/* Play the track after downloading */
				if (playlist != null) {
					item = playlist.getItem(index);
					if (item != null) {
                        // Must be downloadable and not a live stream.
                        if (item.isCacheable()) {
							if (!item.getTrackType().isLiveStream()) {
								// With the cache service bound the download goes straight to it;
								// otherwise a DOWNLOAD intent starts the service with autoplay
								// set.
								if (audioCacheService != null) {
									audioCacheService.download(item.getUri(), false, true);
								} else {
									Intent downloadIntent = new Intent("com.sydatra.naik.hashamdev.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(), AudioCacheService.class);
									downloadIntent.putExtra("com.sydatra.naik.hashamdev.extra.FROM_URI", item.getUri());
									downloadIntent.putExtra("com.sydatra.naik.hashamdev.extra.AUTOPLAY", true);
									startService(downloadIntent);
								}
							}
						}
					}
				}
				break;
			case 12:
				/* Download for later listening */
				if (playlist != null) {
					item = playlist.getItem(index);
					if (item != null) {
                        // Must be downloadable and not a live stream.
                        if (item.isCacheable()) {
							if (!item.getTrackType().isLiveStream()) {
								// Same as group 11 but with autoplay off, so the file is only
								// stored for later.
								if (audioCacheService != null) {
									audioCacheService.download(item.getUri(), false, false);
								} else {
									Intent downloadIntent = new Intent("com.sydatra.naik.hashamdev.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(), AudioCacheService.class);
									downloadIntent.putExtra("com.sydatra.naik.hashamdev.extra.FROM_URI", item.getUri());
									downloadIntent.putExtra("com.sydatra.naik.hashamdev.extra.AUTOPLAY", false);
									startService(downloadIntent);
								}
							}
						}
					}
				}
				break;
			case 13:
				if (playlist != null) {
					if (audioCacheService != null) {
						item = playlist.getItem(index);
						if (item != null) {
							// Cancelling needs a bound cache service; otherwise the choice does
							// nothing.
							audioCacheService.cancelDownload(item.getUri());
						}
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
				/* Pause this track if it is the one being played */
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					// Pause and stop act only on the current track of the playlist the service is
					// playing; the service's playlist is refreshed and auto-resume turned off
					// before the intent is sent.
					audioService.refreshPlaylist();
					audioService.setAutoResume(false);
					Intent pause = new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(pause);
				}
				break;
			case 17:
				/* Stop this track if it is the one being played */
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.refreshPlaylist();
					audioService.setAutoResume(false);
					Intent stopIt = new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(stopIt);
				}
				break;
			case 18:
				/* Reset the cache state of this track */
				if (audioService != null && playlist != null) {
					boolean refresh;
					// The current track also seeks to 0; any track has its cached progress set to
					// 0 when the cache service is bound, and the rows are redrawn only when
					// something changed.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(index), 0);
						}
						refresh = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(index), 0);
						refresh = true;
					} else {
						refresh = false;
					}
					if (refresh) {
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				/* Delete the cached copy of this track */
				if (playlist != null) {
					item = playlist.getItem(index);
					if (item != null) {
						// Deletes through the bound cache service, or starts it with a DELETE
						// intent when it is not bound.
						if (audioCacheService != null) {
							audioCacheService.deleteItem(item.getUri());
						} else {
							Intent deleteIntent = new Intent("com.sydatra.naik.hashamdev.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.sydatra.naik.hashamdev.extra.FROM_URI", item.getUri());
							startService(deleteIntent);
						}
					}
				}
				break;
			// Unknown groups return the superclass result directly instead of true.
			default:
				return super.onContextItemSelected(menuItem);
			}
			result = true;
		} else {
			result = super.onContextItemSelected(menuItem);
		}
		return result;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// The layout must be set before any findViewById below.
		setContentView(R.layout.audio_list);

        // Inflate the playback controls.
        ViewStub ctrl = (ViewStub) findViewById(R.id.music_controls);
		// The controls stub is inflated once; NO_ID keeps the inflated layout's own id, and an
		// inflation that yields nothing hides the stub.
		if (ctrl != null) {
			ctrl.setLayoutResource(R.layout.music_controls);
			ctrl.setInflatedId(View.NO_ID);
			View inflated = ctrl.inflate();
			if (inflated == null) {
				ctrl.setVisibility(View.GONE);
			} else {
				TextView tv = (TextView) inflated.findViewById(R.id.track_title);
				if (tv != null) {
					try {
						// A colour that fails to parse leaves the title in its default colour.
						tv.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException ex) {
						// Keep the default text color.
					}
				}
			}
		}

		// Play, pause, prev, next and the two indicator boxes all report to onClick; views that
		// are not found are skipped.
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

		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}
		button = (ImageButton) findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}

		// Set up the indicators
		View v = findViewById(R.id.indicator_shuffle_box);
		if (v != null) {
			v.setOnClickListener(this);
		}
		v = findViewById(R.id.indicator_repeat_box);
		if (v != null) {
			v.setOnClickListener(this);
		}

		// Looked up only while still -1, the initial value.
		if (themeIndex == -1) {
			themeIndex = ActivityUtils.getThemeIndex((Context) this);
		}

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			// The action bar is set up and themed only when the support action bar exists.
			ActivityUtils.setupActionBar(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
			ActivityUtils.applyTheme(this, actionBar, themeIndex);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

        // Set up the background image
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio60960_background_image);
		}

		final View frostingLayout = findViewById(R.id.background_frosting);
		if (frostingLayout != null) {
			frostingLayout.setBackgroundColor(0x7f333333);
		}

		boolean restoringTrackInfo;

		// After recreation the track info texts, title, spinner and refresh flags are restored
		// from the keys onSaveInstanceState wrote.
		if (icicle != null) {
			boolean wasShowingTrackInfo = showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
			lastHtml = icicle.getString("LastBad7Html");
			trackInfoItem = (AudioItem) icicle.getParcelable("GettingTrackInfo");
			// True when a fetch was pending or the dialog was open; it sets the reload below to
			// accept no saved playlist age.
			restoringTrackInfo = trackInfoItem != null || wasShowingTrackInfo;
			trackInfoTitle = icicle.getString("TrackInfoTitle");
			trackInfoAlbum = icicle.getString("TrackInfoAlbum");
			trackInfoArtist = icicle.getString("TrackInfoArtist");
			trackInfoYear = icicle.getString("TrackInfoYear");
			trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
			trackInfoDescription = icicle.getString("TrackInfoDescription");
			trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);

			statusText = icicle.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = icicle.getBoolean("StartProgressWhenActionReady");
			refreshNeeded = icicle.getBoolean("NeedRefreshAction");
			playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}

		// Cleared here, so only code that sets it later makes updateListView start track 0.
		pendingSync = false;

		// When the manager is idle, an expandable playlist is requested from it and arrives later
		// by broadcast; otherwise the playlist is built here from the resource arrays and shown at
		// once.
		if (!Audio60960_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio60960_track_types, R.array.Audio60960_track_files);
			if (playlistExpandable) {
				refreshNeeded = true;

				// Reload right away while track info is pending, otherwise accept a playlist up to a day old.
				long maxAge = (!showingTrackInfo && !restoringTrackInfo) ? AlarmManager.INTERVAL_DAY : 0L;
                loadPlaylist(maxAge);
			} else {
				// Shuffle and repeat come from preferences, and the id is the same one
				// expandPlaylist uses.
				playlist = new PlaylistBuilder(this)
						.setId("Audio60960/playlist_456750_391844_60960")
						.setTracks(
								this, R.array.Audio60960_track_files,
								R.array.Audio60960_track_titles,
								R.array.Audio60960_track_descriptions,
								R.array.Audio60960_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwnerClass(getClass().getName())
						.build();

                // Now we should just initialize the list view...
				updateListView(listView);
			}
		} else {
            // With the manager busy, its broadcast will deliver the playlist; a fresh start only
            // recomputes the flags, and a restore keeps the saved ones.
            if (icicle == null) {
				refreshNeeded = playlistExpandable = Playlist.isExpandable(this, R.array.Audio60960_track_types,
						R.array.Audio60960_track_files);
			}

			// The spinner is shown now, or queued through progressPending until the menu exists.
			if (Audio60960_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		AudioHelper.init(this);

        /*
         * We want to be able to find the screen rotation position so we can
         * tell when it changes.
         */
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Each entry's item id is the row position and its group id the action that
		// onContextItemSelected switches on; nothing is added for an index outside the playlist.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				// Track info is offered only when the item exists; otherwise a generic header is
				// used and the sound and share entries are still added.
				menu.setHeaderTitle(item.getTitle());
				menu.add(6/* Grp */, info.position, 0/* order */, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs hasTelephony() to return true, the same test
			// setAsRingtone applies.
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1/* Grp */, info.position, 0/* order */, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2/* Grp */, info.position, 0/* order */, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3/* Grp */, info.position, 0/* order */, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4/* Grp */, info.position, 0/* order */,  R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result;
		switch (id) {
		case DIALOG_ABOUT:
            result = AboutDialogs.createAboutDialog(this);
            break;
        case DIALOG_TRACK_INFO:
            LayoutInflater inflater = LayoutInflater.from(this);
            // Kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach its
            // children.
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            result = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new ConfirmDialogListener(this))
                    .setOnCancelListener(new CancelDialogListener(this))
                    .create();
            break;
        // Indeterminate progress shown while the metadata task runs; cancelling it goes to
        // CancelTaskDialogListener.
        case DIALOG_GETTING_TRACK_INFO:
            ProgressDialog pd = new ProgressDialog(this);
            result = pd;
            pd.setMessage(getString(R.string.getting_track_info));
            pd.setIndeterminate(true);
            pd.setOnCancelListener(new CancelTaskDialogListener(this));
            break;
        default:
            result = super.onCreateDialog(id);
            break;
        }
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result;

		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				// The provider gets a share intent built now, so it reflects the track playing
				// when the menu was created.
				ShareActionProvider sap = (ShareActionProvider) 
						item.getActionProvider();
				if (sap != null) {
					sap.setShareHistoryFileName("share_history.xml");
					sap.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// Default items are appended after the audio items.
		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only while refreshNeeded is set; a spinner asked for before the
		// menu existed is shown now.
		if (refreshNeeded) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
            }
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		result = super.onCreateOptionsMenu(menu);
		return result;
	}

	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService svc = audioService;

		// Cancels a running metadata fetch and drops the pending item; the service reference is
		// only cleared here, as unbinding happens in onStop.
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		trackInfoItem = null;

		audioService = null;

        // Release the background image.
		if (backgroundImage != null) {
			// Both the image and background drawables are released before the view reference is
			// dropped.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		int index = listOffset + position;
		// The row's position plus listOffset is the playlist index; a negative index starts
		// nothing.
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		/* Handle item selection */
		switch (item.getItemId()) {
		case R.id.stop:
			// Stop goes to the service as an intent; with no service bound the item is still
			// reported handled.
			if (audioService != null) {
				Intent stopIt = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stopIt);
			}
			result = true;
			break;
		case R.id.refresh:
            // Save list position and playlist position using preferences.
            savePlaybackState();

			// savePlaybackState keeps the list position first, then expandPlaylist rebuilds the
			// playlist through the manager with the spinner shown.
			expandPlaylist();

			result = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			result = true;
			break;
		case R.id.shuffle_mode_on:
			setShuffleMode(PlaylistMode.SHUFFLE, null);
			// Returning false lets ActivityUtils and the superclass still see the item after the
			// mode has changed.
			result = false;
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlaylistMode.SEQUENTIAL, null);
			result = false;
			break;
		case R.id.repeat_mode_off:
			// Repeat entries are handled only with a playlist; without one they fall through to
			// ActivityUtils and the superclass.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
				break;
			}
			result = false;
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
				break;
			}
			result = false;
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
				break;
			}
			result = false;
			break;
		case R.id.goto_current_track:
			// Shows the no_current_track toast and reports the item handled.
			if (playlist != null) {
				AudioService svc = audioService;
			}
			Toast error_toast = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
			error_toast.show();
			result = true;
			break;
		default:
			result = false;
			break;
		}

		// The item reaches ActivityUtils, then the superclass, only if no case above returned true.
		return result || ActivityUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);

		super.onPause();

		// The list position and the playlist's state and index are written on every pause, so
		// updateListView can restore the position.
		savePlaybackState();

		// Resets the flag set in onRetainNonConfigurationInstance.
		configChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Runs each time a dialog is shown. The track info dialog is filled only while
		// showingTrackInfo is set and its view exists; each section's heading, line and text are
		// shown together when its string is non-empty and hidden together otherwise.
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					// An empty or null title shows the track_has_no_title text instead.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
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

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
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

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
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

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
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

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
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
						ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							// Restore the scroll position once the layout is done.
							sv.post(new ScrollToPositionRunnable3(this, sv));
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
			// Starts the fetch behind the progress dialog. A live stream whose URI differs from
			// lastHtml gets a remote metadata task and one with the same URI gets empty metadata
			// at once; other items use AssetMetadataTask for assets and FileInfoTask for files.
			// Each task is kept in metadataTask so onDestroy can cancel it.
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					if (isNewHtml(item.getUri())) {
						trackInfoItem = item;
						TrackLoadListener callback = new TrackLoadListener(this, item);
						RemoteMetadataTask task = new RemoteMetadataTask(callback);
						metadataTask = task;
						task.execute(new String[]{item.getUri()});
					} else {
						postTrackInfo(item, TrackMetadata.empty());
					}
				} else {
					trackInfoItem = item;
					TrackInfoCallback3 listener = new TrackInfoCallback3(this, item);
					if (item.isAsset()) {
						AssetMetadataTask task = new AssetMetadataTask(listener);
						metadataTask = task;
						try {
							String fileName = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Example: folder audio and file a.mp3 give audio/a.mp3; a null or
							// empty folder leaves a.mp3.
							String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
							task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
						} catch (IOException ex) {
							ex.printStackTrace();
							metadataTask = null;
							trackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new TrackInfoUpdateRunnable(this, item));
							}
						}
					} else {
						FileInfoTask task = new FileInfoTask(listener);
						metadataTask = task;
						task.execute(new String[]{item.getUri()});
					}
				}
			} else if (uiHandler != null) {
				// No item to fetch: the error runnable is posted instead.
				uiHandler.post(new TrackInfoErrorRunnable(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu subMenu = shuffleItem.getSubMenu();
			if (subMenu != null) {
				// The shuffle and repeat submenus check the entries matching the modes read from
				// preferences; a repeat mode outside the three cases checks off.
				MenuItem checked = subMenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL
						? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (checked != null) {
					checked.setChecked(true);
				}
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu subMenu = repeatItem.getSubMenu();
			if (subMenu != null) {
				RepeatMode mode = getRepeatMode();
				int checkedId;
				switch (mode) {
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
				MenuItem checked = subMenu.findItem(checkedId);
				if (checked != null) {
					checked.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
        // Only an expandable playlist is refreshed: an EXPANDED status re-expands it, a SAVED one
        // reloads the saved file accepting up to a day of age, and other statuses change nothing.
        if (playlistExpandable) {
			LifecycleHelper.onRestart();

			PlaylistStatus status = Audio60960_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(AlarmManager.INTERVAL_DAY);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle icicle) {
		super.onRestoreInstanceState(icicle);
		// Kept until onResume, which applies it to the list once and clears it.
		listState = icicle.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			this.getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	/**
	 * Runs when the activity is recreated for a configuration change; it marks configChanging and
	 * keeps nothing of its own.
	 */
	@Override
    public Object onRetainNonConfigurationInstance() {
		configChanging = true;
        return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list's scroll state is stored under listState for onRestoreInstanceState.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		// The pending item is saved only while a fetch is under way; onCreate treats its presence
		// as a track info restore.
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read only while the dialog is open; otherwise no key is written and
		// onCreate restores 0.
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
		// statusText restores the title in onCreate.
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		// Apply the theme to the action bar
		ActivityUtils.refreshActionBar(getSupportActionBar(), themeIndex);

		// The player type preference is re-read on every start.
		playbackType = PodcastPreferences.getPlayerType(this);

		// The player service is bound only when neither bound nor binding; bindingStarted stops a
		// second bind while the first is pending.
		if (!serviceBound && !bindingStarted) {
			bindingStarted = true;

			Intent i = new Intent("com.sydatra.naik.hashamdev.audio.action.START", null, this, AudioService.class);
			i.putExtra("com.sydatra.naik.hashamdev.extra.PLAYER_TYPE", 0);
			bindService(i, audioServiceConnection, BIND_AUTO_CREATE);
		}
		// The cache service is bound on every start; onStop unbinds it only when cacheBound is
		// set.
		bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);

		// Each receiver is created and registered once per start: onStop unregisters it and nulls
		// the field, so the next start registers a fresh one.
		if (audioServiceReceiver == null) {
			IntentFilter audioServiceFilter = new IntentFilter("com.sydatra.naik.hashamdev.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction("com.sydatra.naik.hashamdev.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("com.sydatra.naik.hashamdev.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("com.sydatra.naik.hashamdev.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("com.sydatra.naik.hashamdev.broadcast.ERROR");
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio60960$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioServiceFilter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter("com.sydatra.naik.hashamdev.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.sydatra.naik.hashamdev.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio60960$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, ringtoneFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.sydatra.naik.hashamdev.Audio60960.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.sydatra.naik.hashamdev.Audio60960.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.sydatra.naik.hashamdev.Audio60960.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.sydatra.naik.hashamdev.Audio60960.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.sydatra.naik.hashamdev.Audio60960.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio60960$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

        // Initialize the seek bar for the activity.
		updateSeekBar();
	}

	/***
	 * Helper method to update the UI to reflect whether the player is playing.
	 */
	final void updateSeekBar() {
		// The seek bar is looked up on every call because onStop clears the field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The bar is enabled only while the service is playing this activity's playlist;
			// otherwise it is just disabled and the buttons are left alone.
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					// The bar's max is the track duration, so positions from the service map
					// straight onto it.
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					// A position of -1 counts as unknown and shows 0:00; a duration of -1 is
					// handled the same way below.
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int total = audioService.getDuration();
					if (total != -1){
                        setTotalTime(TimeFormatter.format(total));
					} else{
                        setTotalTime("0:00");
					}

                    // While playing, seekUpdateRunnable is posted a second ahead to keep the bar
                    // moving.
                    if (audioService.isPlaying()) {
						seekBar.postDelayed(seekUpdateRunnable, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on each call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener22(this));
				updatePlayPauseButtons(audioService.isPlaying());

			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved unless the manager is already saving or expanding it.
		if (playlistExpandable && !Audio60960_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}
		// Clearing both flags lets the next onStart bind again.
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

		// View references are dropped so later calls look the views up again.
		trackTitleView = null;
		seekBar = null;

		// Any spinner is removed, and progressPending is cleared with it.
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService svc = audioService;
	}

	/**
	 * Asks the playlist manager service to load the saved JSON playlist no older than
	 * maxAgeMillis; the answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to
	 * PlaylistManagerReceiver.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent loadIntent = new Intent("com.sydatra.naik.hashamdev.Audio60960.PlaylistManager.action.LOAD",
				null, this, Audio60960_PlaylistManager.class);
		loadIntent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME", "Audio60960_playlist.json");
		loadIntent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

        startService(loadIntent);
	}

	/**
	 * Shows the current playlist in the list and restores the saved list position.
	 *
	 * @param listView - the list
	 */
	private void updateListView(ListView listView) {
		if (listView != null) {
			// The adapter is created on the first call and later only given the new playlist, so
			// the ListView keeps one adapter.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this,
					playlist, R.layout.audio_list_row_audio60960));
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}
			// The first visible row and its pixel offset come from the values savePlaybackState
			// wrote, 0 and 0 when none were saved.
			SharedPreferences state = getPreferences(MODE_PRIVATE);
			if (state != null) {
				int listIndex = state.getInt("listIndex", 0);
				int listTop = state.getInt("listTop", 0);

                // Restore previous position (including item index and offset)
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// A pending start plays track 0 only when the service is idle, or active on some other
			// playlist; the flag is cleared either way once a playlist and service exist.
			if (pendingSync && playlist != null && audioService != null) {
				boolean isActivePlaylist = playlist.matches(audioService.getPlaylist());
				// Starts track 0 when the service is idle, or when it is active on a different
				// playlist.
				if (audioService.isIdle()
						|| (audioService.isActive() && !isActivePlaylist)) {
					playTrack(0);
				}
				pendingSync = false;
			}
		}
	}

	/**
	 * Marks the fetch finished by clearing the task and item, then posts TrackLoadReady2 so the
	 * result is handled on the UI thread.
	 */
	private void postTrackInfo(AudioItem item, TrackMetadata info) {
		metadataTask = null;
		trackInfoItem = null;
		if (uiHandler != null) {
			uiHandler.post(new TrackLoadReady2(this, item, info));
		}
	}

	/**
	 * Modes outside the two cases show the shuffle-off icon, as SEQUENTIAL does.
	 */
	private void updateShuffleIndicator(PlaylistMode mode) {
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
	 * Applies a mode to the local playlist, the service's playlist and preferences, then updates
	 * the icon. Switching to SHUFFLE reorders the local list at once; switching to SEQUENTIAL only
	 * sets the mode and leaves the order as it is.
	 */
	private void setShuffleMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		} else {
			servicePlaylist = null;
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
			// Only shuffle the service's playlist when it isn't the one shuffled above.
			if (mode == PlaylistMode.SHUFFLE && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(mode);
		// commit writes synchronously, so getPlaylistMode reads the new value at once.
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_SHUFFLE_MODE_PREFERENCE, mode.name());
				editor.commit();
			}
		}
		// Only indicator taps pass a message; the menu passes null and shows no toast.
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void updateRepeatIndicator(RepeatMode mode) {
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
	 * The mode goes to the service, the local playlist, the indicator and preferences, in that
	 * order; a null or empty message skips the toast.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_REPEAT_MODE_PREFERENCE, mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Example: with row 5 the first visible and its top 20 pixels above the list, listIndex 5 and
	 * listTop -20 are stored, and setSelectionFromTop in updateListView puts the list back there.
	 * With no child views the offset is 0.
	 */
	private void savePlaybackState() {
		// Save list position and playlist position using preferences...
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = (view == null) ? 0 : view.getTop();
		SharedPreferences state = this.getPreferences(MODE_PRIVATE);
		if (state != null) {
			SharedPreferences.Editor editor = state.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				// The playlist's state and current index are stored only when a playlist exists.
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * A null value is never new; anything else is new unless it equals lastHtml.
	 */
	private boolean isNewHtml(String html) {
		return html != null && !html.equals(lastHtml);
	}

	/**
	 * Helper method to update the UI to reflect whether the player is playingPlaylist.
	 */
	private void updatePlayPauseButtons(boolean forceIsPlaying) {

		// The requested state counts only while the service plays this activity's playlist, so
		// playback of another playlist shows play. Exactly one of play and pause is visible when
		// both views exist.
		boolean isPlaying = forceIsPlaying && isPlayingPlaylist();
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

	/**
	 * Handles clicks on the playback controls and the mode indicators.
	 */
	@Override
	public void onClick(final View v) {
		if (v != null) {
			final int id = v.getId();
			// Play hands the activity's playlist to the service and starts it at the list's
			// current index, or 0 without a playlist.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent i = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					int trackNo = playlist != null ? playlist.getCurrentIndex() : 0;
					i.putExtra("com.sydatra.naik.hashamdev.extra.TRACK_INDEX", trackNo);
					i.putExtra("com.sydatra.naik.hashamdev.extra.PLAYER_TYPE", 0);
					startService(i);
				}

			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent i = new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(i);
				}

			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent i = new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(i);
				}

			} else if (id == R.id.prev) {
				// While the service plays this playlist, previous and next go to the service;
				// otherwise only the local current index moves and the rows are redrawn.
				if (isPlayingPlaylist()) {
					Intent i = new Intent(audioService.getPreviousAction(), null, this,
							audioService.getClass());
					startService(i);

				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast error_toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
					error_toast.show();
				}

			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent i = new Intent(audioService.getNextAction(), null,
							this, audioService.getClass());
					startService(i);

				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast error_toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
					error_toast.show();
				}

			} else if (id == R.id.indicator_shuffle_box) {
				// Each tap flips shuffle between SEQUENTIAL and SHUFFLE.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setShuffleMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}

			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				// Each tap cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast naming
				// the new mode.
				switch (mode) {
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

	/**
	 * Plays the indicated track.
	 */
	private void playTrack(int trackIndex) {
		// The current index is set first, even when the service is not bound and nothing plays.
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		// The adapter row at trackIndex must hold an item; rows and playlist indices coincide
		// here.
		if ((AudioItem) getListAdapter().getItem(trackIndex) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoResume(false);
			Intent i = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			i.putExtra("com.sydatra.naik.hashamdev.extra.TRACK_INDEX", trackIndex);
			startService(i);

			// Clearing the title view makes updateSeekBar fetch the service's now-playing text
			// again.
			trackTitleView = null;
			// When not yet bound, the play intent itself is used to bind; otherwise the seek bar
			// is refreshed right away.
			if (!serviceBound) {
				bindingStarted = true;
				bindService(i, audioServiceConnection, BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	private void showToast(String message) {
		if (message != null && message.length() > 0) {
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
				// Any type other than the three ringtone types throws IllegalArgumentException.
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	/**
	 * Updates UI to set the totalTimeView's text.
	 */
	private void setTotalTime(String t) {
		// Looked up on first use and kept; without the view the text is dropped.
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(t);
		}
	}

	/***
	 * Updates UI to set the currentTimeView's text.
	 */
	final void setCurrentTime(String t) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(t);
		}
	}

	/**
	 * Builds an empty playlist and asks the playlist manager service to
	 * expand it from the track resources.
	 */
	final void expandPlaylist() {
		Intent expand = new Intent("com.sydatra.naik.hashamdev.Audio60960.PlaylistManager.action.EXPAND",
				null, getApplicationContext(),
				Audio60960_PlaylistManager.class);

		// An empty playlist with the same id and the stored modes is put in the manager's static
		// slot; the service fills it from the four resource arrays, is asked to save it to the
		// JSON file, and answers with PLAYLIST_EXPANDED.
		Playlist list = new PlaylistBuilder(this)
				.setId("Audio60960/playlist_456750_391844_60960")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwnerClass(getClass().getName())
				.build();
		if (list != null) {
			Audio60960_PlaylistManager.setCurrentPlaylist(list);
			expand.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio60960_track_files);
			expand.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio60960_track_titles);
			expand.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio60960_track_descriptions);
			expand.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio60960_track_types);
			expand.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME",
					"Audio60960_playlist.json");
			expand.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(expand);
			// The spinner stays until PlaylistManagerReceiver hides it on PLAYLIST_EXPANDED or an
			// expanding error.
			showRefreshProgress();
		} else {
			// Without a playlist the user sees an error and the list is redrawn with the current
			// one.
			Toast error_toast = Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
			error_toast.show();
			// Update the list UI
			updateListView(this.getListView());
		}
	}

	/***
	 * Updates UI to set the trackTitleView's text.
	 */
	final void setTrackTitle(String title) {
		// statusText is updated even when no title view exists, so the text survives to the next
		// save.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	final RepeatMode getRepeatMode() {
		RepeatMode result = null;
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (prefs != null) {
			// Example: a stored ALL_TRACKS gives ALL_TRACKS and no stored value gives OFF; a
			// stored name the enum lacks throws. The playlist, service and OFF fallbacks apply
			// only when no preferences object is returned.
			result = RepeatMode.valueOf(prefs.getString(
					PLAYLIST_REPEAT_MODE_PREFERENCE, RepeatMode.OFF.name()));
		}
		if (result == null) {
			if (playlist != null) {
				result = playlist.getRepeatMode();
			} else if (audioService != null) {
				result = audioService.getRepeatMode();
			} else {
				result = RepeatMode.OFF;
			}
		}
		return result;
	}

	final PlaylistMode getPlaylistMode() {
		PlaylistMode result = null;
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (prefs != null) {
			// Same lookup as getRepeatMode, with SEQUENTIAL as the default.
			result = PlaylistMode.valueOf(prefs.getString(
					PLAYLIST_SHUFFLE_MODE_PREFERENCE, PlaylistMode.SEQUENTIAL.name()));
		}
		if (result == null) {
			if (playlist != null) {
				result = playlist.getPlaylistMode();
			} else if (audioService != null) {
				result = audioService.getPlaylistMode();
			} else {
				result = PlaylistMode.SEQUENTIAL;
			}
		}
		return result;
	}

	/**
	 * @return true if the audio service is using this activity's playlist.
	 */
	final boolean isPlayingPlaylist() {
		// Both a bound service and a playlist are needed; matches then decides.
		return audioService != null && playlist != null &&
				playlist.matches(audioService.getPlaylist());
	}

	/**
	 * @return whether this device has a telephony chip.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE gives
		// false.
		return telephonyManager == null
				|| telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Checks in order: external storage mounted, a playlist, an item at the index, not a live
	 * stream, then telephony for TYPE_RINGTONE; each failure shows its own toast. Only an item
	 * passing every check starts SetRingtoneService with the item, folder and type.
	 */
	private void setAsRingtone(int index, int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			Intent setRingtone = null;

			if (playlist != null) {
				AudioItem item = null;

                /* Get the item. */
                if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {

                    /* If it's a live stream, popup a toast that we can't do that. */
                    if (item.getTrackType().isLiveStream()) {
						Toast error_toast = Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream,
										getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG);
						error_toast.show();
						return;
					} else if (hasTelephony()
							|| type != RingtoneManager.TYPE_RINGTONE) {
						// Reached for a non-stream item when hasTelephony() is true or the
						// type is not TYPE_RINGTONE.
						setRingtone = new Intent(this, SetRingtoneService.class);

						setRingtone.putExtra("com.sydatra.naik.hashamdev.SetRingtoneService.AUDIO_ITEM", item);
						setRingtone.putExtra("com.sydatra.naik.hashamdev.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						setRingtone.putExtra("com.sydatra.naik.hashamdev.SetRingtoneService.RINGTONE_TYPE", type);

                    // Start the service.
						startService(setRingtone);
						return;
					}
				} else {
					Toast error_toast = Toast.makeText(this,R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
					error_toast.show();
					return;
				}
			} else {
				Toast error_toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
				error_toast.show();
				return;
			}

			/* Devices without telephony can't have a ringtone set. */
			Toast error_toast = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
			// Reached only for TYPE_RINGTONE when hasTelephony() returns false.
			error_toast.show();
			return;
		} else {
			// The toast names the sound type through getRingtoneTypeName.
			Toast error_toast = Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG);
			error_toast.show();
			return;
		}

	}

	private Intent createShareIntent() {
		String shareText = "";
		// With a track in the service, the share text is its now-playing text unless empty or
		// no_track, plus the item's URI for links. Example: now playing Talk on a link item gives
		// the listening_to text for Talk, a space, then the URI.
		if (audioService != null && audioService.hasTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0
                    && !nowPlaying.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isLink()) {
                if (shareText.length() > 0) {
					shareText += " ";
				}
				shareText += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			// Without a service track, the local current item's now-playing line is used.
			shareText = buildNowPlayingText(playlist.getCurrentItem());
		}
        // Empty text falls back to the listening_to text with the app title.
        if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ActivityUtils.getAppTitle(this, themeIndex));
		}
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, shareText);
		return share;
	}

	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			// The indeterminate progress layout replaces the refresh icon; the pending flag is
			// cleared once shown.
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			// Show the progress once the menu item exists.
			progressPending = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// The pending flag is cleared even with no menu item, so a later menu creation does not
		// show a spinner.
		progressPending = false;
	}

	final void savePlaylist() {
		Intent save = new Intent("com.sydatra.naik.hashamdev.Audio60960.PlaylistManager.action.SAVE", null, this,
				Audio60960_PlaylistManager.class);
		save.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME", "Audio60960_playlist.json");
		// The manager takes the playlist from its static slot, so it is set before the SAVE intent
		// starts the service.
		Audio60960_PlaylistManager.setCurrentPlaylist(playlist);
		startService(save);
	}

	/**
	 * Builds the title with artist, album and year in parentheses, plus the URI for links, then
	 * wraps it in the listening_to string; a null item, or one with no title and no URI, gives the
	 * wrapper around empty text.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String text;

		if (item != null) {
			text = item.getTitle();
			if (text != null && text.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();

                /* Find the parts that are non-empty... */
				boolean haveFirstPart = false;
				boolean haveSecondPart = false;
				boolean haveThirdPart = false;
				if (artist != null && artist.length() > 0) {
					haveFirstPart = true;
				}
				if (album != null && album.length() > 0) {
					haveSecondPart = true;
				}
				if (year != null && year.length() > 0) {
					haveThirdPart = true;
				}

				// Example: title "Talk", artist "A", album "B" gives "Talk (A, B)". With
				// only an album it gives "Talk (B)".
				if (haveFirstPart || haveSecondPart || haveThirdPart) {
					text += " (";

					if (haveFirstPart) {
						text += artist;
						if (haveSecondPart) {
							text += ", " + album;
						}
						if (haveThirdPart) {
							text += ", " + year;
						}
					} else if (haveSecondPart) {
						text += album;
						if (haveThirdPart) {
							text += ", " + year;
						}
					} else if (haveThirdPart) {
						text += year;
					}

					text += ")";
				}

				// Link items also carry their URI after a space.
				if (item.isLink()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += item.getUri();
				}
			} else {
				// With no title the URI stands in, and the artist, album and year are ignored.
				String location = item.getUri();
				if (location != null && location.length() > 0) {
					text = item.getUri();
				} else {
					text = "";
				}
			}
		} else {
			text = "";
		}
		text = getString(R.string.listening_to, text);
		return text;
	}
}

/*
 * Shows one playlist as a list with player controls and drives playback by sending intents to
 * AudioService, while reading its state from the bound instance. A list whose tracks need
 * expanding goes through Audio60964_PlaylistManager: onCreate asks it to load the saved file, its
 * broadcasts install the result, and refresh or restart asks it to expand again; any other list is
 * built straight from the resource arrays. Shuffle and repeat modes live in shared preferences and
 * are pushed onto both this list and the service's list on every change. Track info is fetched by
 * a task that onPrepareDialog starts for the progress dialog, and its result opens the info
 * dialog.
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
 * List screen for one playlist. It binds AudioService for playback and AudioCacheService for the
 * rows' cache states, and registers its broadcast receivers between onStart and onStop.
 */
public class Audio60964 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Static, so one helper is shared by every instance of this screen.
	 */
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
	private Audio60964$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio60964$AudioServiceReceiver audioServiceReceiver;
	private Audio60964$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * The single cache-state refresh in flight; refreshCacheStates cancels it before starting a
	 * new one, and onStop cancels it.
	 */
	private CacheRefreshTask5 cacheRefreshTask;
	/**
	 * Inflated in onCreateDialog and then read by onPrepareDialog, showInfoSection and
	 * onSaveInstanceState; showInfoSection is only reached once it is non-null.
	 */
	private View trackInfoView;
	/**
	 * Vertical scroll of the info dialog; onSaveInstanceState stores it only while the dialog is
	 * showing.
	 */
	int trackInfoScrollY;
	/**
	 * The trackInfo strings are filled by fillTrackInfo and saved and restored across recreation,
	 * so the info dialog can be rebuilt without fetching again.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose info is owed; set before the progress dialog is shown, read in
	 * onPrepareDialog and cleared when the fetch ends or fails. It is saved across recreation, so
	 * a non-null value also makes onCreate load the playlist regardless of its age.
	 */
	AudioItem pendingItem;
	/**
	 * Cancelled and cleared in onDestroy.
	 */
	TrackInfoTask metadataTask;
	/** The last stream URI whose status page failed; carried across recreation. */
	volatile String lastHtml;
	/**
	 * Decides what happens to the list: load or build in onCreate, save in onStop, and expand or
	 * reload in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, the next refreshList that sees a service may start track 0; it is cleared after
	 * that check whether or not anything plays.
	 */
	boolean pendingSync;
	/**
	 * The ListView state handed over by onRestoreInstanceState; onResume applies it once.
	 */
	private Parcelable listState;
	/**
	 * Null while the options menu has no refresh item, in which case the spinner is only recorded
	 * as owed.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Set when showRefreshProgress ran before the refresh item existed; onCreateOptionsMenu starts
	 * the spinner and clears it.
	 */
	private boolean progressPending;
	/**
	 * Keeps the refresh item in the options menu; otherwise onCreateOptionsMenu removes it.
	 */
	private boolean needRefreshAction;
	/**
	 * While true, onPrepareDialog fills the info dialog and onSaveInstanceState records its
	 * scroll.
	 */
	boolean showingTrackInfo;
	/**
	 * May be null until the manager replies; the service can hold its own list, which is compared
	 * with matches.
	 */
	Playlist playlist;
	CacheListener cacheListener;
	/**
	 * These views are looked up lazily and set to null in onStop, so each use finds them again or
	 * skips.
	 */
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * The last text passed to setTrackTitle, saved across recreation and compared with no_track by
	 * the receiver.
	 */
	String statusText;
	/**
	 * Checked for null before use, directly or through isPlayingPlaylist; set to null in
	 * onDestroy.
	 */
	AudioService audioService;
	/** True while the audio service is bound. */
	boolean serviceConnected = false;
	AudioCacheService audioCacheService;
	/** True while the cache service is bound. */
	boolean cacheBound;
	/**
	 * -1 means the theme has not been read yet; onCreate reads it once.
	 */
	int themeIndex = -1;
	/**
	 * Created on first use by showToast and reused afterwards.
	 */
	private Toast statusToast = null;
	/**
	 * Set when a bind is issued and cleared only in onStop together with serviceConnected.
	 */
	private boolean bindRequested = false;
	boolean blinkVisible = false;
	/**
	 * Created during construction, so the runnables posted to it run on the thread that built the
	 * activity.
	 */
	private final Handler handler = new Handler();
	private ServiceConnection playerConnection = new AudioServiceConnectionB(this);
	private ServiceConnection cacheConnection = new CacheServiceConnectionB(this);
	/** Blinks the current-time label while paused. */
	ProgressController progressIndicator = new ProgressController(new BlinkRunnableB(this));
	/**
	 * Posted one second ahead by updateSeekBar while the service is playing.
	 */
	Runnable seekUpdater = new ProgressUpdater2(this);

	/**
	 * The modes are kept in this named file, apart from getPreferences, which holds the list
	 * position and the player state.
	 */
	private static final String APP_PREFS = "com.sydatra.naik.hashamdev.AudioActivity";
	private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
	private static final String PLAYLIST_FILE = "Audio60964_playlist.json";
	/**
	 * Prefix shared by the manager's actions (PM + "action.LOAD") and its broadcasts (PM +
	 * "broadcast.PLAYLIST_LOADED").
	 */
	private static final String PM = "com.sydatra.naik.hashamdev.Audio60964.PlaylistManager.";
	/**
	 * The extras use a prefix without the activity name, unlike the actions.
	 */
	private static final String PM_EXTRA = "com.sydatra.naik.hashamdev.PlaylistManager.extra.";

	private static final int DIALOG_ABOUT_ID = 0;
	private static final int DIALOG_TRACK_INFO_ID = 2;
	private static final int DIALOG_GETTING_INFO_ID = 3;

	/**
	 * Bundle keys for onSaveInstanceState and onCreate; each one is written and read under the
	 * same constant.
	 */
	private static final String START_PROGRESS_WHEN_ACTION_READY_KEY = "StartProgressWhenActionReady";
	private static final String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";
	private static final String LAST_HTML_KEY = "LastBad7Html";
	private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
	private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
	private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
	private static final String LIST_STATE_KEY = "listState";
	private static final String STATUS_TEXT_KEY = "StatusText";
	private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
	private static final String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";

	static String formatTime(int millis) {
		return TimeFormatter.format(millis);
	}

	/** True only with a bound cache service, a non-empty URI and an existing cache file. */
	static boolean isCached(Audio60964 activity, String uri) {
		// Any file present at the service's cache path counts, whatever its size.
		return (activity.audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(activity.audioCacheService.getCacheFilePath(uri)).exists();
	}

	/** Fills the track info fields from a live stream's status, or from the item alone. */
	static void fillTrackInfo(Audio60964 activity, AudioItem item, TrackMetadata metadata) {
		// Only the very object empty() returned counts as no metadata.
		if ((metadata != null) && (metadata != TrackMetadata.empty())) {
			// The song title goes below the stream title after a blank line: with item title A and
			// song B the title is A, two separators, then B.
			String lineSeparator = System.getProperty("line.separator");

			if (metadata.getSongTitle().length() > 0) {
				activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				activity.trackInfoTitle = item.getTitle();
			}

			// A non-zero status reads as online; then current and unique listeners, peak, maximum
			// and bitrate follow, one per line.
			activity.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online)
							: activity.getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(activity.getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getUniqueListeners()))
					.append(lineSeparator)
					.append(activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
					.append(lineSeparator)
					.append(activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
					.append(lineSeparator)
					.append(activity.getString(R.string.metadata_bitrate, metadata.getBitrate()))
					.toString();
		} else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}

		// These tags are not filled from either source here, so they are emptied, and
		// showInfoSection then hides their sections.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		// May be null; showInfoSection hides a null or empty description.
		activity.trackInfoDescription = item.getDescription();
	}

	/** Ends the fetch and opens the track info dialog from the handler. */
	static void postTrackInfo(Audio60964 activity, AudioItem item, TrackMetadata metadata) {
		// Both are cleared before posting, so a later onSaveInstanceState no longer records a
		// fetch as owed.
		activity.metadataTask = null;
		activity.pendingItem = null;
		activity.handler.post(new LoadTrackRunnableB(activity, item, metadata));
	}

	/** True for a non-null page that differs from the last one that failed. */
	static boolean isNewMetadata(Audio60964 activity, String fromHtml) {
		// Example: after a failure on stream U, lastHtml is U, so a second request for U skips the
		// network and shows the item's own info.
		return (fromHtml != null) && !fromHtml.equals(activity.lastHtml);
	}

	static void resetTrackInfoScroll(Audio60964 activity) {
		activity.trackInfoScrollY = 0;
	}

	static void clearPendingItem(Audio60964 activity) {
		activity.pendingItem = null;
	}

	static void clearMetadataTask(Audio60964 activity) {
		activity.metadataTask = null;
	}

	static void startBlinking(Audio60964 activity) {
		activity.progressIndicator.start();
	}

	static void updateModeIndicators(Audio60964 activity) {
		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	static void playFirstTrack(Audio60964 activity) {
		activity.playTrack(0);
	}

	static void clearPlaylistSync(Audio60964 activity) {
		activity.pendingSync = false;
	}

	static void clearCacheListener(Audio60964 activity) {
		activity.cacheListener = null;
	}

	/** Service events and seeking apply only while the service plays this list. */
	final boolean isPlayingPlaylist() {
		// False whenever either side is missing, so callers such as updateSeekBar may use
		// audioService after a true result.
		return (audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist());
	}

	/** "Title (artist, album, year)" in R.string.listening_to, with the URI when the item shows it. */
	private String describeItem(AudioItem item) {
		// Example: title T, artist A, empty album and year Y gives T (A, Y); a link item adds a
		// space and its URI, and an untitled item shows only its URI or nothing.
		String currentTrack = "";

		if (item != null) {
			currentTrack = item.getTitle();

			if ((currentTrack == null) || (currentTrack.length() <= 0)) {
				currentTrack = (item.getUri() != null) ? item.getUri() : "";
			} else {
				String tags = "";

				for (String tag : new String[] {item.getArtist(), item.getAlbum(), item.getYear()}) {
					if ((tag != null) && (tag.length() > 0)) {
						tags += (tags.length() > 0 ? ", " : "") + tag;
					}
				}

				if (tags.length() > 0) {
					currentTrack += " (" + tags + ")";
				}

				if (item.isLink()) {
					currentTrack += " " + item.getUri();
				}
			}
		}

		return getString(R.string.listening_to, currentTrack);
	}

	/** Hands a non-live item to SetRingtoneService; the ringtone type also needs telephony. */
	private void setAsRingtone(int playlistPos, int typeFlags) {
		// The checks run in this order, so with no external storage even a live stream gets the
		// storage message.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(typeFlags)), Toast.LENGTH_LONG).show();
		} else if (playlist == null) {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		} else {
			AudioItem item = playlist.getItem(playlistPos);

			if (item == null) {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			} else if (item.getTrackType().isLiveStream()) {
				Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(typeFlags)), Toast.LENGTH_LONG).show();
			} else if (!hasTelephony() && (typeFlags == RingtoneManager.TYPE_RINGTONE)) {
				Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			} else {
				// The item, the playlist folder and the RingtoneManager type go to the service,
				// which does the rest outside the activity.
				Intent i = new Intent(this, SetRingtoneService.class);

				i.putExtra("com.sydatra.naik.hashamdev.SetRingtoneService.AUDIO_ITEM", item);
				i.putExtra("com.sydatra.naik.hashamdev.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
				i.putExtra("com.sydatra.naik.hashamdev.SetRingtoneService.RINGTONE_TYPE", typeFlags);
				startService(i);
			}
		}
	}

	/** Asks the manager for the saved list; the reply is PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. */
	private void loadPlaylist(long maxAgeMillis) {
		// The max age is passed through unchanged; onCreate sends 0 while track info is owed and
		// one day otherwise.
		Intent i = new Intent(PM + "action.LOAD", null, this, Audio60964_PlaylistManager.class);

		i.putExtra(PM_EXTRA + "FILENAME", PLAYLIST_FILE);
		i.putExtra(PM_EXTRA + "MAX_AGE_MILLISECS", maxAgeMillis);
		startService(i);
	}

	/** Sets or refreshes the adapter and restores the scroll position savePosition stored. */
	void refreshList(ListView listView) {
		// The first call creates the adapter and later calls swap its playlist, so the ListView
		// keeps the same adapter.
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio60964));
			} else {
				((PlaylistAdapter) getListAdapter()).setPlaylist(playlist);
			}

			SharedPreferences settings = getPreferences(MODE_PRIVATE);

			// Restores the row index and its pixel offset stored by savePosition; with nothing
			// stored both are 0, the top of the list.
			getListView().setSelectionFromTop(settings.getInt("listIndex", 0), settings.getInt("listTop", 0));

			// Starts track 0 when the service is idle, or active on another list.
			if (pendingSync && (playlist != null) && (audioService != null)) {
				// Computed before the check below; for an active service it decides whether the
				// service is on another list.
				boolean listEquals = playlist.matches(audioService.getPlaylist());

				if (audioService.isIdle() || (audioService.isActive() && !listEquals)) {
					playTrack(0);
				}

				pendingSync = false;
			}
		}
	}

	/**
	 * Looked up on every call; a layout without the indicator is skipped.
	 */
	private void updateShuffleIndicator(PlaylistMode mode) {
		ImageView v = (ImageView) findViewById(R.id.indicator_shuffle);

		if (v != null) {
			v.setImageDrawable(getResources().getDrawable(mode == PlaylistMode.SHUFFLE
					? R.drawable.ic_indicator_shuffle_on : R.drawable.ic_indicator_shuffle_off));
		}
	}

	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView v = (ImageView) findViewById(R.id.indicator_repeat);

		if (v != null) {
			// Any mode other than ONE_TRACK and ALL_TRACKS, including OFF, shows the off icon.
			int resId = mode == RepeatMode.ONE_TRACK ? R.drawable.ic_indicator_repeat_one
					: mode == RepeatMode.ALL_TRACKS ? R.drawable.ic_indicator_repeat_all : R.drawable.ic_indicator_repeat_off;

			v.setImageDrawable(getResources().getDrawable(resId));
		}
	}

	/** Applies the mode to this list and the service's, stores it and optionally toasts. */
	private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
		// Switching to shuffle reorders this list at once; switching back to sequential only sets
		// the mode.
		if (playlist != null) {
			playlist.setPlaylistMode(mode);

			if (mode == PlaylistMode.SHUFFLE)
				playlist.shuffle();
		}

		// The service's list gets the same mode even when it is a different list from this one.
		Playlist audioPlaylist = (audioService != null) ? audioService.getPlaylist() : null;

		if (audioPlaylist != null) {
			audioPlaylist.setPlaylistMode(mode);

			// The service's list is reshuffled unless it has this list's order.
			if ((mode == PlaylistMode.SHUFFLE) && ((playlist == null) || !audioPlaylist.hasSameOrder(playlist)))
				audioPlaylist.shuffle();
		}

		updateShuffleIndicator(mode);
		// commit writes synchronously, so the next getPlaylistMode, such as onClick's toggle,
		// already reads the new mode.
		getSharedPreferences(APP_PREFS, MODE_PRIVATE).edit().putString(PREF_PLAYLIST_MODE, mode.name()).commit();
		showToast(toastMessage);
	}

	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		if (audioService != null) {
			// The service gets the repeat mode directly, not through its playlist.
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		updateRepeatIndicator(mode);
		getSharedPreferences(APP_PREFS, MODE_PRIVATE).edit().putString(PREF_REPEAT_MODE, mode.name()).commit();
		showToast(toastMessage);
	}

	/** Shows pause while the service plays this list, play otherwise. */
	void updatePlayPauseButtons(boolean isPlaying) {
		// Example: with true passed but the service on another list, the play button shows and
		// pause hides.
		isPlaying = isPlaying && isPlayingPlaylist();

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

	/** Hands this list to the service and plays the row at position. */
	private void playTrack(int position) {
		// The list's current index is set before the list goes to the service, so the service
		// starts from this row.
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		// Requires the adapter that refreshList creates; the position indexes the adapter and the
		// playlist alike.
		AudioItem item = (AudioItem) getListAdapter().getItem(position);

		if ((item != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoResume(false);

			// The service names its own play action, and the intent is addressed to its class.
			Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

			serviceIntent.putExtra("com.sydatra.naik.hashamdev.extra.TRACK_INDEX", position);
			startService(serviceIntent);

			// Looked up again so that the next updateSeekBar shows the new now-playing text.
			trackTitleView = null;

			// Without a connection, the play intent also binds the service; with one, the seek bar
			// is refreshed at once.
			if (!serviceConnected) {
				bindRequested = true;
				bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	/** Brings the service's playlist in line with the given one, keeping its current track. */
	void syncServicePlaylist(Playlist playlist) {
		// Does nothing without both a service and a list; when the service has no list yet, it
		// simply adopts this one below.
		if ((audioService != null) && (playlist != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();

			if (servicePlaylist != null) {
				Playlist.checkConsistency();

				// this.playlist is the field, not the parameter; when the service already holds
				// that list, the index search is skipped.
				if (!servicePlaylist.isSame(this.playlist)) {
					if (!servicePlaylist.matches(playlist)) {
						// A service list that does not match is left in place, and the service
						// keeps playing it untouched.
						return;
					}

					// Example: the service is at index 3 playing item X; if the new list has X at
					// 5, index 3 fails the check, indexOf gives 5, and the current index becomes
					// 5.
					int index = servicePlaylist.getCurrentIndex();

					// The service's index counts only while the new list holds its current item there;
					// otherwise the track is looked up by item, then by URI.
					if ((!playlist.isValidIndex(index)) || !AudioItem.isSame(playlist.getItem(index), audioService.getCurrentItem())) {
						AudioItem track = audioService.getCurrentItem();

						if (track != null) {
							index = playlist.indexOf(track);

							// The URI lookup is the fallback when the item object is not found; if
							// both fail, index stays -1 and the current index is left unchanged.
							if (index == -1) {
								index = playlist.indexOfUri(track.getUri());
							}
						} else {
							index = -1;
						}
					}

					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}

				// The player state is copied so that the rows show what the service is doing.
				playlist.setPlayerState(audioService.getState());
			}

			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
		}
	}

	/** One toast is reused, so quick messages replace each other. */
	private void showToast(String toastMessage) {
		// A null or empty message shows nothing; the menu paths pass null to change modes
		// silently.
		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			statusToast.setText(toastMessage);
			statusToast.show();
		}
	}

	private String getTypeLabel(int type) {
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
			default:
				// Only the three RingtoneManager types have labels; any other value throws.
				throw new IllegalArgumentException("Invalid type: " + type);
		}
	}

	private void setTotalTime(String timeLabel) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}

		if (totalTimeView != null) {
			totalTimeView.setText(timeLabel);
		}
	}

	final void setCurrentTime(String timeLabel) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}

		if (timeCurrentView != null) {
			timeCurrentView.setText(timeLabel);
		}
	}

	/**
	 * Builds the list from the resource arrays, publishes it and asks the manager to expand and
	 * save it. The spinner runs until PLAYLIST_EXPANDED or ERROR_EXPANDING.
	 */
	final void expandPlaylist() {
		// The builder gets no tracks here; the manager fills them from the four arrays passed
		// below.
		Intent i = new Intent(PM + "action.EXPAND", null, getApplicationContext(), Audio60964_PlaylistManager.class);
		Playlist p = new PlaylistBuilder(this)
				.setId("Audio60964/playlist_456750_391844_60964")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwnerClass(this.getClass().getName())
				.build();

		// Publishing the list before the intent lets the manager find it; on failure the screen
		// shows whatever list it already held.
		if (p != null) {
			Audio60964_PlaylistManager.setCurrentPlaylist(p);
			i.putExtra(PM_EXTRA + "FILES_RES_ID", R.array.Audio60964_track_files);
			i.putExtra(PM_EXTRA + "TITLES_RES_ID", R.array.Audio60964_track_titles);
			i.putExtra(PM_EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio60964_track_descriptions);
			i.putExtra(PM_EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio60964_track_types);
			i.putExtra(PM_EXTRA + "FILENAME", PLAYLIST_FILE);
			i.putExtra(PM_EXTRA + "SAVE_AFTER_EXPANDING", true);
			startService(i);
			// The spinner stops when the receiver gets PLAYLIST_EXPANDED or ERROR_EXPANDING.
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/** Shows the now-playing text; statusText keeps it across recreation. */
	final void setTrackTitle(String trackTitle) {
		// Stored even when the view is missing, so the text is still saved across recreation.
		statusText = trackTitle;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}

	final RepeatMode getRepeatMode() {
		// Defaults to OFF; valueOf throws if the stored name matches no RepeatMode.
		return RepeatMode.valueOf(getSharedPreferences(APP_PREFS, MODE_PRIVATE).getString(PREF_REPEAT_MODE, RepeatMode.OFF.name()));
	}

	final PlaylistMode getPlaylistMode() {
		// Defaults to SEQUENTIAL, with the same valueOf rule.
		return PlaylistMode.valueOf(getSharedPreferences(APP_PREFS, MODE_PRIVATE).getString(PREF_PLAYLIST_MODE, PlaylistMode.SEQUENTIAL.name()));
	}

	/** Stores the first visible row and its offset, the player state and the current track. */
	private void savePosition() {
		// The first child is the topmost visible row; its top offset lets refreshList return to
		// the same pixel, not just the same row.
		View v = getListView().getChildAt(0);
		SharedPreferences.Editor prefsEditor = getPreferences(MODE_PRIVATE).edit();

		prefsEditor.putInt("listIndex", getListView().getFirstVisiblePosition());
		prefsEditor.putInt("listTop", v == null ? 0 : v.getTop());

		if (playlist != null) {
			// Player state and current track are stored only when a list exists.
			prefsEditor.putString("playerState", playlist.getPlayerState().name());
			prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
		}

		prefsEditor.commit();
	}

	void stopBlinking() {
		// Only once the time view has been found; the label is made visible so a blink cannot
		// leave it hidden.
		if (timeCurrentView != null) {
			progressIndicator.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/** Only PHONE_TYPE_NONE counts as no phone. */
	private boolean hasTelephony() {
		TelephonyManager telephonyService = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		// A missing TelephonyManager counts as having a phone, so the ringtone entry is still
		// offered.
		return (telephonyService == null) || (telephonyService.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/** Shares the service's now-playing text, else this list's current item, else the app title. */
	private Intent buildShareIntent() {
		String text = "";

		// Takes priority over the list: when the service has a track, its text is shared even if
		// it is playing a different list.
		if ((audioService != null) && audioService.hasTrack()) {
			String description = audioService.getNowPlayingText();

			// The no_track placeholder is not shared, so it falls through to the app title.
			if ((description != null) && (description.length() > 0) && !description.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, description);
			}

			AudioItem item = audioService.getCurrentItem();

			if ((item != null) && item.isLink()) {
				text += (text.length() > 0 ? " " : "") + item.getUri();
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			text = describeItem(playlist.getCurrentItem());
		}

		// Example: no service track and current index -1 leave the text empty, so it becomes
		// listening_to with the app title.
		if (text.length() == 0) {
			text = getString(R.string.listening_to, ActivityUtils.getAppTitle(this, themeIndex));
		}

		Intent i = new Intent(Intent.ACTION_SEND);

		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_TEXT, text);
		return i;
	}

	/** Until the refresh item exists, the flag keeps the spinner owed. */
	private void showRefreshProgress() {
		// With the item present, the spinner replaces its icon at once and nothing stays owed.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	void resetSeekBar() {
		if (seekBar == null) {
			// Looked up only if missing; the time label is reset even without a seek bar.
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}

		if (seekBar != null) {
			seekBar.setProgress(0);
		}

		setCurrentTime("0:00");
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}

		progressPending = false;
	}

	/** Enabled only while the service plays this list; refreshed every second while playing. */
	final void updateSeekBar() {
		// Always looked up again, since onStop sets the field to null.
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null) {
			if (isPlayingPlaylist()) {
				seekBar.setEnabled(true);

				if (audioService.hasTrack()) {
					// The maximum is the track duration, so progress and position share its units.
					seekBar.setMax(audioService.getDuration());

					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int position = audioService.getPosition();

					// A position of -1 shows as 0 and "0:00", as does a duration of -1 for the
					// total.
					seekBar.setProgress(position != -1 ? position : 0);
					setCurrentTime(position != -1 ? formatTime(position) : "0:00");

					int total = audioService.getDuration();

					setTotalTime(total != -1 ? formatTime(total) : "0:00");

					if (audioService.isPlaying()) {
						// Each call queues at most one update a second later, and only while
						// playing.
						seekBar.postDelayed(seekUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}

				// A new listener is set on each call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListenerB(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/** Publishes this list and asks the manager to save it. */
	final void savePlaylist() {
		// Publishes the list through the manager's static setter before starting it, so the save
		// reads this list.
		Intent i = new Intent(PM + "action.SAVE", null, this, Audio60964_PlaylistManager.class);

		i.putExtra(PM_EXTRA + "FILENAME", PLAYLIST_FILE);
		Audio60964_PlaylistManager.setCurrentPlaylist(playlist);
		startService(i);
	}

	/** Brings the rows' cache states in step with the player; a run still going is cancelled. */
	final void refreshCacheStates() {
		if (cacheRefreshTask != null) {
			// cancel(true) may interrupt the old run; a new task is always started afterwards.
			cacheRefreshTask.cancel(true);
		}

		cacheRefreshTask = new CacheRefreshTask5();
		// The task reads the activity through this field, so it is set before execute.
		cacheRefreshTask.audio = this;
		cacheRefreshTask.execute();
	}

	/** Sends the action to the service while it plays this list and position is its current track. */
	private boolean controlCurrentTrack(int playlistPos, String action) {
		// True only when the service is on this list and the row is its current track; a null
		// action then just refreshes the service's list.
		if ((audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist())
				&& playlist.isCurrentIndex(playlistPos)) {
			audioService.refreshPlaylist();
			audioService.setAutoResume(false);

			if (action != null) {
				startService(new Intent(action, null, this, audioService.getClass()));
			}

			return true;
		}

		return false;
	}

	/** Downloads a cacheable, non-live item, through the bound service or an intent. */
	private void download(int playlistPos, boolean autoplay) {
		// Items that are not cacheable, are live streams or are missing are ignored without a
		// message.
		AudioItem audioItem = (playlist != null) ? playlist.getItem(playlistPos) : null;

		if ((audioItem != null) && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
			// The bound service is called directly; otherwise an intent starts the service to do
			// the download.
			if (audioCacheService != null) {
				audioCacheService.download(audioItem.getUri(), false, autoplay);
			} else {
				Intent i = new Intent("com.sydatra.naik.hashamdev.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

				i.putExtra("com.sydatra.naik.hashamdev.extra.FROM_URI", audioItem.getUri());
				i.putExtra("com.sydatra.naik.hashamdev.extra.AUTOPLAY", autoplay);
				startService(i);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The helper runs before the default back handling finishes the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Prev and next go through the service only while it plays this list; otherwise they move the
	 * local list. Repeat cycles OFF, ONE_TRACK, ALL_TRACKS.
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();

		if (viewId == R.id.play) {
			if (audioService != null) {
				// Play always hands this list to the service first and starts from its current
				// index, or 0 without a list.
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();

				Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

				i.putExtra("com.sydatra.naik.hashamdev.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				i.putExtra("com.sydatra.naik.hashamdev.extra.PLAYER_TYPE", 0);
				startService(i);
			}
		} else if (viewId == R.id.pause) {
			if (audioService != null) {
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
		} else if (viewId == R.id.stop) {
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
		} else if ((viewId == R.id.prev) || (viewId == R.id.next)) {
			// Prev and next go to the service only while it plays this list; otherwise the local
			// index moves and the rows are redrawn.
			if (isPlayingPlaylist()) {
				String action = viewId == R.id.prev ? audioService.getPreviousAction() : audioService.getNextAction();

				startService(new Intent(action, null, this, audioService.getClass()));
			} else if (playlist != null) {
				if (viewId == R.id.prev) {
					playlist.previous();
				} else {
					playlist.next(AdvanceReason.MANUAL);
				}

				BaseAdapter adapter = (BaseAdapter) getListAdapter();

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (viewId == R.id.indicator_shuffle_box) {
			// The stored mode, not the list's, decides the toggle.
			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
				setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (viewId == R.id.indicator_repeat_box) {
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

				// Any other stored mode leaves repeat unchanged.
				default:
					break;
			}
		}
	}

	/** The menu item id is the row position and the group id selects the action. */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// onCreateContextMenu puts the row position in the item id and the action in the group id.
		int playlistPos = item.getItemId();

		if (playlistPos == -1) {
			return super.onContextItemSelected(item);
		}

		switch (item.getGroupId()) {
			case 1: // set as ringtone
				setAsRingtone(playlistPos, RingtoneManager.TYPE_RINGTONE);
				break;

			case 2: // set as notification sound
				setAsRingtone(playlistPos, RingtoneManager.TYPE_NOTIFICATION);
				break;

			case 3: // set as alarm sound
				setAsRingtone(playlistPos, RingtoneManager.TYPE_ALARM);
				break;

			case 4: // share
				if (playlist == null) {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				} else if (playlist.getItem(playlistPos) == null) {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				} else {
					Intent i = new Intent(Intent.ACTION_SEND);

					i.setType("text/plain");
					i.putExtra(Intent.EXTRA_TEXT, describeItem(playlist.getItem(playlistPos)));
					startActivity(i);
				}
				break;

			case 6: // track info
				if ((playlist != null) && (playlist.getItem(playlistPos) != null)) {
					// Read by onPrepareDialog of the progress dialog, which starts the fetch.
					pendingItem = playlist.getItem(playlistPos);
					showDialog(DIALOG_GETTING_INFO_ID);
				}
				break;

			case 11: // download for offline use and play
				download(playlistPos, true);
				break;

			case 12: // download to play later
				download(playlistPos, false);
				break;

			case 13: // stop downloading
				if ((playlist != null) && (audioCacheService != null) && (playlist.getItem(playlistPos) != null)) {
					// Cancels by the row's URI; with no bound cache service the request is
					// dropped.
					audioCacheService.cancelDownload(playlist.getUri(playlistPos));
				}
				break;

			case 14: // play cached file
			case 15: // play live stream
				playTrack(playlistPos);
				break;

			case 16: // pause
				if (audioService != null) {
					controlCurrentTrack(playlistPos, audioService.getPauseAction());
				}
				break;

			case 17: // stop
				if (audioService != null) {
					controlCurrentTrack(playlistPos, audioService.getStopAction());
				}
				break;

			case 18: // reset position
				if ((audioService != null) && (playlist != null)) {
					// A null action makes this only test whether the row is the service's current
					// track and refresh its list.
					boolean current = controlCurrentTrack(playlistPos, null);

					if (current) {
						audioService.seekTo(0);
					}

					// The cached resume position is reset whether or not the row is playing.
					if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(playlistPos), 0);
					}

					// Redraws only when something may have changed.
					if (current || (audioCacheService != null)) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();

						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case 19: // remove from cache
				if ((playlist != null) && (playlist.getItem(playlistPos) != null)) {
					String uri = playlist.getUri(playlistPos);

					// The bound service deletes directly; otherwise a DELETE intent starts it with
					// the URI.
					if (audioCacheService != null) {
						audioCacheService.deleteItem(uri);
					} else {
						Intent i = new Intent("com.sydatra.naik.hashamdev.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

						i.putExtra("com.sydatra.naik.hashamdev.extra.FROM_URI", uri);
						startService(i);
					}
				}
				break;

			default:
				return super.onContextItemSelected(item);
		}

		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// With NO_ID, the inflated controls keep the id from their own layout.
			stub.setInflatedId(View.NO_ID);

			View controls = stub.inflate();

			if (controls == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView text = (TextView) controls.findViewById(R.id.track_title);

				if (text != null) {
					try {
						// A string the parser rejects leaves the text color as it was.
						text.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException ex) {
						// The layout's own color stays.
					}
				}
			}
		}

		// Buttons missing from the layout are skipped.
		for (int id : new int[] {R.id.play, R.id.pause, R.id.prev, R.id.next, R.id.indicator_shuffle_box, R.id.indicator_repeat_box}) {
			View v = findViewById(id);

			if (v != null) {
				v.setOnClickListener(this);
			}
		}

		// The theme index is read only once per instance.
		if (themeIndex == -1) {
			themeIndex = ActivityUtils.getThemeIndex(this);
		}

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			ActivityUtils.setupActionBar(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
			ActivityUtils.applyTheme(this, actionBar, themeIndex);
		}

		ListView listView = getListView();

		// Long presses build the menu in onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);

		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio60964_background_image);
		}

		View frosting = findViewById(R.id.background_frosting);

		if (frosting != null) {
			// Gray 0x33 at about 50 % alpha.
			frosting.setBackgroundColor(0x7F333333);
		}

		boolean gettingTrackInfo = false;

		if (savedInstanceState != null) {
			// Restores the saved info and flags before the load below, which depends on them.
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
			lastHtml = savedInstanceState.getString(LAST_HTML_KEY);
			pendingItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
			// A fetch in flight or an open info dialog makes the load below ignore the file's age.
			gettingTrackInfo = (pendingItem != null) || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y_KEY, 0);
			statusText = savedInstanceState.getString(STATUS_TEXT_KEY);

			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressPending = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY_KEY);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_KEY);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);
		}

		// While the manager is idle, an expandable list loads its saved file and a fixed list is
		// built from the resources.
		if (!Audio60964_PlaylistManager.isLoadingOrExpanding(this)) {
			// Recomputed from the arrays whenever the manager is idle, overriding the restored
			// value.
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio60964_track_types, R.array.Audio60964_track_files);

			if (playlistExpandable) {
				// Adds the refresh item to the options menu for lists the manager can rebuild.
				needRefreshAction = true;
				// A saved list younger than a day is used.
				loadPlaylist(gettingTrackInfo ? 0L : AlarmManager.INTERVAL_DAY);
			} else {
				// A fixed list is built from the four arrays and shown right away, with no manager
				// round trip.
				playlist = new PlaylistBuilder(this).setId("Audio60964/playlist_456750_391844_60964")
						.setTracks(this, R.array.Audio60964_track_files, R.array.Audio60964_track_titles,
								R.array.Audio60964_track_descriptions, R.array.Audio60964_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode()).setOwnerClass(this.getClass().getName()).build();

				refreshList(listView);
			}
		} else {
			// On recreation the flags came from the bundle; only a fresh start recomputes them
			// here.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio60964_track_types, R.array.Audio60964_track_files);
				needRefreshAction = playlistExpandable;
			}

			// Restarts the spinner for an expansion that is still running, owed until the menu
			// exists.
			if (Audio60964_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Volume keys then change the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		AudioHelper.init(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The row position travels in each entry's item id, which is how onContextItemSelected
		// finds the row.
		int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;

		if ((playlist != null) && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);

			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry is offered only with a phone, matching setAsRingtone's check.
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
				// Kept for onPrepareDialog and onSaveInstanceState.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

				return new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DismissClickListener2(this))
						.setOnCancelListener(new DismissCancelListener3(this))
						.create();

			case DIALOG_GETTING_INFO_ID:
				ProgressDialog progressDialog = new ProgressDialog(this);

				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling the progress dialog goes to CancelLoadListener.
				progressDialog.setOnCancelListener(new CancelLoadListener(this));
				return progressDialog;

			default:
				return super.onCreateDialog(id);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.audio_list_options_menu, menu);

		MenuItem shareItem = menu.findItem(R.id.share);

		if (shareItem != null) {
			ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();

			if (shareActionProvider != null) {
				// Share choices are ranked from this history file.
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				// The intent reflects the player's state when the menu is created.
				shareActionProvider.setShareIntent(buildShareIntent());
			}
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// Refresh is offered only for an expandable list; an owed spinner starts now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			// Removed rather than hidden, so refreshMenuItem stays null and showRefreshProgress
			// only marks the spinner owed.
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();

		// An info fetch in flight must not deliver to a destroyed screen.
		if (metadataTask != null) {
			// cancel(true) may interrupt the task; clearing the field keeps a later check from
			// seeing it.
			metadataTask.cancel(true);
			metadataTask = null;
		}

		pendingItem = null;
		audioService = null;

		if (backgroundImage != null) {
			// Dropping the drawables releases the background bitmap with the screen.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// playTrack runs before the default handling.
		playTrack(position);
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}

				result = true;
				break;

			case R.id.refresh:
				// The position is stored before expanding, so refreshList can restore it when the
				// expanded list arrives.
				savePosition();
				expandPlaylist();
				result = true;
				break;

			case R.id.share:
				startActivity(buildShareIntent());
				result = true;
				break;

			// The shuffle items also go on to ActivityUtils and super below.
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;

			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;

			case R.id.repeat_mode_off:
			case R.id.repeat_mode_single:
			case R.id.repeat_mode_all:
				if (playlist != null) {
					// Repeat changes only when a list exists; otherwise the item falls through to
					// ActivityUtils and super.
					setRepeatMode(item.getItemId() == R.id.repeat_mode_off ? RepeatMode.OFF
							: item.getItemId() == R.id.repeat_mode_single ? RepeatMode.ONE_TRACK : RepeatMode.ALL_TRACKS, null);
					result = true;
				}
				break;

			case R.id.goto_current_track:
				// Always answers with this toast.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				result = true;
				break;

			default:
				break;
		}

		// Unhandled items go first to ActivityUtils, then to super.
		return result || ActivityUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Position and player state are stored on every pause.
		savePosition();
	}

	/** Shows one track info section with its heading and line when its text is non-empty. */
	private boolean showInfoSection(int headingId, int lineId, int textId, String value) {
		// Example: a null or empty value hides the heading, line and text, and the method returns
		// false.
		boolean shown = (value != null) && (value.length() > 0);
		int visibility = shown ? View.VISIBLE : View.GONE;
		View heading = trackInfoView.findViewById(headingId);
		View line = trackInfoView.findViewById(lineId);
		TextView text = (TextView) trackInfoView.findViewById(textId);

		if (heading != null) {
			heading.setVisibility(visibility);
		}

		if (line != null) {
			line.setVisibility(visibility);
		}

		if (text != null) {
			if (shown) {
				text.setText(value);
			}

			text.setVisibility(visibility);
		}

		// True only when the text was set and shown; the description uses this to decide whether
		// to scroll.
		return shown && (text != null);
	}

	/**
	 * Fills the track info dialog, or starts the fetch for the progress dialog: remote metadata
	 * for a live stream, tags read from the asset or file otherwise.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO_ID) {
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView text = (TextView) trackInfoView.findViewById(R.id.title_text);

				if (text != null) {
					// An empty title shows track_has_no_title.
					text.setText(((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) ? trackInfoTitle
							: getString(R.string.track_has_no_title));
				}

				showInfoSection(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackInfoArtist);
				showInfoSection(R.id.album_heading, R.id.album_line, R.id.album_text, trackInfoAlbum);
				showInfoSection(R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoYear);
				showInfoSection(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, trackInfoShoutcast);

				if (showInfoSection(R.id.description_heading, R.id.description_line, R.id.description_text, trackInfoDescription)) {
					ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

					if (scroller != null) {
						// Posted so it runs after the new text is laid out.
						scroller.post(new ScrollToEndRunnable2(this, scroller));
					}
				}
			}
		} else if (id == DIALOG_GETTING_INFO_ID) {
			AudioItem item = pendingItem;

			if (item == null) {
				// No pending item means nothing to fetch, so the error runnable is posted.
				handler.post(new TrackInfoErrorRunnable2(this));
			} else if (item.getTrackType().isLiveStream()) {
				// A live stream fetches remote metadata unless its URI matches the last failed
				// one.
				if (isNewMetadata(this, item.getUri())) {
					RemoteMetadataTask task = new RemoteMetadataTask(new ServiceTrackListener(this, item));

					metadataTask = task;
					task.execute(item.getUri());
				} else {
					postTrackInfo(this, item, TrackMetadata.empty());
				}
			} else if (item.isAsset()) {
				AssetMetadataTask task = new AssetMetadataTask(new TrackLoadedCallback(this, item));

				metadataTask = task;

				try {
					// The asset lives in the playlist's folder when it has one.
					String assetFolder = (playlist != null) ? playlist.getFolder() : null;
					// Example: folder f and URI a.mp3 give f/a.mp3; without a folder the URI is
					// used as is.
					String assetPath = ((assetFolder != null) && (assetFolder.length() > 0))
							? assetFolder + "/" + item.getUri() : item.getUri();

					// openFd throws IOException for a missing asset, which lands in the catch
					// below.
					task.execute(getAssets().openFd(assetPath));
				} catch (IOException ex) {
					// The info is then shown from the item alone.
					metadataTask = null;
					pendingItem = null;
					handler.post(new TrackLoadRunnable3(this, item));
				}
			} else {
				// Any other item is read as a file from its URI.
				FileInfoTask task = new FileInfoTask(new TrackLoadedCallback(this, item));

				metadataTask = task;
				task.execute(item.getUri());
			}
		}
	}

	/** Checks the submenu entries of the stored modes. */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		SubMenu subMenu = (item != null) ? item.getSubMenu() : null;

		if (subMenu != null) {
			// The checked entry follows the stored mode, so it matches the indicators.
			MenuItem subItem = subMenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);

			if (subItem != null) {
				subItem.setChecked(true);
			}
		}

		item = menu.findItem(R.id.repeat_mode);
		subMenu = (item != null) ? item.getSubMenu() : null;

		if (subMenu != null) {
			RepeatMode mode = getRepeatMode();
			MenuItem subItem = subMenu.findItem(mode == RepeatMode.ONE_TRACK ? R.id.repeat_mode_single
					: mode == RepeatMode.ALL_TRACKS ? R.id.repeat_mode_all : R.id.repeat_mode_off);

			if (subItem != null) {
				subItem.setChecked(true);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/** An expandable list expands again after EXPANDED, or reloads after SAVED. */
	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable lists react; any status other than EXPANDED or SAVED does nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();

			PlaylistStatus playlistStatus = Audio60964_PlaylistManager.readStatus(this);

			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(AlarmManager.INTERVAL_DAY);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Applied in onResume, after the list is ready.
		listState = state.getParcelable(LIST_STATE_KEY);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Applied once, so later resumes keep the user's scroll position.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleHelper.onResume(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Also kept in the field, so a resume without recreation applies the same state.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(LIST_STATE_KEY, listState);

		// Written only when set, so a restore reads null otherwise.
		if (pendingItem != null) {
			outState.putParcelable(GETTING_TRACK_INFO_KEY, pendingItem);
		}

		outState.putString(LAST_HTML_KEY, lastHtml);
		outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);

		// The dialog's scroll offset is saved only while it is open.
		if (showingTrackInfo && (trackInfoView != null)) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);

			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(TRACK_INFO_SCROLL_Y_KEY, trackInfoScrollY);
			}
		}

		outState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);
		outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY_KEY, progressPending);
		outState.putBoolean(NEED_REFRESH_ACTION_KEY, needRefreshAction);
		// The flags go along so onCreate can skip recomputing them while the manager is busy.
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, playlistExpandable);
		outState.putString(STATUS_TEXT_KEY, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ActivityUtils.refreshActionBar(getSupportActionBar(), themeIndex);

		// bindRequested stops a second bind before the connection reports; onStop resets both.
		if (!serviceConnected && !bindRequested) {
			bindRequested = true;

			// The START intent is used only to bind; the player type is passed with it.
			Intent i = new Intent("com.sydatra.naik.hashamdev.audio.action.START", null, this, AudioService.class);

			i.putExtra("com.sydatra.naik.hashamdev.extra.PLAYER_TYPE", 0);
			bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
		}

		// The cache service is bound on every start; onStop unbinds it only when cacheBound is
		// set.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);

		// Each receiver is registered only while its field is null, and onStop unregisters it and
		// sets the field back to null.
		if (audioServiceReceiver == null) {
			IntentFilter iFilter = new IntentFilter("com.sydatra.naik.hashamdev.broadcast.STATE_CHANGED");

			iFilter.addAction("com.sydatra.naik.hashamdev.broadcast.NOW_PLAYING_TEXT_CHANGED");
			iFilter.addAction("com.sydatra.naik.hashamdev.broadcast.POSITION_CHANGED");
			iFilter.addAction("com.sydatra.naik.hashamdev.broadcast.TRACK_CHANGED");
			iFilter.addAction("com.sydatra.naik.hashamdev.broadcast.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio60964$AudioServiceReceiver(this);
			registerReceiver(audioServiceReceiver, iFilter);
		}

		if (setRingtoneReceiver == null) {
			IntentFilter iFilter = new IntentFilter("com.sydatra.naik.hashamdev.SetRingtoneService.RINGTONE_SET");

			iFilter.addAction("com.sydatra.naik.hashamdev.SetRingtoneService.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio60964$SetRingtoneReceiver();
			registerReceiver(setRingtoneReceiver, iFilter);
		}

		if (playlistManagerReceiver == null) {
			IntentFilter iFilter = new IntentFilter(PM + "broadcast.PLAYLIST_LOADED");

			iFilter.addAction(PM + "broadcast.PLAYLIST_NOT_LOADED");
			iFilter.addAction(PM + "broadcast.PLAYLIST_SAVED");
			iFilter.addAction(PM + "broadcast.PLAYLIST_EXPANDED");
			iFilter.addAction(PM + "broadcast.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio60964$PlaylistManagerReceiver(this);
			registerReceiver(playlistManagerReceiver, iFilter);
		}

		// Syncs the seek bar and buttons with the service as the screen becomes visible.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Saves the list unless the manager is already saving or expanding it.
		if (playlistExpandable && !Audio60964_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}

		if (serviceConnected) {
			// Unbinding only when connected; both flags are reset so onStart binds again.
			unbindService(playerConnection);
			serviceConnected = false;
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

		// Looked up again after the next start.
		trackTitleView = null;
		seekBar = null;
		// Also clears any owed spinner.
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}
}

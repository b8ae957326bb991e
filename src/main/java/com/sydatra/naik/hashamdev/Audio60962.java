/*
 * Drives a playlist screen: a track list with play, pause, previous and next controls, a seek bar,
 * a title line and shuffle and repeat indicators. The list is either built straight from resource
 * arrays or, when Playlist.isExpandable says so, loaded, expanded and saved through
 * Audio60962_PlaylistManager, whose broadcasts come back through receivers registered in onStart.
 * Playback goes through AudioService and downloads through AudioCacheService; both are bound in
 * onStart and released in onStop, and most methods tolerate a null service. Repeat and shuffle
 * modes live in shared preferences and are pushed to both the activity's list and the service's
 * list.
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

public class Audio60962 extends SherlockListActivity implements View.OnClickListener {
	private static boolean autoSelectFlag = true;
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
	private Audio60962$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * At most one cache-state task is held. refreshCacheStates cancels the old one before starting
	 * another, and onStop cancels and drops it.
	 */
	private CacheSyncTaskB cacheRefreshTask;
	private View trackInfoView;
	/**
	 * Scroll offset of the track info text. It is captured only while that dialog shows.
	 */
	int trackInfoScrollY;
	/**
	 * These six strings are the track info dialog's contents. fillTrackInfo fills them,
	 * onSaveInstanceState writes them and onCreate restores them, so the dialog survives
	 * recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose info is being fetched. It is set from the context menu before the progress
	 * dialog, read by onPrepareDialog and cleared when results are shown. A non-null value is kept
	 * in the saved state.
	 */
	AudioItem pendingTrackItem;
	/**
	 * The running metadata task, cancelled in onDestroy.
	 */
	TrackInfoTask pendingInfoTask;
	/**
	 * hasNewMetadata compares a live stream's URI with this value to decide whether remote
	 * metadata is fetched again. It is kept across recreation.
	 */
	volatile String lastMetadataHtml;
	private boolean playlistExpandable;
	/**
	 * A one-shot request for refreshList to start track 0. onCreate clears it, and refreshList
	 * clears it after checking.
	 */
	boolean needsPlaylistSync;
	private boolean retainingInstance;
	private Parcelable listState;
	private MenuItem refreshMenuItem;
	/**
	 * Set when showRefreshProgress runs before the refresh menu item exists. onCreateOptionsMenu
	 * shows the spinner once the item is found.
	 */
	private boolean progressPending;
	/**
	 * Decides whether the options menu keeps its refresh item. onCreate sets it from
	 * playlistExpandable or restores it from saved state.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Added to a row position to give the playlist index, in list clicks and in both context menu
	 * methods.
	 */
	private int playlistOffset;
	Playlist playlist;
	CacheListener cacheListener;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * The last text given to setTrackTitle, kept even when the title view is missing. The service
	 * receiver compares it with the no_track string, and it is saved with the instance state.
	 */
	String statusText;
	AudioService audioService;
	private Audio60962$AudioServiceReceiver audioServiceReceiver;
	boolean cacheServiceBound;
	AudioCacheService audioCacheService;
	private Audio60962$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * Stays -1 until onCreate reads the theme index.
	 */
	int themeIndex = -1;
	private PlayerType playerType = PlayerType.STREAM;
	private android.widget.Toast statusToast = null;
	/**
	 * bindRequested stops onStart from binding the player a second time while a bind is already
	 * requested. onStop resets both flags after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * These switches gate the context menu's ringtone, notification, alarm and share entries, and
	 * the share action in the options menu.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	boolean blinkVisible = false;
	/**
	 * Created on the thread that builds the activity, so posted runnables run on that thread's
	 * looper.
	 */
	private final Handler handler = new Handler();
	/**
	 * Display rotation captured at the end of onCreate; it stays -1 until then.
	 */
	private int initialRotation = -1;
	private ServiceConnection playerConnection = new AudioServiceConnection2(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection8(this);
	/**
	 * Blinks the current time while paused; startBlinking starts it and stopBlinking stops it.
	 */
	ProgressController progressIndicator = new ProgressController(new BlinkRunnable5(this));
	/**
	 * updateSeekBar posts this one second ahead while the player is playing.
	 */
	Runnable seekUpdater = new ProgressUpdateRunnable6(this);

	/**
	 * Preference file for the playlist and repeat modes. The list scroll position goes to
	 * getPreferences instead.
	 */
	private static final String APP_PREFS = "com.sydatra.naik.hashamdev.AudioActivity";
	private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String PREF_REPEAT_MODE = "REPEAT_MODE";

	/**
	 * Dialog ids for showDialog. onCreateDialog builds each one, and onPrepareDialog fills the
	 * track info and getting-info dialogs.
	 */
	private static final int DIALOG_ABOUT_ID = 0;
	private static final int DIALOG_TRACK_INFO_ID = 2;
	private static final int DIALOG_GETTING_INFO_ID = 3;
	private static final String START_PROGRESS_WHEN_ACTION_READY_KEY = "StartProgressWhenActionReady";
	private static final String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";
	private static final String LAST_BAD7_HTML__KEY = "LastBad7Html";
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

	/**
	 * Static access to TimeFormatter for the receivers.
	 */
	static String formatTime(int millis) {
		return TimeFormatter.format(millis);
	}

	/**
	 * Builds a share line: the title, then whichever of artist, album and year exist in
	 * parentheses, then the URI for link items, all wrapped in the listening_to string. Example:
	 * title Song, artist A, no album, year 2001 and not a link gives Song (A, 2001) inside
	 * listening_to. A null item still returns the wrapped text, with an empty track part.
	 */
	private String describeItem(AudioItem item) {
		String currentTrack = "";

		if (item != null) {
			currentTrack = item.getTitle();

			// Without a title the URI stands in, and the isLink suffix is not added in this
			// branch.
			if ((currentTrack == null) || (currentTrack.length() <= 0)) {
				String url = item.getUri();

				if ((url != null) && (url.length() > 0)) {
					currentTrack = item.getUri();
				} else {
					currentTrack = "";
				}
			} else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();

				boolean hasArtist = (artist != null) && (artist.length() > 0);
				boolean hasAlbum = (album != null) && (album.length() > 0);
				boolean hasYear = (year != null) && (year.length() > 0);

				if (hasArtist || hasAlbum || hasYear) {
					currentTrack += " (";

					if (hasArtist) {
						currentTrack += artist;

						if (hasAlbum) {
							currentTrack += ", " + album;
						}

						if (hasYear) {
							currentTrack += ", " + year;
						}
					} else if (hasAlbum) {
						currentTrack += album;

						if (hasYear) {
							currentTrack += ", " + year;
						}
					} else if (hasYear) {
						currentTrack += year;
					}

					currentTrack += ")";
				}

				// Link items also carry their URI, separated by a space when text comes before it.
				if (item.isLink()) {
					if (currentTrack.length() > 0) {
						currentTrack += " ";
					}

					String url = item.getUri();

					currentTrack += url;
				}
			}
		}

		return getString(R.string.listening_to, currentTrack);
	}

	/**
	 * Checks run in order, and each failure stops with a toast: storage mounted, a playlist
	 * present, a valid index, not a live stream, and for ringtones a device with telephony. Only
	 * then is SetRingtoneService started with the item, the playlist folder and the type.
	 */
	private void setAsRingtone(int playlistPos, int typeFlags) {
		AudioItem item;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				if (playlist.isValidIndex(playlistPos)) {
					item = playlist.getItem(playlistPos);
				} else {
					item = null;
				}

				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						// getTypeLabel throws for anything other than the three RingtoneManager
						// types, and those are the only values callers pass.
						String msg = getString(R.string.unable_to_set_live_stream, getTypeLabel(typeFlags));

						Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && (typeFlags == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent i = new Intent(this, SetRingtoneService.class);

						i.putExtra("com.sydatra.naik.hashamdev.SetRingtoneService.AUDIO_ITEM", item);
						i.putExtra("com.sydatra.naik.hashamdev.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						i.putExtra("com.sydatra.naik.hashamdev.SetRingtoneService.RINGTONE_TYPE", typeFlags);

						startService(i);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String msg = getString(R.string.unable_to_set_no_external_storage, getTypeLabel(typeFlags));

			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager service to load the stored JSON playlist, sending maxAgeMillis as
	 * the MAX_AGE_MILLISECS extra. The PlaylistManagerReceiver's LOADED and NOT_LOADED branches
	 * handle the outcome.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent i = new Intent("com.sydatra.naik.hashamdev.Audio60962.PlaylistManager.action.LOAD", null, this,
				Audio60962_PlaylistManager.class);

		i.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME", "Audio60962_playlist.json");
		i.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(i);
	}

	/**
	 * Attaches the current playlist to the list view. It creates the adapter the first time and
	 * swaps its playlist afterwards, then restores the scroll position that savePosition wrote. A
	 * null list view makes it do nothing.
	 */
	private void refreshList(ListView listView) {
		if (listView != null) {

			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio60962));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences settings = getPreferences(MODE_PRIVATE);

			if (settings != null) {
				// Defaults of 0 put the first row at the top when no position was saved.
				int listIndex = settings.getInt("listIndex", 0);
				int listTop = settings.getInt("listTop", 0);

				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// A one-shot check, cleared below. It starts track 0 when the service is idle, or
			// active on a list that does not match this one.
			if (needsPlaylistSync && (playlist != null) && (audioService != null)) {
				Playlist playerPlaylist = audioService.getPlaylist();
				boolean listEquals = playlist.matches(playerPlaylist);

				if (audioService.isIdle() || (audioService.isActive() && !listEquals)) {
					// playTrack relies on the adapter set above, because it reads the item through
					// it.
					playTrack(0);
				}

				needsPlaylistSync = false;
			}
		}
	}

	static void refreshListView(Audio60962 activity, ListView listView) {
		activity.refreshList(listView);
	}

	/**
	 * Fills the dialog fields from an item and optional stream metadata. Metadata other than the
	 * TrackMetadata.empty() instance, compared by reference, appends the song title after a blank
	 * line and builds a five-line server summary; otherwise only the item title is used. Artist,
	 * album and year are always blanked, so onPrepareDialog hides those sections.
	 */
	static void fillTrackInfo(Audio60962 activity, AudioItem item, TrackMetadata metadata) {
		if ((metadata != null) && (metadata != TrackMetadata.empty())) {
			String lineSeparator = System.getProperty("line.separator");

			if (metadata.getSongTitle().length() > 0) {
				activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				activity.trackInfoTitle = item.getTitle();
			}

			// A non-zero status counts as online. Listener counts and bitrate go into the
			// formatted resource strings.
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

		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the pending fetch before posting, so a later save no longer stores the item. The
	 * dialog update then runs on the handler's thread.
	 */
	private void showTrackInfo(AudioItem item, TrackMetadata metadata) {
		pendingInfoTask = null;
		pendingTrackItem = null;

		if (handler != null) {
			handler.post(new LoadTrackRunnable(this, item, metadata));
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the off icon.
	 */
	private void updateShuffleIndicator(PlaylistMode mode) {
		ImageView v = (ImageView) findViewById(R.id.indicator_shuffle);

		if (v != null) {
			switch (mode) {
				
				case SEQUENTIAL:
					v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
					
				case SHUFFLE:
					v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
					
				default:
					v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				
			}
		}
	}

	/**
	 * Applies a shuffle mode to the activity's list and the service's list, updates the indicator
	 * and stores the mode name in APP_PREFS for getPlaylistMode. It then shows the toast when one
	 * is given. Either list may be absent.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			
			// SHUFFLE reshuffles the activity's list on every call, even when it was already
			// shuffled.
			if (mode == PlaylistMode.SHUFFLE)
				playlist.shuffle();
		}

		Playlist audioPlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		
		if (audioPlaylist != null) {
			audioPlaylist.setPlaylistMode(mode);
			
			if (mode == PlaylistMode.SHUFFLE) {
				// The service's list is reshuffled only when hasSameOrder reports false, or when
				// there is no activity list. Otherwise it keeps its order.
				boolean contains = (playlist != null) && audioPlaylist.hasSameOrder(playlist);
				
				if (!contains)
					audioPlaylist.shuffle();
			}
		}

		updateShuffleIndicator(mode);

		SharedPreferences settings = getSharedPreferences(APP_PREFS, MODE_PRIVATE);

		if (settings != null) {
			SharedPreferences.Editor prefsEditor = settings.edit();

			if (prefsEditor != null) {
				String shuffleModeName = mode.name();

				prefsEditor.putString(PREF_PLAYLIST_MODE, shuffleModeName);
				// commit writes the change before returning, so the getters read the new mode at
				// once.
				prefsEditor.commit();
			}
		}

		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			showToast(toastMessage);
		}
	}

	/**
	 * Any unmatched mode shows the off icon.
	 */
	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView v = (ImageView) findViewById(R.id.indicator_repeat);

		if (v != null) {
			switch (mode) {
				case OFF:
					v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
					
				case ONE_TRACK:
					v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
					
				case ALL_TRACKS:
					v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
					
				default:
					v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			
			}
		}
	}

	/**
	 * Pushes a repeat mode to the service and the activity's list, updates the indicator and
	 * stores the name for getRepeatMode. Either target may be absent.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		updateRepeatIndicator(mode);

		SharedPreferences settings = getSharedPreferences(APP_PREFS, MODE_PRIVATE);

		if (settings != null) {
			SharedPreferences.Editor prefsEditor = settings.edit();

			if (prefsEditor != null) {
				String repeatModeName = mode.name();

				prefsEditor.putString(PREF_REPEAT_MODE, repeatModeName);
				prefsEditor.commit();
			}
		}

		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			showToast(toastMessage);
		}
	}

	/**
	 * Shows exactly one of play and pause. Playing counts only when the service is on this list,
	 * so another list playing leaves the play button shown here. Both buttons are looked up lazily
	 * and skipped if the layout lacks them.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		isPlaying = isPlaying && isPlayingPlaylist();
		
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

	static boolean traceStateChanges() {
		return true;
	}

	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at the cache path
	 * the service derives from that URI.
	 */
	static boolean isCached(Audio60962 activity, String uri) {
		return (activity.audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(activity.audioCacheService.getCacheFilePath(uri)).exists();
	}

	/**
	 * A null input is never new. Any other text that differs from lastMetadataHtml is new,
	 * including when lastMetadataHtml is null.
	 */
	private boolean hasNewMetadata(String fromHtml) {
		boolean result = (fromHtml != null) && !fromHtml.equals(lastMetadataHtml);

		return result;
	}

	/**
	 * Makes position the current track, hands the list to the service with auto-resume off, and
	 * starts playback with TRACK_INDEX. The adapter must already be set. Without a service, only
	 * the list's index changes.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		AudioItem item = (AudioItem) getListAdapter().getItem(position);

		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setAutoResume(false);
						
				Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

				serviceIntent.putExtra("com.sydatra.naik.hashamdev.extra.TRACK_INDEX", position);
				startService(serviceIntent);
				
				// Dropping the cached title view makes the next updateSeekBar take the service's
				// now-playing text again.
				trackTitleView = null;

				// An unbound activity binds with the same intent; a bound one refreshes the seek
				// bar at once.
				if (!serviceBound) {
					bindRequested = true;
					bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	static void postTrackInfo(Audio60962 activity, AudioItem item, TrackMetadata metadata) {
		activity.showTrackInfo(item, metadata);
	}

	// Brings the service's playlist in line with the given one, keeping its current track
	static void syncServicePlaylist(Audio60962 activity, Playlist playlist) {
		if ((activity.audioService != null) && (playlist != null)) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();

			if (servicePlaylist != null) {
				Playlist.checkConsistency();

				// A service list identical to the activity's keeps its index. A list that matches
				// rejects makes the method return before setPlaylist, leaving the service alone.
				if (!servicePlaylist.isSame(activity.playlist)) {
					if (!servicePlaylist.matches(playlist)) {
						return;
					}

					int index = servicePlaylist.getCurrentIndex();

					// The service's index is trusted only if the new list holds the service's
					// current item there. Otherwise the track is located in the new list, first by item
					// and then by URI.
					if ((!playlist.isValidIndex(index)) || !AudioItem.isSame(playlist.getItem(index), activity.audioService.getCurrentItem())) {
						AudioItem track = activity.audioService.getCurrentItem();

						if (track != null) {
							// Example: the service is at index 3, but the new list holds another
							// item there. If the playing item sits at 5 it is found here, and 5
							// becomes current. If neither the item nor its URI is found, index is
							// -1, and the list keeps its own index.
							index = playlist.indexOf(track);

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

				// The list takes the service's current player state before the service receives
				// the list.
				playlist.setPlayerState(activity.audioService.getState());
			}

			// Also reached when the service had no list at all; the service then simply takes the
			// new one.
			activity.audioService.setPlaylist(playlist);
			activity.audioService.refreshPlaylist();
		}
	}

	static void setPlayPauseState(Audio60962 activity, boolean isPlaying) {
		activity.updatePlayPauseButtons(isPlaying);
	}

	/**
	 * One Toast is created lazily and reused, with its text replaced on each call. Empty or null
	 * messages show nothing.
	 */
	private void showToast(String toastMessage) {
		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (statusToast != null) {
				statusToast.setText(toastMessage);
				statusToast.show();
			}
		}
	}

	static boolean tracePositionChanges() {
		return false;
	}

	static boolean isNewMetadata(Audio60962 activity, String fromHtml) {
		return activity.hasNewMetadata(fromHtml);
	}

	/**
	 * Maps a RingtoneManager type to its label. Any other value throws IllegalArgumentException.
	 */
	private String getTypeLabel(int type) {
		String label;

		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				label = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				label = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				label = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}

		return label;
	}

	/**
	 * The view is looked up once and kept; a missing view makes the call do nothing.
	 */
	private void setTotalTime(String timeLabel) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}

		if (totalTimeView != null) {
			totalTimeView.setText(timeLabel);
		}
	}

	static boolean traceTextChanges() {
		return true;
	}

	static int resetTrackInfoScroll(Audio60962 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * Same lazy lookup as setTotalTime. The service receiver uses it for position updates.
	 */
	final void setCurrentTime(String timeLabel) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(timeLabel);
		}
	}

	static boolean traceCacheChanges() {
		return false;
	}

	static AudioItem clearPendingTrackItem(Audio60962 activity) {
		activity.pendingTrackItem = null;
		return null;
	}

	/**
	 * Builds a playlist without tracks that carries this activity's id, modes and owner, and makes
	 * it the manager's current list. It then sends EXPAND with the resource arrays for files,
	 * titles, descriptions and types, plus a request to save afterwards. The refresh spinner shows
	 * until the receiver hides it. If building fails, the existing list is redrawn instead.
	 */
	final void expandPlaylist() {
		Intent i = new Intent("com.sydatra.naik.hashamdev.Audio60962.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio60962_PlaylistManager.class);
		Playlist p = new PlaylistBuilder(this)
				.setId("Audio60962/playlist_456750_391844_60962")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwnerClass(this.getClass().getName())
				.build();

		if (p != null) {
			Audio60962_PlaylistManager.setCurrentPlaylist(p);
			i.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILES_RES_ID", R.array.Audio60962_track_files);
			i.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio60962_track_titles);
			i.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio60962_track_descriptions);
			i.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio60962_track_types);
			i.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME", "Audio60962_playlist.json");
			i.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(i);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * statusText is updated even without a view, so saved state and the receiver see the latest
	 * title.
	 */
	final void setTrackTitle(String trackTitle) {
		statusText = trackTitle;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}

	static TrackInfoTask clearPendingInfoTask(Audio60962 activity) {
		activity.pendingInfoTask = null;
		return null;
	}

	/**
	 * The stored name wins, with OFF as the default when none is stored. The fallbacks below run
	 * only when no preferences object is returned. A stored name that is not a RepeatMode constant
	 * makes valueOf throw.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;

		SharedPreferences settings = getSharedPreferences(APP_PREFS, MODE_PRIVATE);

		if (settings != null) {
			mode = RepeatMode.valueOf(settings.getString(PREF_REPEAT_MODE, RepeatMode.OFF.name()));
		}

		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			} else if (audioService != null) {
				mode = audioService.getRepeatMode();
			} else {
				mode = RepeatMode.OFF;
			}
		}

		return mode;
	}

	/**
	 * Same lookup as getRepeatMode, with SEQUENTIAL as the default.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;

		SharedPreferences settings = getSharedPreferences(APP_PREFS, MODE_PRIVATE);

		if (settings != null) {
			mode = PlaylistMode.valueOf(settings.getString(PREF_PLAYLIST_MODE, PlaylistMode.SEQUENTIAL.name()));
		}

		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}

		return mode;
	}

	/**
	 * Stores the first visible row and its pixel offset for refreshList, plus the list's player
	 * state name and current index. onPause and the refresh action call it. Example: row 7
	 * scrolled 12 px past the top is stored as listIndex 7 and listTop -12.
	 */
	private void savePosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int listTop = v == null ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		String state;

		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();

			if (prefsEditor != null) {
				prefsEditor.putInt("listIndex", listIndex);
				prefsEditor.putInt("listTop", listTop);

				if (playlist != null) {
					state = playlist.getPlayerState().name();

					prefsEditor.putString("playerState", state);
					prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				prefsEditor.commit();
			}
		}
	}

	/**
	 * Broadcast handling and the controls depend on this: service events apply only when the
	 * service's list matches this one.
	 */
	final boolean isPlayingPlaylist() {
		boolean result = (audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist());
				
		return result;
	}

	/**
	 * Acts only when the time view exists: it stops the indicator and makes the time view visible.
	 */
	static void stopBlinking(Audio60962 activity) {
		if ((activity.progressIndicator != null) && (activity.currentTimeView != null)) {
			activity.progressIndicator.stop();
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Devices with no telephony manager count as phones; only PHONE_TYPE_NONE means no telephony.
	 */
	private boolean hasTelephony() {
		boolean result = true;
		TelephonyManager telephonyService = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);

		if (telephonyService != null) {
			int phoneType = telephonyService.getPhoneType();

			if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
				result = false;
			}
		}

		return result;
	}

	/**
	 * Share text comes from the first source that yields any. First comes the service's
	 * now-playing text unless it is the no_track string, plus a link item's URI. Next, when the
	 * service has no track, the list's current item through describeItem. Last comes the app title
	 * in the listening_to string.
	 */
	private Intent buildShareIntent() {
		String statusText = "";

		AudioItem item;
		
		if ((audioService != null) && audioService.hasTrack()) {
			String description = audioService.getNowPlayingText();

			if ((description != null) && (description.length() > 0)) {
				if (!description.equals(getString(R.string.no_track))) {
					statusText = getString(R.string.listening_to, description);
				}
			}
			
			item = audioService.getCurrentItem();

			if ((item != null) && item.isLink()) {
				if (statusText.length() > 0) {
					statusText += " ";
				}
		
				String trackUri = item.getUri();
		
				statusText += trackUri;
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			item = playlist.getCurrentItem();
			statusText = describeItem(item);
		}

		if (statusText.length() == 0) {
			String station = ActivityUtils.getAppTitle(this, themeIndex);

			statusText = getString(R.string.listening_to, station);
		}

		Intent i = new Intent(Intent.ACTION_SEND);
		
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_TEXT, statusText);
		
		return i;
	}

	/**
	 * Swaps the refresh item for a spinner. Before the menu exists, the request is remembered in
	 * progressPending.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Finds the seek bar if it is not yet known, then shows position zero and 0:00.
	 */
	static void resetSeekBar(Audio60962 activity) {
		if (activity.seekBar == null) {
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		}

		if (activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		}

		activity.setCurrentTime("0:00");
	}

	/**
	 * Also clears the pending flag, so a spinner requested before the menu existed is not shown
	 * later.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}

		progressPending = false;
	}

	/**
	 * Looks the seek bar up on every call, because onStop drops it. The bar is enabled only while
	 * the service is on this list. With a track, the max and progress come from the service. A new
	 * seek listener is attached each time.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		
		if (seekBar != null) {
			if ((audioService != null) && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
							
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
		
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
		
					int position = audioService.getPosition();
		
					// A position of -1 means none, so the bar and time go to zero; a duration of
					// -1 likewise shows 0:00.
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
		
					int total = audioService.getDuration();
		
					if (total != -1) {
						setTotalTime(TimeFormatter.format(total));
					} else {
						setTotalTime("0:00");
					}
		
					if (audioService.isPlaying()) {
						// Only a playing service schedules the next update, so a paused bar stays
						// still.
						seekBar.postDelayed(seekUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
		
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener4(this));
		
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}		
	}

	/**
	 * The list is made the manager's current list before SAVE is sent.
	 */
	final void savePlaylist() {
		Intent i = new Intent("com.sydatra.naik.hashamdev.Audio60962.PlaylistManager.action.SAVE", null, this,
				Audio60962_PlaylistManager.class);
		
		i.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME", "Audio60962_playlist.json");
		Audio60962_PlaylistManager.setCurrentPlaylist(playlist);
		startService(i);
	}

	static void startBlinking(Audio60962 activity) {
		if (activity.progressIndicator != null) {
			activity.progressIndicator.start();
		}
	}

	/**
	 * The indicators show the stored modes, not the list's own.
	 */
	static void updateModeIndicators(Audio60962 activity) {
		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	static void playFirstTrack(Audio60962 activity) {
		activity.playTrack(0);
	}

	static boolean clearPlaylistSync(Audio60962 activity) {
		activity.needsPlaylistSync = false;
		return false;
	}

	static CacheListener clearCacheListener(Audio60962 activity) {
		activity.cacheListener = null;
		return null;
	}

	/**
	 * Brings the rows' cache states in step with the player; a run still going is cancelled first.
	 */
	final void refreshCacheStates() {
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
		}

		cacheRefreshTask = new CacheSyncTaskB();
		cacheRefreshTask.owner = this;
		cacheRefreshTask.execute();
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
	 * Play always hands the activity's list to the service first. It starts at the list's current
	 * index, or 0 with no list, and sends PLAYER_TYPE as 0. Previous and next go through the
	 * service only when it plays this list. Otherwise they move the list's own index and redraw
	 * the rows without playing.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int viewId = v.getId();
			Intent descIntent;

			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					
					descIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					
					int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					
					descIntent.putExtra("com.sydatra.naik.hashamdev.extra.TRACK_INDEX", trackIndex);
					descIntent.putExtra("com.sydatra.naik.hashamdev.extra.PLAYER_TYPE", 0);
					startService(descIntent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					descIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(descIntent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					descIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(descIntent);
				}
			} else if (viewId == R.id.prev) {
				if (isPlayingPlaylist()) {
					descIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(descIntent);
				} else if (playlist != null) {
					playlist.previous();

					BaseAdapter adapter = (BaseAdapter) getListAdapter();

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}

			} else if (viewId == R.id.next) {
				if (isPlayingPlaylist()) {
					descIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(descIntent);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);

					BaseAdapter adapter = (BaseAdapter) getListAdapter();

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Shuffle toggles between SEQUENTIAL and SHUFFLE. Repeat cycles OFF, ONE_TRACK,
				// ALL_TRACKS and back to OFF, each with a toast.
				PlaylistMode mode = getPlaylistMode();
				
				if (mode == PlaylistMode.SEQUENTIAL) {
					String message = getString(R.string.audio_shuffle_is_on);
					
					setPlaylistMode(PlaylistMode.SHUFFLE, message);
				} else {
					String message = getString(R.string.audio_shuffle_is_off);
				
					setPlaylistMode(PlaylistMode.SEQUENTIAL, message);
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				String message;

				switch (mode) {
					case OFF:
						message = getString(R.string.repeating_current_song);
						setRepeatMode(RepeatMode.ONE_TRACK, message);
						break;
						
					case ONE_TRACK:
						message = getString(R.string.repeating_all_songs);
						setRepeatMode(RepeatMode.ALL_TRACKS, message);
						break;
						
					case ALL_TRACKS:
						message = getString(R.string.repeat_is_off);
						setRepeatMode(RepeatMode.OFF, message);
						break;
						
					default:
						
						break;
					
				}
			}
		}
	}

	/**
	 * The group id picks the action and the item id carries the row position, as set in
	 * onCreateContextMenu; playlistOffset turns it into a playlist index. Handled groups return
	 * true, while other groups and a -1 id go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;
		int pos = item.getItemId();

		if (pos != -1) {
			int playlistPos = pos + playlistOffset;
			
			switch (item.getGroupId()) {
				case 1: // set as ringtone
					if (ringtoneEnabled) {
						setAsRingtone(playlistPos, RingtoneManager.TYPE_RINGTONE);
					}
					break;
					
				case 2: // set as notification sound
					if (notificationEnabled) {
						setAsRingtone(playlistPos, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
					
				case 3: // set as alarm sound
					if (alarmEnabled) {
						setAsRingtone(playlistPos, RingtoneManager.TYPE_ALARM);
					}
					break;
					
				case 4: // share
					Intent i;					
					if (shareEnabled) {					
						AudioItem audioItem = null;					
						if (playlist != null) {
							audioItem = playlist.getItem(playlistPos);
					
							if (audioItem != null) {
								String itemTitle = describeItem(audioItem);
					
								if (itemTitle.length() == 0) {
									String station = ActivityUtils.getAppTitle(this, themeIndex);
					
									itemTitle = getString(R.string.listening_to, station);
								}
					
								i = new Intent(Intent.ACTION_SEND);
					
								i.setType("text/plain");
								i.putExtra(Intent.EXTRA_TEXT, itemTitle);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
								i = null;
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
							i = null;
						}
					
						if (i != null) {
							startActivity(i);
						}
					}
					break;
					
				case 6: // track info
					
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(playlistPos);
						
						if (audioItem != null) {
							audioItem.getTrackType().isLiveStream();
							
							// onPrepareDialog reads pendingTrackItem when showDialog brings up the
							// getting-info dialog.
							pendingTrackItem = audioItem;
							showDialog(DIALOG_GETTING_INFO_ID);
						}
					}
					
					break;
					
				// Only cacheable, non-live items are downloaded. A bound cache service is called
				// directly; otherwise the service is started with a DOWNLOAD intent. Autoplay is
				// true here and false for the next group.
				case 11: // download for offline use and play
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(playlistPos);
						
						if (audioItem != null) {
							if (audioItem.isCacheable() && (!audioItem.getTrackType().isLiveStream())) {
								if (audioCacheService != null) {
									audioCacheService.download(audioItem.getUri(), false, true);
								} else {
									Intent downloadIntent = new Intent("com.sydatra.naik.hashamdev.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									
									downloadIntent.putExtra("com.sydatra.naik.hashamdev.extra.FROM_URI", audioItem.getUri());
									downloadIntent.putExtra("com.sydatra.naik.hashamdev.extra.AUTOPLAY", true);
									startService(downloadIntent);
								}
							}
						}
					}
					
					break;
					
				case 12: // download to play later
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(playlistPos);
						
						if (audioItem != null) {
							if (audioItem.isCacheable() && (!audioItem.getTrackType().isLiveStream())) {
								if (audioCacheService != null) {
									audioCacheService.download(audioItem.getUri(), false, false);
								} else {
									Intent downloadIntent = new Intent("com.sydatra.naik.hashamdev.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									
									downloadIntent.putExtra("com.sydatra.naik.hashamdev.extra.FROM_URI", audioItem.getUri());
									downloadIntent.putExtra("com.sydatra.naik.hashamdev.extra.AUTOPLAY", false);
									startService(downloadIntent);
								}
							}
						}
					}
					
					break;
					
				case 13: // stop downloading
					// Cancelling needs a bound cache service; without one nothing happens.
					if ((playlist != null) && (audioCacheService != null)) {
						AudioItem audioItem = playlist.getItem(playlistPos);

						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					
					break;
					
				// Both play entries go through playTrack, which picks the item by position.
				case 14: // play cached file
					playTrack(playlistPos);
					break;
					
				case 15: // play live stream
					playTrack(playlistPos);
					break;
					
				// Pause, stop and reset act on the player only when this list is on the service
				// and the row is its current track.
				case 16: // pause
					if ((audioService != null) && (playlist != null)) {
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(playlistPos)) {
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
							startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
						}
					}
					
					break;
					
				case 17: // stop
					if ((audioService != null) && (playlist != null)) {
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(playlistPos)) {
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
							startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
						}
					}				
					break;
					
				// The cached resume position is cleared either way, and the player also seeks to 0
				// when the row is playing. The rows are redrawn only if something changed.
				case 18: // reset position
					if ((audioService != null) && (playlist != null)) {
						boolean needRefresh = false;
						
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(playlistPos)) {
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
							
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUri(playlistPos), 0);
							}
							needRefresh = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(playlistPos), 0);
							needRefresh = true;
						}

						if (needRefresh) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();

							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					
					break;
					
				// Deletion goes through the bound cache service, or through a DELETE intent when
				// it is unbound.
				case 19: // remove from cache
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(playlistPos);
						
						if (audioItem != null) {
							if (audioCacheService != null)
								audioCacheService.deleteItem(audioItem.getUri());
							else {
								Intent deleteIntent = new Intent("com.sydatra.naik.hashamdev.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								
								deleteIntent.putExtra("com.sydatra.naik.hashamdev.extra.FROM_URI", audioItem.getUri());
								startService(deleteIntent);
							}
						}
					}
					
					break;
					
				default:
					return super.onContextItemSelected(item);
			}
		
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}
		
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The controls layout is inflated into the stub; if nothing is inflated, the stub is
		// hidden.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// The inflated layout keeps its own id instead of taking the stub's.
			stub.setInflatedId(View.NO_ID);
			
			View controls = stub.inflate();
			
			if (controls == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView text = (TextView) controls.findViewById(R.id.track_title);
				
				if (text != null) {
					// A color that fails to parse leaves the title with its default color.
					try {
						int color = ColorParser.parseColor("#bebebe");
						
						text.setTextColor(color);
					} catch (IllegalArgumentException ex) {
					}					
				}
			}
		}		
		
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

		ImageButton prev = (ImageButton) findViewById(R.id.prev);

		if (prev != null) {
			prev.setOnClickListener(this);
		}

		ImageButton next = (ImageButton) findViewById(R.id.next);

		if (next != null) {
			next.setOnClickListener(this);
		}
		
		View v = findViewById(R.id.indicator_shuffle_box);

		if (v != null) {
			v.setOnClickListener(this);
		}

		v = findViewById(R.id.indicator_repeat_box);

		if (v != null) {
			v.setOnClickListener(this);
		}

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
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio60962_background_image);
		}

		v = findViewById(R.id.background_frosting);
		
		if (v != null) {
			v.setBackgroundColor(0x7F333333);
		}		

		boolean gettingTrackInfo;
		
		// Restores track info, the title and the menu flags from a previous instance.
		// gettingTrackInfo is true when a fetch was pending or the dialog was showing.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(Audio60962.SHOWING_TRACK_INFO_KEY);
			lastMetadataHtml = savedInstanceState.getString(Audio60962.LAST_BAD7_HTML__KEY);

			pendingTrackItem = (AudioItem) savedInstanceState.getParcelable(Audio60962.GETTING_TRACK_INFO_KEY);

			gettingTrackInfo = (pendingTrackItem != null) || showingTrackInfo;

			trackInfoTitle = savedInstanceState.getString(Audio60962.TRACK_INFO_TITLE_KEY);
			trackInfoAlbum = savedInstanceState.getString(Audio60962.TRACK_INFO_ALBUM_KEY);
			trackInfoArtist = savedInstanceState.getString(Audio60962.TRACK_INFO_ARTIST_KEY);
			trackInfoYear = savedInstanceState.getString(Audio60962.TRACK_INFO_YEAR_KEY);
			trackInfoShoutcast = savedInstanceState.getString(Audio60962.TRACK_INFO_SHOUTCAST_KEY);
			trackInfoDescription = savedInstanceState.getString(Audio60962.TRACK_INFO_DESCRIPTION_KEY);
			trackInfoScrollY = savedInstanceState.getInt(Audio60962.TRACK_INFO_SCROLL_Y_KEY, 0);

			statusText = savedInstanceState.getString(Audio60962.STATUS_TEXT_KEY);

			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressPending = savedInstanceState.getBoolean(Audio60962.START_PROGRESS_WHEN_ACTION_READY_KEY);
			needRefreshAction = savedInstanceState.getBoolean(Audio60962.NEED_REFRESH_ACTION_KEY);
			playlistExpandable = savedInstanceState.getBoolean(Audio60962.PLAYLIST_IS_EXPANDABLE_KEY);
		} else {
			gettingTrackInfo = false;
		}

		needsPlaylistSync = false;

		// When the manager is idle, an expandable list is loaded with a one-day age (0 when track
		// info is involved) and needs the refresh action. A fixed list is built from the resource
		// arrays and shown at once. When the manager is busy, a fresh start only recomputes the
		// flags, and an expansion also shows the spinner.
		if (!Audio60962_PlaylistManager.isLoadingOrExpanding(this)) {

			playlistExpandable = Playlist.isExpandable(this, R.array.Audio60962_track_types, R.array.Audio60962_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(!showingTrackInfo && !gettingTrackInfo ? AlarmManager.INTERVAL_DAY : 0L);
			} else {
				String baseAssetPath = "Audio60962/playlist_456750_391844_60962";

				playlist = new PlaylistBuilder(this).setId(baseAssetPath).setTracks(this, R.array.Audio60962_track_files, R.array.Audio60962_track_titles,
						R.array.Audio60962_track_descriptions, R.array.Audio60962_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode()).setOwnerClass(this.getClass().getName()).build();

				refreshList(listView);
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio60962_track_types, R.array.Audio60962_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Audio60962_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		
		AudioHelper.init(this);
		
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

		if (display != null) {
			initialRotation = display.getRotation();
		}
	}

	/**
	 * A menu opens only for a valid playlist index. Track info is offered only for an existing
	 * item, and the ringtone entry only on phones. Item ids carry the raw row position, which
	 * onContextItemSelected offsets again.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo listMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = listMenuInfo.position + playlistOffset;

		if ((playlist != null) && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);

			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, listMenuInfo.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, listMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
			}

			if (notificationEnabled) {
				menu.add(2, listMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled) {
				menu.add(3, listMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled) {
				menu.add(4, listMenuInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
				
			case DIALOG_ABOUT_ID:
				dialog = AboutDialogs.createAboutDialog(this);
			
				break;
						
			case DIALOG_TRACK_INFO_ID:
				
				LayoutInflater inflater = LayoutInflater.from(this);
		
				// The view is kept in trackInfoView for onPrepareDialog and onSaveInstanceState.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
		
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogOkFlagListenerB(this))
					.setOnCancelListener(new ProgressCancelFlagListener(this))
					.create();
		
				break;
				
			case DIALOG_GETTING_INFO_ID:
				ProgressDialog progressDialog = new ProgressDialog(this);
				
				dialog = progressDialog;
				
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new TaskCancelDialogListenerB(this));
				
				break;
					
			default:
				dialog = super.onCreateDialog(id);
				
				break;
						
		}
		
		return dialog;
	}

	/**
	 * The share intent is built when the menu is created, so it holds the text of that moment. The
	 * refresh item is kept only when needRefreshAction is set, and a spinner requested earlier is
	 * applied now that the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {		
			MenuItem shareItem = menu.findItem(R.id.share);
			
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					
					Intent shareIntent = buildShareIntent(); 
			
					shareActionProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
		
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
		
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running metadata task and drops the service and background image references.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();

		AudioService audioService = this.audioService;

		if (pendingInfoTask != null) {
			pendingInfoTask.cancel(true);
			pendingInfoTask = null;
		}

		pendingTrackItem = null;
		this.audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Negative playlist positions are ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int finalPosition = position + playlistOffset;

		if (finalPosition >= 0) {
			playTrack(finalPosition);
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Shuffle items leave result false, so handleOptionsItem and the superclass see them too, and
	 * the method returns true when any handler does. Repeat items count as handled only when a
	 * list is present.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
			case R.id.stop:
				
				if (audioService != null) {
					Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					
					startService(i);
				}
				
				result = true;
				break;
				
			case R.id.refresh:

				savePosition();
				expandPlaylist();
				result = true;
				break;
				
			case R.id.share:
				
				Intent i = buildShareIntent();
				
				startActivity(i);
				result = true;
				break;
				
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
				
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;

			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					result = true;
				}
				
				break;

			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					result = true;
				}
				
				break;

			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					result = true;
				}
				
				break;

			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService service = audioService;
				}
				
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				result = true;
				
				break;
				
			default:
				break;
		}
		
		if (!result && !ActivityUtils.handleOptionsItem(this, item) && !super.onOptionsItemSelected(item))
			return false;
		
		return true;
	}

	/**
	 * The scroll position and player state are stored on every pause.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		savePosition();
		retainingInstance = false;
	}

	/**
	 * For track info, each section shows only when its text is non-empty, and a shown description
	 * scrolls through a posted ScrollToEndRunnable. For getting info, a live stream fetches remote
	 * metadata only when hasNewMetadata reports its URI as new, and otherwise shows empty
	 * metadata. Other items read their tags from the asset or file through a task whose callback
	 * gets the item.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == DIALOG_TRACK_INFO_ID) {
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView text = (TextView) trackInfoView.findViewById(R.id.title_text);
		
				if (text != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						text.setText(trackInfoTitle);
					} else {
						text.setText(getString(R.string.track_has_no_title));
					}
				}
		
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
		
				text = (TextView) trackInfoView.findViewById(R.id.artist_text);
		
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
		
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
		
					if (text != null) {
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
		
					if (line != null) {
						line.setVisibility(View.GONE);
					}
		
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
		
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
		
				text = (TextView) trackInfoView.findViewById(R.id.album_text);
		
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
		
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
		
					if (text != null) {
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
		
					if (line != null) {
						line.setVisibility(View.GONE);
					}
		
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
		
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
		
				text = (TextView) trackInfoView.findViewById(R.id.year_text);
		
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
		
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
		
					if (text != null) {
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
		
					if (line != null) {
						line.setVisibility(View.GONE);
					}
		
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
		
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
		
				text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
		
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
		
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
		
					if (text != null) {
						text.setText(trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
		
					if (line != null) {
						line.setVisibility(View.GONE);
					}
		
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
		
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
		
				text = (TextView) trackInfoView.findViewById(R.id.description_text);
		
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
		
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
		
					if (text != null) {
						text.setText(trackInfoDescription);
						text.setVisibility(View.VISIBLE);
						
						ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						
						if (scroller != null) {
							scroller.post(new ScrollToEndRunnable(this, scroller));
						}	
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
		
					if (line != null) {
						line.setVisibility(View.GONE);
					}
		
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				
			}
		} else if (id == DIALOG_GETTING_INFO_ID) {
			AudioItem item = pendingTrackItem;
			
			if (item != null) {
				boolean isLiveStream = item.getTrackType().isLiveStream();

				if (isLiveStream) {
					String partialPage = item.getUri();

					if (hasNewMetadata(partialPage)) {						
						pendingTrackItem = item;
				
						TrackLoadCallback5 callback = new TrackLoadCallback5(this, item);
						RemoteMetadataTask task = new RemoteMetadataTask(callback);
				
						pendingInfoTask = task;
				
						task.execute(item.getUri());
					} else {
						showTrackInfo(item, TrackMetadata.empty());
					}
				} else {
					pendingTrackItem = item;
					
					TrackInfoCallback4 callback = new TrackInfoCallback4(this, item);
					
					if (item.isAsset()) {
						AssetMetadataTask task = new AssetMetadataTask(callback);
		
						pendingInfoTask = task;
		
						try {
							String resource = item.getUri();
							String assetFolder = playlist != null ? playlist.getFolder() : null;
							String assetPath;
		
							// An asset path is the playlist folder and the URI joined by a slash:
							// folder Audio60962 and URI a.mp3 give Audio60962/a.mp3. An empty or
							// missing folder uses the URI alone.
							if ((assetFolder != null) && (!"".equals(assetFolder))) {
								assetPath = assetFolder + "/" + resource;
							} else {
								assetPath = resource;
							}
		
							AssetFileDescriptor afd = getAssets().openFd(assetPath);
		
							task.execute(afd);
		
						} catch (IOException ex) {
							// A missing asset clears the pending fetch and posts
							// ShowTrackInfoRunnable2 with the item.
							ex.printStackTrace();
							pendingInfoTask = null;
							pendingTrackItem = null;
							if (handler != null) {
								handler.post(new ShowTrackInfoRunnable2(this, item));
							}
						}
					} else {
						FileInfoTask task = new FileInfoTask(callback);
		
						pendingInfoTask = task;
					
						task.execute(item.getUri());
					}
				}
			} else {
				// With no pending item, UnableToGetInfoRunnable is posted instead.
				if (handler != null) {
					handler.post(new UnableToGetInfoRunnable(this));
				}
			}
		}
	}

	/**
	 * Checks the submenu entries that match the stored modes each time the menu is shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);

		if (item != null) {
			SubMenu subMenu = item.getSubMenu();

			if (subMenu != null) {
				PlaylistMode mode = getPlaylistMode();
				int shuffleResId = mode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem subItem = subMenu.findItem(shuffleResId);

				if (subItem != null) {
					subItem.setChecked(true);
				}
			}
		}

		item = menu.findItem(R.id.repeat_mode);

		if (item != null) {
			SubMenu subMenu = item.getSubMenu();

			if (subMenu != null) {
				RepeatMode mode = getRepeatMode();
				int repeatResId;

				switch (mode) {
					case OFF:
						repeatResId = R.id.repeat_mode_off;
						break;
						
					case ONE_TRACK:
						repeatResId = R.id.repeat_mode_single;
						break;
						
					case ALL_TRACKS:
						repeatResId = R.id.repeat_mode_all;
						break;
						
					default:
						repeatResId = R.id.repeat_mode_off;
						break;
					
				}

				MenuItem subItem = subMenu.findItem(repeatResId);

				if (subItem != null) {
					subItem.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable lists, reacts to the manager's saved status. EXPANDED starts a new expansion
	 * and SAVED reloads with a one-day age; other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			LifecycleHelper.onRestart();

			PlaylistStatus playlistStatus = Audio60962_PlaylistManager.readStatus(this);

			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(AlarmManager.INTERVAL_DAY);
			}
		}
	}

	/**
	 * The list state is kept until onResume applies it once and clears it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);

		listState = state.getParcelable(LIST_STATE_KEY);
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

	/**
	 * Marks that a configuration change is keeping the instance; onPause resets the flag.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list scroll, the pending item if any, the track info strings, the menu flags and
	 * the title. The dialog scroll offset is read and written only while the dialog shows.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
		
		listState = getListView().onSaveInstanceState();

		outState.putParcelable(LIST_STATE_KEY, listState);

		if (pendingTrackItem != null) {
			outState.putParcelable(GETTING_TRACK_INFO_KEY, pendingTrackItem);
		}

		outState.putString(LAST_BAD7_HTML__KEY, lastMetadataHtml);

		outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);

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
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, playlistExpandable);
		outState.putString(STATUS_TEXT_KEY, statusText);
	}

	/**
	 * Binds the player at most once per start through bindRequested, and binds the cache service.
	 * It then registers the three receivers if onStop removed them, and updates the seek bar for
	 * any service already known.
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
				
				final Context context = this;
				
				Intent i = new Intent("com.sydatra.naik.hashamdev.audio.action.START", null, context, AudioService.class);

				i.putExtra("com.sydatra.naik.hashamdev.extra.PLAYER_TYPE", 0);
				context.bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
			}
		}

		bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);

		if (audioServiceReceiver == null) {
			// These actions must match the strings that AudioServiceReceiver compares.
			IntentFilter iFilter = new IntentFilter("com.sydatra.naik.hashamdev.broadcast.STATE_CHANGED");

			iFilter.addAction("com.sydatra.naik.hashamdev.broadcast.NOW_PLAYING_TEXT_CHANGED");
			iFilter.addAction("com.sydatra.naik.hashamdev.broadcast.POSITION_CHANGED");
			iFilter.addAction("com.sydatra.naik.hashamdev.broadcast.TRACK_CHANGED");
			iFilter.addAction("com.sydatra.naik.hashamdev.broadcast.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio60962$AudioServiceReceiver(this);

			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, iFilter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter iFilter = new IntentFilter("com.sydatra.naik.hashamdev.SetRingtoneService.RINGTONE_SET");

			iFilter.addAction("com.sydatra.naik.hashamdev.SetRingtoneService.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio60962$SetRingtoneReceiver(this);

			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, iFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter iFilter = new IntentFilter("com.sydatra.naik.hashamdev.Audio60962.PlaylistManager.broadcast.PLAYLIST_LOADED");

			iFilter.addAction("com.sydatra.naik.hashamdev.Audio60962.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			iFilter.addAction("com.sydatra.naik.hashamdev.Audio60962.PlaylistManager.broadcast.PLAYLIST_SAVED");
			iFilter.addAction("com.sydatra.naik.hashamdev.Audio60962.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			iFilter.addAction("com.sydatra.naik.hashamdev.Audio60962.PlaylistManager.broadcast.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio60962$PlaylistManagerReceiver(this);

			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, iFilter);
			}
		}

		updateSeekBar();
	}

	/**
	 * Saves an expandable list unless the manager is already saving or expanding, then cancels the
	 * cache task, unbinds both services and unregisters the receivers.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable && !Audio60962_PlaylistManager.isSavingOrExpanding(this)) {
			// Save playlist...
			savePlaylist();
		}
		
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}

		// Unbinding resets both flags, so the next onStart binds again.
		if (serviceBound) {
			// Detach our existing connection.
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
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

		// Dropping these views makes setTrackTitle and updateSeekBar look them up again after the
		// next start.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

}

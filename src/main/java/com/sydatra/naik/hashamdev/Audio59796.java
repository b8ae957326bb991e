/*
 * Activity that lists a fixed set of audio tracks and controls playback through a bound
 * AudioService and an AudioCacheService. It also offers per-track ringtone, sharing, caching and
 * info actions. onCreate builds the playlist from array resources or, when it is expandable, asks
 * the playlist manager service to load or expand it. Those results come back as broadcasts, and
 * the receiver classes write them into this activity's package-visible fields. onStart binds both
 * services and registers three receivers; onStop undoes all of it and saves an expandable
 * playlist. Shuffle and repeat modes live in shared preferences and are mirrored into the local
 * and service playlists, while track info is fetched by background tasks and shown through
 * handler-posted tasks.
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

public class Audio59796 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Ids passed to showDialog; onCreateDialog builds the about dialog for DIALOG_NETWORK_ERROR,
	 * an alert for the details and a progress dialog for the fetch, and onPrepareDialog fills the
	 * last two.
	 */
	private static final int DIALOG_NETWORK_ERROR = 0;
	private static final int DIALOG_TRACK_DETAILS = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Context menu group ids. onContextItemSelected dispatches on the group, while each item's own
	 * id carries the visible list position of the long-pressed row.
	 */
	private static final int CONTEXT_MENU_GROUP_RINGTONE = 1;
	private static final int CONTEXT_MENU_GROUP_NOTIFICATION_SOUND = 2;
	private static final int CONTEXT_MENU_GROUP_ALARM_SOUND = 3;
	private static final int CONTEXT_MENU_GROUP_SHARING = 4;
	private static final int CONTEXT_MENU_GROUP_TRACK_INFO = 6;
	private static final int CONTEXT_MENU_GROUP_DOWNLOAD = 11;
	private static final int CONTEXT_MENU_GROUP_CACHE_ONLY = 12;
	private static final int CONTEXT_MENU_GROUP_REMOVE_FROM_CACHE = 13;
	private static final int CONTEXT_MENU_GROUP_PLAY = 14;
	private static final int CONTEXT_MENU_GROUP_RESUME = 15;
	private static final int CONTEXT_MENU_GROUP_PAUSE = 16;
	private static final int CONTEXT_MENU_GROUP_STOP = 17;
	private static final int CONTEXT_MENU_GROUP_REMOVE_RESUME_POINT = 18;
	private static final int CONTEXT_MENU_GROUP_DELETE = 19;

	private static boolean initialized = true;
	/**
	 * Shared by every instance; onCreate asks it whether the action bar should use home-as-up for
	 * the "list" key.
	 */
	private static HomeAsUpHelper actionBarHelper = new HomeAsUpHelper();

	/**
	 * A value of -1 means the style has not been resolved yet. onCreate fills it once from
	 * ActivityUtils.
	 */
	int themeIndex = -1;
	/**
	 * Reloaded from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	private Audio59796$PlaylistManagerReceiver playlistReceiver;

	/**
	 * Created by the audio service receiver on each state change; onStop cancels the last one
	 * stored and clears the field.
	 */
	CacheRefreshTask cacheRefreshTask;
	/**
	 * When null, the cache actions in onContextItemSelected fall back to starting
	 * AudioCacheService with DOWNLOAD or DELETE intents, and isTrackCached reports false.
	 */
	AudioCacheService cacheService;
	/**
	 * onStart binds the cache service only while this is false, and onStop unbinds only while it
	 * is true, then clears it.
	 */
	boolean cacheBound;

	/**
	 * Last text given to setTrackTitle. The receivers compare it with the no_track string, and it
	 * is saved under StatusText and restored in onCreate.
	 */
	String statusText;
	/**
	 * Inflated anew each time onCreateDialog builds the details dialog. onPrepareDialog fills it,
	 * and onSaveInstanceState reads its scroll offset.
	 */
	private View trackInfoView;

	/**
	 * Created on the first showToast call and then reused, so every message goes through the same
	 * Toast object.
	 */
	private Toast toast = null;

	/**
	 * Scroll offset of the details dialog, written in onSaveInstanceState while the dialog shows
	 * and read back in onCreate with a default of 0.
	 */
	int trackInfoScrollY;
	/**
	 * Text for the details dialog. setTrackInfo fills these fields, onPrepareDialog shows each
	 * non-empty one, and all of them are saved and restored across recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * onPrepareDialog fills the details view only while this is true. onCreate also passes a
	 * maximum playlist age of 0 instead of a day while it is set.
	 */
	boolean showingTrackInfo;
	/**
	 * Track whose info is being fetched. It is saved as GettingTrackInfo so a recreated activity
	 * knows a fetch was under way, and postTrackInfo and onDestroy clear it.
	 */
	AudioItem pendingItem;
	/**
	 * Metadata task started by onPrepareDialog; postTrackInfo clears it, and onDestroy cancels it
	 * with interruption allowed.
	 */
	TrackInfoTask currentTask;
	/**
	 * isUnseenHtml compares live-stream URIs against this value, and a match skips the remote
	 * fetch. volatile makes a write from any thread visible to later reads on the main thread.
	 */
	volatile String lastBadHtml;

	/**
	 * Decides whether onCreate and onRestart load or expand through the playlist manager rather
	 * than building the list directly, and whether onStop saves the playlist.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, the next updateListAdapter call that has both a playlist and a service may start
	 * track 0 and then clears the flag; onCreate resets it to false.
	 */
	boolean pendingSync;

	/**
	 * The bound audio service, or null before it connects and after onDestroy. Most controls check
	 * it and do nothing without it.
	 */
	AudioService mService;
	boolean mServiceConnected = false;
	/**
	 * Set before each bind, in onStart and in playTrack, so onStart does not bind a second time
	 * while the first bind has not connected yet; onStop clears it along with mServiceConnected.
	 */
	private boolean mBindRequested = false;

	/**
	 * Set by onRetainNonConfigurationInstance and cleared again in every onPause.
	 */
	private boolean retainedConfig;

	/**
	 * List scroll state saved in onSaveInstanceState and read in onRestoreInstanceState. onResume
	 * applies it once and then drops it.
	 */
	private Parcelable listState;
	/**
	 * The Refresh action item. It is null before the options menu exists and whenever the menu has
	 * no refresh action.
	 */
	private MenuItem refreshItem;

	/**
	 * Records a refresh-progress request made before refreshItem existed. onCreateOptionsMenu
	 * replays it, and the value survives recreation.
	 */
	private boolean progressPending;
	/**
	 * Keeps the Refresh item in the options menu; it is set whenever the playlist is expandable.
	 */
	private boolean needRefreshAction;

	/**
	 * Added to every list position before it indexes the playlist. It starts at 0 and this class
	 * only reads it.
	 */
	private int positionOffset;
	/**
	 * Switches for the ringtone, notification, alarm and share context actions and for the share
	 * provider. All start true and this class only reads them.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareProviderEnabled = true;
	boolean blinkVisible = false;

	/**
	 * The activity's playlist. The receivers replace it after a load or expansion, and most
	 * actions compare it with the service's playlist through matches.
	 */
	Playlist playlist;
	ExpandTask expandTask;

	/**
	 * Builds the text indicating what the user is listening to, including
	 * metadata if known.
	 * 
	 * @param track The AudioItem of the track.
	 */
	private String formatTrackLabel(AudioItem track) {
		// Builds the label as the title, then any known artist, album and year in
		// parentheses, then the URI if it is shared. For example, title "Talk 3", artist "Host", no
		// album and year "2001" give "Talk 3 (Host, 2001)". An empty title falls back to the URI
		// with no metadata. A null track passes "" to the listening_to format.
		String trackTitleString = "";
		if (track != null) {
			trackTitleString = track.getTitle();
			if (trackTitleString != null && trackTitleString.length() > 0) {
				String artist = track.getArtist();
				String album = track.getAlbum();
				String year = track.getYear();

				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					trackTitleString += " (";
					if (hasArtist) {
						trackTitleString += artist;
						if (hasAlbum) {
							trackTitleString += ", " + album;
						}
						if (hasYear) {
							trackTitleString += ", " + year;
						}
					} else if (hasAlbum) {
						trackTitleString += album;
						if (hasYear) {
							trackTitleString += ", " + year;
						}
					} else if (hasYear) {
						trackTitleString += year;
					}
					trackTitleString += ")";
				}

				if (track.isLink()) {
					if (trackTitleString.length() > 0) {
						trackTitleString += " ";
					}
					trackTitleString += track.getUri();
				}
			} else {
				String trackUri = track.getUri();
				if (trackUri != null && trackUri.length() > 0) {
					trackTitleString = track.getUri();
				} else {
					trackTitleString = "";
				}
			}
		}

		trackTitleString = getString(R.string.listening_to, trackTitleString);
		return trackTitleString;
	}

	int currentPlayerStateUnused;
	/**
	 * Looked up by id on first use and cached; stopBlinking needs it set, which happens only after
	 * setCurrentTime has run once.
	 */
	TextView timeCurrentView;
	/**
	 * The receiver moves this bar directly. updateSeekBar looks it up again on every call, and
	 * onStop clears it.
	 */
	SeekBar seekBar;
	private TextView totalTimeView;
	/**
	 * A null value makes updateSeekBar reload the title from the service. playTrack and onStop
	 * clear it for that reason, and setTrackTitle looks it up again.
	 */
	private TextView trackTitleView;
	/**
	 * onDestroy removes its image and background drawables and drops the reference.
	 */
	private ImageView backgroundImage;

	/**
	 * updatePlayPauseButtons shows exactly one of these two when both exist. onCreate attaches
	 * this activity as their click listener.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * Created and registered in onStart only while null, then unregistered and cleared in onStop,
	 * so each start has exactly one registration.
	 */
	private Audio59796$AudioServiceReceiver audioServiceReceiver;
	private Audio59796$SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * Sets the ringtone, notification sound, or alarm sound.
	 */
	private void setRingtoneOfType(int listPosition, int type) {
		// Requires mounted external storage, a playlist and a valid index, and each failed check
		// shows its own toast. Live streams are refused. TYPE_RINGTONE also needs phone service;
		// notification and alarm types do not.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem selectedRingtone = null;
				if (playlist.isValidIndex(listPosition)) {
					selectedRingtone = playlist
							.getItem(listPosition);
				}

				if (selectedRingtone != null) {
					if (selectedRingtone.getTrackType().isLiveStream()) {
						Toast.makeText(Audio59796.this,
								getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else if (hasPhoneService() || type != RingtoneManager.TYPE_RINGTONE) {
						Intent setRingtoneIntent = new Intent(Audio59796.this,
								SetRingtoneService.class);
						setRingtoneIntent.putExtra("com.sydatra.naik.hashamdev.SetRingtoneService.AUDIO_ITEM", selectedRingtone);
						setRingtoneIntent.putExtra("com.sydatra.naik.hashamdev.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						setRingtoneIntent.putExtra("com.sydatra.naik.hashamdev.SetRingtoneService.RINGTONE_TYPE", type);
						startService(setRingtoneIntent);
					} else {
						Toast.makeText(Audio59796.this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(Audio59796.this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Audio59796.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			// getRingtoneTypeName throws for any type other than the three RingtoneManager types,
			// so every toast path here relies on callers passing only those.
			Toast.makeText(Audio59796.this,
					getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Tells the playlist manager service to load an existing playlist.
	 * @param maxPlaylistAge The maximum age in milliseconds of a saved playlist.
	 */
	private void loadPlaylist(long maxPlaylistAge) {
		// The file name is the one savePlaylist and expandPlaylist use. Results come back through
		// the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED broadcasts handled by the playlist receiver.
		// onCreate passes a day normally and 0 while track info is showing or being restored;
		// onRestart passes a day.
		Intent playlistIntent = new Intent(
				"com.sydatra.naik.hashamdev.Audio59796.PlaylistManager.action.LOAD", null,
				Audio59796.this, Audio59796_PlaylistManager.class);
		playlistIntent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME",
				"Audio59796_playlist.json");
		playlistIntent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxPlaylistAge);
		startService(playlistIntent);
	}

	/**
	 * Updates the list adapter for the playlist.
	 * 
	 * @param listView The ListView that shows the playlist.
	 */
	void updateListAdapter(ListView listView) {
		// Does nothing without a ListView. The first call creates the PlaylistAdapter with the row
		// layout, and later calls swap the playlist inside the existing adapter, which is cast to
		// PlaylistAdapter.
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(Audio59796.this,
						playlist,
						R.layout.audio_list_row_audio59796));
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}

			//If there is a saved list index and top, reset it.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// With no saved values the list goes to index 0, offset 0. saveListPosition writes
				// these keys on every pause and before a refresh.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			if (pendingSync && playlist != null && mService != null) {
				boolean syncing = playlist.matches(mService.getPlaylist());

				// Starts track 0 when the service is stopped, or busy with a different playlist. A
				// service busy with this same playlist is left alone.
				if (mService.isIdle()
						|| (mService.isActive() && !syncing)) {
					playTrack(0);
				}

				// Cleared whether or not track 0 was started, so the sync is attempted only once.
				pendingSync = false;
			}
		}
	}

	/**
	 * Fills the track info fields from a track and its stream metadata.
	 */
	void setTrackInfo(AudioItem track, TrackMetadata metadata) {
		// The check against TrackMetadata.empty() compares references. Metadata puts the current
		// song below the title after a blank line. The status block has one line each for status,
		// listeners, peak, maximum and bitrate. Artist, album and year are always cleared, so
		// onPrepareDialog hides those sections.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = track.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = track.getTitle();
			}
			// A status of 0 reads offline and any other value reads online. The current-listeners
			// line takes both the current and the unique listener counts. Every count is boxed for
			// the format string.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()))).toString();
		} else {
			trackInfoTitle = track.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = track.getDescription();
	}

	/**
	 * Shows the play or the pause button.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		//If our playlist is the active playlist, update the play/pause buttons.
		boolean syncing = isPlaying && isPlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		// Pause is visible only while playing this activity's own playlist, and play is visible in
		// every other case. Views missing from the layout are skipped.
		if (playButton != null) {
			if (syncing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (syncing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Determines whether a cached file exists for a track.
	 */
	boolean isTrackCached(String uri) {
		// False without a bound cache service or with a null or empty URI. Otherwise the result is
		// whether a file exists at the path the cache service gives for the URI.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getCacheFilePath(uri)).exists();
	}

	/**
	 * Shows a toast, or updates the current toast.
	 * 
	 * @param text The text to show.
	 */
	private void showToast(String text) {
		// Null or empty text shows nothing. The Toast is created once with empty text and then
		// given each new message.
		if (text != null && text.length() > 0) {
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
	 * Switches to a new playlist track.
	 * 
	 * @param position The position within the playlist array.
	 */
	void playTrack(int position) {
		//Set the current track and update the list adapter.
		if (playlist != null) {
			// The local index is set before anything else, so the highlighted row follows the
			// choice even when there is no service.
			playlist.setCurrentIndex(position);
		}
		// The track is read through the list adapter, so updateListAdapter must already have set
		// one.
		AudioItem currentTrack = 
				(AudioItem) getListAdapter().getItem(position);

		//Start the audio service for the selected track.
		if (currentTrack != null && mService != null) {
			// The service takes this playlist and auto resume is turned off before the play intent
			// names the chosen index.
			mService.setPlaylist(playlist);
			mService.refreshPlaylist();
			mService.setAutoResume(false);
			
			Intent audioIntent = new Intent(mService.getPlayAction(), null, Audio59796.this,
					mService.getClass());
			audioIntent.putExtra("com.sydatra.naik.hashamdev.extra.TRACK_INDEX", position);
			startService(audioIntent);
			// Clearing the view makes the next updateSeekBar reload the title from the service.
			trackTitleView = null;
			// Binds here when onStart's bind has not connected yet; otherwise the seek bar is
			// refreshed at once.
			if (!mServiceConnected) {
				mBindRequested = true;
				bindService(audioIntent, mConnection, BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	/**
	 * Hands a loaded playlist to the audio service, keeping the service's
	 * current track selected.
	 * 
	 * @param newList The loaded playlist.
	 */
	void syncServicePlaylist(Playlist newList) {
		// Hands a freshly loaded playlist to the service while keeping the service's current track
		// selected. If the service holds a different list that still matches the new one, the
		// track index is carried over. The service's own index is used when the new list holds the
		// service's current item there. Otherwise the new list is searched by item, then by URI. An
		// index of -1 or out of range leaves the new list's index as built.
		if (mService != null && newList != null) {
			Playlist currentList = mService.getPlaylist();
			if (currentList != null) {
				Playlist.checkConsistency();
				if (!currentList.isSame(playlist)) {
					if (!currentList.matches(newList)) {
						return;
					}
					// Example: the service is on index 3 and the new list holds the same item at
					// 3, so 3 is kept. If that item moved to 5, indexOf finds 5, and if only the
					// URI still matches, indexOfUri finds it.
					int trackIndex = currentList.getCurrentIndex();
					if (!newList.isValidIndex(trackIndex)
							|| !AudioItem.isSame(newList.getItem(trackIndex), mService.getCurrentItem())) {
						AudioItem currentTrack = mService.getCurrentItem();
						if (currentTrack != null) {
							trackIndex = newList.indexOf(currentTrack);
							if (trackIndex == -1) {
								trackIndex = newList.indexOfUri(currentTrack.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					if (newList.isValidIndex(trackIndex)) {
						newList.setCurrentIndex(trackIndex);
					}
				}
				// Reached only when the lists are the same or match. The early return above leaves
				// the service's playlist in place when they do not.
				newList.setPlayerState(mService.getState());
			}
			mService.setPlaylist(newList);
			mService.refreshPlaylist();
		}
	}

	/**
	 * Sets the elapsed time for the progress bar.
	 * 
	 * @param time The text to show on the progress bar.
	 */
	final void setCurrentTime(String time) {
		// Looked up once and cached. A layout without the view makes the call do nothing.
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}

	/**
	 * Sets the total time for the progress bar.
	 * 
	 * @param time The text to show on the progress bar.
	 */
	private void setTotalTime(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	/**
	 * Sets the track title.
	 * 
	 * @param title The string to use for the track title.
	 */
	final void setTrackTitle(String title) {
		// statusText is updated even when the view is missing, so the receivers and
		// onSaveInstanceState see the latest title.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Gets the current repeat mode.
	 * @return The repeat mode to use.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;

		// Preferences take priority: the stored name, or OFF when none is stored. The playlist,
		// service and OFF fallbacks below run only if getSharedPreferences returns null. valueOf
		// throws on a stored name RepeatMode does not declare.
		SharedPreferences prefs = getSharedPreferences("com.sydatra.naik.hashamdev.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString(
					"REPEAT_MODE", RepeatMode.OFF.name()));
		}

		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (mService != null) {
				repeatMode = mService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Gets the current playlist mode.
	 * @return The playlist mode to use.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;

		// Same order as getRepeatMode. The stored name wins, with SEQUENTIAL as the default, and
		// the fallbacks run only when no preferences object is returned.
		SharedPreferences prefs = getSharedPreferences("com.sydatra.naik.hashamdev.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			playlistMode = PlaylistMode.valueOf(prefs.getString(
					"PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}

		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else if (mService != null) {
				playlistMode = mService.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * Takes the FirstVisibleItem from the list and saves it for the next time
	 * we're loaded.
	 */
	private void saveListPosition() {
		// The first visible row and its pixel offset let updateListAdapter restore the exact
		// scroll. With no child views the offset is 0.
		int index = getListView().getFirstVisiblePosition();
		View topview = getListView().getChildAt(0);
		int top = (topview == null) ? 0 : topview.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putInt("listIndex", index);
				ed.putInt("listTop", top);

				if (playlist != null) {
					ed.putString("playerState", playlist.getPlayerState().name());
					ed.putInt("currentTrack", playlist.getCurrentIndex());
				}

				// commit writes synchronously, so the values are stored before onPause returns.
				ed.commit();
			}
		}
	}

	/**
	 * Determines if this activity is playing the active playlist.
	 * 
	 * @return Returns true if this activity's playlist is the audio service's playlist.
	 */
	final boolean isPlayingPlaylist() {
		// False with no service or no playlist. Otherwise matches decides, and the receivers use
		// this to ignore broadcasts about other playlists.
		return ((mService != null) && (playlist != null) && playlist
				.matches(mService.getPlaylist()));
	}

	/**
	 * Stops the blinking of the elapsed time and shows it.
	 */
	void stopBlinking() {
		// Needs both the controller and the time view, then makes the time visible again after
		// stopping the controller.
		if (progressIndicator != null && timeCurrentView != null) {
			progressIndicator.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets/shows a progress bar for an ActionBar Refresh menu item.
	 */
	private void showRefreshProgress() {
		// Before the options menu exists, the request is kept in progressPending and replayed by
		// onCreateOptionsMenu. Otherwise the item shows an indeterminate progress layout at once.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Resets the seek bar and the elapsed time.
	 */
	void resetSeekBar() {
		// Used on Stopped broadcasts. The bar goes to 0 and the elapsed time to 0:00, while the
		// total time is left as it was.
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Hides the progress bar for an ActionBar Refresh menu item.
	 */
	final void hideRefreshProgress() {
		// Clears the pending flag even without a menu item, so a menu created later shows no
		// progress.
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Starts the blinking of the elapsed time.
	 */
	void startBlinking() {
		if (progressIndicator != null) {
			progressIndicator.start();
		}
	}

	/**
	 * Shows the shuffle and repeat indicators for the current modes.
	 */
	void updateModeIndicators() {
		// Both modes are read through the preference-first getters, so the icons follow the stored
		// values.
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Formats a time in milliseconds for display.
	 */
	static String formatTime(int time) {
		// Also used by the service receiver to format POSITION_CHANGED positions.
		return TimeFormatter.format(time);
	}

	/**
	 * Gets the ringtone, notification sound, or alarm sound name.
	 * 
	 * @param type The type, one of: TYPE_RINGTONE, TYPE_NOTIFICATION, or
	 *            TYPE_ALARM.
	 * @return The name of this ringtone type.
	 */
	private String getRingtoneTypeName(int type) {
		// Any type other than the three RingtoneManager constants throws IllegalArgumentException.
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

	/**
	 * Updates the seek bar to the current progress.
	 */
	final void updateSeekBar() {
		// Looks the bar up on every call. It is enabled only while this playlist is the service's.
		// With a track loaded, the duration becomes the maximum and the position and total are
		// shown; a value of -1 shows as 0:00.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if ((mService != null) && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (mService.hasTrack()) {
					seekBar.setMax(mService.getDuration());

					if (trackTitleView == null) {
						setTrackTitle(mService.getNowPlayingText());
					}

					int seekPos = mService.getPosition();
					if (seekPos != -1) {
						seekBar.setProgress(seekPos);
						setCurrentTime(TimeFormatter.format(seekPos));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					int totalDuration = mService.getDuration();
					if (totalDuration != -1) {
						setTotalTime(TimeFormatter.format(totalDuration));
					} else {
						setTotalTime("0:00");
					}

					if (mService.isPlaying()) {
						// While playing, mUpdateTimeTask is posted to run one second later on the
						// bar's message queue.
						seekBar.postDelayed(mUpdateTimeTask, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new SeekBarListener is attached on each enabled call, and the buttons then
				// follow whether the service is playing.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
				updatePlayPauseButtons(mService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	private void updateRepeatIndicator(RepeatMode repeatMode) {
		// Unknown modes show the repeat-off icon, and a missing indicator view is skipped.
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (repeatMode) {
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

	private void updateShuffleIndicator(PlaylistMode playlistMode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (playlistMode) {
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
	 * Sets the shuffle mode.
	 * 
	 * @param playlistMode The new shuffle mode.
	 * @param message The Toast message or null if no Toast should be displayed.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String message) {
		// Choosing SHUFFLE shuffles the local playlist. The service's playlist gets the same mode
		// and is shuffled only when there is no local list or its order differs from the local
		// one.
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = mService != null ? mService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.SHUFFLE
					&& (playlist == null || !servicePlaylist.hasSameOrder(playlist))) {
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(playlistMode);
		// The mode is committed to preferences, which getPlaylistMode reads before anything else.
		SharedPreferences prefs = getSharedPreferences("com.sydatra.naik.hashamdev.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("PLAYLIST_MODE", playlistMode.name());
				ed.commit();
			}
		}

		// Menu choices pass null, so only taps on the indicator show a toast.
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Sets the repeat mode.
	 * 
	 * @param repeatMode The new repeat mode.
	 * @param message The Toast message or null if no Toast should be displayed.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		// Unlike the shuffle mode, the repeat mode is given to the service itself rather than to
		// the service's playlist.
		if (mService != null) {
			mService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = getSharedPreferences("com.sydatra.naik.hashamdev.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("REPEAT_MODE", repeatMode.name());
				ed.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Saves the current playlist to a local file.
	 */
	final void savePlaylist() {
		// The manager receives the list through its static current playlist, which is set just
		// before the SAVE intent. It uses the same file name that loadPlaylist reads.
		Intent playlistIntent = new Intent(
				"com.sydatra.naik.hashamdev.Audio59796.PlaylistManager.action.SAVE", null,
				Audio59796.this, Audio59796_PlaylistManager.class);
		playlistIntent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME",
				"Audio59796_playlist.json");

		Audio59796_PlaylistManager.setCurrentPlaylist(playlist);
		startService(playlistIntent);
	}

	/**
	 * Determines whether or not this device has phone service.  Some devices
	 * do not.
	 * 
	 * @return True if this devices has phone service.
	 */
	private boolean hasPhoneService() {
		// A missing TelephonyManager counts as having phone service; only PHONE_TYPE_NONE gives
		// false.
		TelephonyManager telephony =
				(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return (telephony == null
				|| telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	
	/**
	 * Both connections are built with this activity. onStart binds them, playTrack may bind
	 * mConnection, and onStop unbinds each one that is bound.
	 */
	private ServiceConnection mConnection = new PlaybackServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection(this);

	/**
	 * Gets the Intent to use when executing a Share action.
	 * 
	 * @return The share intent.
	 */
	private Intent buildShareIntent() {
		// The service's now-playing text comes first when it has a track, excluding the no_track
		// text, and a link item adds its URI after a space. Without a service track, the
		// playlist's current item is formatted instead. If both give nothing, the app title is
		// used.
		String nowPlayingText = "";
		if (mService != null && mService.hasTrack()) {
			String trackTitleString = mService.getNowPlayingText();
			if (trackTitleString != null
					&& trackTitleString.length() > 0
					&& !trackTitleString.equals(getString(R.string.no_track))) {
				nowPlayingText = getString(R.string.listening_to,
						trackTitleString);
			}
			AudioItem currentTrack = mService.getCurrentItem();
			if (currentTrack != null && currentTrack.isLink()) {
				if (nowPlayingText.length() > 0) {
					nowPlayingText += " ";
				}
				nowPlayingText += currentTrack.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			// An index of -1 means the playlist has no current track, so that branch is skipped.
			AudioItem currentTrack = playlist.getCurrentItem();
			nowPlayingText = formatTrackLabel(currentTrack);
		}

		// Example: with no service track and no current index, the text is listening_to filled
		// with the app title.
		if (nowPlayingText.length() == 0) {
			nowPlayingText = getString(R.string.listening_to,
					ActivityUtils.getAppTitle(this, themeIndex));
		}

		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
		return shareIntent;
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

	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();
			// Play hands this playlist to the service and asks it to play the local current index,
			// or 0 with no playlist. Without a service the tap does nothing.
			if (viewId == R.id.play) {
				if (mService != null) {
					mService.setPlaylist(playlist);
					mService.refreshPlaylist();
					Intent audioIntent = new Intent(mService.getPlayAction(),
							null, Audio59796.this, mService.getClass());

					audioIntent.putExtra("com.sydatra.naik.hashamdev.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					audioIntent.putExtra("com.sydatra.naik.hashamdev.extra.PLAYER_TYPE", 0);
					startService(audioIntent);
				}
			} else if (viewId == R.id.pause) {
				if (mService != null) {
					Intent pauseIntent = new Intent(
							mService.getPauseAction(), null, Audio59796.this,
							mService.getClass());
					startService(pauseIntent);
				}
			} else if (viewId == R.id.stop) {
				if (mService != null) {
					Intent stopIntent = new Intent(
							mService.getStopAction(), null, Audio59796.this,
							mService.getClass());
					startService(stopIntent);
				}
			} else if (viewId == R.id.prev) {
				// When true, isPlayingPlaylist also guarantees that mService is non-null.
				// Otherwise prev and next only move the local index and redraw the list without
				// starting playback.
				if (isPlayingPlaylist()) {
					Intent prevIntent = new Intent(
							mService.getPreviousAction(), null, Audio59796.this,
							mService.getClass());
					startService(prevIntent);
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(Audio59796.this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent nextIntent = new Intent(
							mService.getNextAction(), null, Audio59796.this,
							mService.getClass());
					startService(nextIntent);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(Audio59796.this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Toggles between SEQUENTIAL and SHUFFLE with a toast; any non-sequential mode
				// switches back to SEQUENTIAL.
				PlaylistMode currentPlaylistMode = getPlaylistMode();

				if (currentPlaylistMode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(
							PlaylistMode.SHUFFLE,
							Audio59796.this
									.getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(
							PlaylistMode.SEQUENTIAL,
							Audio59796.this
									.getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				RepeatMode currentRepeatMode = getRepeatMode();

				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each
				// step.
				switch (currentRepeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							Audio59796.this
									.getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							Audio59796.this
									.getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							Audio59796.this.getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		// Item ids carry the visible list position, and positionOffset is added to get the
		// playlist index. Example: with offset 0, a long press on row 4 acts on index 4. An id of
		// -1 goes straight to the superclass.
		int listPosition = item.getItemId();
		if (listPosition != -1) {
			listPosition += positionOffset;
			int menuGroup = item.getGroupId();
			switch (menuGroup) {
			// Play and resume both go through playTrack, which restarts the chosen index.
			case CONTEXT_MENU_GROUP_PLAY: {
				playTrack(listPosition);
				break;
			}
			case CONTEXT_MENU_GROUP_RESUME: {
				playTrack(listPosition);
				break;
			}
			case CONTEXT_MENU_GROUP_RINGTONE: {
				if (ringtoneEnabled) {
					setRingtoneOfType(listPosition,
							RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}
			case CONTEXT_MENU_GROUP_NOTIFICATION_SOUND: {
				if (notificationEnabled) {
					setRingtoneOfType(listPosition,
							RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}
			case CONTEXT_MENU_GROUP_ALARM_SOUND: {
				if (alarmEnabled) {
					setRingtoneOfType(listPosition,
							RingtoneManager.TYPE_ALARM);
				}
				break;
			}
			// Shares the label formatTrackLabel builds for the long-pressed row, which need not be
			// the playing track, as a plain-text ACTION_SEND.
			case CONTEXT_MENU_GROUP_SHARING: {
				if (shareEnabled) {
					//Share the selected track.
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem currentTrack = playlist.getItem(listPosition);
						if (currentTrack != null) {

							String trackTitleString = formatTrackLabel(currentTrack);
							if (trackTitleString.length() == 0) {
								trackTitleString = getString(R.string.listening_to,
										ActivityUtils.getAppTitle(this, themeIndex));
							}
							shareIntent = new Intent(android.content.Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, trackTitleString);
						} else {
							Toast.makeText(Audio59796.this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(Audio59796.this,
								R.string.error_no_playlist, Toast.LENGTH_LONG)
								.show();
					}

					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			}
			// Only cacheable tracks that are not live streams are downloaded. A bound cache
			// service is called directly; otherwise AudioCacheService is started with a DOWNLOAD
			// intent that has AUTOPLAY set to true.
			case CONTEXT_MENU_GROUP_DOWNLOAD: {
				if (playlist != null) {
					AudioItem currentTrack = playlist
							.getItem(listPosition);
					if (currentTrack != null) {
						if (currentTrack.isCacheable() && !currentTrack.getTrackType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(
										currentTrack.getUri(), false, true);
							} else {
								Intent audioCacheIntent = new Intent(
										"com.sydatra.naik.hashamdev.AudioCache.action.DOWNLOAD", null, 
										getApplicationContext(), AudioCacheService.class);

								audioCacheIntent.putExtra(
										"com.sydatra.naik.hashamdev.extra.FROM_URI",
										currentTrack.getUri());
								audioCacheIntent.putExtra(
										"com.sydatra.naik.hashamdev.extra.AUTOPLAY", true);
								startService(audioCacheIntent);
							}
						}
					}
				}
				break;
			}
			// Same as the download case, but the third argument and the AUTOPLAY extra are false.
			case CONTEXT_MENU_GROUP_CACHE_ONLY: {
				if (playlist != null) {
					AudioItem currentTrack = playlist
							.getItem(listPosition);
					if (currentTrack != null) {
						if (currentTrack.isCacheable() && !currentTrack.getTrackType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(
										currentTrack.getUri(), false, false);
							} else {
								Intent audioCacheIntent = new Intent(
										"com.sydatra.naik.hashamdev.AudioCache.action.DOWNLOAD", null, 
										getApplicationContext(), AudioCacheService.class);

								audioCacheIntent.putExtra(
										"com.sydatra.naik.hashamdev.extra.FROM_URI",
										currentTrack.getUri());
								audioCacheIntent.putExtra(
										"com.sydatra.naik.hashamdev.extra.AUTOPLAY", false);
								startService(audioCacheIntent);
							}
						}
					}
				}
				break;
			}
			// Needs a bound cache service and passes the track's URI to cancelDownload.
			case CONTEXT_MENU_GROUP_REMOVE_FROM_CACHE: {
				if (playlist != null && cacheService != null) {
					AudioItem currentTrack = playlist
							.getItem(listPosition);
					if (currentTrack != null) {
						cacheService.cancelDownload(currentTrack.getUri());
					}
				}
				break;
			}
			// Acts only when this playlist is the service's and the row is its current index. Auto
			// resume is turned off before the pause intent goes out.
			case CONTEXT_MENU_GROUP_PAUSE: {
				if ((mService != null) && (playlist != null)) {
					boolean isCurrent = playlist
							.matches(mService.getPlaylist());
					isCurrent = isCurrent && playlist.isCurrentIndex(listPosition);
					if (isCurrent) {
						mService.refreshPlaylist();
						mService.setAutoResume(false);
						Intent pauseIntent = new Intent(mService.getPauseAction(),
								null, Audio59796.this, mService.getClass());
						startService(pauseIntent);
					}
				}
				break;
			}
			case CONTEXT_MENU_GROUP_STOP: {
				if ((mService != null) && (playlist != null)) {
					boolean isCurrent = playlist
							.matches(mService.getPlaylist());
					isCurrent = isCurrent && playlist.isCurrentIndex(listPosition);
					if (isCurrent) {
						mService.refreshPlaylist();
						mService.setAutoResume(false);
						Intent stopIntent = new Intent(mService.getStopAction(),
								null, Audio59796.this, mService.getClass());
						startService(stopIntent);
					}
				}
				break;
			}
			// For the playing track the service seeks to 0, and the stored cache progress is also
			// zeroed when the cache is bound. For any other track only the cache progress is
			// zeroed, which needs the cache service. The list redraws when either happened.
			case CONTEXT_MENU_GROUP_REMOVE_RESUME_POINT: {
				if (mService != null && playlist != null) {
					boolean isCurrent = playlist
							.matches(mService.getPlaylist());
					isCurrent = isCurrent && playlist.isCurrentIndex(listPosition);
					boolean changed = false;
					if (isCurrent) {
						mService.refreshPlaylist();
						mService.setAutoResume(false);
						mService.seekTo(0);
						changed = true;

						if (cacheService != null) {
							cacheService.setProgress(
									playlist.getUri(listPosition), 0);
						}
					} else if (cacheService != null) {
						cacheService.setProgress(
								playlist.getUri(listPosition), 0);
						changed = true;
					}

					if (changed) {
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}
			// The track's URI goes to cacheService.deleteItem, or to AudioCacheService through a
			// DELETE intent when the cache service is not bound.
			case CONTEXT_MENU_GROUP_DELETE: {
				if (playlist != null) {
					AudioItem currentTrack = playlist
							.getItem(listPosition);
					if (currentTrack != null) {
						if (cacheService != null) {
							cacheService
									.deleteItem(currentTrack.getUri());
						} else {
							Intent audioCacheIntent = new Intent("com.sydatra.naik.hashamdev.AudioCache.action.DELETE", null, 
									getApplicationContext(), AudioCacheService.class);
							audioCacheIntent.putExtra("com.sydatra.naik.hashamdev.extra.FROM_URI",
									currentTrack.getUri());
							startService(audioCacheIntent);
						}
					}
				}
				break;
			}
			// Stores the track as pendingItem and shows the progress dialog; onPrepareDialog then
			// starts the metadata fetch for it.
			case CONTEXT_MENU_GROUP_TRACK_INFO: {
				if (playlist != null) { 
					AudioItem currentTrack = playlist.getItem(listPosition);
					if (currentTrack != null) {
						currentTrack.getTrackType().isLiveStream();
						pendingItem = currentTrack;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			}
			default: {
				handled = super.onContextItemSelected(item);
				break;
			}
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// The controls come from a ViewStub, and the view lookups below depend on its inflated
		// layout. NO_ID lets the inflated root keep its own id.
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.music_controls);
			controlsStub.setInflatedId(ViewStub.NO_ID);
			View controlsView = controlsStub.inflate();
			if (controlsView == null) {
				controlsStub.setVisibility(View.GONE);
			} else {
				TextView trackTitleView = (TextView) controlsView.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					try {
						// A colour string the parser rejects is ignored, and the layout's colour
						// stays.
						trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException iae) {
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
			themeIndex = ActivityUtils.getThemeIndex((Context) this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityUtils.setupActionBar(actionBar, false, actionBarHelper.shouldUseHomeAsUp(this, "list"));
			ActivityUtils.applyTheme(this, actionBar, themeIndex);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage,
					getResources(), R.drawable.audio59796_background_image);
		}

		View background = findViewById(R.id.background_frosting);
		if (background != null) {
			// The ARGB value has alpha 0x7F, about half opacity, laid over the background image.
			background.setBackgroundColor(0x7F333333);
		}

		boolean restoringTrackInfo;
		// restoringTrackInfo is true when a fetch was pending or the details dialog was showing.
		// The keys read here must match those written in onSaveInstanceState.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			restoringTrackInfo = pendingItem != null || showingTrackInfo;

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

			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}

		pendingSync = false;

		// A running load or expansion is not repeated; its broadcasts are left to the playlist
		// receiver registered in onStart.
		if (!Audio59796_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(
					this, R.array.Audio59796_track_types, R.array.Audio59796_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// A day's maximum age is used normally; 0 is passed while track info is showing or
				// being restored.
				long maxPlaylistAge = (!showingTrackInfo && !restoringTrackInfo) ? AlarmManager.INTERVAL_DAY : 0L;
				loadPlaylist(maxPlaylistAge);
			} else {
				// A playlist that cannot be expanded is built directly from the four array
				// resources with the stored modes, then shown at once.
				playlist = new PlaylistBuilder(this)   
				.setId("Audio59796/playlist_456750_391844_59796")   
				.setTracks(this, R.array.Audio59796_track_files, R.array.Audio59796_track_titles, R.array.Audio59796_track_descriptions, R.array.Audio59796_track_types)   
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)   
				.setPlaylistMode(getPlaylistMode())   
				.setRepeatMode(getRepeatMode())   
				.setOwnerClass(getClass().getName())   
				.build();
				
				updateListAdapter(listView);
			}
		} else {
			// On a fresh start the flags are recomputed; after recreation the saved values stand.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio59796_track_types, R.array.Audio59796_track_files);
			}
			// Shows refresh progress only while an expansion, not a plain load, is running.
			if (Audio59796_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// The hardware volume keys then adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, 
				(LinearLayout) findViewById(R.id.contentLayout));
		AudioHelper.init(this);
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	private int displayRotation = -1;

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Options appear only for valid indices. Track info needs a non-null item, and ringtone
		// also needs phone service. Item ids stay the visible position, because
		// onContextItemSelected adds positionOffset itself.
		int listPosition = info.position + positionOffset;
		if (playlist != null && playlist.isValidIndex(listPosition)) {
			AudioItem clickedTrack = playlist.getItem(listPosition);
			if (clickedTrack != null) {
				String trackTitle = clickedTrack.getTitle();
				menu.setHeaderTitle(trackTitle);

				menu.add(CONTEXT_MENU_GROUP_TRACK_INFO, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasPhoneService()) {
				menu.add(CONTEXT_MENU_GROUP_RINGTONE, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(CONTEXT_MENU_GROUP_NOTIFICATION_SOUND, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(CONTEXT_MENU_GROUP_ALARM_SOUND, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(CONTEXT_MENU_GROUP_SHARING, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_NETWORK_ERROR:
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		case DIALOG_TRACK_DETAILS:
			LayoutInflater inflater = LayoutInflater
					.from(this);
			// A new details view is inflated each time the dialog is created, and onPrepareDialog
			// fills it on each show.
			trackInfoView = inflater.inflate(
					R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(Audio59796.this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new DialogOkListener(this))
			.setOnCancelListener(new DismissCancelListener(this))
			.create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(
					this);
			dialog = progressDialog;
			progressDialog
			.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the progress dialog runs CancelTaskListener with this activity.
			progressDialog.setOnCancelListener(new CancelTaskListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share provider gets the intent built now, so its text reflects the track at the time
		// the menu is created.
		if (shareProviderEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = 
						(ShareActionProvider) shareItem.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only when needed, and a progress request made before the menu
		// existed is replayed here.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();

		AudioService service = mService;

		// The running metadata task is cancelled with interruption allowed, and pendingItem and
		// the service reference are dropped.
		if (currentTask != null) {
			currentTask
			.cancel(true);
			currentTask = null;
		}
		pendingItem = null;
		mService = null;

		if (backgroundImage != null) {
			backgroundImage
			.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View v, int position,
			long id) {
		// Play the selected track.
		int selectedIndex = position + positionOffset;
		if (selectedIndex >= 0) {
			playTrack(selectedIndex);
		}

		super.onListItemClick(listView, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = false;

		// retVal stays false for the shuffle items, and for the repeat items when there is no
		// playlist. Those fall through to ActivityUtils and then the superclass.
		switch (item.getItemId()) {
		case R.id.stop:
			if (mService != null) {
				Intent stopIntent = new Intent(
						mService.getStopAction(), null, Audio59796.this,
						mService.getClass());
				startService(stopIntent);
			}
			retVal = true;
			break;
		case R.id.refresh:
			// The list position is saved first so updateListAdapter can restore it when the
			// expanded playlist arrives.
			saveListPosition();
			expandPlaylist();
			retVal = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			retVal = true;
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
				retVal = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				retVal = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				retVal = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = mService;
			}
			Toast.makeText(Audio59796.this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			retVal = true;
			break;
		default:
			break;
		}
		if (!retVal) {
			retVal = ActivityUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
		}

		return retVal;
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Stores the list position on every pause for updateListAdapter to restore.
		saveListPosition();

		retainedConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Each optional section shows its heading, separator line and text only when its value is
		// non-empty; otherwise all three are hidden. The sections are artist, album, year, stream
		// status and description.
		if (id == DIALOG_TRACK_DETAILS) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleText = (TextView) trackInfoView
							.findViewById(R.id.title_text);
					if (titleText != null) {
						// An empty or null title shows the track_has_no_title string.
						if (trackInfoTitle != null
								&& trackInfoTitle.length() > 0) {
							titleText.setText(trackInfoTitle);
						} else {
							titleText.setText(getString(R.string.track_has_no_title));
						}
					}
					View artistHeading = trackInfoView
							.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView) trackInfoView
							.findViewById(R.id.artist_text);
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
					View albumHeading = trackInfoView
							.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView) trackInfoView
							.findViewById(R.id.album_text);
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
					View yearHeading = trackInfoView
							.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView) trackInfoView
							.findViewById(R.id.year_text);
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
					View shoutcastHeading = trackInfoView
							.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView) trackInfoView
							.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null
							&& trackInfoShoutcast.length() > 0) {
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
					View descriptionHeading = trackInfoView
							.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView
							.findViewById(R.id.description_line);
					TextView descriptionText = (TextView) trackInfoView
							.findViewById(R.id.description_text);
					if (trackInfoDescription != null
							&& trackInfoDescription.length() > 0) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (descriptionText != null) {
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);
							ScrollView scrollView = (ScrollView) trackInfoView
									.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// Scroll restoration is posted to the scroll view's queue rather
								// than run immediately.
								scrollView.post(new ScrollToPositionTask(this,
										scrollView));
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
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// Live streams use RemoteMetadataTask unless their URI equals lastBadHtml; in that
			// case empty metadata is posted at once. Asset tracks use AssetMetadataTask, and other
			// tracks use FileInfoTask.
			AudioItem currentTrack = pendingItem;
			if (currentTrack != null) {
				boolean remote = currentTrack.getTrackType().isLiveStream();
				if (remote) {
					if (isUnseenHtml(currentTrack.getUri())) {
						pendingItem = currentTrack;
						ItemLoadCallback resultCallback = new ItemLoadCallback(
								this, currentTrack);
						RemoteMetadataTask metadataTask = new RemoteMetadataTask(
								resultCallback);
						currentTask = metadataTask;
						metadataTask.execute(new String[] { currentTrack.getUri() });
					} else {
						postTrackInfo(currentTrack, TrackMetadata.empty());
					}
				} else {
					pendingItem = currentTrack;
					PlaybackPrepareCallback resultCallback = new PlaybackPrepareCallback(
							this, currentTrack);
					if (currentTrack.isAsset()) {
						AssetMetadataTask metadataTask = new AssetMetadataTask(
								resultCallback);
						currentTask = metadataTask;

						try {
							String fileName = currentTrack.getUri();
							String assetFolder = playlist != null ? playlist.getFolder() : null;
							// Example: folder "audio" and URI "a.mp3" open "audio/a.mp3". A null
							// or empty folder opens the URI as it is.
							if (assetFolder != null && !"".equals(assetFolder)) {
								fileName = assetFolder + "/" + fileName;
							}
							AssetFileDescriptor afd = getAssets().openFd(fileName);
							metadataTask.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException e) {
							// When the asset cannot be opened, the fetch state is cleared and
							// ShowTrackDialogTask is posted for the track instead.
							e.printStackTrace();
							currentTask = null;
							pendingItem = null;
							if (mainHandler != null) {
								mainHandler.post(
										new ShowTrackDialogTask(this, currentTrack));
							}
						}
					} else {
						FileInfoTask metadataTask = new FileInfoTask(
								resultCallback);
						currentTask = metadataTask;
						metadataTask.execute(new String[] { currentTrack.getUri() });
					}
				}
			} else {
				// With no pending item, ToastErrorTask is posted instead of starting a fetch.
				if (mainHandler != null) {
					mainHandler.post(new ToastErrorTask(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu entries that match the stored modes. Any mode other than SEQUENTIAL
		// checks shuffle-on.
		MenuItem shuffleMenu = menu
				.findItem(R.id.shuffle_mode);
		if (shuffleMenu != null) {
			SubMenu shuffleModeMenu = shuffleMenu.getSubMenu();
			if (shuffleModeMenu != null) {
				PlaylistMode playOrder = getPlaylistMode();
				int subItemId = 
						playOrder == PlaylistMode.SEQUENTIAL
						? R.id.shuffle_mode_off
								: R.id.shuffle_mode_on;
				MenuItem modeItem =
						shuffleModeMenu.findItem(subItemId);
				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}

		MenuItem repeatMenu = menu
				.findItem(R.id.repeat_mode);
		if (repeatMenu != null) {
			SubMenu repeatModeMenu = repeatMenu.getSubMenu();
			if (repeatModeMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int subItemId = -1;
				// Unknown repeat modes check the off entry.
				switch (repeatMode) {
				case OFF:
					subItemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					subItemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					subItemId = R.id.repeat_mode_all;
					break;
				default:
					subItemId = R.id.repeat_mode_off;
					break;
				}
				MenuItem modeItem =
						repeatModeMenu.findItem(subItemId);
				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		//When returning to this activity, see if the playlist was expanded
		//while it was stopped.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();

			// EXPANDED runs the expansion again and SAVED reloads with a day's maximum age; any
			// other status does nothing.
			PlaylistStatus status = Audio59796_PlaylistManager
					.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(AlarmManager.INTERVAL_DAY);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume applies it to the list.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied once and then dropped, so later resumes keep the list where it is.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainedConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list state is written under listState, the key onRestoreInstanceState reads.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// A pending fetch is saved so onCreate can treat track info as being restored.
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is read and written only while it is showing.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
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
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ActivityUtils.refreshActionBar(getSupportActionBar(), themeIndex);

		playerType = PodcastPreferences.getPlayerType(this);
		// Binds the audio service once per start. mBindRequested blocks a second bind until onStop
		// clears it.
		if (!mServiceConnected && !mBindRequested) {
			mBindRequested = true;
			Intent audioIntent = new Intent("com.sydatra.naik.hashamdev.audio.action.START", null,
					Audio59796.this, AudioService.class);
			audioIntent.putExtra("com.sydatra.naik.hashamdev.extra.PLAYER_TYPE", 0);
			bindService(audioIntent, mConnection, BIND_AUTO_CREATE);
		}
		// The cache service is bound while cacheBound is false.
		if (!cacheBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
		}
		// Each receiver listens for its sender's action names with CATEGORY_DEFAULT added to the
		// filter.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.sydatra.naik.hashamdev.broadcast.STATE_CHANGED");
			filter.addAction("com.sydatra.naik.hashamdev.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.sydatra.naik.hashamdev.broadcast.POSITION_CHANGED");
			filter.addAction("com.sydatra.naik.hashamdev.broadcast.TRACK_CHANGED");
			filter.addAction("com.sydatra.naik.hashamdev.broadcast.ERROR");

			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio59796$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.sydatra.naik.hashamdev.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.sydatra.naik.hashamdev.SetRingtoneService.ERROR");

			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio59796$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.sydatra.naik.hashamdev.Audio59796.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.sydatra.naik.hashamdev.Audio59796.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.sydatra.naik.hashamdev.Audio59796.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.sydatra.naik.hashamdev.Audio59796.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.sydatra.naik.hashamdev.Audio59796.PlaylistManager.broadcast.ERROR");

			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio59796$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		// The seek bar is refreshed last, after the binds are requested and the receivers
		// registered.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved unless the manager is already saving or expanding.
		if (playlistExpandable && !Audio59796_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}

		// Unbinding resets both flags, so the next onStart binds again.
		if (mServiceConnected) {
			unbindService(mConnection);
			mServiceConnected = false;
			mBindRequested = false;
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
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Cached views are cleared so they are looked up again after a restart; the refresh
		// progress is hidden as well.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();

		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = mService;
	}

	/**
	 * Drives the blinking of the elapsed time through ButtonBlinkTask; startBlinking and
	 * stopBlinking call it.
	 */
	ProgressController progressIndicator = new ProgressController(new ButtonBlinkTask(this));

	/**
	 * Created with the thread that constructs the activity, so posted tasks run on that thread's
	 * looper.
	 */
	private final Handler mainHandler = new Handler();
	/**
	 * Posted one second ahead by updateSeekBar while the service is playing.
	 */
	Runnable mUpdateTimeTask = new ProgressUpdateTask(this);

	/**
	 * Shows the track info for a track once its metadata is known.
	 */
	void postTrackInfo(AudioItem currentTrack, TrackMetadata result) {
		// Clears the fetch state before posting TrackInfoReadyTask, so a state save afterwards
		// records no pending fetch.
		currentTask = null;
		pendingItem = null;
		if (mainHandler != null) {
			mainHandler.post(new TrackInfoReadyTask(this, currentTrack, result));
		}
	}

	boolean isUnseenHtml(String html) {
		// A null URI always gives false, and a URI equal to lastBadHtml also gives false. Example:
		// with lastBadHtml null, the URI "x" gives true.
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * Expands the playlist. The result will be reported asynchronously.
	 */
	final void expandPlaylist() {
		// The manager's static current playlist is set to a list built without tracks, carrying
		// the id and stored modes. The EXPAND intent then names the four track arrays and the save
		// file and asks for a save afterwards. The result returns as PLAYLIST_EXPANDED or ERROR.
		Intent playlistIntent = new Intent(
				"com.sydatra.naik.hashamdev.Audio59796.PlaylistManager.action.EXPAND", null,
						getApplicationContext(), Audio59796_PlaylistManager.class);
		Playlist tempList =
				new PlaylistBuilder(this)
		.setId("Audio59796/playlist_456750_391844_59796")
		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
		.setPlaylistMode(getPlaylistMode())
		.setRepeatMode(getRepeatMode())
		.setOwnerClass(getClass().getName())
		.build();
		if (tempList != null) {
			Audio59796_PlaylistManager.setCurrentPlaylist(tempList);
			playlistIntent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio59796_track_files);
			playlistIntent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio59796_track_titles);
			playlistIntent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio59796_track_descriptions);
			playlistIntent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio59796_track_types);
			playlistIntent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME",
					"Audio59796_playlist.json");

			// Refresh progress is shown right after the request; the playlist receiver hides it on
			// PLAYLIST_EXPANDED or ERROR_EXPANDING.
			playlistIntent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(playlistIntent);
			showRefreshProgress();
		} else {
			// If the builder yields null, a toast is shown and the list is refreshed with the
			// current playlist.
			Toast.makeText(Audio59796.this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}


}

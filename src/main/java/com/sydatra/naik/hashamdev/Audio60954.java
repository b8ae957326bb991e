/*
 * Shows a fixed list of audio tracks with transport controls and drives playback through a bound
 * AudioService. The activity keeps its own Playlist and hands it to the service;
 * isPlayingThisPlaylist decides whether service state and broadcasts apply to this screen.
 * Playlists come straight from resource arrays or, when expandable, from
 * Audio60954_PlaylistManager, which answers LOAD, EXPAND and SAVE requests with broadcasts that
 * the nested receivers turn back into calls here. Shuffle and repeat modes persist in shared
 * preferences, and onStart binds the services and registers receivers that onStop releases again.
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

public class Audio60954 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Group ids of context menu entries; onContextItemSelected switches on the group, while the
	 * item id carries the row position.
	 */
	private static final int MENU_ITEM_RINGTONE = 1;
	private static final int MENU_ITEM_NOTIFICATION = 2;
	private static final int MENU_ITEM_ALARM = 3;
	private static final int MENU_ITEM_SHARE = 4;
	private static final int MENU_ITEM_INFO = 6;
	private static final int MENU_ITEM_CACHE_AND_PLAY = 11;
	private static final int MENU_ITEM_CACHE = 12;
	private static final int MENU_ITEM_CANCEL_DOWNLOAD = 13;
	private static final int MENU_ITEM_PLAY = 14;
	private static final int MENU_ITEM_PLAY_TRACK = 15;
	private static final int MENU_ITEM_CACHE_PAUSE = 16;
	private static final int MENU_ITEM_CACHE_STOP = 17;
	private static final int MENU_ITEM_CACHE_RESET = 18;
	private static final int MENU_ITEM_REMOVE_FROM_CACHE = 19;
	/**
	 * Dialog ids passed to showDialog, onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_PROGRESS = 3;
	private static boolean autoSaveEnabled = true;
	private static HomeAsUpHelper listHelper = new HomeAsUpHelper();
	private SongCacheRefreshTask cacheRefreshTask;
	/**
	 * Track info dialog contents, filled by setTrackInfo, written to the saved-state bundle and
	 * read back in onCreate so the dialog survives recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose track info is being fetched; saved under "GettingTrackInfo" so a recreated
	 * activity restarts the fetch.
	 */
	AudioItem pendingItem;
	TrackInfoTask infoTask;
	/**
	 * Compared with a live stream's URI before a remote metadata fetch; when they are equal the
	 * fetch is skipped.
	 */
	volatile String lastBadHtml;
	private boolean playlistExpandable;
	/**
	 * When set, refreshList starts track 0 if the service is idle or busy with another list, then
	 * clears the flag.
	 */
	boolean pendingSync;
	/**
	 * Decides in onCreateOptionsMenu whether the refresh menu item is kept or removed.
	 */
	private boolean needRefreshAction;
	/**
	 * Records a spinner request made before the refresh menu item exists; onCreateOptionsMenu
	 * replays it.
	 */
	private boolean progressPending;
	boolean showingTrackInfo;
	private boolean retainingConfig;
	private TextView titleView;
	TextView currentTimeView;
	private TextView totalTimeView;
	/**
	 * Added to list positions to turn them into playlist indices in click and context menu
	 * handling.
	 */
	private int listOffset;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * The activity's own copy of the playlist, compared with the service's through matches.
	 */
	Playlist playlist;
	SongCacheRefreshTask loadTask;
	SeekBar seekBar;
	String statusText;
	/**
	 * -1 means the theme has not been looked up yet; onCreate fills it once.
	 */
	int themeIndex = -1;
	private ImageView backgroundImage;
	AudioService audioService;
	AudioCacheService cacheService;
	private Audio60954$AudioServiceReceiver audioReceiver;
	private Audio60954$SetRingtoneReceiver ringtoneReceiver;
	private Audio60954$PlaylistManagerReceiver playlistReceiver;
	boolean cacheBound;
	private PlayerType streamType = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * serviceConnected and bindRequested together keep onStart and playTrack from binding the
	 * audio service twice.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	boolean blinkVisible = false;
	/**
	 * Created with the activity, so posted runnables run on the thread that built it.
	 */
	private final Handler handler = new Handler();
	private int rotation = -1;
	/**
	 * List scroll state kept between onRestoreInstanceState and onResume, then applied once and
	 * cleared.
	 */
	private Parcelable listState;
	private MenuItem refreshMenuItem;
	private View trackInfoView;
	private ServiceConnection audioConnection = new Audio60954ServiceConnection(this);
	private ServiceConnection cacheConnection = new Audio60954CacheConnection(this);
	ProgressController progressTicker = new ProgressController(new Audio60954TickerListener(this));
	/**
	 * Posted on the seek bar one second after updateSeekBar while the service is playing.
	 */
	Runnable progressRunnable = new Audio60954SeekBarUpdater(this);

	/**
	 * Builds the "listening to" share text. Example: title "Song", artist "A", empty album,
	 * year "Y" gives "Song (A, Y)". With no playlist title the URI alone is used, and a null
	 * item formats an empty string.
	 */
	private String buildNowPlayingText(AudioItem audioItem) {
		String nowPlaying = "";
		if (audioItem != null) {
			String playlistItemTitle = audioItem.getTitle();
			if (playlistItemTitle != null && playlistItemTitle.length() > 0) {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				boolean haveArtist;
				boolean haveAlbum;
				boolean haveYear;
				if (artist != null && artist.length() > 0) {
					haveArtist = true;
				} else {
					haveArtist = false;
				}
				if (album != null && album.length() > 0) {
					haveAlbum = true;
				} else {
					haveAlbum = false;
				}
				if (year != null && year.length() > 0) {
					haveYear = true;
				} else {
					haveYear = false;
				}
				// Extras are joined with ", " in the order artist, album, year; for example album
				// "B" and year "Y" with no artist give "T (B, Y)".
				if (haveArtist || haveAlbum || haveYear) {
					nowPlaying = playlistItemTitle + " (";
					if (haveArtist) {
						nowPlaying += artist;
						if (haveAlbum) {
							nowPlaying += ", " + album;
						}
						if (haveYear) {
							nowPlaying += ", " + year;
						}
					} else if (haveAlbum) {
						nowPlaying += album;
						if (haveYear) {
							nowPlaying += ", " + year;
						}
					} else {
						if (haveYear) {
							nowPlaying += year;
						}
					}
					nowPlaying += ")";
				} else {
					nowPlaying = playlistItemTitle;
				}
				// Link items also carry their URI, after a space when text already exists.
				if (audioItem.isLink()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += audioItem.getUri();
				}
			} else {
				String playlistItemUri = audioItem.getUri();
				if (playlistItemUri != null && playlistItemUri.length() > 0) {
					nowPlaying = audioItem.getUri();
				}
			}
		}

		// Always returns the listening_to template, filled with an empty string when the item gave
		// no title and no URI.
		return getString(R.string.listening_to, nowPlaying);
	}

	/**
	 * Checks run in order: external storage mounted, playlist present, valid index, not a live
	 * stream, and phone radio for the ringtone type; only then does SetRingtoneService get the
	 * item, folder and type. ringtoneType must be one of the three RingtoneManager types, because
	 * the error messages call getRingtoneTypeName, which throws for any other value.
	 */
	private void setAsRingtone(int positionInPlaylist, int ringtoneType) {
		String storageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			if (playlist != null) {
				AudioItem item;
				Intent i;
				if (!playlist.isValidIndex(positionInPlaylist)) {
					item = null;
				} else {
					item = playlist.getItem(positionInPlaylist);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else if (!hasPhoneRadio() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						i = new Intent(this, SetRingtoneService.class);
						i.putExtra("com.sydatra.naik.hashamdev.SetRingtoneService.AUDIO_ITEM", item);
						i.putExtra("com.sydatra.naik.hashamdev.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						i.putExtra("com.sydatra.naik.hashamdev.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(i);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the manager to load the saved JSON list; maxAgeMillis is passed as given (onCreate uses
	 * 0 or AlarmManager.INTERVAL_DAY, one day in milliseconds). The answer comes back as a
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent managerIntent = new Intent("com.sydatra.naik.hashamdev.Audio60954.PlaylistManager.action.LOAD", null,
				this, Audio60954_PlaylistManager.class);
		managerIntent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME", "Audio60954_playlist.json");
		managerIntent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(managerIntent);
	}

	/**
	 * The first call creates the adapter and later calls only swap its playlist, so rows always
	 * show the current list. The scroll position comes from the index and pixel offset that
	 * saveListState stored in the activity's private preferences.
	 */
	void refreshList(ListView listView) {
		int index;
		int top;
		boolean currentPlaying;
		SharedPreferences preferences;
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio60954));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			preferences = getPreferences(Context.MODE_PRIVATE);
			if (preferences != null) {
				index = preferences.getInt("listIndex", 0);
				top = preferences.getInt("listTop", 0);
				listView = getListView();
				listView.setSelectionFromTop(index, top);
			}
			if (pendingSync && playlist != null && audioService != null) {
				currentPlaying = playlist.matches(audioService.getPlaylist());
				// A pending sync starts track 0 only if the service is idle or is active with a
				// different list, so a list already playing keeps its track.
				if (audioService.isIdle() || (audioService.isActive() && !currentPlaying)) {
					playTrack(0);
				}
				pendingSync = false;
			}
		}
	}

	/**
	 * item must be non-null. The loaded track is compared by identity with TrackMetadata.empty(), so
	 * only that exact instance counts as "no data".
	 */
	void setTrackInfo(AudioItem item, TrackMetadata loadedTrack) {
		if (loadedTrack != null && loadedTrack != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// A non-empty stream song title is added below the item title after a blank line.
			if (loadedTrack.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + loadedTrack.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Five lines: online or offline from the status (non-zero means online), current and
			// unique listeners, peak, max, and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(loadedTrack.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							loadedTrack.getCurrentListeners(), loadedTrack.getUniqueListeners())).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							loadedTrack.getPeakListeners())).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							loadedTrack.getMaxListeners())).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							loadedTrack.getBitrate())).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are cleared, so onPrepareDialog hides those sections for every
		// item shown through this path.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * The mode comes from getShuffleMode and is never null there; anything other than SHUFFLE
	 * shows the off icon.
	 */
	private void updateShuffleIndicator(PlaylistMode mode) {
		ImageView indicator;
		indicator = (ImageView) findViewById(R.id.indicator_shuffle);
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
	 * Applies the mode to the activity's list and to the service's list, then stores its name
	 * under PLAYLIST_MODE, where getShuffleMode reads it back. The menu passes a null message, so
	 * no toast is shown on that path.
	 */
	private void setShuffleMode(PlaylistMode mode, String message) {
		Playlist serviceList;
		SharedPreferences preferences;
		SharedPreferences.Editor editor;
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		serviceList = null;
		if (audioService != null) {
			serviceList = audioService.getPlaylist();
		}
		if (serviceList != null) {
			serviceList.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				if (playlist != null) {
					// A service list that already has the activity's order is not shuffled a
					// second time, so both lists stay in the same order.
					if (!serviceList.hasSameOrder(playlist)) {
						serviceList.shuffle();
					}
				} else {
					serviceList.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		preferences = getSharedPreferences("com.sydatra.naik.hashamdev.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView indicator;
		indicator = (ImageView) findViewById(R.id.indicator_repeat);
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
	 * Sets the mode on the service and the activity's list, updates the icon and stores the name
	 * under REPEAT_MODE for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		SharedPreferences preferences;
		SharedPreferences.Editor editor;
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		preferences = getSharedPreferences("com.sydatra.naik.hashamdev.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Exactly one of play and pause is visible; pause is shown only when playing is true and the
	 * service holds this playlist. The buttons are looked up lazily and kept.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean actualPlaying;
		actualPlaying = playing && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (actualPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (actualPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A track counts as cached only when the file at the cache service's path exists, so the
	 * answer is false while the cache service is not bound.
	 */
	boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getCacheFilePath(uri)).exists();
	}

	/**
	 * A null response never counts as different.
	 */
	boolean isDifferentFromLastHtml(String responseString) {
		return responseString != null && !responseString.equals(lastBadHtml);
	}

	/**
	 * Requires the list adapter to be set, as it is read without a null check. The playlist's
	 * current index is moved first; nothing is played while the service is not yet connected.
	 * Clearing titleView makes the next updateSeekBar reload the title from the service.
	 */
	void playTrack(int positionInPlaylist) {
		AudioItem selection;
		Intent i;
		if (playlist != null) {
			playlist.setCurrentIndex(positionInPlaylist);
		}
		selection = (AudioItem) getListAdapter().getItem(positionInPlaylist);

		if (selection != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				// Turns auto resume off before the explicit play request is sent.
				audioService.setAutoResume(false);
				i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				i.putExtra("com.sydatra.naik.hashamdev.extra.TRACK_INDEX", positionInPlaylist);
				startService(i);
				titleView = null;
				if (!serviceConnected) {
					bindRequested = true;
					// When not yet connected, binding with the same play intent and setting
					// bindRequested stops onStart from starting a second bind.
					bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	// Hands the playlist to the service, keeping the service's current track when it plays the same list.
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				Playlist.checkConsistency();
				// The index lookup below runs only when the service does not already hold the
				// activity's current list, and a non-matching service list is left alone. Example:
				// the service plays item X at index 3 while the new list holds X at index 5, so
				// index 5 becomes current.
				if (!serviceList.isSame(playlist)) {
					if (!serviceList.matches(newPlaylist)) {
						return;
					}
					int serviceTrack = serviceList.getCurrentIndex();
					// If the service's index is unset or the new list holds another item there,
					// look the service's current item up in the new list, first by item and then by URI. -1 means
					// not found and is not applied.
					if (!newPlaylist.isValidIndex(serviceTrack)
							|| !AudioItem.isSame(newPlaylist.getItem(serviceTrack), audioService.getCurrentItem())) {
						AudioItem serviceItem = audioService.getCurrentItem();
						if (serviceItem != null) {
							serviceTrack = newPlaylist.indexOf(serviceItem);
							if (serviceTrack == -1) {
								serviceTrack = newPlaylist.indexOfUri(serviceItem.getUri());
							}
						} else {
							serviceTrack = -1;
						}
					}
					if (newPlaylist.isValidIndex(serviceTrack)) {
						newPlaylist.setCurrentIndex(serviceTrack);
					}
				}
				// The new list takes the service's player state so list rows show the real
				// playback state.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * One Toast is reused, so quick messages replace each other instead of queueing.
	 */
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

	private void setTotalTime(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	/**
	 * Throws IllegalArgumentException for any value other than the three RingtoneManager types.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String string;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			string = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			string = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			string = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return string;
	}

	final void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * Builds an empty playlist with the fixed id and current modes, makes it the manager's current
	 * playlist and sends EXPAND with the resource array ids. The manager later broadcasts
	 * PLAYLIST_EXPANDED or an error, and both paths hide the spinner shown here.
	 */
	final void expandPlaylist() {
		Playlist playlist;
		Intent managerIntent = new Intent("com.sydatra.naik.hashamdev.Audio60954.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio60954_PlaylistManager.class);
		playlist = new PlaylistBuilder(this).setId("Audio60954/playlist_456750_391844_60954")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getShuffleMode()).setRepeatMode(getRepeatMode())
				.setOwnerClass(getClass().getName()).build();
		if (playlist != null) {
			Audio60954_PlaylistManager.setCurrentPlaylist(playlist);
			managerIntent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio60954_track_files);
			managerIntent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio60954_track_titles);
			managerIntent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio60954_track_descriptions);
			managerIntent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio60954_track_types);
			managerIntent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME", "Audio60954_playlist.json");
			managerIntent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(managerIntent);
			showRefreshProgress();
		} else {
			// If the builder gives no playlist, the existing list is redrawn as it is.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	final void setTrackTitle(String title) {
		// statusText keeps the shown title for the receivers' no-track checks and for the
		// saved-state bundle.
		this.statusText = title;
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	/**
	 * The stored name wins and defaults to OFF when the key is absent; valueOf throws for an
	 * unknown name. valueOf never returns null, so the fallbacks below are reached only when
	 * getSharedPreferences returns null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode;
		SharedPreferences preferences;
		mode = null;
		preferences = getSharedPreferences("com.sydatra.naik.hashamdev.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			mode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
	 * Same lookup as getRepeatMode, using PLAYLIST_MODE with SEQUENTIAL as the default.
	 */
	final PlaylistMode getShuffleMode() {
		PlaylistMode mode;
		SharedPreferences preferences;
		mode = null;
		preferences = getSharedPreferences("com.sydatra.naik.hashamdev.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			mode = PlaylistMode.valueOf(preferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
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
	 * Stores the first visible row and the pixel top of the first child (0 for an empty list) for
	 * refreshList, plus the player state and current track when a playlist exists. These go to the
	 * activity's private preferences, a separate file from the mode settings.
	 */
	private void saveListState() {
		int index;
		int top;
		View childView;
		SharedPreferences preferences;
		SharedPreferences.Editor editor;
		index = getListView().getFirstVisiblePosition();
		childView = getListView().getChildAt(0);
		top = childView == null ? 0 : childView.getTop();
		preferences = getPreferences(Context.MODE_PRIVATE);
		if (preferences != null) {
			editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Gate used by the receivers, the buttons and the seek bar: true only when both exist and the
	 * service's list matches the activity's.
	 */
	final boolean isPlayingThisPlaylist() {
		return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
	}

	/**
	 * Does nothing until the time view has been found, and after stopping it leaves that view
	 * visible.
	 */
	void stopTicker() {
		if (progressTicker != null && currentTimeView != null) {
			progressTicker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private boolean hasPhoneRadio() {
		TelephonyManager telephonyManager;
		boolean has;
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having a radio.
		has = telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		return has;
	}

	/**
	 * Prefers the service's now-playing text, skipping the no-track placeholder, plus the URI for
	 * link items. Without a service track it falls back to the activity's current item, and if the
	 * text is still empty it uses the app title.
	 */
	private Intent buildShareIntent() {
		String nowPlaying;
		Intent i;
		nowPlaying = "";
		if (audioService != null && audioService.hasTrack()) {
			String streamTitle = audioService.getNowPlayingText();
			if (streamTitle != null && streamTitle.length() > 0 && !streamTitle.equals(getString(R.string.no_track))) {
				nowPlaying = getString(R.string.listening_to, streamTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.isLink()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += item.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
		}
		if (nowPlaying.length() == 0) {
			nowPlaying = getString(R.string.listening_to, ActivityUtils.getAppTitle(this, themeIndex));
		}
		i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(android.content.Intent.EXTRA_TEXT, nowPlaying);
		return i;
	}

	/**
	 * Before the menu exists the request is only recorded; onCreateOptionsMenu shows it once the
	 * item is available.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	void resetSeekBar() {
		if (seekBar == null) {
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

	/**
	 * Looks the seek bar up again on each call and disables it unless the service plays this list.
	 * A position or duration of -1 is shown as 0:00. While playing, progressRunnable is posted to
	 * run one second later. The change listener is attached again on every enabled call.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService == null || !isPlayingThisPlaylist()) {
				seekBar.setEnabled(false);
			} else {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					int seekMax = audioService.getDuration();
					seekBar.setMax(seekMax);
					if (titleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int seekPosition = audioService.getPosition();
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setCurrentTime(TimeFormatter.format(seekPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					seekMax = audioService.getDuration();
					if (seekMax != -1) {
						setTotalTime(TimeFormatter.format(seekMax));
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000);
					}

				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new Audio60954SeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * The intent carries only the file name, so the manager's current playlist is set first and
	 * names the list to save.
	 */
	final void savePlaylist() {
		Intent managerIntent = new Intent("com.sydatra.naik.hashamdev.Audio60954.PlaylistManager.action.SAVE", null,
				this, Audio60954_PlaylistManager.class);
		managerIntent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME", "Audio60954_playlist.json");
		Audio60954_PlaylistManager.setCurrentPlaylist(playlist);
		startService(managerIntent);
	}

	void startTicker() {
		if (progressTicker != null) {
			progressTicker.start();
		}
	}

	void updateModeIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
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
	 * Play sends the playlist's current index (0 without a playlist). Previous and next go to the
	 * service only when it plays this list; otherwise they move the activity's own cursor and
	 * redraw the rows. Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again.
	 */
	@Override
	public void onClick(View v) {
		Intent i;
		if (v != null) {
			int viewId = v.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					i.putExtra("com.sydatra.naik.hashamdev.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex()
							: 0);
					i.putExtra("com.sydatra.naik.hashamdev.extra.PLAYER_TYPE", 0);
					startService(i);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(i);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(i);
				}
			} else if (viewId == R.id.prev) {
				if (isPlayingThisPlaylist()) {
					i = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(i);
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.next) {
				if (isPlayingThisPlaylist()) {
					i = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(i);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				if (getShuffleMode() == PlaylistMode.SEQUENTIAL) {
					setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				}
			}
		}
	}

	/**
	 * Item ids are the row positions that onCreateContextMenu passed to menu.add, and group ids
	 * pick the action; listOffset turns a position back into a playlist index. An id of -1 goes
	 * straight to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		int position = item.getItemId();
		AudioItem positionItem;
		String nowPlaying;
		if (position != -1) {
			position += listOffset;
			switch (item.getGroupId()) {
			case MENU_ITEM_RINGTONE:
				if (ringtoneEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case MENU_ITEM_NOTIFICATION:
				if (notificationEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case MENU_ITEM_ALARM:
				if (alarmEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case MENU_ITEM_SHARE:
				if (shareEnabled) {
					Intent i;
					i = null;
					if (playlist != null) {
						positionItem = playlist.getItem(position);
						if (positionItem != null) {
							nowPlaying = buildNowPlayingText(positionItem);
							if (nowPlaying.length() == 0) {
								nowPlaying = getString(R.string.listening_to, ActivityUtils.getAppTitle(this, themeIndex));
							}
							i = new Intent(android.content.Intent.ACTION_SEND);
							i.setType("text/plain");
							i.putExtra(android.content.Intent.EXTRA_TEXT, nowPlaying);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (i != null) {
						startActivity(i);
					}
				}
				break;
			case MENU_ITEM_INFO:
				if (playlist != null) {
					positionItem = playlist.getItem(position);
					if (positionItem != null) {
						positionItem.getTrackType().isLiveStream();
						// The progress dialog's onPrepareDialog starts the metadata fetch for
						// pendingItem.
						pendingItem = positionItem;
						showDialog(DIALOG_PROGRESS);
					}
				}
				break;
			case MENU_ITEM_PLAY:
				playTrack(position);
				break;
			case MENU_ITEM_PLAY_TRACK:
				playTrack(position);
				break;
			case MENU_ITEM_CACHE_AND_PLAY:
				if (playlist != null) {
					positionItem = playlist.getItem(position);
					if (positionItem != null) {
						// Only cacheable items that are not live streams are downloaded; a bound
						// cache service is called directly, otherwise a DOWNLOAD intent starts it.
						if (positionItem.isCacheable()) {
							if (!positionItem.getTrackType().isLiveStream()) {
								if (cacheService != null) {
									cacheService.download(positionItem.getUri(), false, true);
								} else {
									Intent cacheIntent = new Intent("com.sydatra.naik.hashamdev.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(), AudioCacheService.class);
									cacheIntent.putExtra("com.sydatra.naik.hashamdev.extra.FROM_URI", positionItem.getUri());
									cacheIntent.putExtra("com.sydatra.naik.hashamdev.extra.AUTOPLAY", true);
									startService(cacheIntent);
								}
							}
						}
					}
				}
				break;
			case MENU_ITEM_CACHE:
				if (playlist != null) {
					positionItem = playlist.getItem(position);
					if (positionItem != null) {
						if (positionItem.isCacheable()) {
							if (!positionItem.getTrackType().isLiveStream()) {
								if (cacheService != null) {
									cacheService.download(positionItem.getUri(), false, false);
								} else {
									Intent cacheIntent = new Intent("com.sydatra.naik.hashamdev.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(), AudioCacheService.class);
									cacheIntent.putExtra("com.sydatra.naik.hashamdev.extra.FROM_URI", positionItem.getUri());
									cacheIntent.putExtra("com.sydatra.naik.hashamdev.extra.AUTOPLAY", false);
									startService(cacheIntent);
								}
							}
						}
					}
				}
				break;
			case MENU_ITEM_REMOVE_FROM_CACHE:
				if (playlist != null) {
					positionItem = playlist.getItem(position);
					if (positionItem != null) {
						if (cacheService != null) {
							cacheService.deleteItem(positionItem.getUri());
						} else {
							Intent cacheIntent = new Intent("com.sydatra.naik.hashamdev.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.sydatra.naik.hashamdev.extra.FROM_URI", positionItem.getUri());
							startService(cacheIntent);
						}
					}
				}
				break;
			case MENU_ITEM_CACHE_RESET:
				if (audioService != null && playlist != null) {
					boolean playing;
					playing = false;
					// For the service's current track the position is first set back to 0; in both
					// cases the cached progress is reset to 0 and the rows are redrawn.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(position), 0);
						}
						playing = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getUri(position), 0);
						playing = true;
					}
					if (playing) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case MENU_ITEM_CACHE_PAUSE:
				if (audioService != null && playlist != null) {
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case MENU_ITEM_CACHE_STOP:
				if (audioService != null && playlist != null) {
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case MENU_ITEM_CANCEL_DOWNLOAD:
				if (playlist != null && cacheService != null) {
					AudioItem currentItem = playlist.getItem(position);
					if (currentItem != null) {
						cacheService.cancelDownload(currentItem.getUri());
					}
				}
				break;
			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Order matters: the controls are inflated before the listeners are attached, and saved state
	 * is read before the playlist source is chosen because restoringTrackInfo changes the load
	 * age. While the manager is already loading or expanding, the activity waits for its
	 * broadcast. Otherwise an expandable list is loaded from the saved file, and any other list is
	 * built directly from the resource arrays.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		TextView title;
		ViewStub stub;
		View inflatedView;
		boolean restoringTrackInfo = false;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		stub = (ViewStub) findViewById(R.id.music_controls);
		// View.NO_ID lets the inflated controls keep the ID from their own layout.
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			inflatedView = stub.inflate();
			if (inflatedView == null) {
				stub.setVisibility(View.GONE);
			} else {
				title = (TextView) inflatedView.findViewById(R.id.track_title);
				if (title != null) {
					try {
						title.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException unforgivable) {
						// the layout's own text colour stays in place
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
			themeIndex = ActivityUtils.getThemeIndex(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityUtils.setupActionBar(actionBar, false, listHelper.shouldUseHomeAsUp(this,
					"list"));
			ActivityUtils.applyTheme(this, actionBar, themeIndex);
		}
		final ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio60954_background_image);
		}
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(2134061875);
		}
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(
					"ShowingTrackInfo");
			// Key must match the one written in onSaveInstanceState.
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = savedInstanceState.getParcelable(
					"GettingTrackInfo");
			// A fetch in progress or an open info dialog both count as restoring track info.
			if (pendingItem != null) {
				restoringTrackInfo = true;
			} else {
				restoringTrackInfo = showingTrackInfo;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString(
					"TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString(
					"TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt(
					"TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean(
					"StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean(
					"NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean(
					"PlaylistIsExpandable");
		}
		pendingSync = false;
		if (Audio60954_PlaylistManager.isLoadingOrExpanding(this)) {
			// After a process start with the manager busy, the refresh action follows
			// expandability; after recreation the saved flags are kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(
						this,
						R.array.Audio60954_track_types, R.array.Audio60954_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio60954_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		} else {
			playlistExpandable = Playlist.isExpandable(
					this,
					R.array.Audio60954_track_types, R.array.Audio60954_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Passes 0 instead of one day while track info is being restored.
				loadPlaylist(showingTrackInfo || restoringTrackInfo ? 0
						: AlarmManager.INTERVAL_DAY);
			} else {
				playlist = new PlaylistBuilder(this)
						.setId("Audio60954/playlist_456750_391844_60954")
						.setTracks(this,
								R.array.Audio60954_track_files, R.array.Audio60954_track_titles,
								R.array.Audio60954_track_descriptions,
								R.array.Audio60954_track_types)
								.setLoadMode(PlaylistLoadMode.AUTOMATIC)
								.setPlaylistMode(getShuffleMode())
								.setRepeatMode(getRepeatMode())
								.setOwnerClass(getClass().getName())
								.build();
				refreshList(listView);
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		AudioHelper.init(this);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * The row's adapter position is used as the item id, and listOffset maps it to a playlist
	 * index. The info entry needs a non-null item, and the ringtone entry needs a phone radio.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AudioItem audioItem;
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo ai = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = ai.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			audioItem = playlist.getItem(index);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(MENU_ITEM_INFO, ai.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasPhoneRadio()) {
				menu.add(MENU_ITEM_RINGTONE, ai.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(MENU_ITEM_NOTIFICATION, ai.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(MENU_ITEM_ALARM, ai.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(MENU_ITEM_SHARE, ai.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO:
			// The inflated view is kept for onPrepareDialog and for saving the scroll position.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new Audio60954InfoOkListener(this))
			.setOnCancelListener(new Audio60954InfoCancelListener(this));
			dialog = builder.create();
			break;
		case DIALOG_PROGRESS:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new Audio60954InfoProgressCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * The share provider receives the intent built at menu creation time. The refresh item is kept
	 * only when needRefreshAction is set, and a spinner recorded earlier in progressPending is
	 * shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater;
		MenuItem shareItem;
		inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
			shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(buildShareIntent());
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
	 * Cancels the info task, drops pendingItem and the service reference, and releases the
	 * background drawables.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		final AudioService svc = this.audioService;
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		this.audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Negative playlist indices are not played.
		final int realIndex = position + listOffset;
		if (realIndex >= 0) {
			playTrack(realIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			handled = true;
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this,
						audioService.getClass());
				startService(intent);
			}
			break;
		case R.id.refresh:
			handled = true;
			saveListState();
			expandPlaylist();
			break;
		case R.id.share:
			handled = true;
			startActivity(buildShareIntent());
			break;
		// The shuffle cases leave handled false, so the item also goes on to
		// ActivityUtils.handleOptionsItem or the superclass.
		case R.id.shuffle_mode_on:
			setShuffleMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				handled = true;
				setRepeatMode(RepeatMode.OFF, null);
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				handled = true;
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				handled = true;
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				final AudioService svc = this.audioService;
			}
			// This action always ends in the no-current-track toast.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			break;
		}
		if (!handled) {
			if (!ActivityUtils.handleOptionsItem(this, item)) {
				handled = super.onOptionsItemSelected(item);
			} else {
				handled = true;
			}
		}
		return handled;
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Stores the list position on every pause so refreshList can restore it later.
		saveListState();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		ScrollView scrollView;
		super.onPrepareDialog(id, dialog);
		// Each of the five sections (artist, album, year, stream stats, description) has a
		// heading, a line and a body, all hidden when its value is empty. The description also
		// posts a scroller that restores trackInfoScrollY.
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView body = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (body != null) {
						body.setText(trackInfoArtist);
						body.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (body != null) {
						body.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				body = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (body != null) {
						body.setText(trackInfoAlbum);
						body.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (body != null) {
						body.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				body = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (body != null) {
						body.setText(trackInfoYear);
						body.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (body != null) {
						body.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				body = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (body != null) {
						body.setText(trackInfoShoutcast);
						body.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (body != null) {
						body.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				body = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (body != null) {
						body.setText(trackInfoDescription);
						body.setVisibility(View.VISIBLE);
						scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new Audio60954InfoScroller(this, scrollView));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (body != null) {
						body.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_PROGRESS) {
			if (pendingItem != null) {
				final AudioItem fromItem = pendingItem;
				// Live streams use a remote fetch unless their URI equals lastBadHtml; in that
				// case empty metadata is posted straight away.
				if (fromItem.getTrackType().isLiveStream()) {
					if (!isDifferentFromLastHtml(fromItem.getUri())) {
						postLoadedTrack(fromItem, TrackMetadata.empty());
					} else {
						pendingItem = fromItem;
						final Audio60954RemoteInfoCallback mHtmlTaskCallback = new Audio60954RemoteInfoCallback(this, fromItem);
						final RemoteMetadataTask mHtmlTask = new RemoteMetadataTask(
								mHtmlTaskCallback);
						this.infoTask = mHtmlTask;
						mHtmlTask.execute(fromItem.getUri());
					}
				} else {
					pendingItem = fromItem;
					final Audio60954LocalInfoCallback mLocalTaskCallback = new Audio60954LocalInfoCallback(this, fromItem);
					if (fromItem.isAsset()) {
						final AssetMetadataTask mAssetTask = new AssetMetadataTask(
								mLocalTaskCallback);
						this.infoTask = mAssetTask;
						try {
							String assetName = fromItem.getUri();
							String folderName = playlist != null ? playlist.getFolder() : null;
							// Assets are opened relative to the playlist folder; for example
							// folder "audio" and URI "a.mp3" open "audio/a.mp3".
							if (folderName != null && !"".equals(folderName)) {
								assetName = folderName + "/" + assetName;
							}
							mAssetTask.execute(getAssets().openFd(assetName));
						} catch (IOException ex) {
							ex.printStackTrace();
							this.infoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new Audio60954AssetInfoError(this, fromItem));
							}
						}
					} else {
						final FileInfoTask mLocalTask = new FileInfoTask(
								mLocalTaskCallback);
						this.infoTask = mLocalTask;
						mLocalTask.execute(fromItem.getUri());
					}
				}
			} else {
				// With no pending item, a no-info runnable is posted instead of a fetch.
				if (handler != null) {
					handler.post(new Audio60954NoTrackInfo(this));
				}
			}

		}
	}

	/**
	 * Checks the submenu entries that match the stored shuffle and repeat modes.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item;
		SubMenu subMenu;
		item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			subMenu = item.getSubMenu();
			if (subMenu != null) {
				PlaylistMode currentOrder = getShuffleMode();
				int id = currentOrder == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				item = subMenu.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			subMenu = item.getSubMenu();
			if (subMenu != null) {
				RepeatMode currentMode = getRepeatMode();
				int id;
				switch (currentMode) {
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
				}
				item = subMenu.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		PlaylistStatus status;
		super.onRestart();
		// Only expandable lists refresh on restart: an EXPANDED status re-expands, and a SAVED
		// status reloads with a one-day maximum age.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			status = Audio60954_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(AlarmManager.INTERVAL_DAY);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			final ListView listView = getListView();
			listView.onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);

	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return (super.onRetainNonConfigurationInstance());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Parcelable listState = getListView().onSaveInstanceState();
		this.listState = listState;
		outState.putParcelable("listState", listState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		View scrollView;
		// The scroll offset is captured only while the info dialog is showing; otherwise the last
		// value stays in the field.
		if (showingTrackInfo && trackInfoView != null) {
			scrollView = trackInfoView.findViewById(R.id.scrollview);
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

	/**
	 * Binds the audio service only when it is neither connected nor already requested, and binds
	 * the cache service on every start. Each receiver is registered only while its field is null;
	 * onStop unregisters it and clears the field, so the next start registers it again.
	 * updateSeekBar runs last so the controls reflect the current service state.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ActivityUtils.refreshActionBar(getSupportActionBar(), themeIndex);
		streamType = PodcastPreferences.getPlayerType(this);
		if (!serviceConnected && !bindRequested) {
			bindRequested = true;
			Intent i = new Intent("com.sydatra.naik.hashamdev.audio.action.START", null, this,
					AudioService.class);
			i.putExtra("com.sydatra.naik.hashamdev.extra.PLAYER_TYPE", 0);
			bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
		}
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		if (audioReceiver == null) {
			IntentFilter i = new IntentFilter("com.sydatra.naik.hashamdev.broadcast.STATE_CHANGED");
			i.addAction("com.sydatra.naik.hashamdev.broadcast.NOW_PLAYING_TEXT_CHANGED");
			i.addAction("com.sydatra.naik.hashamdev.broadcast.POSITION_CHANGED");
			i.addAction("com.sydatra.naik.hashamdev.broadcast.TRACK_CHANGED");
			i.addAction("com.sydatra.naik.hashamdev.broadcast.ERROR");
			i.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Audio60954$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, i);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter i = new IntentFilter(
					"com.sydatra.naik.hashamdev.SetRingtoneService.RINGTONE_SET");
			i.addAction("com.sydatra.naik.hashamdev.SetRingtoneService.ERROR");
			i.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio60954$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, i);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter i = new IntentFilter(
					"com.sydatra.naik.hashamdev.Audio60954.PlaylistManager.broadcast.PLAYLIST_LOADED");
			i.addAction("com.sydatra.naik.hashamdev.Audio60954.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			i.addAction("com.sydatra.naik.hashamdev.Audio60954.PlaylistManager.broadcast.PLAYLIST_SAVED");
			i.addAction("com.sydatra.naik.hashamdev.Audio60954.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			i.addAction("com.sydatra.naik.hashamdev.Audio60954.PlaylistManager.broadcast.ERROR");
			i.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio60954$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, i);
			}
		}
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable) {
			// The list is not saved while the manager is still saving or expanding.
			if (!Audio60954_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}
		// Clearing bindRequested together with serviceConnected lets the next onStart bind again.
		if (serviceConnected) {
			unbindService(audioConnection);
			serviceConnected = false;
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
		// The cached views are dropped so they are looked up again after restart.
		titleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		final AudioService svc = this.audioService;
	}

	/**
	 * Clearing infoTask and pendingItem before posting means a recreated activity does not restart
	 * a fetch that has already finished.
	 */
	void postLoadedTrack(AudioItem fromItem, TrackMetadata loadedTrack) {
		infoTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new Audio60954TrackInfoPoster(this, fromItem, loadedTrack));
		}

	}

	/**
	 * Starts a cache refresh pass, held in cacheRefreshTask so onStop can cancel it.
	 */
	void refreshCacheStates() {
		cacheRefreshTask = new SongCacheRefreshTask();
		cacheRefreshTask.owner = this;
		cacheRefreshTask.execute();
	}

}

/*
 * Playlist screen for one fixed set of tracks. It builds or loads a Playlist, shows it in a list,
 * and drives an AudioService and an AudioCacheService through start-service intents and direct
 * calls. onStart binds the services and registers three receivers, which feed results back into
 * the fields here. onStop saves, cancels the cache refresh, unbinds and unregisters. Shuffle and
 * repeat modes live in shared preferences and are copied into both the activity's playlist and the
 * service's playlist. Track info is fetched by tasks that onPrepareDialog starts, and it survives
 * recreation through the saved instance state.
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

public class Audio59797 extends SherlockListActivity implements View.OnClickListener {
	private static boolean sShowFirstRunHint = true;
	/**
	 * Static, so it is shared by every instance; onCreate asks it whether the action bar shows
	 * home-as-up for the list screen.
	 */
	private static HomeAsUpHelper sActionBarHelper = new HomeAsUpHelper();
	/**
	 * -1 means not yet resolved. onCreate fills it from ActivityUtils.getThemeIndex only while
	 * it is still -1.
	 */
	int themeIndex = -1;

	/**
	 * Overwritten in onStart from PodcastPreferences each time the activity becomes visible.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * The list's playlist. It may be a different object from the service's playlist;
	 * isPlayingThisPlaylist compares the two with matches.
	 */
	Playlist playlist;
	private Audio59797$PlaylistManagerReceiver playlistReceiver;
	private Audio59797$AudioServiceReceiver audioServiceReceiver;
	private Audio59797$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * The task most recently started by startCacheRefresh; onStop cancels it and nulls the field.
	 */
	private CacheRefreshTask2 cacheRefreshTask;

	private Toast toast = null;
	/**
	 * serviceBindRequested marks a bind already asked for, so onStart does not bind again while
	 * one is pending. onStop resets both flags after unbinding.
	 */
	boolean serviceBound = false;
	private boolean serviceBindRequested = false;
	/**
	 * Feature switches read by the context menu code. No method here changes them.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	/**
	 * Decides between loading and building in onCreate, and between expanding and reloading in
	 * onRestart. It also decides whether onStop saves, and it is kept in the saved state.
	 */
	private boolean playlistExpandable;

	private View trackInfoView;

	boolean blinkVisible = false;
	/**
	 * Track info dialog state. onSaveInstanceState saves it and onCreate restores it, so an open
	 * or pending dialog survives recreation.
	 */
	boolean showingTrackInfo;
	int trackInfoScrollY;
	AudioItem trackInfoItem;
	TrackInfoTask metadataTask;
	/**
	 * isNewHtml compares a live stream URI with this value. An equal URI skips the remote fetch
	 * and shows empty metadata instead.
	 */
	volatile String lastBadHtml;
	String trackInfoTitle;
	String trackInfoYear;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Neither service is assigned in this class, so most uses here check for null first. onDestroy
	 * clears audioService.
	 */
	AudioService audioService;
	AudioCacheService cacheService;
	/**
	 * markPausedIndicator starts this ticker and clearPausedIndicator stops it.
	 */
	ProgressController progressTicker = new ProgressController(new ButtonBlinkTaskV2(this));
	/**
	 * updateSeekBar posts this on the seek bar one second later while the service is playing.
	 */
	Runnable seekRunnable = new ProgressUpdateTaskV2(this);
	SeekBar seekBar;
	/**
	 * Mirrors the title last set through setTrackTitle. The receivers compare it with the no-track
	 * string, and it is saved across recreation.
	 */
	String statusText;
	android.os.AsyncTask<?, ?, ?> threadFactoryLoaderTask;

	private final Handler mainHandler = new Handler();
	private int displayRotation = -1;
	/**
	 * Scroll state read in onRestoreInstanceState; onResume applies it once and then clears it.
	 */
	private Parcelable listState;
	private MenuItem refreshMenuItem;
	/**
	 * Set when the spinner is wanted before the refresh menu item exists; onCreateOptionsMenu
	 * shows the spinner once the item is created.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Whether the options menu keeps the refresh item; it is true only for expandable playlists.
	 */
	private boolean needRefreshAction;
	private boolean retainingConfig;
	/**
	 * When true, refreshListView starts track 0 once and then clears the flag; onCreate always
	 * resets it to false.
	 */
	boolean needsReload;
	boolean cacheBound;
	/**
	 * Added to list positions to get playlist indices. No code here assigns it, so it stays 0 and
	 * a position equals its index.
	 */
	private  int listOffset;

	/**
	 * Passed to bindService in onStart and playTrackAt, and to unbindService in onStop.
	 */
	private ServiceConnection audioConnection = new PlaybackServiceConnectionV2(this);
	private ServiceConnection cacheConnection = new CacheServiceConnectionV2(this);

	TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * Shuffle and repeat modes go to the shared file named by PREFS_NAME. The list index, list
	 * top, track and state keys go to getPreferences, the activity's own file.
	 */
	static final String PREFS_NAME = "com.sydatra.naik.hashamdev.AudioActivity";
	static final String PREF_LIST_INDEX = "listIndex";
	static final String PREF_LIST_TOP = "listTop";
	static final String PREF_CURRENT_TRACK = "currentTrack";
	static final String PREF_PLAYER_STATE = "playerState";
	static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
	static final String PREF_REPEAT_MODE = "REPEAT_MODE";

	/**
	 * Builds the share text for one item, for example title "Talk" with artist "A", album "B"
	 * and year "C" gives "Talk (A, B, C)". With only a year it gives "Talk (C)". A shareable
	 * URI is appended after a space.
	 */
	private String getNowPlayingText(final AudioItem item) {
		// The text stays empty for a null item or for an item with neither title nor URI.
		String nowPlayingText = "";
		String title;
		if (item != null) {
			title = item.getTitle();
			if (title != null && title.length() > 0) {
				boolean hasArtist;
				boolean hasAlbum;
				boolean hasYear;
				final String itemArtist = item.getArtist();
				final String itemAlbum = item.getAlbum();
				final String itemYear = item.getYear();
				hasArtist = itemArtist != null && itemArtist.length() > 0;
				hasAlbum = itemAlbum != null && itemAlbum.length() > 0;
				hasYear = itemYear != null && itemYear.length() > 0;
				// Only the details that are present are joined, each separated by ", ", inside one
				// pair of parentheses.
				if (hasArtist || hasAlbum || hasYear) {
					nowPlayingText = title + " (";
					if (hasArtist) {
						nowPlayingText += itemArtist;
						if (hasAlbum) {
							nowPlayingText += ", " + itemAlbum;
						}
						if (hasYear) {
							nowPlayingText += ", " + itemYear;
						}
					} else if (hasAlbum) {
						nowPlayingText += itemAlbum;
						if (hasYear) {
							nowPlayingText += ", " + itemYear;
						}
					} else if (hasYear) {
						nowPlayingText += itemYear;
					}
					nowPlayingText += ")";
				} else {
					nowPlayingText = title;
				}
				if (item.isLink()) {
					if (nowPlayingText.length() > 0) nowPlayingText += " ";
					nowPlayingText += item.getUri();
				}
			} else {
				// Without a title, the URI stands in as the whole text, with no details attached.
				title = item.getUri();
				if (title != null && title.length() > 0)
					nowPlayingText = item.getUri();
			}
		}
		// The text, empty or not, is formatted into the listening_to string resource.
		return getString(R.string.listening_to, nowPlayingText);
	}

	/**
	 * Checks run in order: external storage mounted, playlist present, item found at the index,
	 * not a live stream, and for ring tones a phone radio. Each failure shows its own toast. If
	 * all pass, SetRingtoneService is started with the item, the playlist folder and the
	 * RingtoneManager type.
	 */
	private void setAsRingtone(final int index, final int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem audioItem = null;
				// An out-of-range index leaves the item null and leads to the could-not-get-item
				// toast.
				if (playlist.isValidIndex(index)) {
					audioItem = playlist.getItem(index);
				}
				if (audioItem != null) {
					if (audioItem.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else {
						// Only the ring tone type needs a phone radio; notification and alarm
						// sounds are allowed on any device.
						if (!hasPhoneRadio() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							final Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
							setRingtoneIntent.putExtra("com.sydatra.naik.hashamdev.SetRingtoneService.AUDIO_ITEM", audioItem);
							setRingtoneIntent.putExtra("com.sydatra.naik.hashamdev.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							setRingtoneIntent.putExtra("com.sydatra.naik.hashamdev.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(setRingtoneIntent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON file, passing the allowed age in
	 * milliseconds. onCreate passes 0 while track info is showing or pending and INTERVAL_DAY
	 * otherwise; onRestart passes INTERVAL_DAY.
	 */
	private void requestPlaylistLoad(final long maxAgeMillis) {
		Intent playlistIntent = new Intent("com.sydatra.naik.hashamdev.Audio59797.PlaylistManager.action.LOAD", null, this, Audio59797_PlaylistManager.class);
		playlistIntent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME", "Audio59797_playlist.json");
		playlistIntent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(playlistIntent);
	}

	/**
	 * Creates the adapter on first use and otherwise swaps in the current playlist. It then
	 * restores the scroll position stored by saveListPosition. The argument is only null-checked;
	 * the list is reached through getListView.
	 */
	void refreshListView(final ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio59797));
			} else {
				final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}

			final SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
			if (settings != null) {
				final int listIndex = settings.getInt(PREF_LIST_INDEX, 0);
				final int listTop = settings.getInt(PREF_LIST_TOP, 0);
				// A saved index of 12 and top of -40 puts row 12 at the top, scrolled 40 px up.
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// needsReload triggers one autoplay of track 0. It plays only when the service is
			// idle, or active on a different playlist, so a matching list that is already playing
			// is left alone.
			if (needsReload && playlist != null && audioService != null) {
				final boolean isSelectedPlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isActive() && !isSelectedPlaylist)) {
					playTrackAt(0);
				}
				needsReload = false;
			}
		}
	}

	/**
	 * Fills the dialog fields from an item and optional stream metadata. With metadata, the title
	 * gains the song title after a blank line, and the status block lists online state, listeners,
	 * peak, max and bitrate. Without metadata the status block is empty. Artist, album and year
	 * are always cleared, so onPrepareDialog hides those rows.
	 */
	void setTrackInfo(final AudioItem item, final TrackMetadata metadata) {
		// Compared by reference with the shared empty instance returned by TrackMetadata.empty.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			final String separator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(separator)
					.append(getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(separator)
					.append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())).append(separator)
					.append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners())).append(separator)
					.append(getString(R.string.metadata_bitrate, metadata.getBitrate())).toString();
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
	 * Clears the running task and the pending item, so a later saved state no longer names a
	 * pending fetch. ShowTrackRunnable then runs on the handler's thread.
	 */
	void showTrackInfo(AudioItem item, TrackMetadata meta) {
		metadataTask = null;
		trackInfoItem = null;
		if (mainHandler != null) {
			mainHandler.post(new ShowTrackRunnable(this, item, meta));
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the shuffle-off icon.
	 */
	private void updateShuffleIndicator(final PlaylistMode playlistMode) {
		final ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (playlistMode) {
				case SEQUENTIAL:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Applies the mode to the activity playlist, then to the service playlist. It then updates the
	 * icon, commits the mode name under PREF_PLAYLIST_MODE and toasts a non-empty message.
	 */
	private void setPlaylistMode(final PlaylistMode playlistMode, final String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.SHUFFLE) {
				// The service list is shuffled separately only when there is no activity list, or
				// when hasSameOrder reports that the two lists are out of step.
				if (playlist == null || !servicePlaylist.hasSameOrder(playlist)) {
					servicePlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(playlistMode);
		final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREF_PLAYLIST_MODE, playlistMode.name());
				// commit writes synchronously, so an immediate getPlaylistMode already reads the
				// new value.
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void updateRepeatIndicator(final RepeatMode repeatMode) {
		final ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (repeatMode) {
				case OFF:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Sets the mode on the service and on the activity playlist, whichever exist. It then updates
	 * the icon, commits the mode name and toasts a non-empty message.
	 */
	private void setRepeatMode(final RepeatMode repeatMode, final String message) {
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		if (playlist != null)
			playlist.setRepeatMode(repeatMode);
		updateRepeatIndicator(repeatMode);
		final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREF_REPEAT_MODE, repeatMode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Pause shows only when the player is playing and the service is on this playlist; every other
	 * case shows play. The buttons are looked up on first use and kept.
	 */
	void updatePlayPauseButtons(boolean playerIsPlaying) {
		boolean playThisPlaylist = false;
		if (playerIsPlaying) {
			if (isPlayingThisPlaylist()) {
				playThisPlaylist = true;
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playThisPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playThisPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only with a cache service present, a non-empty URI, and an existing file at the path
	 * the service gives for that URI.
	 */
	boolean isCached(final String uri) {
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getCacheFilePath(uri)).exists();
	}

	/**
	 * A null value never counts as new, so a live stream without a URI is not fetched remotely.
	 */
	boolean isNewHtml(final String html) {
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * Sets the current index, hands the playlist to the service and starts it with the index as an
	 * extra. Without a service, only the playlist's index changes. The list adapter must already
	 * be set, because the item at the index is read through it.
	 */
	void playTrackAt(final int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		final AudioItem mediaItem = (AudioItem) getListAdapter().getItem(index);
		if (mediaItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setAutoResume(false);
				final Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				playIntent.putExtra("com.sydatra.naik.hashamdev.extra.TRACK_INDEX", index);
				startService(playIntent);
				// Dropping the cached title view makes the next updateSeekBar set the title from
				// the service.
				trackTitleView = null;
				// An unbound service is bound with the same intent; a bound one gets its seek bar
				// refreshed at once.
				if (!serviceBound) {
					serviceBindRequested = true;
					bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	// Points the service at the newly loaded playlist, carrying over its current track and state.
	void syncServicePlaylist(final Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			final Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkConsistency();
				// No index fixing happens when isSame reports that the service list and the
				// activity list agree. A different service list that does not match newPlaylist
				// stops here, and the service keeps its own list.
				if (!servicePlaylist.isSame(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					int serviceTrackNumber = servicePlaylist.getCurrentIndex();
					// The service's index is used only when newPlaylist holds the item being
					// played there. Otherwise that item is looked up in newPlaylist, first as an item
					// and then by URI.
					if (!newPlaylist.isValidIndex(serviceTrackNumber) || !AudioItem.isSame(newPlaylist.getItem(serviceTrackNumber), audioService.getCurrentItem())) {
						final AudioItem serviceItem = audioService.getCurrentItem();
						if (serviceItem != null) {
							serviceTrackNumber = newPlaylist.indexOf(serviceItem);
							if (serviceTrackNumber == -1) {
								serviceTrackNumber = newPlaylist.indexOfUri(serviceItem.getUri());
							}
						} else {
							serviceTrackNumber = -1;
						}
					}
					if (newPlaylist.isValidIndex(serviceTrackNumber)) {
						newPlaylist.setCurrentIndex(serviceTrackNumber);
					}
				}
				// The player state is copied whichever branch ran, so the new list reports the
				// service's state.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// This is also reached when the service had no playlist, so the new list becomes the
			// service's first.
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Reuses one Toast and only updates its text, so empty or null messages show nothing.
	 */
	private void showToast(final String message) {
		if (message != null && message.length() > 0) {
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Only the three RingtoneManager types are accepted; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(final int ringtoneType) {
		String ringtoneTypeName = "";
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				ringtoneTypeName = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				ringtoneTypeName = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				ringtoneTypeName = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return ringtoneTypeName;
	}

	/**
	 * The view is looked up on first use and kept.
	 */
	private void setTotalTimeText(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	/**
	 * The view is looked up on first use and kept; clearPausedIndicator needs this lookup to have
	 * happened.
	 */
	final void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * Builds a playlist with the fixed id and the current modes, without setting any tracks, and
	 * publishes it as the manager's current playlist. It then asks the manager to expand it from
	 * the four track resource arrays and to save the result to the JSON file. The spinner stays
	 * until PlaylistManagerReceiver sees PLAYLIST_EXPANDED or an ERROR broadcast.
	 */
	final void expandPlaylist() {
		Intent playlistIntent = new Intent("com.sydatra.naik.hashamdev.Audio59797.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio59797_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this)
				.setId("Audio59797/playlist_456750_391844_59797")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwnerClass(getClass().getName())
				.build();
		if (newPlaylist != null) {
			Audio59797_PlaylistManager.setCurrentPlaylist(newPlaylist);
			playlistIntent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILES_RES_ID", R.array.Audio59797_track_files);
			playlistIntent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio59797_track_titles);
			playlistIntent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio59797_track_descriptions);
			playlistIntent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio59797_track_types);
			playlistIntent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME", "Audio59797_playlist.json");
			playlistIntent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(playlistIntent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListView(getListView());
		}
	}

	/**
	 * All title changes go through here, so statusText stays equal to the shown text even before
	 * the view exists.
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
	 * Preferences yield OFF when nothing is stored, so the playlist and service fallbacks apply
	 * only if getSharedPreferences returns null. A stored name that is not a RepeatMode constant
	 * makes valueOf throw.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		final SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			repeatMode = RepeatMode.valueOf(settings.getString(PREF_REPEAT_MODE, RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else {
				if (audioService != null) {
					repeatMode = audioService.getRepeatMode();
				} else {
					repeatMode = RepeatMode.OFF;
				}
			}
		}
		return repeatMode;
	}

	/**
	 * Same lookup order as getRepeatMode, with SEQUENTIAL as the stored default.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		final SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			playlistMode = PlaylistMode.valueOf(settings.getString(PREF_PLAYLIST_MODE, PlaylistMode.SEQUENTIAL.name()));
		}
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else {
				if (audioService != null) {
					playlistMode = audioService.getPlaylistMode();
				} else {
					playlistMode = PlaylistMode.SEQUENTIAL;
				}
			}
		}
		return playlistMode;
	}

	/**
	 * Stores the first visible row and the pixel top of its view so refreshListView can restore
	 * them. An empty list saves 0 as the top. The player state and current index are stored too,
	 * but only when a playlist exists.
	 */
	private void saveListPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View child = getListView().getChildAt(0);
		int listTop = child == null ? 0 : child.getTop();
		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt(PREF_LIST_INDEX, listIndex);
				editor.putInt(PREF_LIST_TOP, listTop);
				if (playlist != null) {
					editor.putString(PREF_PLAYER_STATE, playlist.getPlayerState().name());
					editor.putInt(PREF_CURRENT_TRACK, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when both objects exist and matches accepts the service's list; the player state
	 * is not examined.
	 */
	final boolean isPlayingThisPlaylist() {
		boolean isPlaying = false;
		if (audioService != null && playlist != null) {
			final Playlist servicePlaylist = audioService.getPlaylist();
			isPlaying = playlist.matches(servicePlaylist);
		}
		return isPlaying;
	}

	/**
	 * Stops the blinking and forces the time visible. Nothing happens until currentTimeView has
	 * been looked up.
	 */
	void clearPausedIndicator() {
		if (progressTicker != null && currentTimeView != null) {
			progressTicker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A missing TelephonyManager counts as having a radio, so the ring tone options stay
	 * available.
	 */
	private boolean hasPhoneRadio() {
		final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * With a track loaded, the service's text is used unless it is the no-track string, and link
	 * items add their URI. Without a track, the playlist's current item is formatted instead. If
	 * the result is still empty, it falls back to the app title.
	 */
	private Intent createShareIntent() {
		String nowPlayingText = "";
		if (audioService != null && audioService.hasTrack()) {
			final String trackInfo = audioService.getNowPlayingText();
			if (trackInfo != null && trackInfo.length() > 0 && !trackInfo.equals(getString(R.string.no_track))) {
				nowPlayingText = getString(R.string.listening_to, trackInfo);
			}
			final AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.isLink()) {
					if (nowPlayingText.length() > 0)
						nowPlayingText += " ";
					nowPlayingText += item.getUri();
				}
			}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				nowPlayingText = getNowPlayingText(playlist.getCurrentItem());
			}
		}
		if (nowPlayingText.length() == 0) {
			nowPlayingText = getString(R.string.listening_to, ActivityUtils.getAppTitle(this, themeIndex));
		}
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
		return shareIntent;
	}

	/**
	 * If the refresh menu item does not exist yet, the request is remembered for
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Also resets the elapsed time to 0:00 even when no seek bar is found.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * Also clears any pending request, so a menu created later does not restart the spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * The seek bar is looked up anew each time, because onStop clears the field. It is enabled
	 * only for this playlist. A position or duration of -1 reads as 0:00, and while the service is
	 * playing seekRunnable is posted one second later.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int length = audioService.getDuration();
					if (length != -1) {
						setTotalTimeText(TimeFormatter.format(length));
					} else {
						setTotalTimeText("0:00");
					}
					if (audioService.isPlaying())
						seekBar.postDelayed(seekRunnable, 1000);
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on every call, even when no track is loaded.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener2(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The SAVE intent carries only the file name, so the playlist must first be published as the
	 * manager's current one.
	 */
	final void savePlaylist() {
		Intent playlistIntent = new Intent("com.sydatra.naik.hashamdev.Audio59797.PlaylistManager.action.SAVE", null, this, Audio59797_PlaylistManager.class);
		playlistIntent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME", "Audio59797_playlist.json");
		Audio59797_PlaylistManager.setCurrentPlaylist(playlist);
		startService(playlistIntent);
	}

	void markPausedIndicator() {
		if (progressTicker != null) {
			progressTicker.start();
		}
	}

	/**
	 * Both icons are read back from preferences rather than from the playlist.
	 */
	void updateModeIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Runs a new cache refresh task in the field onStop cancels, so the rows' cache states follow
	 * the player.
	 */
	void startCacheRefresh() {
		cacheRefreshTask = new CacheRefreshTask2();
		cacheRefreshTask.activity = this;
		cacheRefreshTask.execute();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

	/**
	 * Play hands this playlist to the service and starts it at the current index, or at 0 without
	 * a playlist. Pause and stop go straight to the service.
	 */
	@Override
	public void onClick(final View view) {
		if (view != null) {
			final int viewId = view.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					final Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					final int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
					playIntent.putExtra("com.sydatra.naik.hashamdev.extra.TRACK_INDEX", trackIndex);
					playIntent.putExtra("com.sydatra.naik.hashamdev.extra.PLAYER_TYPE", 0);
					startService(playIntent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (viewId == R.id.prev) {
				// While the service plays this list, previous and next go to the service.
				// Otherwise only the local current index moves and the rows are redrawn.
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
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
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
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
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				// Each tap moves one step in the cycle OFF, ONE_TRACK, ALL_TRACKS and back to OFF,
				// toasting the new mode.
				final RepeatMode repeatMode = getRepeatMode();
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
					default:
						break;
				}
			}
		}
	}

	/**
	 * The item id holds the list position and the group id holds the action; adding listOffset
	 * turns the position into a playlist index. Any listed group returns true, and unknown groups
	 * go to the superclass. An id of -1 also goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		boolean handled;
		final int menuPosition = item.getItemId();
		if (menuPosition != -1) {
			final int offsetMenuPosition = listOffset + menuPosition;
			switch (item.getGroupId()) {
				case 1:
					if (ringtoneEnabled) {
						setAsRingtone(offsetMenuPosition, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationEnabled) {
						setAsRingtone(offsetMenuPosition, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmEnabled) {
						setAsRingtone(offsetMenuPosition, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					if (shareEnabled) {
						Intent shareIntent = null;
						if (playlist != null) {
							final AudioItem audioItem = playlist.getItem(offsetMenuPosition);
							if (audioItem != null) {
								String nowPlayingText = getNowPlayingText(audioItem);
								if (nowPlayingText.length() == 0)
									nowPlayingText = getString(R.string.listening_to, ActivityUtils.getAppTitle(this, themeIndex));
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null)
							startActivity(shareIntent);
					}
					break;
				case 6:
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(offsetMenuPosition);
						if (audioItem != null) {
							// Dialog 3 is the progress dialog; onPrepareDialog starts the metadata
							// task for the trackInfoItem set here.
							audioItem.getTrackType().isLiveStream();
							trackInfoItem = audioItem;
							showDialog(3);
						}
					}
					break;
				case 11:
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(offsetMenuPosition);
						// Only cacheable, non-live items are downloaded. Group 11 autoplays and
						// group 12 does not. Without a bound cache service, the same request is
						// sent as a DOWNLOAD intent.
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(audioItem.getUri(), false, true);
							} else {
								final Intent cacheDownloadIntent = new Intent("com.sydatra.naik.hashamdev.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								cacheDownloadIntent.putExtra("com.sydatra.naik.hashamdev.extra.FROM_URI", audioItem.getUri());
								cacheDownloadIntent.putExtra("com.sydatra.naik.hashamdev.extra.AUTOPLAY", true);
								startService(cacheDownloadIntent);
							}
						}
					}
					break;
				case 12:
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(offsetMenuPosition);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(audioItem.getUri(), false, false);
							} else {
								final Intent cacheDownloadIntent = new Intent("com.sydatra.naik.hashamdev.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								cacheDownloadIntent.putExtra("com.sydatra.naik.hashamdev.extra.FROM_URI", audioItem.getUri());
								cacheDownloadIntent.putExtra("com.sydatra.naik.hashamdev.extra.AUTOPLAY", false);
								startService(cacheDownloadIntent);
							}
						}
					}
					break;
				case 13:
					// Cancelling needs the bound cache service, because there is no intent form
					// here.
					if (playlist != null && cacheService != null) {
						final AudioItem audioItem = playlist.getItem(offsetMenuPosition);
						if (audioItem != null) {
							cacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				case 14:
					playTrackAt(offsetMenuPosition);
					break;
				case 15:
					playTrackAt(offsetMenuPosition);
					break;
				case 16:
					if (audioService != null && playlist != null) {
						final boolean isSelectedPlaylist = playlist.matches(audioService.getPlaylist());
						// Pause and stop act only when the chosen row is the current index of the
						// list the service is playing.
						if (isSelectedPlaylist && playlist.isCurrentIndex(offsetMenuPosition)) {
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
							final Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(pauseIntent);
						}
					}
					break;
				case 17:
					if (audioService != null && playlist != null) {
						final boolean isSelectedPlaylist = playlist.matches(audioService.getPlaylist());
						if (isSelectedPlaylist && playlist.isCurrentIndex(offsetMenuPosition)) {
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
							final Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(stopIntent);
						}
					}
					break;
				case 18:
					if (audioService != null && playlist != null) {
						boolean progressReset = false;
						final boolean isSelectedPlaylist = playlist.matches(audioService.getPlaylist());
						// For the playing track, a reset seeks to 0 and stores 0 as the cached
						// progress. For other tracks, only the stored progress is reset, and only
						// if the cache service is bound. Rows are redrawn only when something was
						// reset.
						final boolean isSelectedTrack = isSelectedPlaylist && playlist.isCurrentIndex(offsetMenuPosition);
						if (isSelectedTrack) {
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
							audioService.seekTo(0);
							if (cacheService != null) {
								cacheService.setProgress(playlist.getUri(offsetMenuPosition), 0);
							}
							progressReset = true;
						} else {
							if (cacheService != null) {
								cacheService.setProgress(playlist.getUri(offsetMenuPosition), 0);
								progressReset = true;
							}
						}
						if (progressReset) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(offsetMenuPosition);
						if (audioItem != null) {
							if (cacheService != null) {
								// Deletion falls back to a DELETE intent when the cache service is
								// not bound.
								cacheService.deleteItem(audioItem.getUri());
							} else {
								final Intent deleteIntent = new Intent("com.sydatra.naik.hashamdev.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								deleteIntent.putExtra("com.sydatra.naik.hashamdev.extra.FROM_URI", audioItem.getUri());
								startService(deleteIntent);
							}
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
	 * Inflates the controls, wires the click listeners, applies the theme and restores dialog and
	 * title state. It then either asks the manager to load an expandable playlist or builds a
	 * fixed one directly from the track arrays.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// With NO_ID, the inflated layout keeps the ids from its own root.
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) inflated.findViewById(R.id.track_title);
				if (titleView != null) {
					// If parsing fails, the title keeps the layout's color.
					try {
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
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
		final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		final View shuffleIndicatorBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleIndicatorBox != null) {
			shuffleIndicatorBox.setOnClickListener(this);
		}
		final View repeatIndicatorBox = findViewById(R.id.indicator_repeat_box);
		if (repeatIndicatorBox != null) {
			repeatIndicatorBox.setOnClickListener(this);
		}

		if (themeIndex == -1) {
			themeIndex = ActivityUtils.getThemeIndex(this);
		}

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActivityUtils.setupActionBar(actionBar, false, sActionBarHelper.shouldUseHomeAsUp(this, "list"));
			ActivityUtils.applyTheme(this, actionBar, themeIndex);
		}

		final ListView lv = getListView();

		registerForContextMenu(lv);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio59797_background_image);
		}

		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(2134061875);
		}

		boolean showTrackInfoNow = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			// The keys here must match those written in onSaveInstanceState.
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A pending item means the track info fetch was interrupted, so a load here uses a max
			// age of 0.
			if (trackInfoItem != null) {
				showTrackInfoNow = true;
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

			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		needsReload = false;
		// If the manager is already loading or expanding, no new load is requested; the receiver
		// registered in onStart handles whatever result follows.
		if (!Audio59797_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio59797_track_types, R.array.Audio59797_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// The max age is 0 while track info is showing or pending, and INTERVAL_DAY, one
				// day in milliseconds, otherwise.
				long autoLoadCutoffMillis = (showingTrackInfo || showTrackInfoNow) ? 0 : AlarmManager.INTERVAL_DAY;
				requestPlaylistLoad(autoLoadCutoffMillis);
			} else {
				// A list that needs no expansion is built at once from the track arrays, and the
				// list view shows it right away.
				playlist = new PlaylistBuilder(this)
						.setId("Audio59797/playlist_456750_391844_59797")
						.setTracks(this, R.array.Audio59797_track_files, R.array.Audio59797_track_titles, R.array.Audio59797_track_descriptions, R.array.Audio59797_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwnerClass(getClass().getName())
						.build();
				refreshListView(lv);
			}
		} else {
			// After recreation these flags came from the bundle; only a fresh start computes them
			// again.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio59797_track_types, R.array.Audio59797_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio59797_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		AudioHelper.init(this);

		final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Item ids carry the list position, not the playlist index, so onContextItemSelected adds
	 * listOffset. The track info entry appears only when the item exists. The ring tone entry also
	 * needs a phone radio.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Registered only for the list view, so menuInfo is an AdapterContextMenuInfo.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int menuPosition = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(menuPosition)) {
			final AudioItem audioItem = playlist.getItem(menuPosition);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && this.hasPhoneRadio()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 0 is the about dialog. Dialog 2 is the track info view, kept in trackInfoView for
	 * onPrepareDialog. Dialog 3 is an indeterminate progress dialog whose cancel goes to
	 * CancelTaskListener2.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;
		switch (id) {
			case 0:
				dialog = AboutDialogs.createAboutDialog(this);
				break;
			case 2:
				final LayoutInflater layoutInflater = LayoutInflater.from(this);
				trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new ClickDismissListener(this))
						.setOnCancelListener(new CancelDismissListener(this))
						.create();
				break;
			case 3:
				dialog = new ProgressDialog(this);
				ProgressDialog progress = (ProgressDialog) dialog;
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new CancelTaskListener2(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * The share intent is built once here, so it reflects the track at the time the menu was
	 * created. The refresh item is kept only when needRefreshAction is set, and a spinner
	 * requested earlier is shown now that the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			final MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				final ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					final Intent shareIntent = createShareIntent();
					provider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any metadata task and releases the background drawables. It also drops the service
	 * reference, so later callbacks see null.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Negative playlist indices are not played, but the superclass still receives the click.
	 */
	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, long id) {
		final int offsetPosition = listOffset + position;
		if (offsetPosition >= 0) {
			playTrackAt(offsetPosition);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Refresh stores the scroll position before expanding, so the rebuilt list returns to it.
	 * Repeat items need a playlist. The go-to-current-track item always toasts no_current_track.
	 * Shuffle items leave didSomething false, so ActivityUtils.handleOptionsItem is still
	 * consulted.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean didSomething = false;
		final int itemId = item.getItemId();
		switch (itemId) {
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				didSomething = true;
				break;
			case R.id.refresh:
				saveListPosition();
				expandPlaylist();
				didSomething = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				didSomething = true;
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
					didSomething = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					didSomething = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					didSomething = true;
				}
				break;
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				didSomething = true;
				break;
		}
		return didSomething || ActivityUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// The scroll position and player state are written on every pause, so refreshListView can
		// restore them later.
		saveListPosition();
		retainingConfig = false;
	}

	/**
	 * For dialog 2, each row is shown with its text when its field is non-empty. Otherwise the row
	 * is hidden together with its heading and divider. A missing title shows track_has_no_title
	 * instead.
	 */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				final View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
				final View artistLineView = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.VISIBLE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.GONE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				final View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
				final View albumLineView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.VISIBLE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.GONE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				final View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
				final View yearLineView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.VISIBLE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.GONE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				final View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				final View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.GONE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				final View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
				final View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.VISIBLE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The saved scroll offset is applied after layout through a posted
							// runnable, because scrolling before layout would have no effect.
							scrollView.post(new ScrollRestoreRunnable(this, scrollView));
						}
					}
				} else {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.GONE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// For dialog 3, live streams fetch remote metadata unless their URI equals
			// lastBadHtml, in which case empty metadata is shown at once. Assets are opened from
			// the playlist folder, and other items are read as files.
			final AudioItem audioItem = trackInfoItem;
			if (audioItem != null) {
				if (audioItem.getTrackType().isLiveStream()) {
					if (isNewHtml(audioItem.getUri())) {
						trackInfoItem = audioItem;
						TrackLoadCallback callback = new TrackLoadCallback(this, audioItem);
						RemoteMetadataTask remoteTask = new RemoteMetadataTask(callback);
						metadataTask = remoteTask;
						remoteTask.execute(audioItem.getUri());
					} else {
						showTrackInfo(audioItem, TrackMetadata.empty());
					}
				} else {
					trackInfoItem = audioItem;
					TrackInfoCallback callback = new TrackInfoCallback(this, audioItem);
					if (audioItem.isAsset()) {
						AssetMetadataTask assetTask = new AssetMetadataTask(callback);
						metadataTask = assetTask;
						try {
							String path = audioItem.getUri();
							String albumPath = playlist != null ? playlist.getFolder() : null;
							if (albumPath != null && !"".equals(albumPath)) {
								// A folder "tracks" and URI "a.mp3" open the asset "tracks/a.mp3";
								// with no folder, the URI is used as the path.
								path = albumPath + "/" + path;
							}
							AssetFileDescriptor afd = getAssets().openFd(path);
							assetTask.execute(afd);
						} catch (IOException ioe) {
							// When the asset cannot be opened, the task and pending item are
							// cleared and TrackInfoRunnable2 is posted.
							ioe.printStackTrace();
							metadataTask = null;
							trackInfoItem = null;
							if (mainHandler != null) {
								mainHandler.post(new TrackInfoRunnable2(this, audioItem));
							}
						}
					} else {
						FileInfoTask fileTask = new FileInfoTask(callback);
						metadataTask = fileTask;
						fileTask.execute(audioItem.getUri());
					}
				}
			} else {
				// Without a pending item, an error toast is posted.
				if (mainHandler != null) {
					mainHandler.post(new TrackInfoErrorToast(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Checks the submenu entries that match the modes stored in preferences each time the menu
		// opens.
		MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeItem != null) {
			SubMenu shuffleSubMenu = shuffleModeItem.getSubMenu();
			if (shuffleSubMenu != null) {
				MenuItem shuffleMenuItem = shuffleSubMenu.findItem((getPlaylistMode() == PlaylistMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (shuffleMenuItem != null) {
					shuffleMenuItem.setChecked(true);
				}
			}
		}
		MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
		if (repeatModeItem != null) {
			SubMenu repeatSubMenu = repeatModeItem.getSubMenu();
			if (repeatSubMenu != null) {
				final RepeatMode repeatMode = getRepeatMode();
				int repeatId = R.id.repeat_mode_off;
				switch (repeatMode) {
					case OFF:
						repeatId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						repeatId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						repeatId = R.id.repeat_mode_all;
						break;
					default:
						repeatId = R.id.repeat_mode_off;
						break;
				}
				MenuItem repeatMenuItem = repeatSubMenu.findItem(repeatId);
				if (repeatMenuItem != null) {
					repeatMenuItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * An expanded playlist is expanded again, and a saved one is reloaded with a one-day max age.
	 * Other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio59797_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				requestPlaylistLoad(AlarmManager.INTERVAL_DAY);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		listState = inState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied once after recreation, and then cleared so a later resume does not jump back.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The list state goes under "listState" for onRestoreInstanceState. The dialog's scroll offset
	 * is read only while the dialog is showing; the other keys match those read in onCreate.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null)
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			final View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the services unless a bind is already pending or done. It registers each receiver only
	 * if it is not already registered, then refreshes the seek bar.
	 */
	@Override
    protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ActivityUtils.refreshActionBar(getSupportActionBar(), themeIndex);
		playerType = PodcastPreferences.getPlayerType(this);

		// The cache bind shares this guard, so it happens only together with an audio bind.
		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent startIntent = new Intent("com.sydatra.naik.hashamdev.audio.action.START", null, this, AudioService.class);
			startIntent.putExtra("com.sydatra.naik.hashamdev.extra.PLAYER_TYPE", 0);
			bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
		IntentFilter filter = new IntentFilter("com.sydatra.naik.hashamdev.broadcast.STATE_CHANGED");
			filter.addAction("com.sydatra.naik.hashamdev.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.sydatra.naik.hashamdev.broadcast.POSITION_CHANGED");
			filter.addAction("com.sydatra.naik.hashamdev.broadcast.TRACK_CHANGED");
			filter.addAction("com.sydatra.naik.hashamdev.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio59797$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.sydatra.naik.hashamdev.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.sydatra.naik.hashamdev.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio59797$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filter);
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.sydatra.naik.hashamdev.Audio59797.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.sydatra.naik.hashamdev.Audio59797.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.sydatra.naik.hashamdev.Audio59797.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.sydatra.naik.hashamdev.Audio59797.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.sydatra.naik.hashamdev.Audio59797.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio59797$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, filter);
		}
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The playlist is not saved while the manager is already saving or expanding.
		if (playlistExpandable && !Audio59797_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}
		// Each flag and field is reset, so the next onStart binds and registers again.
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Cached views are dropped so the next updateSeekBar looks them up again and sets the
		// title from the service.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}

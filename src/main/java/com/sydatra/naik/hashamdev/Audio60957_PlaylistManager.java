/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome through a broadcast with the default category. Every step records a
 * PlaylistStatus both in the status field and in a private SharedPreferences file, so the static
 * readStatus helpers can answer from any ContextWrapper without a service instance. A LOAD
 * publishes its result into the static currentPlaylist, which a later EXPAND extends with
 * string-array resources and SAVE writes to a file, so EXPAND and SAVE rely on a prior load or
 * setCurrentPlaylist call. A CANCEL intent is acted on in onStartCommand on the main thread,
 * flagging the running task through volatile fields that the worker checks again after each long
 * step.
 */
package com.sydatra.naik.hashamdev;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio60957_PlaylistManager extends IntentService {

	public final static String ACTION_LOAD = "com.sydatra.naik.hashamdev.Audio60957.PlaylistManager.action.LOAD";
	public final static String EXTRA_FILENAME = "com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME";

	/**
	 * Load age limit in milliseconds; zero or a negative value turns off the staleness check in
	 * loadPlaylist, and when the extra is absent onHandleIntent uses 86,400,000 (one day).
	 */
	public final static String EXTRA_MAX_AGE_MILLISECS = "com.sydatra.naik.hashamdev.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public final static String ACTION_SAVE = "com.sydatra.naik.hashamdev.Audio60957.PlaylistManager.action.SAVE";
	public final static String ACTION_EXPAND = "com.sydatra.naik.hashamdev.Audio60957.PlaylistManager.action.EXPAND";
	public final static String ACTION_CANCEL = "com.sydatra.naik.hashamdev.Audio60957.PlaylistManager.action.CANCEL";
	public final static String BROADCAST_PLAYLIST_LOADED = "com.sydatra.naik.hashamdev.Audio60957.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public final static String BROADCAST_PLAYLIST_NOT_LOADED = "com.sydatra.naik.hashamdev.Audio60957.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public final static String BROADCAST_PLAYLIST_SAVED = "com.sydatra.naik.hashamdev.Audio60957.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public final static String BROADCAST_PLAYLIST_EXPANDED = "com.sydatra.naik.hashamdev.Audio60957.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public final static String BROADCAST_ERROR = "com.sydatra.naik.hashamdev.Audio60957.PlaylistManager.broadcast.ERROR";

	public final static String EXTRA_FILES_RES_ID = "com.sydatra.naik.hashamdev.PlaylistManager.extra.FILES_RES_ID";
	public final static String EXTRA_TITLES_RES_ID = "com.sydatra.naik.hashamdev.PlaylistManager.extra.TITLES_RES_ID";
	public final static String EXTRA_DESCRIPTIONS_RES_ID = "com.sydatra.naik.hashamdev.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public final static String EXTRA_TRACK_TYPES_RES_ID = "com.sydatra.naik.hashamdev.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public final static String EXTRA_SAVE_AFTER_EXPANDING = "com.sydatra.naik.hashamdev.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public final static String EXTRA_STATUS = "com.sydatra.naik.hashamdev.PlaylistManager.extra.STATUS";
	public final static String EXTRA_PLAYLIST_ID = "com.sydatra.naik.hashamdev.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * Written by the worker thread and read by onStartCommand and onDestroy on the main thread,
	 * hence volatile; each field keeps the most recent task even after it finishes.
	 */
	private volatile PlaylistFile fileTask;
	private volatile PlaylistBuilder expander;
	/**
	 * Set by a CANCEL intent and never cleared in this class, so every later LOAD or EXPAND
	 * handled by the same instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the last value passed to setStatus; broadcastError and the NOT_LOADED
	 * broadcast read it, and onDestroy checks it for SAVING.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Current playlist held in memory.
	 */
	private static Playlist currentPlaylist;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns a playlist only when the file loads without being cancelled or failing and is fresh
	 * enough; otherwise returns null after setting STALE, NOT_FOUND or ERROR_LOADING, or leaves
	 * status unchanged when the task reports cancellation or failure without throwing.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
		Playlist playlist = null;

		fileTask = new PlaylistFile();
		if (fileTask != null) {
			try {
				// The time is taken before the load, so the load's own duration does not count
				// toward the file's age.
				long now = System.currentTimeMillis();
				fileTask.load(this, fileName);

				boolean isCancelled = fileTask.isCancelled();
				boolean aFailure = fileTask.isFailed();

				if (!isCancelled && !aFailure) {
					long ageMillis = now - fileTask.timestamp;

					// A negative age, meaning a timestamp later than now, also counts as stale.
					// With the default limit of 86,400,000, a file stamped 90,000,000 ms before
					// now gives STALE and no playlist.
					if (maxAgeMillis > 0
							&& (ageMillis < 0 || ageMillis > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = fileTask.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException fnfe) {
				// FileNotFoundException is caught before its superclass IOException, so a missing
				// file gets NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();

				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Reads the status that setStatus persisted, so code without a service instance can see it;
	 * returns UNKNOWN when nothing has been stored yet.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = context
				.getSharedPreferences(
						"com.sydatra.naik.hashamdev.Audio60957.PlaylistManager",
						MODE_PRIVATE);

		if (prefs != null && prefs.contains("STATUS")) {
			// A stored name that matches no PlaylistStatus constant makes Enum.valueOf throw
			// IllegalArgumentException.
			result = PlaylistStatus
					.valueOf(prefs.getString("STATUS",
							PlaylistStatus.UNKNOWN.name()));
		}

		return result;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Audio60957_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * Writes the playlist to fileName and broadcasts PLAYLIST_SAVED. A null playlist, a null or
	 * empty name, or an IOException from save ends in ERROR_SAVING plus an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		if (playlist != null && fileName != null && !"".equals(fileName)) {

			setStatus(PlaylistStatus.SAVING);

			fileTask = new PlaylistFile(playlist);
			if (fileTask == null) {
				return;
			}
			try {
				fileTask.save(this, fileName);

				setStatus(PlaylistStatus.SAVED);

				Intent broadcast = new Intent();

				broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);

				broadcast.putExtra(EXTRA_FILENAME, fileName);

				sendBroadcast(broadcast);
				// Returning here skips the shared error tail below, which serves both the
				// rejected-argument case and the caught IOException.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}

	/**
	 * Keeps the field and the preferences entry in step; commit writes synchronously on the
	 * calling thread, so a readStatus right afterwards sees the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		SharedPreferences prefs = getSharedPreferences(
				"com.sydatra.naik.hashamdev.Audio60957.PlaylistManager",
				MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Sends BROADCAST_ERROR carrying the current status field, so callers set the failure status
	 * first; a null argument is left out of the intent.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent broadcast = new Intent();

		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);

		broadcast.putExtra(EXTRA_STATUS, status.name());

		if (fileName != null) {
			broadcast.putExtra(EXTRA_FILENAME, fileName);
		}

		if (playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		sendBroadcast(broadcast);
	}

	/**
	 * These helpers read the persisted status, not the instance field, which is why they can be
	 * static and take any ContextWrapper.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING)
				|| status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING)
				|| status == PlaylistStatus.EXPANDING;
	}

	/**
	 * The simple class name passed to IntentService becomes the name of its worker thread.
	 */
	public Audio60957_PlaylistManager() {
		super(Audio60957_PlaylistManager.class.getSimpleName());
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Cancel any running file task unless a save is in progress, and
		// any running expansion.
		if (status != PlaylistStatus.SAVING) {
			// Only a task that is still pending or running is marked cancelled; a finished task
			// keeps its final state.
			if (fileTask != null && (fileTask.isPending() || fileTask.isRunning())) {
				fileTask.state = TaskState.CANCELLED;
			}
		}

		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}

		super.onDestroy();
	}

	// This method is invoked on the worker thread with a request to process.
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				String fileName = intent.getStringExtra(EXTRA_FILENAME);

				// 24 * 60 * 60 * 1000 is evaluated as an int, 86,400,000, which fits in an int and
				// is widened to long.
				long maxAgeMillis = intent
						.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
								24 * 60 * 60 * 1000); // 1 day

				if (fileName != null && !"".equals(fileName)) {
					Playlist playlist = loadPlaylist(fileName, maxAgeMillis);

					// Cancellation is checked again after the blocking load because CANCEL can
					// arrive on the main thread in the meantime; an expander left cancelled by an
					// earlier expansion in this instance also turns the load into
					// CANCELLED_LOADING.
					if (!cancelled
							&& ((fileTask == null || !fileTask.isCancelled())
									&& (expander == null || !expander.isCancelled()))) {

						if (playlist != null) {
							if (playlist != null) {
								Intent broadcast = new Intent();

								broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);

								// The static playlist is replaced before the broadcast is sent, so
								// a receiver that calls getCurrentPlaylist sees the new one.
								setCurrentPlaylist(playlist);

								broadcast.putExtra(EXTRA_FILENAME, fileName);

								sendBroadcast(broadcast);
							}
						} else {
							Intent broadcast = new Intent();

							broadcast
									.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);

							// Status here is STALE, NOT_FOUND or ERROR_LOADING from loadPlaylist,
							// or still LOADING when the task reported failure without throwing.
							broadcast.putExtra(EXTRA_STATUS, status.name());

							broadcast.putExtra(EXTRA_FILENAME, fileName);

							sendBroadcast(broadcast);
						}
					}
					else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					}
				} else {
					// A null or empty file name is rejected before any file task is created.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
			} else if (Audio60957_PlaylistManager.ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// EXPAND works on whatever the static playlist holds, as set by an earlier LOAD,
				// EXPAND or setCurrentPlaylist call.
				Playlist playlist = currentPlaylist;
				if (playlist != null) {
					String playlistId = playlist.getId();

					// Each id defaults to 0, and getStringArray throws Resources.NotFoundException
					// for 0 or for any id that is not a string-array resource, so callers must
					// pass all four ids.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);

					String fileName = intent.getStringExtra(EXTRA_FILENAME);
					// Only an empty name turns saving off here; a null name still passes and is
					// then rejected by savePlaylist with ERROR_SAVING.
					boolean saveAfterExpanding = (!"".equals(fileName) && intent
							.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

					Playlist expandedPlaylist = null;
					if (cancelled) {
						// reported as CANCELLED_EXPANDING below
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// The builder is stored in the field before building so that a CANCEL
							// arriving on the main thread can reach it.
							expander = new PlaylistBuilder(playlist.getId(),
									playlist.getTitle());
							if (expander != null) {
								String[] fileNames = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);

								// Starts from the id and title, copies the tracks, modes, owner
								// class and current index, then appends the tracks described by
								// the four arrays.
								expandedPlaylist = expander
										.setTracks(playlist.getTracks())
										.setRepeatMode(playlist.getRepeatMode())
										.setPlaylistMode(playlist.getPlaylistMode())
										.setOwnerClass(playlist.getOwnerClass())
										.setCurrentIndex(playlist.getCurrentIndex())
										.addTracks(fileNames, titles, descriptions, trackTypes)
										.build();
							}
						}
					}
					// && binds tighter than ||, so this reads cancelled || (expander != null &&
					// expander.isCancelled()); it is checked after the build, so a cancel that
					// arrives mid-build discards the result.
					if (cancelled || expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);

						if (expandedPlaylist != null) {
							Intent broadcast = new Intent();

							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);

							// As with loading, the static playlist is updated before the broadcast
							// goes out.
							setCurrentPlaylist(expandedPlaylist);

							broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());

							sendBroadcast(broadcast);
						}

						// Saving runs on this same worker thread after the EXPANDED broadcast and
						// moves the status on to SAVING, then to SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, fileName);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// With no current playlist, the error broadcast carries neither a file name
					// nor a playlist id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);

				Playlist playlist = currentPlaylist;
				// savePlaylist reports ERROR_SAVING when nothing has been loaded.
				savePlaylist(playlist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so a CANCEL takes effect while the
		// worker is still busy with an earlier request.
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (fileTask != null) {
					fileTask.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf leads to onDestroy, which again cancels any task that is still pending
				// or running.
				stopSelf();
			}
		}
		// The superclass still queues every intent, CANCEL included, and onHandleIntent later
		// ignores CANCEL.
		return super.onStartCommand(intent, flags, startId);
	}
}

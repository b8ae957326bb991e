/*
 * Queues playlist load, expand and save requests and handles them one at a time on a worker
 * thread, selected by action strings that carry this class's own prefix. It keeps its own status
 * preferences file and its own static current playlist. Every step writes a PlaylistStatus to a
 * field and to preferences, then broadcasts the outcome with a file name, status or playlist id.
 * EXPAND and SAVE work on the playlist a prior LOAD or setCurrentPlaylist stored. CANCEL is
 * intercepted in onStartCommand, which sets a flag and cancels the active file task and builder.
 */
package com.sydatra.naik.hashamdev;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio60956_PlaylistManager extends IntentService {
	/**
	 * Shared by all instances of this class and kept after onDestroy for as long as the process
	 * lives. A successful LOAD or EXPAND is the only step that replaces it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Holds the latest load or save task. It is volatile because the main thread (onStartCommand,
	 * onDestroy) and the worker thread both access it.
	 */
	private volatile PlaylistFile store;
	private volatile PlaylistBuilder expander;
	/**
	 * Only a CANCEL intent sets this, and nothing clears it, so every later LOAD or EXPAND on the
	 * same instance reports cancellation.
	 */
	private volatile boolean cancelled;
	/**
	 * Mirrors the last status passed to setStatus; broadcasts read it, and onDestroy compares it
	 * with SAVING.
	 */
	private volatile PlaylistStatus status;
	
	public Audio60956_PlaylistManager() {
		super("Audio60956_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
	}
	
	static Playlist getCurrentPlaylist() { return currentPlaylist; }
	
	/**
	 * Yields a playlist only if loading completes without cancellation or failure and the age
	 * check passes; otherwise it returns null and leaves the cause in status. The time is taken
	 * before load(), so read time is excluded from the age.
	 */
	private Playlist loadPlaylist(String filename, long ageLimit) {
		Playlist result = null;
		store = new PlaylistFile();
		if (store != null) {
			try {
				long systemTime = java.lang.System.currentTimeMillis();
				store.load(this, filename);
				// On a cancelled or failed load no status is written here, so status remains
				// LOADING.
				if (!store.isCancelled() && !store.isFailed()) {
					// With the default limit of 86,400,000 ms, a file stamped 90,000,000 ms ago
					// becomes STALE and null, and one stamped 3,600,000 ms ago becomes FRESH. A
					// non-positive limit disables the check.
					long playlistAge = systemTime - store.timestamp;
					// A positive age limit marks older (or future-dated) playlists as stale
					if (ageLimit > 0
						&& (playlistAge < 0 || playlistAge > ageLimit)) {
							setStatus(PlaylistStatus.STALE);
					}
					else {
						result = store.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch (FileNotFoundException f) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}
	
	/**
	 * Returns the persisted status, or UNKNOWN before any was stored. valueOf throws
	 * IllegalArgumentException for text that names no constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences("com.sydatra.naik.hashamdev.Audio60956.PlaylistManager", MODE_PRIVATE);
		if (settings != null && settings.contains("STATUS")) {
			result = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}
	
	static void setCurrentPlaylist(Playlist aPlaylist) { currentPlaylist = aPlaylist; }
	
	/**
	 * On success it sets SAVED and broadcasts PLAYLIST_SAVED with the file name. A null playlist,
	 * a null or empty name, or an IOException during the write leads to ERROR_SAVING and an error
	 * broadcast.
	 */
	private void savePlaylist(Playlist aPlaylist, String filename) {
		if (aPlaylist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistFile(aPlaylist);
			if (store != null) {
				try {
					store.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent broadcast_intent = new Intent();
					broadcast_intent.setAction("com.sydatra.naik.hashamdev.Audio60956.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast_intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcast_intent);
				}
				catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
		else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * Uses commit(), which writes before returning, so getStatus calls made by broadcast receivers
	 * see the new value.
	 */
	private void setStatus(PlaylistStatus value) {
		status = value;
		SharedPreferences settings = getSharedPreferences("com.sydatra.naik.hashamdev.Audio60956.PlaylistManager", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor settings_editor = settings.edit();
			if (settings_editor != null) {
				settings_editor.putString("STATUS", value.name());
				settings_editor.commit();
			}
		}
	}
	
	/**
	 * The STATUS extra comes from the status field, so callers set the status first; the file name
	 * and id extras are added only when non-null.
	 */
	private void broadcastError(String filename, String id) {
		Intent broadcast_intent = new Intent();
		broadcast_intent.setAction("com.sydatra.naik.hashamdev.Audio60956.PlaylistManager.broadcast.ERROR");
		broadcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast_intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) broadcast_intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME", filename);
		if (id != null) broadcast_intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.PLAYLIST_ID", id);
		sendBroadcast(broadcast_intent);
	}
	
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// A save in progress keeps running. In any other status, a running or pending file task is
		// flagged cancelled; a running or pending expander is cancelled regardless of status.
		if (status != PlaylistStatus.SAVING) {
			if (store != null && (store.isRunning() || store.isPending())) store.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) expander.cancel();
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent ipc_intent) {
		if (ipc_intent != null) {
			String action = ipc_intent.getAction();
			if ("com.sydatra.naik.hashamdev.Audio60956.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = ipc_intent.getStringExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME");
				// Without this extra the limit is one day, AlarmManager.INTERVAL_DAY in
				// milliseconds.
				long ageLimit = ipc_intent.getLongExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.MAX_AGE_MILLISECS", AlarmManager.INTERVAL_DAY);
				Playlist aPlaylist = null;
				if (filename != null && !"".equals(filename)) {
					aPlaylist = loadPlaylist(filename, ageLimit);
					// Cancellation is tested after the load returns, so a CANCEL during loading
					// gives CANCELLED_LOADING.
					if (!cancelled && (store == null || !store.isCancelled()) && (expander == null || !expander.isCancelled())) {
						if (aPlaylist != null) {
							if (aPlaylist != null) {
								Intent broadcast_intent = new Intent();
								broadcast_intent.setAction("com.sydatra.naik.hashamdev.Audio60956.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = aPlaylist;
								broadcast_intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(broadcast_intent);
							}
						}
						else {
							Intent broadcast_intent = new Intent();
							broadcast_intent.setAction("com.sydatra.naik.hashamdev.Audio60956.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status sent here is the one loadPlaylist set (for example STALE
							// or NOT_FOUND), or LOADING when the file task failed without an
							// exception.
							broadcast_intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.STATUS", status.name());
							broadcast_intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcast_intent);
						}
					}
					else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if ("com.sydatra.naik.hashamdev.Audio60956.PlaylistManager.action.EXPAND".equals(action)) {
				// The builder starts from currentPlaylist's id, title, settings and tracks, then
				// takes four string arrays from resources whose ids the intent supplies.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist aPlaylist = currentPlaylist;
				String id = null, filename;
				if (aPlaylist != null) {
					id = aPlaylist.getId();
					int files_res_id = ipc_intent.getIntExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILES_RES_ID", 0);
					int titles_res_id = ipc_intent.getIntExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptions_res_id = ipc_intent.getIntExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int durations_res_id = ipc_intent.getIntExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					filename = ipc_intent.getStringExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME");
					// "".equals(null) is false, so a null file name still allows saving here, and
					// savePlaylist then sets ERROR_SAVING.
					boolean saving = (!"".equals(filename) && ipc_intent.getBooleanExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					Playlist expandedPlaylist = null;
					if (cancelled) {
						// reported as CANCELLED_EXPANDING below
					}
					else if (aPlaylist != null) {
						Resources res = getResources();
						if (res != null) {
							expander = new PlaylistBuilder(aPlaylist.getId(), aPlaylist.getTitle());
							if (expander != null) {
								String[] files = res.getStringArray(files_res_id);
								String[] titles = res.getStringArray(titles_res_id);
								String[] descriptions = res.getStringArray(descriptions_res_id);
								String[] durations = res.getStringArray(durations_res_id);
								expandedPlaylist = expander
									.setDescription(aPlaylist.getDescription())
									.setPlaylistMode(aPlaylist.getPlaylistMode())
									.setRepeatMode(aPlaylist.getRepeatMode())
									.setOwnerClass(aPlaylist.getOwnerClass())
									.setCurrentIndex(aPlaylist.getCurrentIndex())
									.setTracks(aPlaylist.getTracks())
									.addTracks(files, titles, descriptions, durations)
									.build();
							}
						}
					}
					// The expander can be cancelled from onStartCommand during build(), so this
					// check runs before the result is used.
					if (cancelled || expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
					}
					else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent broadcast_intent = new Intent();
							broadcast_intent.setAction("com.sydatra.naik.hashamdev.Audio60956.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							broadcast_intent.putExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(broadcast_intent);
						}
						// Runs after the EXPANDED broadcast; savePlaylist then changes status to
						// SAVING, and then to SAVED or ERROR_SAVING.
						if (saving) savePlaylist(expandedPlaylist, filename);
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.sydatra.naik.hashamdev.Audio60956.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// If no playlist is current, null reaches savePlaylist, which sets ERROR_SAVING.
				Playlist aPlaylist = (currentPlaylist != null) ? currentPlaylist : null;
				String filename = ipc_intent.getStringExtra("com.sydatra.naik.hashamdev.PlaylistManager.extra.FILENAME");
				savePlaylist(aPlaylist, filename);
			}
			else if ("com.sydatra.naik.hashamdev.Audio60956.PlaylistManager.action.CANCEL".equals(action)) {
				//Cancellation is handled in onStartCommand
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent ipc_intent, int flags, int startId) {
		if (ipc_intent != null && "com.sydatra.naik.hashamdev.Audio60956.PlaylistManager.action.CANCEL".equals(ipc_intent.getAction())) {
			cancelled = true;
			if (store != null) store.state = TaskState.CANCELLED;
			if (expander != null) expander.cancel();
			stopSelf();
		}
		return super.onStartCommand(ipc_intent, flags, startId);
	}
}

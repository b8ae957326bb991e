package com.sydatra.naik.hashamdev;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

/**
 * Plays the tracks of one playlist with a MediaPlayer. Screens bind it to read its state and drive
 * it with start-service intents carrying the actions below; every change is broadcast to them.
 * A track plays from the assets, from the cache when AudioCacheService holds a copy, or from the
 * network.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final String PREFIX = "com.sydatra.naik.hashamdev.";
    private static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
    private static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
    private static final String ACTION_STOP = PREFIX + "audio.action.STOP";
    private static final String ACTION_NEXT = PREFIX + "audio.action.NEXT";
    private static final String ACTION_PREVIOUS = PREFIX + "audio.action.PREVIOUS";
    private static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";

    private Playlist playlist;
    MediaPlayer player;
    private PlayerState state = PlayerState.Stopped;
    private AudioItem currentItem;
    private boolean streaming;
    private boolean autoResume;
    private AudioCacheService cacheService;

    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheService = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        release();
        unbindService(cacheConnection);
        super.onDestroy();
    }

    /** Every client gets the same kind of binder, whatever the action of its intent. */
    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String action = intent.getAction();
        if (ACTION_PLAY.equals(action)) {
            play(intent.getIntExtra(EXTRA_TRACK_INDEX, -1));
        } else if (ACTION_PAUSE.equals(action)) {
            if (state == PlayerState.Playing) {
                player.pause();
                setState(PlayerState.Paused);
            }
        } else if (ACTION_STOP.equals(action)) {
            release();
            setState(PlayerState.Stopped);
        } else if (ACTION_NEXT.equals(action)) {
            if (playlist != null && playlist.next(AdvanceReason.MANUAL)) {
                startTrack(playlist.getCurrentIndex());
            }
        } else if (ACTION_PREVIOUS.equals(action)) {
            if (playlist != null && playlist.previous()) {
                startTrack(playlist.getCurrentIndex());
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Index -1 means the playlist's current track, or the first in play order when it has none.
     * The track already loaded resumes when paused, and goes on when playing if autoResume is
     * set; any other request starts the track afresh.
     */
    private void play(int index) {
        if (playlist == null) {
            return;
        }
        if (index == -1) {
            if (!playlist.isValidIndex(playlist.getCurrentIndex())) {
                playlist.next(AdvanceReason.MANUAL);
            }
            index = playlist.getCurrentIndex();
        }
        final boolean loaded = state != PlayerState.Stopped && AudioItem.isSame(currentItem, playlist.getItem(index));
        if (loaded && state == PlayerState.Paused) {
            player.start();
            setState(PlayerState.Playing);
        } else if (!(loaded && autoResume && state == PlayerState.Playing)) {
            startTrack(index);
        }
    }

    private void startTrack(int index) {
        if (!playlist.isValidIndex(index)) {
            return;
        }
        release();
        playlist.setCurrentIndex(index);
        currentItem = playlist.getItem(index);
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        broadcast(new Intent(PREFIX + "broadcast.TRACK_CHANGED").putExtra(EXTRA_TRACK_INDEX, index));
        broadcastNowPlayingText();
        setState(PlayerState.Preparing);
        try {
            setDataSource(currentItem.getUri());
            player.prepareAsync();
        } catch (IOException e) {
            fail(e.toString());
        }
    }

    private void setDataSource(String uri) throws IOException {
        streaming = false;
        final String cached = cacheService != null ? cacheService.getCacheFilePath(uri) : "";
        if (currentItem.isAsset()) {
            final String folder = playlist.getFolder();
            final AssetFileDescriptor fd = getAssets().openFd(TextUtils.isEmpty(folder) ? uri : folder + "/" + uri);
            try {
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            } finally {
                fd.close();
            }
        } else if (new File(cached).exists()) {
            player.setDataSource(cached);
        } else {
            streaming = true;
            player.setDataSource(uri);
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        setState(PlayerState.Playing);
    }

    /** Moves on as the playlist's repeat and order modes say, or stops when there is no next. */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playlist != null && playlist.next(AdvanceReason.END_OF_TRACK)) {
            startTrack(playlist.getCurrentIndex());
        } else {
            release();
            setState(PlayerState.Stopped);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail("error " + what + ", " + extra);
        return true;
    }

    /** The ERROR broadcast follows STATE_CHANGED, so screens keep its message as their title. */
    private void fail(String detail) {
        release();
        setState(PlayerState.Stopped);
        broadcast(new Intent(PREFIX + "broadcast.ERROR").putExtra(PREFIX + "extra.ERROR_MESSAGE",
                "Cannot play " + currentItem.getTitle() + " (" + detail + ")"));
    }

    private void setState(PlayerState newState) {
        state = newState;
        if (playlist != null) {
            playlist.setPlayerState(newState);
        }
        broadcast(new Intent(PREFIX + "broadcast.STATE_CHANGED").putExtra(PREFIX + "extra.STATE", newState.name())
                .putExtra(PREFIX + "extra.PLAYER_TYPE", 0));
    }

    private void broadcastNowPlayingText() {
        broadcast(new Intent(PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED").putExtra(PREFIX + "extra.NOW_PLAYING_TEXT",
                getNowPlayingText()));
    }

    private void broadcast(Intent intent) {
        sendBroadcast(intent.addCategory(Intent.CATEGORY_DEFAULT).setPackage(getPackageName()));
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Takes up the playlist after a change: while nothing plays, its current track becomes the
     * service's; the playlist gets the player state, and screens get the now-playing text.
     */
    public void refreshPlaylist() {
        if (playlist != null) {
            if (state == PlayerState.Stopped) {
                currentItem = playlist.getCurrentItem();
            }
            playlist.setPlayerState(state);
        }
        broadcastNowPlayingText();
    }

    /** Lets a PLAY for the track already playing go on instead of starting it over. */
    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public PlayerState getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlayerState.Playing;
    }

    public boolean isPaused() {
        return state == PlayerState.Paused;
    }

    /** True when the current track plays from the network rather than an asset or cached file. */
    public boolean isStreaming() {
        return streaming;
    }

    public boolean isIdle() {
        return state == PlayerState.Stopped;
    }

    public boolean isActive() {
        return state != PlayerState.Stopped;
    }

    /** True once the current track is prepared, so its duration and position can be read. */
    public boolean hasTrack() {
        return state == PlayerState.Playing || state == PlayerState.Paused;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    /** The title followed by the non-empty tags, as "Title (artist, album, year)"; "" without a track. */
    public String getNowPlayingText() {
        if (currentItem == null) {
            return "";
        }
        final StringBuilder tags = new StringBuilder();
        for (String tag : new String[] {currentItem.getArtist(), currentItem.getAlbum(), currentItem.getYear()}) {
            if (!TextUtils.isEmpty(tag)) {
                tags.append(tags.length() == 0 ? "" : ", ").append(tag);
            }
        }
        return tags.length() == 0 ? currentItem.getTitle() : currentItem.getTitle() + " (" + tags + ")";
    }

    public int getDuration() {
        return hasTrack() ? player.getDuration() : -1;
    }

    public int getPosition() {
        return hasTrack() ? player.getCurrentPosition() : -1;
    }

    public void seekTo(int ms) {
        if (hasTrack()) {
            player.seekTo(ms);
            broadcast(new Intent(PREFIX + "broadcast.POSITION_CHANGED").putExtra(PREFIX + "extra.SEEK_POSITION", ms));
        }
    }

    public RepeatMode getRepeatMode() {
        return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
    }

    public PlaylistMode getPlaylistMode() {
        return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }
}

/*
 * Configures the shared Audio59799 playlist screen for one playlist. The constructor hands the
 * superclass this screen's asset folder, JSON file name, manager class, a name prefix, four track
 * string arrays, row layout and background. Each factory override returns a new helper bound to
 * this instance, and each manager accessor forwards to a static method of
 * Audio60952_PlaylistManager.
 */
package com.sydatra.naik.hashamdev;

import android.content.ServiceConnection;
import android.widget.SeekBar;

/**
 * The playlist screen of Audio59799 with its own playlist, playlist manager and resources, and
 * its own helpers.
 */
public class Audio60952 extends Audio59799
{
    public Audio60952()
    {
        // Every R reference must name a resource that exists for this screen, or the build fails.
        super("Audio60952/playlist_456750_391844_60952", "Audio60952_playlist.json", Audio60952_PlaylistManager.class,
                "com.sydatra.naik.hashamdev.Audio60952.PlaylistManager.", R.array.Audio60952_track_files,
                R.array.Audio60952_track_titles, R.array.Audio60952_track_descriptions, R.array.Audio60952_track_types,
                R.layout.audio_list_row_audio60952, R.drawable.audio60952_background_image);
    }

    @Override
    ServiceConnection newPlayerConnection()
    {
        // Each call builds a fresh helper object holding this instance; nothing is kept here for
        // reuse.
        return new PlayerServiceConnection22(this);
    }

    @Override
    ServiceConnection newCacheConnection()
    {
        return new CacheServiceConnection22(this);
    }

    @Override
    Runnable newBlinkRunnable()
    {
        return new BlinkRunnable2(this);
    }

    @Override
    Runnable newProgressUpdater()
    {
        return new ProgressUpdateRunnable22(this);
    }

    @Override
    SeekBar.OnSeekBarChangeListener newSeekListener()
    {
        return new ProgressSeekListener2(this);
    }

    @Override
    Runnable newTrackLoadRunnable(AudioItem item, TrackMetadata metadata)
    {
        return new TrackLoadRunnable2(this, item, metadata);
    }

    @Override
    Playlist getManagerPlaylist()
    {
        // The playlist getter and setter take no instance, while the status and busy queries below
        // pass this screen.
        return Audio60952_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setManagerPlaylist(Playlist playlist)
    {
        Audio60952_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    PlaylistStatus getManagerStatus()
    {
        return Audio60952_PlaylistManager.getStatus(this);
    }

    @Override
    boolean isManagerLoadingOrExpanding()
    {
        return Audio60952_PlaylistManager.isLoadingOrExpanding(this);
    }

    @Override
    boolean isManagerExpanding()
    {
        return Audio60952_PlaylistManager.isExpanding(this);
    }

    @Override
    boolean isManagerSavingOrExpanding()
    {
        return Audio60952_PlaylistManager.isSavingOrExpanding(this);
    }
}

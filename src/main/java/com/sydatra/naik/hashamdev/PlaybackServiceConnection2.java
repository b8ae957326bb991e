package com.sydatra.naik.hashamdev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Playback service binder callback used by {@link Audio60958}.
 * <p>Restores player state and synchronizes the displayed playlist with the
 * service runtime playlist.</p>
 */
final class PlaybackServiceConnection2 implements ServiceConnection {
    /** Audio playback activity being controlled. */
    final Audio60958 activity;

    /**
     * @param activity audio playback activity being controlled
     */
    PlaybackServiceConnection2(final Audio60958 activity) {
        this.activity = activity;
    }

    /** Stores the bound service and refreshes controls once it is available. */
    @Override
    public final void onServiceConnected(
            final ComponentName name,
            final IBinder service) {
        // A binder that is not a ServiceBinder wrapping an AudioService throws ClassCastException.
        activity.audioService =
                (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        // Controls are refreshed as soon as the service is stored, before any playlist sync.
        activity.refreshSeekBar();

        // Of all player states, only a paused one is restored here.
        if (activity.audioService.getState() == PlayerState.Paused) {
            Audio60958.startBlinking(activity);
        }

        // Sync the displayed playlist with the one held by the service.
        if (activity.playlist != null && activity.audioService != null) {
            final Playlist serviceList = activity.audioService.getPlaylist();
            // An empty service playlist is treated like none, and ours is pushed to the service.
            if (serviceList != null && serviceList.size() != 0) {
                // When the lists match, the service's instance replaces ours so both refer to one
                // object, and the adapter follows it.
                if (activity.playlist.matches(serviceList)) {
                    activity.playlist = serviceList;
                    activity.audioService.refreshPlaylist();
                    activity.audioService.setAutoResume(false);
                    final PlaylistAdapter adapter =
                            (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) adapter.setPlaylist(serviceList);
                }
            } else {
                // Service has no playlist — push ours
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
                activity.audioService.setAutoResume(false);
            }
            // needsSync starts the first track and is cleared after either branch, even when the
            // lists did not match.
            if (activity.needsSync) {
                Audio60958.playFirstTrack(activity);
                Audio60958.clearNeedsSync(activity);
            }
        }

        // Runs even without a playlist, so the controls always reflect the new connection.
        Audio60958.updateModeIndicators(activity);
    }

    /** Clears bound service state. */
    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        // audioService is kept; only the bound flag is cleared.
        activity.serviceBound = false;
    }
}

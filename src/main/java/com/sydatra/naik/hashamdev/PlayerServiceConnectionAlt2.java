/*
 * Binds Audio60961 to the player service and then aligns the two playlists. On connect it stores
 * the service, sets serviceBound, updates the seek bar and starts the time blink if the service is
 * already paused. If the service holds a non-empty playlist that matches the owner's, the owner
 * adopts the service's object and repoints its adapter; if the service's playlist is null or
 * empty, the owner's playlist is pushed to it. A pending sync then plays the first track and is
 * cleared, and indicators are updated in every case.
 */
package com.sydatra.naik.hashamdev;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionAlt2 implements ServiceConnection {        
        final Audio60961 player;
        
        PlayerServiceConnectionAlt2(Audio60961 audio) {
        	player = audio;
        }

        @Override
		public final void onServiceConnected(ComponentName arg0, IBinder binder) {
		    player.audioService = (AudioService) ((ServiceBinder)binder).getService();
	        player.serviceBound = true;
	        player.updateSeekBar();
			Audio60961.tracePositionEnabled();
		    
			// The service may already be paused when we bind
			if (player.audioService.getState() == PlayerState.Paused) {
				Audio60961.blinkCurrentTime(player);
			}

			// Sync the controller's playlist with the one the service already has
        	if (player.playlist != null && player.audioService != null) {
            	Playlist pl = player.audioService.getPlaylist();
            	
        		if (pl != null && pl.size() != 0) {
        			// A non-matching service playlist is left as it is on both sides.
        			if (player.playlist.matches(pl)) {
        				// Update playlist in service and in this adapter
        				player.playlist = pl;
        				player.audioService.refreshPlaylist();
        				player.audioService.setAutoResume(Audio60961.traceCacheEnabled());

        				Audio60961.traceCacheEnabled();
                		PlaylistAdapter listAdapter = (PlaylistAdapter) player.getListAdapter();
                		if (listAdapter != null) {
                			listAdapter.setPlaylist(pl);
                		}
        			}        			
	            } else {
	            	// Syncing with an empty service playlist
	            	player.audioService.setPlaylist(player.playlist);
	            	player.audioService.refreshPlaylist();
	            	player.audioService.setAutoResume(Audio60961.traceCacheEnabled());
	            }
	        	
	        	Audio60961.traceCacheEnabled();
        		if (player.pendingSync) {
        			Audio60961.playFirstTrack(player);
        			Audio60961.clearPendingSync(player);
        		}
        	}
        	
        	Audio60961.updateIndicators(player);
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			// Only the flag is cleared; audioService keeps its last reference.
			player.serviceBound = false;			
		}
	}

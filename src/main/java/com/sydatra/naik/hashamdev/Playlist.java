package com.sydatra.naik.hashamdev;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An ordered list of tracks with a current index (-1 for none), the repeat and order modes that
 * decide where next and previous go, and the player state the list rows show.
 */
public class Playlist {
    private final String id;
    private final String title;
    private final String description;
    private final String ownerClass;
    private final ArrayList<AudioItem> items;
    private int currentIndex = -1;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private PlayerState playerState = PlayerState.Stopped;
    /** Play order in SHUFFLE mode: a permutation of the item indices. */
    private ArrayList<Integer> order;

    Playlist(String id, String title, String description, String ownerClass, ArrayList<AudioItem> items) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.ownerClass = ownerClass;
        this.items = items;
    }

    /** Whether the screen's list needs expanding in the background: any of its types is a podcast feed. */
    public static boolean isExpandable(Context context, int typesRes, int filesRes) {
        for (String word : context.getResources().getStringArray(typesRes)) {
            if (TrackType.fromWord(word) == TrackType.PODCAST) {
                return true;
            }
        }
        return false;
    }

    /** A hook run before two lists are compared; it checks nothing. */
    public static void checkConsistency() {
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** The asset folder, which is the id. */
    public String getFolder() {
        return id;
    }

    public String getOwnerClass() {
        return ownerClass;
    }

    public int size() {
        return items.size();
    }

    public List<AudioItem> getTracks() {
        return items;
    }

    /** The item at index, or null when the index is out of range. */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public String getUri(int index) {
        AudioItem item = getItem(index);
        return item == null ? null : item.getUri();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public boolean isCurrentIndex(int index) {
        return index == currentIndex;
    }

    /** The index of this very item, or -1. */
    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(items.get(i).getUri(), uri)) {
                return i;
            }
        }
        return -1;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
    }

    public PlaylistMode getPlaylistMode() {
        return playlistMode;
    }

    public void setPlaylistMode(PlaylistMode mode) {
        playlistMode = mode;
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    public void setPlayerState(PlayerState state) {
        playerState = state;
    }

    /** Builds a new random play order that starts with the current track. */
    public void shuffle() {
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++) {
            if (i != currentIndex) {
                list.add(i);
            }
        }
        Collections.shuffle(list);
        if (isValidIndex(currentIndex)) {
            list.add(0, currentIndex);
        }
        order = list;
    }

    /**
     * Moves to the next track in play order. At the end of a track, ONE_TRACK stays on it; at the
     * end of the list, ALL_TRACKS wraps and the other modes stop.
     *
     * @return false when there is no next track; the index is then unchanged
     */
    public boolean next(AdvanceReason reason) {
        if (reason == AdvanceReason.END_OF_TRACK && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
            return true;
        }
        return move(1);
    }

    /** Moves to the previous track in play order; like next, only ALL_TRACKS wraps. */
    public boolean previous() {
        return move(-1);
    }

    private boolean move(int step) {
        int n = items.size();
        if (n == 0) {
            return false;
        }
        boolean shuffled = playlistMode == PlaylistMode.SHUFFLE;
        if (shuffled && (order == null || order.size() != n)) {
            shuffle();
        }
        int pos;
        if (!isValidIndex(currentIndex)) {
            pos = step > 0 ? 0 : n - 1;
        } else {
            pos = (shuffled ? order.indexOf(currentIndex) : currentIndex) + step;
            if (pos < 0 || pos >= n) {
                if (repeatMode != RepeatMode.ALL_TRACKS) {
                    return false;
                }
                pos = (pos + n) % n;
            }
        }
        currentIndex = shuffled ? order.get(pos) : pos;
        return true;
    }

    /** The same logical playlist: the same id. */
    public boolean matches(Playlist other) {
        return other != null && TextUtils.equals(id, other.id);
    }

    /** This very object. */
    public boolean isSame(Object other) {
        return this == other;
    }

    /** Whether other is this very list, so it already has this play order. */
    public boolean hasSameOrder(Playlist other) {
        return this == other;
    }
}

/*
 * Plain JUnit tests, without Robolectric, of how a Playlist moves through its tracks. playlist(n)
 * builds n file tracks named t0.mp3 to t(n-1).mp3 and leaves the remaining settings at the
 * builder's defaults. The tests follow next, with its reason, and previous under each repeat mode,
 * and walk a shuffled order forward, back and around.
 */
package com.sydatra.naik.hashamdev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class PlaylistTest {

    private static Playlist playlist(int n) {
        ArrayList<AudioItem> items = new ArrayList<AudioItem>();
        for (int i = 0; i < n; i++) {
            items.add(new AudioItem("t" + i + ".mp3", "T" + i, "", TrackType.FILE));
        }
        return new PlaylistBuilder("id", "title").setTracks(items).build();
    }

    @Test
    public void sequentialNextAndPreviousFollowRepeatMode() {
        Playlist p = playlist(3);
        // A new list starts before its first track, so the first next goes to 0: the steps give
        // -1, 0, 1, 2.
        assertEquals(-1, p.getCurrentIndex());
        assertTrue(p.next(AdvanceReason.MANUAL));
        assertTrue(p.next(AdvanceReason.END_OF_TRACK));
        assertTrue(p.next(AdvanceReason.MANUAL));
        assertEquals(2, p.getCurrentIndex());
        // OFF stops at both ends and keeps the index.
        assertFalse(p.next(AdvanceReason.END_OF_TRACK));
        assertEquals(2, p.getCurrentIndex());
        assertTrue(p.previous());
        assertTrue(p.previous());
        assertFalse(p.previous());
        assertEquals(0, p.getCurrentIndex());

        p.setRepeatMode(RepeatMode.ALL_TRACKS);
        // ALL_TRACKS wraps both ways: previous from 0 goes to 2, and next from 2 goes back to 0.
        assertTrue(p.previous());
        assertEquals(2, p.getCurrentIndex());
        assertTrue(p.next(AdvanceReason.MANUAL));
        assertEquals(0, p.getCurrentIndex());

        // ONE_TRACK replays the track when it ends, but a manual next moves on.
        p.setRepeatMode(RepeatMode.ONE_TRACK);
        // ONE_TRACK keeps index 0 when the track ends, but a MANUAL next still moves on to 1.
        assertTrue(p.next(AdvanceReason.END_OF_TRACK));
        assertEquals(0, p.getCurrentIndex());
        assertTrue(p.next(AdvanceReason.MANUAL));
        assertEquals(1, p.getCurrentIndex());
    }

    @Test
    public void shuffleWalksEveryTrackOnceStartingWithTheCurrentOne() {
        Playlist p = playlist(6);
        // The current index is set before shuffling, so the shuffled order must begin at track 3.
        p.setCurrentIndex(3);
        p.setPlaylistMode(PlaylistMode.SHUFFLE);
        p.shuffle();
        List<Integer> walked = new ArrayList<Integer>();
        walked.add(p.getCurrentIndex());
        // With repeat still OFF, next returns false after the last track of the order, which ends
        // the loop.
        while (p.next(AdvanceReason.MANUAL)) {
            walked.add(p.getCurrentIndex());
        }
        assertEquals(6, walked.size());
        // Six steps with six distinct indices means each of the six tracks was visited once.
        assertEquals(6, new HashSet<Integer>(walked).size());
        assertEquals(3, (int) walked.get(0));
        // previous walks the same order back.
        assertTrue(p.previous());
        // previous from the last track of the order goes to the second-to-last, walked.get(4).
        assertEquals(walked.get(4), Integer.valueOf(p.getCurrentIndex()));
        p.setCurrentIndex(walked.get(5));
        p.setRepeatMode(RepeatMode.ALL_TRACKS);
        assertTrue(p.next(AdvanceReason.END_OF_TRACK));
        // Ending the last track of the order under ALL_TRACKS wraps to the start of the order,
        // which is 3.
        assertEquals(3, p.getCurrentIndex());
    }
}

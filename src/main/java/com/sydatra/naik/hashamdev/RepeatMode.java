package com.sydatra.naik.hashamdev;

/**
 * What happens at the end of a track: stop at the end of the list, repeat the track, or wrap.
 */
public enum RepeatMode {
    OFF, ONE_TRACK, ALL_TRACKS
}

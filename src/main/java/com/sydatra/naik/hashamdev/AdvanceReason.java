package com.sydatra.naik.hashamdev;

/**
 * Why the playlist moves on: a user's request, or the end of the current track.
 */
public enum AdvanceReason {
    MANUAL, END_OF_TRACK
}

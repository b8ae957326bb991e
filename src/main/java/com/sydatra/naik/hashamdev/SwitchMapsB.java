/*
 * Holds four static tables, for PlaylistMode, PlaylistStatus, PlayerState and RepeatMode, with the
 * same numbering as SwitchMapsA. Each table maps a constant's ordinal to a case number counting
 * from 1 in the order listed, and each array has one slot per constant. A constant with no
 * assignment keeps 0. The tables are filled once, when the class initializes, and code can switch
 * on these stable numbers rather than on raw ordinals.
 */
package com.sydatra.naik.hashamdev;

final class SwitchMapsB {

    /**
     * The array is sized from values().length, so every ordinal is in range even after constants
     * are added.
     */
    static final int[] $SwitchMap$com$sydatra$naik$hashamdev$PlaylistMode = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$com$sydatra$naik$hashamdev$PlaylistStatus;
    static final int[] $SwitchMap$com$sydatra$naik$hashamdev$PlayerState;
    static final int[] $SwitchMap$com$sydatra$naik$hashamdev$RepeatMode;

    static {
        // A separate try for each entry means a constant missing at run time leaves only its own
        // slot at 0.
        try {
            $SwitchMap$com$sydatra$naik$hashamdev$PlaylistMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ignore1) {
        }
        try {
            // Example: SHUFFLE's slot holds 2 whatever its ordinal, and SEQUENTIAL's slot holds 1.
            $SwitchMap$com$sydatra$naik$hashamdev$PlaylistMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ignore2) {
        }
        // PlaylistStatus maps ERROR_SAVING to 1, ERROR_LOADING to 2 and ERROR_EXPANDING to 3.
        $SwitchMap$com$sydatra$naik$hashamdev$PlaylistStatus = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$sydatra$naik$hashamdev$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignore3) {
        }
        try {
            $SwitchMap$com$sydatra$naik$hashamdev$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignore4) {
        }
        try {
            $SwitchMap$com$sydatra$naik$hashamdev$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignore5) {
        }
        // PlayerState maps Preparing to 1, Stopped to 2, Playing to 3 and Paused to 4.
        $SwitchMap$com$sydatra$naik$hashamdev$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$sydatra$naik$hashamdev$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignore6) {
        }
        try {
            $SwitchMap$com$sydatra$naik$hashamdev$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignore7) {
        }
        try {
            $SwitchMap$com$sydatra$naik$hashamdev$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignore8) {
        }
        try {
            $SwitchMap$com$sydatra$naik$hashamdev$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignore9) {
        }
        $SwitchMap$com$sydatra$naik$hashamdev$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$sydatra$naik$hashamdev$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignore10) {
        }
        try {
            $SwitchMap$com$sydatra$naik$hashamdev$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignore11) {
        }
        try {
            $SwitchMap$com$sydatra$naik$hashamdev$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignore12) {
        }
    }
}

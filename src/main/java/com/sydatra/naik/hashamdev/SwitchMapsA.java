/*
 * Holds four static tables, for PlaylistMode, PlaylistStatus, PlayerState and RepeatMode. Each
 * table maps an enum constant's ordinal to a fixed case number counting from 1 in the order
 * listed, so code can switch on a number that does not depend on the order of the constants. Each
 * array has one slot per constant, so any ordinal is a valid index, and a slot with no assignment
 * holds 0. The tables are filled once, when the class initializes.
 */
package com.sydatra.naik.hashamdev;

final class SwitchMapsA {

    /**
     * The array is sized from values().length at initialization, so a constant added later gets a
     * slot holding 0 rather than an out-of-range index.
     */
    static final int[] $SwitchMap$com$sydatra$naik$hashamdev$PlaylistMode = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$com$sydatra$naik$hashamdev$PlaylistStatus;
    static final int[] $SwitchMap$com$sydatra$naik$hashamdev$PlayerState;
    static final int[] $SwitchMap$com$sydatra$naik$hashamdev$RepeatMode;

    static {
        // Each assignment has its own try, so a NoSuchFieldError for one missing constant skips
        // only that entry and the rest are still filled.
        try {
            $SwitchMap$com$sydatra$naik$hashamdev$PlaylistMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ignore1) {
        }
        try {
            // Example: whatever ordinal SHUFFLE has, its slot holds 2, and SEQUENTIAL's slot holds
            // 1.
            $SwitchMap$com$sydatra$naik$hashamdev$PlaylistMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ignore2) {
        }
        $SwitchMap$com$sydatra$naik$hashamdev$PlaylistStatus = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$sydatra$naik$hashamdev$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignore1) {
        }
        try {
            $SwitchMap$com$sydatra$naik$hashamdev$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignore2) {
        }
        try {
            $SwitchMap$com$sydatra$naik$hashamdev$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignore3) {
        }
        // The case numbers follow the listed order, Preparing 1, Stopped 2, Playing 3 and Paused
        // 4, not the ordinals.
        $SwitchMap$com$sydatra$naik$hashamdev$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$sydatra$naik$hashamdev$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignore1) {
        }
        try {
            $SwitchMap$com$sydatra$naik$hashamdev$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignore2) {
        }
        try {
            $SwitchMap$com$sydatra$naik$hashamdev$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignore3) {
        }
        try {
            $SwitchMap$com$sydatra$naik$hashamdev$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignore4) {
        }
        // RepeatMode maps OFF to 1, ONE_TRACK to 2 and ALL_TRACKS to 3.
        $SwitchMap$com$sydatra$naik$hashamdev$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$sydatra$naik$hashamdev$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignore1) {
        }
        try {
            $SwitchMap$com$sydatra$naik$hashamdev$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignore2) {
        }
        try {
            $SwitchMap$com$sydatra$naik$hashamdev$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignore3) {
        }
    }
}

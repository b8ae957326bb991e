/*
 * Lookup tables that turn enum constants into small case numbers for switch statements over
 * PlaylistMode, PlaylistStatus, PlayerState and RepeatMode. Each array is indexed by a constant's
 * ordinal and holds its case number, starting at 1. An entry left at 0 matches no case. The tables
 * are filled once, in the static initializer, when the class is first used.
 */
package com.sydatra.naik.hashamdev;

final class EnumSwitchMaps3 {
    /**
     * The size comes from values().length, so every ordinal is a valid index; only SEQUENTIAL and
     * SHUFFLE get case numbers.
     */
    static final int[] $SwitchMap$com$sydatra$naik$hashamdev$PlaylistMode = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$com$sydatra$naik$hashamdev$PlaylistStatus;
    static final int[] $SwitchMap$com$sydatra$naik$hashamdev$PlayerState;
    static final int[] $SwitchMap$com$sydatra$naik$hashamdev$RepeatMode;

    static {
        // Each store has its own try, so a constant that is missing from the enum at run time only
        // raises NoSuchFieldError for that store. Its entry stays 0, and the other stores and the
        // class loading carry on.
        try {
            $SwitchMap$com$sydatra$naik$hashamdev$PlaylistMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror) { }
        try {
            $SwitchMap$com$sydatra$naik$hashamdev$PlaylistMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror1) { }
        // ERROR_SAVING maps to 1, ERROR_LOADING to 2 and ERROR_EXPANDING to 3; any other
        // PlaylistStatus constant stays 0.
        $SwitchMap$com$sydatra$naik$hashamdev$PlaylistStatus = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$sydatra$naik$hashamdev$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror2) { }
        try {
            $SwitchMap$com$sydatra$naik$hashamdev$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror3) { }
        try {
            $SwitchMap$com$sydatra$naik$hashamdev$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError nosuchfielderror4) { }
        $SwitchMap$com$sydatra$naik$hashamdev$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$sydatra$naik$hashamdev$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror5) { }
        try {
            $SwitchMap$com$sydatra$naik$hashamdev$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror6) { }
        try {
            $SwitchMap$com$sydatra$naik$hashamdev$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError nosuchfielderror7) { }
        try {
            $SwitchMap$com$sydatra$naik$hashamdev$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError nosuchfielderror8) { }
        $SwitchMap$com$sydatra$naik$hashamdev$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$sydatra$naik$hashamdev$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror9) { }
        try {
            $SwitchMap$com$sydatra$naik$hashamdev$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror10) { }
        try {
            $SwitchMap$com$sydatra$naik$hashamdev$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError nosuchfielderror11) { }
    }
}

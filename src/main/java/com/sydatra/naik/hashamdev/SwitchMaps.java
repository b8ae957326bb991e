/*
 * Builds lookup tables that turn a constant of four enums into a fixed small number, each array
 * indexed by the constant's ordinal and sized to its enum. Listed constants get 1, 2, 3 and so on
 * in listing order; any other constant keeps the array default 0. Each store sits in its own try,
 * so a NoSuchFieldError on one constant skips only that entry and the rest of the table is still
 * filled.
 */
package com.sydatra.naik.hashamdev;

/**
 * Enum switch mapping tables.
 */
final class SwitchMaps {

    /**
     * Unlike the other three tables, this one is allocated at its declaration, which runs before
     * the static block fills it.
     */
    static final int[] PLAY_ORDER_MAP = new int[PlaylistMode.values().length];
    static final int[] PLAYLIST_ERROR_MAP;
    static final int[] PLAYER_STATE_MAP;
    static final int[] REPEAT_MODE_MAP;

    static {
        try {
            PLAY_ORDER_MAP[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            PLAY_ORDER_MAP[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}

        PLAYLIST_ERROR_MAP = new int[PlaylistStatus.values().length];
        try {
            PLAYLIST_ERROR_MAP[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            PLAYLIST_ERROR_MAP[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            PLAYLIST_ERROR_MAP[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}

        // The numbers follow the listing, not the ordinal: Paused maps to 4 wherever it sits in
        // PlayerState.
        PLAYER_STATE_MAP = new int[PlayerState.values().length];
        try {
            PLAYER_STATE_MAP[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            PLAYER_STATE_MAP[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            PLAYER_STATE_MAP[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            PLAYER_STATE_MAP[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}

        REPEAT_MODE_MAP = new int[RepeatMode.values().length];
        try {
            REPEAT_MODE_MAP[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            REPEAT_MODE_MAP[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            REPEAT_MODE_MAP[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
    }
}

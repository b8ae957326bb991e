/*
 * Maps each enum constant's ordinal to a small case number starting at 1, so a switch can branch
 * on an int. Each array is sized by its enum's values().length, and any ordinal not listed keeps
 * 0.
 */
package com.sydatra.naik.hashamdev;

/**
* Ordinal lookup tables used when switching on PlaylistMode, PlaylistStatus,
* PlayerState and RepeatMode values.
*/
final class EnumSwitchMap
{
    /**
     * Indexed by ordinal: SEQUENTIAL reads 1, SHUFFLE reads 2 and any other PlaylistMode reads 0.
     */
    static final int[] playOrder = new int[PlaylistMode.values().length];
    static final int[] playlistError;
    static final int[] playerState;
    static final int[] repeatMode;

    static
    {
        // Each assignment has its own try. If a constant named here is absent from the enum at run
        // time, NoSuchFieldError skips only that entry and the rest of the table still fills.
        try
        {
            playOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            playOrder[PlaylistMode.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        // Only the three error statuses get numbers, 1 to 3. Every other status reads 0.
        playlistError = new int[PlaylistStatus.values().length];
        try
        {
            playlistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            playlistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            playlistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
        // For example, playerState[PlayerState.Paused.ordinal()] reads 4.
        playerState = new int[PlayerState.values().length];
        try
        {
            playerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            playerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            playerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            playerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError e)
        {
        }
        // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3.
        repeatMode = new int[RepeatMode.values().length];
        try
        {
            repeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            repeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            repeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
    }
}

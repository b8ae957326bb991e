/*
 * Lookup tables indexed by enum ordinal that give each listed constant of four enums a case number
 * starting at 1. A switch can read table[value.ordinal()] and get a number that does not depend on
 * declaration order. Constants not listed keep 0, which matches no numbered case.
 */
package com.sydatra.naik.hashamdev;

final class PlaybackEnumSwitchMapCopy
{
	/**
	 * Sized from values().length so every ordinal has a slot. For example, SEQUENTIAL.ordinal()
	 * indexes the slot set to 1.
	 */
	static final int[] $SwitchMap$com$sydatra$naik$hashamdev$PlaylistMode = new int[PlaylistMode.values().length];
	/**
	 * The remaining tables are created in the static block, each right before its entries are
	 * filled.
	 */
	static final int[] $SwitchMap$com$sydatra$naik$hashamdev$PlaylistStatus;
	static final int[] $SwitchMap$com$sydatra$naik$hashamdev$PlayerState;
	static final int[] $SwitchMap$com$sydatra$naik$hashamdev$RepeatMode;


	static
	{
		// Every assignment has its own try. If a constant is missing at run time
		// (NoSuchFieldError), its slot stays 0 and class initialization still completes.
		try
		{
			$SwitchMap$com$sydatra$naik$hashamdev$PlaylistMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
		}
		catch (NoSuchFieldError nosuchfielderror)
		{
		}
		try
		{
			$SwitchMap$com$sydatra$naik$hashamdev$PlaylistMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
		}
		catch (NoSuchFieldError nosuchfielderror)
		{
		}
		// ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING get 1, 2 and 3; every other
		// PlaylistStatus stays 0.
		$SwitchMap$com$sydatra$naik$hashamdev$PlaylistStatus = new int[PlaylistStatus.values().length];
		try
		{
			$SwitchMap$com$sydatra$naik$hashamdev$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch (NoSuchFieldError nosuchfielderror)
		{
		}
		try
		{
			$SwitchMap$com$sydatra$naik$hashamdev$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError nosuchfielderror)
		{
		}
		try
		{
			$SwitchMap$com$sydatra$naik$hashamdev$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (NoSuchFieldError nosuchfielderror)
		{
		}
		// Preparing, Stopped, Playing and Paused get 1 to 4 in this listed order, not by the
		// enum's ordinals.
		$SwitchMap$com$sydatra$naik$hashamdev$PlayerState = new int[PlayerState.values().length];
		try
		{
			$SwitchMap$com$sydatra$naik$hashamdev$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		}
		catch (NoSuchFieldError nosuchfielderror)
		{
		}
		try
		{
			$SwitchMap$com$sydatra$naik$hashamdev$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		}
		catch (NoSuchFieldError nosuchfielderror)
		{
		}
		try
		{
			$SwitchMap$com$sydatra$naik$hashamdev$PlayerState[PlayerState.Playing.ordinal()] = 3;
		}
		catch (NoSuchFieldError nosuchfielderror)
		{
		}
		try
		{
			$SwitchMap$com$sydatra$naik$hashamdev$PlayerState[PlayerState.Paused.ordinal()] = 4;
		}
		catch (NoSuchFieldError nosuchfielderror)
		{
		}
		// OFF, ONE_TRACK and ALL_TRACKS get 1, 2 and 3; any other RepeatMode constant stays 0.
		$SwitchMap$com$sydatra$naik$hashamdev$RepeatMode = new int[RepeatMode.values().length];
		try
		{
			$SwitchMap$com$sydatra$naik$hashamdev$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		}
		catch (NoSuchFieldError nosuchfielderror)
		{
		}
		try
		{
			$SwitchMap$com$sydatra$naik$hashamdev$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch (NoSuchFieldError nosuchfielderror)
		{
		}
		try
		{
			$SwitchMap$com$sydatra$naik$hashamdev$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch (NoSuchFieldError nosuchfielderror)
		{
		}
	}
}

package com.fennetro.nanosaur2;

import android.media.SoundPool;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Robolectric's SoundPool shadow, with a new stream id for each play and the streams that are
 * stopped or given a volume kept as lines "stop id" and "volume id left right".
 */
@Implements(SoundPool.class)
public class SoundPoolLog extends ShadowSoundPool
{
	final List<String> calls = new ArrayList<>();
	private int lastStreamId = 0;

	@Implementation
	protected int _play(int soundId, float left, float right, int priority, int loop, float rate, int playerId)
	{
		super._play(soundId, left, right, priority, loop, rate, playerId);
		return ++lastStreamId;
	}

	@Implementation
	protected void stop(int streamId)
	{
		calls.add("stop " + streamId);
	}

	@Implementation
	protected void _setVolume(int streamId, float left, float right)
	{
		calls.add("volume " + streamId + " " + left + " " + right);
	}
}

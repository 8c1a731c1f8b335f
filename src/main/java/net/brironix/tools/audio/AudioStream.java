/*
 * Wraps one SoundPool stream ID so its caller can stop that sound or change its playback rate.
 */
package net.brironix.tools.audio;

import android.media.SoundPool;

/** One playing stream of a SoundFile. */
public class AudioStream {
	private final SoundPool pool;
	private final int stream;

	AudioStream(SoundPool pool, int stream) {
		this.pool = pool;
		this.stream = stream;
	}

	public void stop() {
		pool.stop(stream);
	}

	public void setRate(float rate) {
		pool.setRate(stream, rate);
	}
}

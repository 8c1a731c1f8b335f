/*
 * A sound loaded into the manager's pool. Each play starts a new stream at priority 1, played once
 * at normal rate, and is skipped while muted.
 */
package net.brironix.tools.audio;

public class SoundFile {
	private final SoundManager manager;
	private final int sound;

	SoundFile(SoundManager manager, int sound) {
		this.manager = manager;
		this.sound = sound;
	}

	public void play(float volume) {
		play(volume, volume);
	}

	public void play(float left, float right) {
		if (!manager.isMuted())
			manager.pool.play(sound, left, right, 1, 0, 1);
	}

	/** Loops until the stream is stopped; while muted it loops silently. */
	public AudioStream playContinuous(float volume) {
		float v = manager.isMuted() ? 0 : volume;
		// A loop count of -1 repeats forever, so the returned stream is the only way to stop it.
		return new AudioStream(manager.pool, manager.pool.play(sound, v, v, 1, -1, 1));
	}
}

/*
 * Owns one SoundPool of up to eight streams and registers itself as singleton when built. Muting
 * starts from the inverse of the saved "soundOn" value, and mute and unmute also pause or resume
 * the pool's active streams.
 */
package net.brironix.tools.audio;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;

import net.brironix.tools.BrironixTools;

/** Short sounds from the assets, played through one SoundPool; the sound setting mutes them. */
public class SoundManager {
	public static SoundManager singleton;
	final SoundPool pool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
	private boolean muted;

	public SoundManager() {
		singleton = this;
		muted = !BrironixTools.getBooleanValue("soundOn", true);
	}

	public SoundFile createSoundFile(String asset) {
		try (AssetFileDescriptor fd = BrironixTools.activity.getAssets().openFd(asset)) {
			return new SoundFile(this, pool.load(fd, 1));
		} catch (IOException e) {
			throw new RuntimeException(asset, e);
		}
	}

	public boolean isMuted() {
		return muted;
	}

	public void mute() {
		muted = true;
		pool.autoPause();
	}

	public void unmute() {
		muted = false;
		pool.autoResume();
	}
}

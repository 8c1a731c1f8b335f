/*
 * Keeps at most one MediaPlayer. prepare releases the old one and builds a new one over an asset,
 * and play starts it. onPause and onResume follow the activity, and paused remembers whether music
 * was actually playing.
 */
package net.brironix.tools.audio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

import net.brironix.tools.BrironixTools;

/** The music: one MediaPlayer over an asset, silent while the music setting is off. */
public class MusicManager {
	public static boolean musicOn = true;
	private static MediaPlayer player;
	private static boolean paused = false;

	public static void play(String asset, boolean loop) {
		if (musicOn) {
			prepare(asset, loop);
			play();
		}
	}

	/** Starts what prepare made ready. */
	public static void play() {
		if (musicOn && player != null)
			player.start();
	}

	public static void prepare(String asset, boolean loop) {
		stop();
		try (AssetFileDescriptor fd = BrironixTools.activity.getAssets().openFd(asset)) {
			player = new MediaPlayer();
			player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			player.setLooping(loop);
			player.prepare();
		} catch (IOException e) {
			throw new RuntimeException(asset, e);
		}
	}

	public static MediaPlayer getMediaPlayer() {
		return player;
	}

	public static void stop() {
		if (player != null) {
			player.stop();
			// Released players cannot be reused, so the field is cleared and the next prepare
			// builds a new one.
			player.release();
			player = null;
		}
	}

	public static void onPause() {
		if (player != null && player.isPlaying()) {
			player.pause();
			paused = true;
		}
	}

	public static void onResume() {
		if (paused) {
			paused = false;
			// Resuming goes through play(), so nothing starts if music was switched off while
			// paused.
			play();
		}
	}
}

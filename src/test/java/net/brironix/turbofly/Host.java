package net.brironix.turbofly;

import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.brironix.sms.AndroidSMSInfo;

import java.lang.reflect.Field;

import net.brironix.tools.graphics.Brironix2D3D;
import net.brironix.turbofly.levels.Tracks;
import net.brironix.turbofly.models.Ship;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Plays the host's part for the game: starts TurboFlyHDActivity, tells the host about media,
 * drives the renderer as GLSurfaceView's thread would, and sends touches and keys.
 */
class Host {
	final ActivityController<TurboFlyHDActivity> controller;
	final TurboFlyHDActivity activity;
	final TurboFlyGLSurface surface;
	final TurboFlyRenderer renderer;

	Host() {
		// a new process: what a fresh start has in the game's static state
		AndroidSMSInfo.TurboFly = null;
		AndroidSMSInfo.isProcessing = false;
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200000, 0));
		controller = Robolectric.buildActivity(TurboFlyHDActivity.class).setup();
		activity = controller.get();
		InGame.soundInitialised = false;
		InGame.vaisseau = 0;
		InGame.paused = false;
		Menu.state = Menu.MAIN;
		Menu.showDialog = false;
		Menu.drawAddGold = true;
		Menu.stateAfterGame = -1;
		Tracks.mode = 0;
		surface = (TurboFlyGLSurface) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		try {
			Field f = GLSurfaceView.class.getDeclaredField("mRenderer");
			f.setAccessible(true);
			renderer = (TurboFlyRenderer) f.get(surface);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		newSurface();
	}

	/** Starts the game and runs it to the main menu: splash, loading, splash, menu. */
	static Host start() {
		Host host = new Host();
		host.frames(4);
		return host;
	}

	/** The game is closed: the next start is a new process. */
	void stop() {
		controller.pause().stop().destroy();
	}

	/** A GL surface is made: the renderer's start, as GLSurfaceView's thread calls it. */
	void newSurface() {
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 800, 480);
	}

	/** One frame, ms milliseconds after the last one. */
	void frame(int ms) {
		Brironix2D3D.timec -= ms;
		Brironix2D3D.time -= ms;
		renderer.onDrawFrame(null);
	}

	void frames(int n) {
		for (int i = 0; i < n; i++)
			frame(20);
	}

	/** A tap at x, y on the 800x480 screen, then a frame. */
	void tap(float x, float y) {
		long t = SystemClock.uptimeMillis();
		surface.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		surface.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		frame(20);
	}

	/** The menu's button i (0 top .. 3 bottom). */
	void button(int i) {
		tap(100, 174 + 80 * i);
	}

	/** The OK button of the menu's or the race's dialog. */
	void ok() {
		tap(650, 320);
	}

	void key(int code) {
		activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
		frame(20);
	}

	/** Runs what was posted to the main thread (billing, system dialogs). */
	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first launch's gift dialog, then the daily and newcomer packs, closed. */
	void closePopups() {
		if (Menu.showDialog)
			ok();
		while (Menu.packsState != -1)
			tap(730, 110);
	}

	/** From the main menu: a quick race of this type on the chosen ship and track, started. */
	void quickRace(int type) {
		button(1);
		button(type);
		button(3);
		button(3);
		go();
	}

	/** From the main menu: the shown career level on the chosen ship, started. */
	void careerRace() {
		button(0);
		button(3);
		button(3);
		go();
	}

	/** The race loads, then the props shop's start button. */
	void go() {
		frames(3);
		tap(700, 460);
	}

	/** One racing frame, the player's tilt keeping to the middle of the road and round the ships ahead. */
	void drive(int ms) {
		Ship p = InGame.player;
		float lane = 0;
		for (Ship s : InGame.concurrents) {
			float ahead = s.z + s.mTz - p.z - p.mTz;
			if (s != p && ahead > -.5f && ahead < 4 && Math.abs(s.x - lane) < 1.6f)
				lane = s.x > 0 ? s.x - 1.8f : s.x + 1.8f;
		}
		InGame.lastZ = -6 * (p.x - lane) - .8f * p.angle;
		frame(ms);
	}

	/** Drives until the race is over or n frames have passed. */
	void driveToEnd(int n) {
		for (int i = 0; i < n && InGame.state == InGame.PLAY; i++)
			drive(33);
	}
}

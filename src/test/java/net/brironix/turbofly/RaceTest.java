/*
 * Plays races through Host: a career race from the props shop to its result, steering input,
 * pursuit wins and losses, an endless race, pause, ship wear, buying in a race, and a new GL
 * surface in the middle of a race. Host.drive steers toward the middle of the road and away from
 * the ships ahead. Setting InGame.lastZ by hand steers into the side of the road instead. The
 * tests read race state, gold and saved best scores from the statics and from storage.
 */
package net.brironix.turbofly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;
import android.view.KeyEvent;

import net.brironix.tools.BrironixTools;
import net.brironix.tools.graphics.Brironix2D3D;
import net.brironix.turbofly.levels.Tracks;
import net.brironix.turbofly.models.Ship;
import net.brironix.turbofly.models.tracks.Track;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The races: normal, pursuit, endless; pause, buying in a race, a new GL surface. */
@RunWith(RobolectricTestRunner.class)
public class RaceTest {
	/**
	 * The countdown holds everyone while second is below zero, so this waits until the first
	 * second has passed and the player can move.
	 */
	private static void driveUntilTheClockRuns(Host host) {
		while (Brironix2D3D.second <= 0)
			host.drive(33);
	}

	@Test
	public void aNormalRaceGoesFromThePropsShopToTheResult() {
		Host host = Host.start();
		host.closePopups();
		// Ship 1 is marked as owned, so the career screens below can pick it and start at once.
		Menu.gold = 1500000;
		Ship.shipOwned[1] = 1;
		host.button(0);
		host.button(3);
		host.tap(400, 240);
		host.button(3);
		host.frames(3);
		// The race waits in the props shop until the start button at (700, 460) is pressed.
		assertTrue(InGame.noStart);
		host.tap(100, 200);
		assertEquals(14, InGame.propsNum[2]);
		host.ok();
		host.tap(700, 460);
		assertFalse(InGame.noStart);
		assertEquals(7, InGame.concurrents.length);

		// the countdown holds everyone
		while (Brironix2D3D.second < 0)
			host.drive(33);
		// After the countdown the player is still at z = 1.
		assertEquals(1, InGame.player.z);
		host.driveToEnd(5000);
		assertTrue(InGame.finished);
		assertEquals(InGame.nbLaps - 1, InGame.lapsDone);
		// The place and the clock are read before the result is closed, because the result screen
		// is left by the tap below.
		int place = InGame.pos, time = Brironix2D3D.minute * 60 + Brironix2D3D.second;
		assertTrue(place <= Tracks.lvlScore[0]);
		int reward = InGame.getAddGold();
		assertTrue(reward > 0);

		host.tap(400, 240);
		assertEquals(TurboFlyGLSurface.MENU, TurboFlyGLSurface.state);
		assertEquals(Menu.MESSAGE, Menu.state);
		// Buying props left 1,500,000 - 1,000,000 = 500,000, and the win adds the reward. The best
		// time is saved under best0m0.
		assertEquals(500000 + reward, Menu.gold);
		assertEquals(500000 + reward, BrironixTools.getIntValue("savedGold", 0));
		assertEquals(time, BrironixTools.getIntValue("best0m0", -1));
		assertEquals(1, Tracks.careerTracks[1]);
		assertEquals(2, BrironixTools.getIntValue("unlockedtracks", 0));
		assertEquals("a win towards ship 3", 1, BrironixTools.getIntValue("ship1Count", 0));
	}

	@Test
	public void steeringFollowsTiltTouchAndKeys() {
		Host host = Host.start();
		host.closePopups();
		host.quickRace(0);
		driveUntilTheClockRuns(host);
		Ship p = InGame.player;

		float x = p.x;
		// A tilt of 3 on x gives a negative lastZ, which moves the player toward lower x.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		for (int i = 0; i < 5; i++) {
			host.surface.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { 3, 0, 9.3f }).build());
			host.frame(33);
		}
		assertTrue(InGame.lastZ < 0);
		assertTrue(p.x < x);

		// In touch mode, holding at (500, 420) moves the player right, and letting go sets lastZT
		// back to 0.
		InGame.controlMode = 1;
		x = p.x;
		host.surface.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 500, 420, 0));
		host.frames(5);
		assertTrue(p.x > x);
		host.surface.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 500, 420, 0));
		assertEquals(0, InGame.lastZT, 0);

		// In key mode, holding DPAD_LEFT moves the player left, and releasing it sets lastZT back
		// to 0.
		InGame.controlMode = 2;
		x = p.x;
		host.activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		host.frames(5);
		assertTrue(p.x < x);
		host.activity.onKeyUp(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
		assertEquals(0, InGame.lastZT, 0);
	}

	@Test
	public void aPursuitIsWonThirtyAheadAndLostThirtyBehind() {
		Host host = Host.start();
		host.closePopups();
		host.quickRace(1);
		Ship rival = InGame.concurrents[0];
		// A low params[3] lets the player pull 30 ahead for a WIN. Setting it to 4 later leaves
		// the player 30 behind, which is a LOSE.
		rival.params[3] = .5f;
		host.driveToEnd(3000);
		assertEquals(InGame.WIN, InGame.state);
		assertTrue(InGame.player.z - rival.z >= 30);
		host.tap(400, 240);
		assertEquals(Menu.MESSAGE, Menu.state);

		// Back from the result, then button 3 and go run the same pursuit again.
		host.key(KeyEvent.KEYCODE_BACK);
		host.button(3);
		host.go();
		InGame.concurrents[0].params[3] = 4;
		host.driveToEnd(3000);
		assertEquals(InGame.LOSE, InGame.state);
		assertTrue(InGame.gameOver);
	}

	@Test
	public void anEndlessRaceScoresDistanceAndEndsWhenLifeRunsOut() {
		Host host = Host.start();
		host.closePopups();
		// Opening level 4 lets four taps reach it, and it is played in INFINITE mode.
		Tracks.careerTracks[4] = 1;
		host.button(0);
		for (int i = 0; i < 4; i++)
			host.tap(400, 240);
		assertEquals(InGame.INFINITE, Tracks.currentMode);
		host.button(3);
		host.button(3);
		host.go();
		// Drives until the score is past the level's target, so the end of this run counts toward
		// opening level 5.
		while (InGame.scoreInfini <= Tracks.lvlScore[4])
			host.drive(33);

		// into the side: life falls, then comes back
		for (int i = 0; i < 100 && InGame.player.vieRestante >= 10; i++) {
			// A lastZ of 40 steers hard into the side of the road.
			InGame.lastZ = 40;
			host.frame(33);
		}
		float hurt = InGame.player.vieRestante;
		assertTrue(hurt < 10);
		for (int i = 0; i < 30; i++)
			host.drive(33);
		assertTrue(InGame.player.vieRestante > hurt);
		// When life runs out in an endless race, the race ends as WIN with gameOver.
		while (InGame.state == InGame.PLAY) {
			InGame.lastZ = 40;
			host.frame(33);
		}
		assertEquals(InGame.WIN, InGame.state);
		assertTrue(InGame.gameOver);
		int score = InGame.scoreInfini, gold = Menu.gold;
		host.tap(400, 240);
		// The reward is 2000 gold for a score over 5000 and 500 otherwise. The score is saved
		// under best4m2.
		assertEquals(gold + (score > 5000 ? 2000 : 500), Menu.gold);
		assertEquals(1, Tracks.careerTracks[5]);
		assertEquals(score, BrironixTools.getIntValue("best4m2", -1));
	}

	@Test
	public void pauseContinuesOrGoesBackAndWearDestroysTheShip() {
		Host host = Host.start();
		host.closePopups();
		host.quickRace(0);
		driveUntilTheClockRuns(host);
		// While paused, frames do not move the player. (550, 270) continues the race and (280,
		// 270) goes back to the menu.
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(InGame.paused);
		int z = InGame.player.z;
		host.frames(10);
		assertEquals(z, InGame.player.z);
		host.tap(550, 270);
		assertFalse(InGame.paused);
		host.frames(10);
		assertTrue(InGame.player.z > z);
		host.key(KeyEvent.KEYCODE_BACK);
		host.tap(280, 270);
		assertEquals(TurboFlyGLSurface.MENU, TurboFlyGLSurface.state);

		host.button(3);
		host.go();
		// Wear of 500 destroys ship 0 on the next frame. Its owned flag is saved as 0, and the
		// default of 1 in the read shows that the value was written.
		Ship.shipWearDegree[0] = 500;
		host.frame(33);
		assertEquals(InGame.LOSE, InGame.state);
		assertEquals(0, Ship.shipOwned[0]);
		assertEquals(0, BrironixTools.getIntValue("ship0", 1));
		// The dialog appears some frames after the loss, so this waits up to 30 frames for it.
		for (int i = 0; i < 30 && !TurboFlyGLSurface.inGame.showDialog; i++)
			host.frame(33);
		assertTrue(InGame.dialogMsg.startsWith("飞机损毁严重"));
	}

	@Test
	public void propsRunOutAndAreBoughtInTheRace() {
		Host host = Host.start();
		host.closePopups();
		host.quickRace(0);
		// With no props 0 or 2 left, tapping their buttons pauses the race and offers to buy more.
		InGame.propsNum[0] = 0;
		InGame.propsNum[2] = 0;
		Menu.gold = 2000000;
		driveUntilTheClockRuns(host);
		host.tap(50, 220);
		assertTrue(InGame.paused);
		assertEquals(InGame.ACTION_DIALOG_BUY_MISSLE2, InGame.dialogAction);
		// Ten missiles cost 1,300,000, so 2,000,000 leaves 700,000 saved.
		host.ok();
		assertEquals(10, InGame.propsNum[0]);
		assertEquals(700000, BrironixTools.getIntValue("savedGold", 0));
		host.tap(550, 270);

		// With gold still held, props 2 at (740, 236) is offered only through billing, and the
		// refusal leaves it at 0.
		host.tap(740, 236);
		assertEquals(Menu.ACTION_DIALOG_BILLING50, InGame.dialogAction);
		host.ok();
		host.idle();
		assertEquals("购买金币失败！", InGame.dialogMsg);
		assertEquals(0, InGame.propsNum[2]);
	}

	@Test
	public void theGoldShopBeforeTheStartIsRefusedByBilling() {
		Host host = Host.start();
		host.closePopups();
		host.button(1);
		host.button(0);
		host.button(3);
		host.button(3);
		host.frames(3);
		// Before the start, (650, 200) opens the race's gold shop, and its pack at (300, 300) is
		// refused by billing.
		host.tap(650, 200);
		assertTrue(TurboFlyGLSurface.inGame.showGoldShop);
		host.tap(300, 300);
		host.idle();
		assertEquals("购买金币失败！", InGame.dialogMsg);
		assertEquals(10000, Menu.gold);
	}

	@Test
	public void aNewSurfaceMidRaceRebuildsAndWaitsForATouch() {
		Host host = Host.start();
		host.closePopups();
		host.quickRace(0);
		driveUntilTheClockRuns(host);
		Ship p = InGame.player;
		// A new surface in the middle of a race puts it in PAUSE, and the player stays in its
		// segment's ship list. The player does not move until a tap resumes the race.
		host.newSurface();
		host.frames(3);
		assertEquals(InGame.PAUSE, InGame.state);
		assertTrue(Track.getSegments(p.z).ships.contains(p));
		int z = p.z;
		host.frames(10);
		assertEquals(z, p.z);
		host.tap(400, 240);
		assertEquals(InGame.PLAY, InGame.state);
		host.frames(10);
		assertTrue(p.z > z);
	}
}

/*
 * Checks career levels, quick-race choices, ship buying and repair, and saved progress. Every test
 * goes through Host, which taps the 800x480 screen, runs frames, and drives races to their end
 * with its lane-keeping steering. Billing purchases are expected to be refused, while gold
 * purchases and system prompts change the static state. The last test sets those statics back to
 * their defaults before a restart, so the asserts can pass only if the values were saved.
 */
package net.brironix.turbofly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.util.Arrays;

import net.brironix.tools.BrironixTools;
import net.brironix.turbofly.levels.Tracks;
import net.brironix.turbofly.models.Ship;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Career levels, quick-race choices, ships, and progress kept across restarts. */
@RunWith(RobolectricTestRunner.class)
public class ProgressTest {
	@Test
	public void careerLevelsAreBrowsedAndALockedOneOffersToBuyIt() {
		Host host = Host.start();
		host.closePopups();
		host.button(0);
		assertEquals(Menu.CAREER, Menu.state);
		assertEquals(0, Tracks.currentLvl);
		// A tap at the centre shows the next level, and (100, 240) shows the previous one. Level 1
		// is locked, so starting it offers to buy it.
		host.tap(400, 240);
		assertEquals(1, Tracks.currentLvl);
		host.button(3);
		assertEquals(Menu.ACTION_BUY_RACE1, Menu.dialogAction);
		host.ok();
		host.idle();
		assertEquals("购买赛道失败！", Menu.dialogMsg);
		// The refused purchase leaves level 1 locked, which is shown by careerTracks[1] = 0.
		assertEquals(0, Tracks.careerTracks[1]);
		host.ok();

		host.tap(100, 240);
		assertEquals(0, Tracks.currentLvl);
		host.button(3);
		assertEquals(Menu.SHIPS, Menu.state);
		host.button(3);
		assertEquals(TurboFlyGLSurface.GAME, TurboFlyGLSurface.state);
		// The level's tables give the race its environment and its mode.
		assertEquals(Tracks.trackEnv[Tracks.lvlTrack[0]], InGame.circuitId);
		assertEquals(Tracks.lvlType[0], InGame.mode);
	}

	@Test
	public void winningAnEarlierLevelAgainOpensNoFurtherOne() {
		Host host = Host.start();
		host.closePopups();
		host.careerRace();
		assertEquals(0, Tracks.currentLvl);
		// With five levels already open, winning level 0 only marks level 1 as open. The count
		// stays at 5, both in memory and in storage.
		Tracks.nbUnlocked = 5;
		host.driveToEnd(5000);
		// A tap at the centre closes the race result.
		host.tap(400, 240);
		assertEquals(1, Tracks.careerTracks[1]);
		assertEquals(5, Tracks.nbUnlocked);
		assertEquals(5, BrironixTools.getIntValue("unlockedtracks", 0));
	}

	@Test
	public void aQuickRaceTakesItsTypeShipAndTrack() {
		Host host = Host.start();
		host.closePopups();
		// Race type 1 is stored as currentMode 1, and later it is played as PURSUIT.
		host.button(1);
		host.button(1);
		assertEquals(1, Tracks.currentMode);
		assertEquals(Menu.SHIPS, Menu.state);
		host.button(3);
		assertEquals(Menu.LEVELS, Menu.state);
		// Track 1 is locked, so starting it offers a purchase. After the refusal, (100, 240) goes
		// back to track 0.
		host.tap(400, 240);
		assertEquals(1, Tracks.currentTrack);
		host.button(3);
		assertEquals(Menu.ACTION_BUY_RACE2, Menu.dialogAction);
		host.ok();
		host.idle();
		assertEquals("购买赛道失败！", Menu.dialogMsg);
		host.ok();
		host.tap(100, 240);
		host.button(3);
		host.frames(3);
		assertEquals(InGame.PURSUIT, InGame.mode);
		// A pursuit has two ships.
		assertEquals(2, InGame.concurrents.length);
		assertEquals(Tracks.trackEnv[0], InGame.circuitId);
	}

	@Test
	public void shipsAreBoughtRepairedAndSomeWaitForWins() {
		Host host = Host.start();
		host.closePopups();
		// Ship 1 costs 1,260,000, so 2,000,000 - 1,260,000 leaves 740,000. (225, 250) is the buy
		// button.
		Menu.gold = 2000000;
		host.button(1);
		host.button(0);
		host.tap(400, 240);
		assertEquals(1, InGame.vaisseau);
		host.tap(225, 250);
		assertEquals(Menu.ACTION_BUY_SHIP, Menu.dialogAction);
		host.ok();
		assertEquals(1, Ship.shipOwned[1]);
		assertEquals(740000, Menu.gold);

		host.tap(400, 240);
		host.tap(225, 250);
		// Ship 2 costs 2,280,000, which is 1,540,000 more than the gold held. getBuyAction picks
		// the billing action for that shortfall.
		assertEquals(Menu.getBuyAction(2280000 - 740000), Menu.dialogAction);
		host.ok();
		host.idle();
		assertEquals("购买金币失败！", Menu.dialogMsg);
		host.ok();

		host.tap(400, 240);
		host.tap(225, 250);
		// Ship 3 also asks for five wins. Its OK goes back to ship 1, whose saved win count opens
		// ship 3.
		assertTrue(Menu.dialogMsg.contains("赢得5场比赛"));
		host.ok();
		assertEquals("to the ship whose wins open it", 1, InGame.vaisseau);
		// With five wins saved in ship1Count, ship 3 is offered for its gold price of 4,500,000.
		BrironixTools.setValue("ship1Count", 5);
		host.tap(400, 240);
		host.tap(400, 240);
		host.tap(225, 250);
		assertEquals("no more wins asked: bought for gold", Menu.getBuyAction(4500000 - 740000), Menu.dialogAction);
		host.key(android.view.KeyEvent.KEYCODE_BACK);

		host.tap(100, 240);
		host.tap(100, 240);
		// Repairing 150 wear costs 740,000 - 140,000 = 600,000 and brings the wear back to 0.
		Ship.shipWearDegree[1] = 150;
		host.tap(230, 330);
		assertEquals(Menu.ACTION_REPAIR_SHIP, Menu.dialogAction);
		host.ok();
		assertEquals(0, Ship.shipWearDegree[1], 0);
		assertEquals(140000, Menu.gold);

		// Refitting goes through billing, which is refused, so shipRefit stays 0.
		host.tap(500, 400);
		assertEquals(Menu.ACTION_REFIT_SHIP, Menu.dialogAction);
		host.ok();
		host.idle();
		assertEquals("改装飞机失败！", Menu.dialogMsg);
		assertEquals(0, Ship.shipRefit[1]);
	}

	/**
	 * Builds a system prompt with the given action and an empty message, shows it, and presses its
	 * positive button.
	 */
	private void prompt(Host host, int what, int action, Bundle data) {
		data.putInt("action", action);
		data.putString("msg", "");
		Menu.makeSystemPrompt(what, data);
		host.idle();
		((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog())
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		host.idle();
	}

	@Test
	public void progressIsKeptAcrossRestarts() {
		Host host = Host.start();
		host.closePopups();
		host.careerRace();
		host.driveToEnd(5000);
		host.tap(400, 240);
		// Winning the first career level opens level 2.
		assertEquals(2, Tracks.nbUnlocked);
		host.key(android.view.KeyEvent.KEYCODE_BACK);
		host.key(android.view.KeyEvent.KEYCODE_BACK);

		Menu.gold = 2000000;
		Tracks.currentLvl = 5;
		// Level 5 is bought and ship 0 is refitted through prompts, and the pay prompt adds 100
		// gold.
		prompt(host, 2, TurboFlyHDActivity.ACTION_BUY_RACE1, new Bundle());
		prompt(host, 2, TurboFlyHDActivity.ACTION_REFIT_SHIP, new Bundle());
		Bundle pay = new Bundle();
		pay.putInt("goldNum", 100);
		prompt(host, 1, TurboFlyHDActivity.ACTION_PAY, pay);
		// In the props shop, the item at (400, 420) raises props 3 from 4 to 14. Ship 1 is then
		// bought.
		host.tap(650, 350);
		host.tap(400, 420);
		host.ok();
		host.key(android.view.KeyEvent.KEYCODE_BACK);
		host.button(1);
		host.button(0);
		host.tap(400, 240);
		host.tap(225, 250);
		host.ok();
		Ship.shipWearDegree[1] = 120;
		host.key(android.view.KeyEvent.KEYCODE_BACK);
		// The gold at the stop is kept, so it can be compared after the restart.
		int gold = Menu.gold;
		host.stop();

		// a new process
		Menu.gold = 0;
		// Every index past 0 is cleared. Only the starting level, track and ship stay open, as in
		// a fresh install.
		Arrays.fill(Tracks.careerTracks, 1, Tracks.nbLvls, 0);
		Arrays.fill(Tracks.quickTracks, 1, Tracks.nbTracks, 0);
		Tracks.nbUnlocked = Tracks.nbTrackUnlocked = 1;
		Arrays.fill(Ship.shipOwned, 1, 5, 0);
		Arrays.fill(Ship.shipRefit, 0);
		Arrays.fill(Ship.shipWearDegree, 0);
		Arrays.fill(InGame.propsNum, 4);
		Menu.hasBuyGold = 0;
		// After the restart each value equals what was bought before it, so each one must come
		// from storage.
		Host.start();
		assertEquals(gold, Menu.gold);
		assertEquals(2, Tracks.nbUnlocked);
		assertEquals(2, Tracks.nbTrackUnlocked);
		assertEquals(1, Tracks.careerTracks[1]);
		assertEquals(1, Tracks.careerTracks[5]);
		assertEquals(1, Tracks.quickTracks[Tracks.lvlTrack[5]]);
		assertEquals(1, Ship.shipOwned[0]);
		assertEquals(1, Ship.shipOwned[1]);
		assertEquals(1, Ship.shipRefit[0]);
		assertEquals(120, Ship.shipWearDegree[1], 0);
		assertEquals(14, InGame.propsNum[3]);
		assertEquals(1, Menu.hasBuyGold);
	}
}

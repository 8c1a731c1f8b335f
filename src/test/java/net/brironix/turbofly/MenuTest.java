/*
 * Drives the game's menus through Host, which starts the activity, runs 20 ms frames and sends
 * taps at fixed points on an 800x480 screen, then checks the game's static fields and its saved
 * values. Each test starts with Host.start and, except the first, closes the launch popups before
 * acting. host.idle runs what the game posted to the main looper, such as billing answers and
 * AlertDialogs, and it has to run before those are read or clicked. Gold bought through billing is
 * expected to be refused here, so gold stays at 10000 in those tests.
 */
package net.brironix.turbofly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;

import java.security.Permission;

import net.brironix.tools.BrironixTools;
import net.brironix.tools.Dialog;
import net.brironix.tools.audio.MusicManager;
import net.brironix.tools.audio.SoundManager;
import net.brironix.tools.graphics.Brironix2D3D;
import net.brironix.turbofly.models.Ship;
import net.brironix.turbofly.zuixin2015.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The menus: start, navigation, settings, shops, packs, redemption, system prompts, exit. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	@Test
	public void startsOnTheMainMenuWithMusicAndTheFirstLaunchGift() {
		Host host = Host.start();
		assertEquals(TurboFlyGLSurface.MENU, TurboFlyGLSurface.state);
		assertEquals(Menu.MAIN, Menu.state);
		assertTrue(MusicManager.getMediaPlayer().isPlaying());
		assertTrue(Menu.showDialog);
		assertTrue(Menu.dialogMsg.contains("纳米赛道"));
		// Stopping and starting again acts as a new process: Host resets the static state, so the
		// second start has only what the first one saved.
		host.stop();

		Host.start();
		assertFalse("the gift comes once", Menu.showDialog);
	}

	@Test
	public void menusAnswerTouchesAndKeys() {
		Host host = Host.start();
		host.closePopups();
		// A tap at (650, 425) opens the main menu's help, and a tap at the centre closes it again.
		host.tap(650, 425);
		assertEquals(Menu.MAINHELP, Menu.state);
		host.tap(400, 240);
		assertEquals(Menu.MAIN, Menu.state);
		host.button(3);
		assertEquals(Menu.CREDITS, Menu.state);
		host.tap(600, 400);
		assertEquals(Menu.MAIN, Menu.state);
		// button(1) is the second button from the top, at y = 254.
		host.button(1);
		assertEquals(Menu.RACETYPE, Menu.state);
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(Menu.MAIN, Menu.state);

		// keys: down from nothing selected picks the top button, then the next; up goes back
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_UP);
		// Three downs select buttons 0, 1 and 2, and the up goes back to 1. That is the race-type
		// button that button(1) opened above, so CENTER opens the same screen.
		assertEquals(1, Menu.selectedButon);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(Menu.RACETYPE, Menu.state);
		// A CENTER at this point leaves the race-type menu as it is. It opens SHIPS only after a
		// DOWN, and SHIPS is the screen that each race type leads to.
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(Menu.RACETYPE, Menu.state);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(Menu.SHIPS, Menu.state);
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(Menu.MAIN, Menu.state);
	}

	@Test
	public void settingsAreSavedAndInForceAfterARestart() {
		Host host = Host.start();
		host.closePopups();
		host.button(2);
		assertEquals(Menu.SETTINGS, Menu.state);
		// In the settings menu, button 1 turns on cockpit view and button 3 turns on the low-end
		// device mode.
		host.button(1);
		host.button(3);
		assertTrue(InGame.cockpitView);
		assertTrue(Brironix2D3D.LOW_END_DEVICE);
		host.button(0);
		assertEquals(Menu.SETTINGS_SOUND, Menu.state);
		// The three buttons in the sound menu mute effects, turn music off and turn vibration off.
		// With music off there is no player at all.
		host.button(0);
		host.button(1);
		host.button(2);
		assertTrue(SoundManager.singleton.isMuted());
		assertFalse(MusicManager.musicOn);
		assertNull(MusicManager.getMediaPlayer());
		assertFalse(BrironixTools.vibrate);
		host.key(KeyEvent.KEYCODE_BACK);
		host.button(2);
		assertEquals(Menu.SETTINGSCONTROL, Menu.state);
		// Control button 2 sets controlMode 1 and returns straight to SETTINGS, without a back
		// key.
		host.button(2);
		assertEquals(1, InGame.controlMode);
		assertEquals(Menu.SETTINGS, Menu.state);
		host.stop();

		// Each static is set back to its default before the restart, so the asserts below can pass
		// only if the values come back from saved storage.
		InGame.cockpitView = false;
		Brironix2D3D.LOW_END_DEVICE = false;
		MusicManager.musicOn = true;
		BrironixTools.vibrate = true;
		InGame.controlMode = 0;
		Host.start();
		assertTrue(InGame.cockpitView);
		assertTrue(Brironix2D3D.LOW_END_DEVICE);
		assertTrue(SoundManager.singleton.isMuted());
		assertFalse(MusicManager.musicOn);
		assertFalse(BrironixTools.vibrate);
		assertEquals(1, InGame.controlMode);
	}

	@Test
	public void theGoldShopIsRefusedByBilling() {
		Host host = Host.start();
		host.closePopups();
		// (650, 350) is the props shop on the main menu, and from there (650, 200) opens the gold
		// shop.
		host.tap(650, 350);
		assertEquals(Menu.SHOP_PROPS, Menu.state);
		host.tap(650, 200);
		assertEquals(Menu.SHOP_GOLD, Menu.state);
		host.tap(100, 120);
		// The billing answer is posted, so the refusal shows only after the looper runs.
		host.idle();
		assertTrue(Menu.showDialog);
		assertEquals("购买金币失败！", Menu.dialogMsg);
		assertEquals(10000, Menu.gold);
	}

	@Test
	public void giftPacksAreRefusedByBilling() {
		Host host = Host.start();
		host.closePopups();
		// (650, 250) opens the newcomer pack. Closing a pack at (730, 110) shows the next one, and
		// -1 means no pack is left to show.
		host.tap(650, 250);
		assertEquals(Menu.PACKS_STATE_TIRO, Menu.packsState);
		buyPack(host, "购买新手礼包失败！");
		host.tap(730, 110);
		host.tap(650, 170);
		assertEquals(Menu.PACKS_STATE_ACE, Menu.packsState);
		buyPack(host, "购买飞行高手礼包失败！");
		host.tap(730, 110);
		assertEquals(-1, Menu.packsState);

		// the end-of-race screen offers the others
		TurboFlyGLSurface.menu.show(new Dialog().setMessage("比赛结束").setNegativeButton("继续游戏", Menu.MAIN));
		// With the end-of-race dialog shown, this picks the next pack to offer. setAfterGameState
		// then jumps to the equipment pack.
		Menu.checkPacksAfterGame();
		buyPack(host, "购买飞行强化礼包失败！");
		Menu.setAfterGameState(Menu.PACKS_STATE_EQP);
		buyPack(host, "购买飞行装备礼包失败！");
		// All four refused packs leave props and gold at their start values.
		assertEquals(4, InGame.propsNum[0]);
		assertEquals(10000, Menu.gold);
	}

	/**
	 * Taps the pack's buy button, lets billing answer, checks the refusal text and closes it with
	 * OK.
	 */
	private void buyPack(Host host, String refused) {
		host.tap(400, 270);
		host.idle();
		assertEquals(refused, Menu.dialogMsg);
		host.ok();
	}

	@Test
	public void thePropsShopSellsForGoldAndOffersGoldWhenShort() {
		Host host = Host.start();
		host.closePopups();
		host.tap(650, 350);
		// The item at (100, 200) costs 1,000,000 and adds 10, so 1,500,000 leaves 500,000 and
		// props 2 goes from 4 to 14.
		Menu.gold = 1500000;
		host.tap(100, 200);
		assertEquals(14, InGame.propsNum[2]);
		assertEquals(500000, Menu.gold);
		host.ok();
		// The saved values are read only after one more frame has run.
		host.frame(20);
		assertEquals(14, BrironixTools.getIntValue("props2", 0));
		assertEquals(500000, BrironixTools.getIntValue("savedGold", 0));

		// The item at (400, 200) needs 1,300,000, which is more than the 500,000 left. Nothing is
		// bought, and the dialog's OK turns into a billing request, which is then refused.
		host.tap(400, 200);
		assertEquals(4, InGame.propsNum[0]);
		assertTrue(Menu.dialogMsg.startsWith("此道具需要1300000金币"));
		assertEquals(Menu.ACTION_DIALOG_BILLING110, Menu.dialogAction);
		host.ok();
		host.idle();
		assertEquals("购买金币失败！", Menu.dialogMsg);
	}

	/**
	 * Fills the code field of the latest AlertDialog and presses its OK image. The dialog must
	 * already be showing, so each caller idles first.
	 */
	private EditText redemption(Host host, String code) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		EditText text = dialog.findViewById(R.id.editText1);
		text.setText(code);
		dialog.findViewById(R.id.imgBtnOk).performClick();
		return text;
	}

	@Test
	public void aRedemptionCodeWorksOnce() {
		Host host = Host.start();
		host.closePopups();
		// Message 3 on the activity's handler opens the redemption dialog once the main looper
		// runs.
		TurboFlyHDActivity.m_Handler.sendEmptyMessage(3);
		host.idle();
		redemption(host, "");
		assertEquals("无效兑换码！", Menu.dialogMsg);
		host.ok();
		host.idle();
		redemption(host, "wrong");
		assertEquals("无效兑换码！", Menu.dialogMsg);
		host.ok();
		host.idle();
		// The right code adds 10,000 gold (10,000 becomes 20,000) and one of props 3 (4 becomes
		// 5).
		redemption(host, TurboFlyHDActivity.REDEMPTION_CODE);
		assertEquals(20000, Menu.gold);
		assertEquals(5, InGame.propsNum[3]);
		host.ok();
		host.frame(20);
		assertEquals(20000, BrironixTools.getIntValue("savedGold", 0));

		// Asking again with the same code gives the refusal text, and gold does not change.
		TurboFlyHDActivity.m_Handler.sendEmptyMessage(3);
		host.idle();
		redemption(host, TurboFlyHDActivity.REDEMPTION_CODE);
		assertEquals("无法继续兑换！", Menu.dialogMsg);
		assertEquals(20000, Menu.gold);
	}

	@Test
	public void systemPromptsRunTheirActionOnConfirm() {
		Host host = Host.start();
		host.closePopups();
		Bundle pay = new Bundle();
		pay.putInt("action", TurboFlyHDActivity.ACTION_PAY);
		pay.putInt("goldNum", 500000);
		pay.putString("msg", "获得金币");
		// What 1 with ACTION_PAY: the positive button adds goldNum, so 10,000 + 500,000 = 510,000,
		// and it sets hasBuyGold.
		Menu.makeSystemPrompt(1, pay);
		host.idle();
		AlertDialog info = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.idle();
		assertEquals(510000, Menu.gold);
		assertEquals(1, Menu.hasBuyGold);

		Bundle ship = new Bundle();
		ship.putInt("action", TurboFlyHDActivity.ACTION_BUY_SHIP);
		ship.putInt("needGold", 300000);
		ship.putInt("buyShipNum", 2);
		ship.putString("msg", "解锁飞机？");
		Menu.makeSystemPrompt(2, ship);
		host.idle();
		AlertDialog question = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The negative button on the ship question buys nothing, so the same prompt is shown again
		// for the positive case.
		question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.idle();
		assertEquals(0, Ship.shipOwned[2]);
		Menu.makeSystemPrompt(2, ship);
		host.idle();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.idle();
		assertEquals(1, Ship.shipOwned[2]);
		// Unlocking costs needGold: 510,000 - 300,000 = 210,000.
		assertEquals(210000, Menu.gold);
		host.frame(20);
		assertEquals(1, BrironixTools.getIntValue("ship2", 0));
		assertEquals(1, BrironixTools.getIntValue("hasBuyGold", 0));
	}

	/** Stands for the process's end, which System.exit would be. */
	private static class ExitTrap extends SecurityManager {
		/**
		 * Stays at -1 until checkExit records the status that System.exit was called with.
		 */
		int status = -1;

		/**
		 * Lets every other check pass, so the only thing this manager stops is the exit.
		 */
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkExit(int status) {
			// The status is kept first for the assert. The throw then stops System.exit from
			// ending the test JVM.
			this.status = status;
			throw new SecurityException("exit");
		}
	}

	@Test
	public void exitAsksTheBillingSdkAndFinishesOnConfirm() {
		Host host = Host.start();
		host.closePopups();
		// Back on the main menu shows the exit message. CENTER confirms it, and the billing SDK's
		// own exit dialog is then posted.
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(Menu.MESSAGE, Menu.state);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(Menu.MAIN, Menu.state);
		host.idle();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Refusing the SDK's dialog leaves the activity running.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.idle();
		assertFalse(host.activity.isFinishing());

		host.key(KeyEvent.KEYCODE_BACK);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		host.idle();
		ExitTrap trap = new ExitTrap();
		// The trap is installed only around the positive click. The finally block removes it, so
		// an exception cannot leave it in place for later tests.
		System.setSecurityManager(trap);
		try {
			((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			host.idle();
		} catch (SecurityException e) {
			// the process would end here
		} finally {
			System.setSecurityManager(null);
		}
		assertTrue(host.activity.isFinishing());
		// The activity finishes and then calls System.exit(0).
		assertEquals(0, trap.status);
	}
}

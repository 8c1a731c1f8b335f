/*
 * Runs the in-race screen of a 3D racing game on GLES10. On each frame, drawFrame advances
 * cooldowns and the clock, calls doPhysics for the player and the opponents, then draws the
 * skybox, the track segments around the player and a 2D HUD, and finally overlays the pause, shop
 * and dialog screens. restart builds a race for one of three modes (NORMAL, PURSUIT, INFINITE);
 * drawFrame calls it while state is LOAD. Touch input is split in two: doTouchDown records which
 * button is highlighted in gamePauseState, dialogState, propsShopState and goldShopState, and
 * doTouchUp acts on the release. Most race state is static and shared with Menu, Track, Ship and
 * TurboFlyGLSurface, and prop counts and gold are written to storage through Menu and
 * BrironixTools when props are bought or used.
 */
package net.brironix.turbofly;

import android.content.Context;
import android.opengl.GLES10;

import com.brironix.sms.AndroidSMSInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.brironix.tools.BrironixTools;
import net.brironix.tools.audio.AudioStream;
import net.brironix.tools.audio.MusicManager;
import net.brironix.tools.audio.SoundFile;
import net.brironix.tools.audio.SoundManager;
import net.brironix.tools.graphics.Brironix2D3D;
import net.brironix.tools.graphics.Sprite;
import net.brironix.tools.text.Font;
import net.brironix.tools.text.Messages;
import net.brironix.tools.text.Text;
import net.brironix.turbofly.levels.Tracks;
import net.brironix.turbofly.models.Ship;
import net.brironix.turbofly.models.ShipFactory;
import net.brironix.turbofly.models.tracks.SectionTypesBuilder;
import net.brironix.turbofly.models.tracks.Segment;
import net.brironix.turbofly.models.tracks.Track;
import net.brironix.turbofly.zuixin2015.R;

/**
 * delta, milli, second, minute, globalTime, sprites, LOW_END_DEVICE, time(), mustDo(), initGL()
 * and drawNb/drawTime are used here without being declared, so they come from Brironix2D3D.
 */
public class InGame extends Brironix2D3D{
	/**
	 * The translucent argument is ignored and nothing is set up here; sprites, sounds and fonts
	 * are created in surfaceCreated.
	 */
	public InGame(boolean translucent) {
	}

	public static boolean FUCKFLAG = true;

	/**
	 * Created once in surfaceCreated under the soundInitialised guard, so a later surface
	 * recreation reuses the same SoundFile objects.
	 */
	static SoundFile bip1, go1, go2, go3, last, go, engine, blip;
	public static SoundFile acc, blam, missw, expl, boostsnd, minesnd;
	static AudioStream eng;
	/**
	 * stopAll makes drawFrame and doPhysics do nothing at all; doTouchDown toggles it on every
	 * touch while screenshotMode is set.
	 */
	static boolean soundInitialised = false, stopAll = false;


	static int[] textures;
	private static Ship[] ennemis;

	public static Sprite soleil, WDBack;
	private static Sprite rect;
	public static boolean screenshotMode = false;
	public static int vaisseau = 0;
	public static int scoreInfini = 0;
	/**
	 * nbConcurrents is computed from nbEnnemis only at class load (0 + 1); restart recomputes both
	 * for the chosen mode, with nbEnnemisNormal opponents in NORMAL.
	 */
	static int nbEnnemis = 0, nbEnnemisNormal = 6;
	public static int nbConcurrents = nbEnnemis + 1, nbLaps = 4, lapsDone = 0;
	/**
	 * nbSegments is read from Track once at class load and sets how many segments drawFrame draws
	 * around the player.
	 */
	static int br = 0, nbSegments = Track.nbSegments;
	static float bri = 0;
	/**
	 * lapDixieme holds the whole elapsed lap time in tenths of a second, not just the tenths
	 * digit; lastLap* keep the previous lap's values for the blinking display.
	 */
	private static int lapSecond = 0, lapMinute = 0, lapDixieme = 0, lastLapSecond = 0, lastLapMinute = 0, lastLapDixieme = 0;
	private static long lapTime0 = 0;
	/**
	 * Set at each lap crossing: true when no opponent has a larger z than the player once all
	 * ships have been shifted back by one lap.
	 */
	private static boolean enTete = false;
	private static int ennemiSecond = 0, ennemiMinute = 0, ennemiDixieme = 0;
	/**
	 * ennemiTime1 is the globalTime at which the first opponent passed the lap line, and 0 until
	 * then. ennemiTime0 is the time taken when the player leads at the start of a lap.
	 */
	private static long ennemiTime0 = 0, ennemiTime1 = 0;

	public static Ship[] concurrents;

	public static Sprite close;

	public static final int nbCircuits = 19;
	static final int nbCircuitsInfinis = 4;
	static float cielx;
	public static boolean cockpitView = false;


	public static int state = InGame.PLAY;
	/**
	 * PLAY and PAUSE allow input and physics, WIN and LOSE keep physics running after the result,
	 * and LOAD makes drawFrame call restart.
	 */
	public static final int PLAY = 1, LOSE = 2, WIN = 3, LOAD = 4, PAUSE = 5;
	static float angleb = 0.0f;
	static int nbs = 16;
	public static final int NORMAL = 0, PURSUIT = 1, INFINITE = 2;
	/**
	 * pos is the player's race position: 1 plus the number of opponents ahead, recomputed in
	 * doPhysics until finished.
	 */
	public static int mode = PURSUIT, pos = 0;


	private static boolean loading = false;
	public static int circuitId = 0;

	/**
	 * lastZ is the steering value passed as z to doPhysics each frame. When controlMode is above
	 * 0, it is copied from lastZT, which touches set to -30, 30 or 0.
	 */
	public static float angleX, angleY, lastZ; // variable pour modifier l'angle de vue
	/**
	 * help is an angle offset added to the skybox and camera yaw; doPhysics decays it by half of
	 * its value per unit of delta.
	 */
	public static float help = 0, lastZT = 0;

	public static Ship player = new Ship();

	/**
	 * Camera height offset that follows player.vyb; translateToThisSegment receives 0.55 of it.
	 */
	private float decY;
	/**
	 * Offsets that absorb the jump in segment angles when the player wraps to the start of the
	 * circuit, so the skybox does not snap; doPhysics eases them back to 0.
	 */
	private static float decAngleInfini = 0, decAngleYInfini = 0;
	public static boolean gameOver = false, paused = false;
	public static int missileCount = 0;

	/**
	 * Missile cooldown counted in frames: after a launch drawFrame increments missileCount, and on
	 * the 31st frame (count above 30) it clears the count and allows launching again.
	 */
	public static boolean canLaunch = true;

	/**
	 * While true, the clock and physics do not advance. restart sets it and the props shop's start
	 * button (propsShopState 5) clears it.
	 */
	public static boolean noStart = true;

	/**
	 * restart stores the last circuit and mode here; -365 marks that no race has been built yet.
	 */
	static int lastTrack = -365, lastMode = -365;
	static int defColor = 0, defColor2 = 0;

	public static boolean finished = false, hasDrawnOnce = false, hasShipDestoryed = false;

	static int nbCrosses = 60;
	/**
	 * Positions of the speed streaks: x in pixels in [-350, 350) and y counting up toward -200,
	 * where a streak is sent back by 1500.
	 */
	static int[] xCrosses = new int[nbCrosses];
	static float[] yCrosses = new float[nbCrosses];
	private static Sprite[] cross = new Sprite[nbCrosses];
	private static Sprite[] go321;

	/**
	 * Chooses the dialog's confirm art in drawDialog; set when a purchase message shows a price
	 * from Menu.getFeeInfo and cleared whenever a dialog closes.
	 */
	public boolean wll_buy = false;

	public static int penalties;

	public static int controlMode = 0;
	public static float effacc = 0.0f, effblam = 0.0f, effblamx = 0.0f, effblamy = 0.0f;

	public boolean canUseBoost = true;
	public int boostCount = 0;

	private static Sprite mort, vie;
	public Sprite img_gold;
	private static Sprite miss1, miss2, mines, boost;

	/**
	 * Prop counts as used by doTouchUp and doDialogAction: 0 is MISSILE2, 1 is MISSILE1, 2 is
	 * BOOST and 3 is MINES.
	 */
	public static int[] propsNum = new int[4];

	int wooshi = 0;
	int skybuffer = 0;
	/**
	 * Four-byte direct buffer for glReadPixels in makeBuffer; surfaceCreated sets its byte order
	 * to native.
	 */
	ByteBuffer PixelBuffer = ByteBuffer.allocateDirect(4);

	/**
	 * The four *State fields hold the highlighted button index, or -1 for none. doTouchDown sets
	 * them and doTouchUp or the shop logic acts on them.
	 */
	public int gamePauseState = -1;
	public static int dialogAction = -1;
	public boolean showDialog = false;
	public static String dialogMsg = "";
	public float dialogScale = 1;
	public int dialogState = -1;
	public static int[] dialogData = {1, 0, 0, 0};
	public boolean showPropsShop = false;
	public int propsShopState = -1;
	public boolean showGoldShop = false;
	public int goldShopState = -1;
	public int shopBuyGold = 0;

	public boolean buyProps = false;
	public boolean buyGold = false;


	// ACTION_DIALOG
	public static final int ACTION_DIALOG_EXIT = 0;
	/**
	 * These codes, 0 to 14, are dialogAction values dispatched by doDialogAction, which also
	 * handles the values 100 to 105 returned by Menu.getBuyAction.
	 */
	public static final int ACTION_DIALOG_PROPS_SHOP = 1;
	public static final int ACTION_DIALOG_GOLD_SHOP = 2;
	public static final int ACTION_DIALOG_PAY = 3;
	public static final int ACTION_DIALOG_BACK_MENU = 4;
	public static final int ACTION_DIALOG_BUY_MISSLE2 = 5;
	public static final int ACTION_DIALOG_BUY_MISSLE1 = 6;
	public static final int ACTION_DIALOG_BUY_BOOST = 7;
	public static final int ACTION_DIALOG_BUY_LAND_MINE = 8;
	public static final int ACTION_DIALOG_BUY_GOLD50 = 9;
	public static final int ACTION_DIALOG_BUY_GOLD110 = 10;
	public static final int ACTION_DIALOG_BUY_GOLD140 = 11;
	public static final int ACTION_DIALOG_BUY_GOLD180 = 12;
	public static final int ACTION_DIALOG_BUY_GOLD235 = 13;
	public static final int ACTION_DIALOG_BUY_GOLD500 = 14;

	/**
	 * Font size for HUD digits; surfaceCreated pre-renders digits 0 to 9 at this size in colors
	 * defColor, 5 and 7, the colors passed to drawNb and drawTime.
	 */
	public static final int SIZENB = 31;


	/**
	 * Per-frame entry point. In LOAD it only drives restart; otherwise it runs the clock and
	 * doPhysics, draws the 3D scene with depth testing, then switches to the 2D matrix for the HUD
	 * and overlays unless screenshotMode is set.
	 */
	public void drawFrame() {
		if (!stopAll) {
			// Both cooldowns count drawFrame calls rather than milliseconds, so their length in
			// time depends on the frame rate.
			if (!canLaunch) {
				missileCount++;
				if (missileCount > 30) {
					missileCount = 0;
					canLaunch = true;
				}
			}
			if (!canUseBoost) {
				boostCount++;
				if (boostCount > 30) {
					boostCount = 0;
					canUseBoost = true;
				}
			}
			if (controlMode > 0) {
				lastZ = lastZT;
			}
			initGL();

			// On the first LOAD frame this only sets hasDrawnOnce; restart runs on the next one.
			// restart ends with state PLAY and hasDrawnOnce false, so the branch is left. If
			// circuitId is -1, restart does nothing and this repeats every frame.
			if (loading || state == LOAD) {
				setMatrix2D();
				// The two translations add up to (-64, -64).
				GLES10.glTranslatef(-160, -240, 0.0f);
				GLES10.glTranslatef(96, 176, 0);
				if(!hasDrawnOnce)
				{
					hasDrawnOnce = true;
				}else{
					if (!loading) {
						restart(mode);
					}
				}
			} else {
				Track.clearColor();
				// The clock stops in PAUSE, in WIN outside INFINITE, and before the start button
				// is pressed. In INFINITE it keeps running after the result.
				if (!paused && state != PAUSE && (state == PLAY || state == LOSE || mode == INFINITE)
						&& !noStart) {
					time();
				}
				// Physics keeps running in WIN and LOSE so ships keep moving after the result;
				// only PAUSE, LOAD and the paused flag freeze it.
				if (!paused && (state == PLAY || state == WIN || state == LOSE)) {
					doPhysics(0, 0, lastZ);
				}

				setMatrix3D();

				// render the skybox
				if (Track.hasSkybox) {
					// After the finish the camera no longer follows the player: the skybox uses
					// segment tailleCircuit - 24 and the scene is translated to segment
					// tailleCircuit - 16.
					if (finished) {
						Segment seg = Track.getSegments(Track.tailleCircuit - 24);
						drawSkyBox(seg.getAngle(0), seg.getAngleY(0), 0);
					} else {
						drawSkyBox(-player.angle - player.segment.getAngle(player.mTz) + help, angleY, -player.angleZ / 12);
					}
				}

				// render the landscape
				GLES10.glEnable(GLES10.GL_DEPTH_TEST);

				float x = player.x;
				if (finished) {
					Track.getSegments(Track.tailleCircuit - 16).simpleTranslateToThisSegment();
				} else {
					player.segment.translateToThisSegment(player.mTz, x, player.angle - help, -player.angleZ / 3, -player.yb + decY * 0.55f, angleY);
				}

				GLES10.glLightfv(GLES10.GL_LIGHT0, GLES10.GL_POSITION, new float[]{
						1, .25f, .3f, 0.0f
				}, 0);


				player.angleY = angleY;
				int pz = player.z;
				if (finished) {
					pz = Track.tailleCircuit - 24;
				}

				// on dessine le sol
				for (int i = 2; i < nbSegments + 2 + (TurboFlyHDActivity.PC ? 30 : 0); i++) {
					if ((!LOW_END_DEVICE && i < nbSegments - 4) || TurboFlyHDActivity.PC) {
						// on active le fog
						GLES10.glEnable(GLES10.GL_FOG);
					}
					Track.getSegments(nbSegments + (pz - 2) - i).draw();
					if ((!LOW_END_DEVICE && i < nbSegments - 4) || TurboFlyHDActivity.PC) {
						GLES10.glDisable(GLES10.GL_FOG);
					}
					// The decorations of the next nearer segment are drawn right after each
					// segment, with true first and then false.
					Track.getSegments(nbSegments + (pz - 2) - i + 1).drawTrucs(true);
					Track.getSegments(nbSegments + (pz - 2) - i + 1).drawTrucs(false);

				}


				// on dessine les trucs à l'arrière (comme la barrière) après les murs

				if (pz - 2 + 1 >= 0) {
					Track.getSegments(pz - 2 + 1).drawTrucs(true);
					Track.getSegments(pz - 2 + 1).drawTrucs(false);
				}

				if (milli < 500 && gameOver) {
					player.flash.setTexture(ShipFactory.texFlash);
				}

				GLES10.glDisable(GLES10.GL_DEPTH_TEST);

				// render the HUD
				if (!screenshotMode) {
					setMatrix2D();

					if (!finished) {
						if (!gameOver) {
							// draw your speed
							rect.draw(220, 150);
							Text.draw(Messages.getString(R.string.InGameSSpeedUnit), 310, 150 + 18, 20, defColor2, 0);

							// Speed is shown as vzb times 200 with 4 digits, so vzb 1.5 reads 300.
							drawNb((int) (player.vzb * 200), 4, 310 + 66, 172 + 24, SIZENB, defColor, 2);

						}
					}
					if (mode == INFINITE) {
						rect.draw(-480, -278);
					} else {
						rect.draw(-600, -278);
					}

					if (mode == NORMAL) {
						Text.draw(Messages.getString(R.string.InGameSPosition), -376, -182, 20, defColor2, 0);
						Text.drawNb(pos, -314, -184, SIZENB, defColor);

						if (!finished) {
							Text.draw(Messages.getString(R.string.InGameS2), -376, -228, 24, defColor2, 0);
							Text.drawNb(lapsDone + 1, -314, -230, SIZENB, defColor);
							Text.draw(Messages.getString(R.string.InGameS3), -280, -226, 26, defColor, 0);
							Text.drawNb(nbLaps, -254, -230, SIZENB, defColor);
						}
					}

					// restart sets second to -4, so nothing shows during the first second; then 3,
					// 2 and 1 show during seconds -3 to -1, and the go sprite at second 0.
					if (second == 0 && minute == 0) {
						go321[0].draw(-128, -190);
					}
					if (second == -3 && minute == 0) {
						go321[3].draw(-64, -190);
					}
					if (second == -2 && minute == 0) {
						go321[2].draw(-64, -190);
					}
					if (second == -1 && minute == 0) {
						go321[1].draw(-64, -190);
					}

					// Weapon
					if ((player.hasWeapon == Ship.MISSILE1) && (state == PLAY)) {
						miss1.draw(287, -179);
					} else if ((player.hasWeapon == Ship.MISSILE2) && (state == PLAY)) {
						miss2.draw(287, -179);
					} else if ((player.hasWeapon == Ship.MINES) && (state == PLAY)) {
						mines.draw(287, -179);
					} else if ((player.hasWeapon == Ship.BOOST) && (state == PLAY)) {
						boost.draw(287, -179);
					}

					drawMyProps();

					if (TurboFlyHDActivity.blackberry && !TurboFlyHDActivity.KEYONLY) {
						close.draw(308, -228);
					}

					if (mode == INFINITE) {
						Text.draw(Messages.getString(R.string.InGameS4), -316, -224, 20, defColor2, 0);
						drawNb(scoreInfini, 6, -316, -194, SIZENB, defColor, 0);
						// Ten life ticks: ticks with index below 10 - vieRestante show as lost.
						// With vieRestante 7.5, ticks 0 to 2 are lost and 3 to 9 remain.
						for(int i = 0; i < 10; i++)
							if(i < 10 - player.vieRestante)
								mort.draw(-375, i * 6 - 224);
							else
								vie.draw(-375, i * 6 - 224);
					}

					if (mode == PURSUIT) {
						// Compares the total positions z + mTz; the gap is multiplied by 10 and
						// shown with 3 digits, in defColor when the player is ahead and in color 5
						// when behind.
						if (player.mTz + player.z > ennemis[0].z + ennemis[0].mTz) {
							Text.draw(Messages.getString(R.string.InGameS5), -376, -224, 20, defColor, 0);
							drawNb((int) (Math.abs((player.mTz + player.z) - (ennemis[0].z + ennemis[0].mTz)) * 10), 3, -376, -194, SIZENB, defColor, 0);
						} else {
							Text.draw(Messages.getString(R.string.InGameS6), -376, -224, 20, defColor, 0);
							drawNb((int) (Math.abs((player.mTz + player.z) - (ennemis[0].z + ennemis[0].mTz)) * 10), 3, -376, -194, SIZENB, 5, 0);
						}
					}

					if (gameOver) {
						Text.draw(Messages.getString(R.string.InGameS7), -96, -24, 48, defColor, 0);
					}

					if ((state == PAUSE || paused)&& TurboFlyHDActivity.KEYONLY) {
						Text.draw("Press A to resume", -186, 48, 24, defColor, 0);
					}

					if (finished) {
						Text.draw(Messages.getString(R.string.InGameS9), -70, -40, 34, defColor);
					}
					if (!finished) {
						rect.draw(-590, 168);

						// For 3 seconds after each NORMAL lap crossing the previous lap's time
						// blinks instead: it is shown while milli % 500 is above 250, so on for
						// half of every 500 ms.
						if (((lapMinute * 60 + lapSecond) > 3) || (lapsDone == 0) || (mode != NORMAL)) {
							drawTime(lapMinute, lapSecond, lapDixieme, -376, 196, SIZENB, defColor, 0, 1);
						} else if (milli % 500 > 250) {
							drawTime(lastLapMinute, lastLapSecond, lastLapDixieme, -376, 196, SIZENB, defColor, 0, 1);
						}
					}
					// The final lap banner needs lapsDone + 1 to equal nbLaps and milli above 500.
					// The time gap to the opponents is drawn in color 7 when the player led at the
					// crossing and in color 5 otherwise.
					if (mode == NORMAL && (lapMinute * 60 + lapSecond) < 3 && lapsDone > 0) {
						if (lapsDone + 1 == nbLaps && milli > 500) {
							Text.draw(Messages.getString(R.string.InGameS10), TurboFlyHDActivity.chinese ? -210 : -110, -164, 48, defColor, 0);
						}

						if (!enTete) {
							drawTime(ennemiMinute, ennemiSecond, ennemiDixieme, 0, -110, SIZENB, 5, 1, 2);
						}
						if (enTete) {
							drawTime(ennemiMinute, ennemiSecond, ennemiDixieme, 0, -110, SIZENB, 7, 1, 3);
						}

					}

					if (state == WIN) {
						if (mode == NORMAL) {
							Text.draw(Messages.getString(R.string.InGameS11), -50, 0, 48, defColor);

						} else if (mode == PURSUIT) {
							Text.draw(Messages.getString(R.string.InGameS11), -50, 64, 48, defColor);
						}
					}

					// In INFINITE with Tracks.mode 0 the win banner blinks just past the level
					// target: with a target of 5000 it shows for scores 5001 to 5299 while score %
					// 100 is below 50.
					if (mode == INFINITE && Tracks.mode == 0) {
						if ((scoreInfini > Tracks.lvlScore[Tracks.currentLvl]) && (scoreInfini < (Tracks.lvlScore[Tracks.currentLvl] + 300))) {
							if (((scoreInfini % 100) < 50)) {
								Text.draw(Messages.getString(R.string.InGameS11), TurboFlyHDActivity.chinese ? -300 : -136, -24, 48, defColor, 0);
							}
						}
					}

					// The lock sprite appears when the player's yaw reaches 50 degrees either way.
					if (player.angle >= 50 || player.angle <= -50) {
						sprites.draw("lock1");
					}

					if (!paused) {
						WDBack.draw(-140, 172);
						Menu.img_wearDegree.draw(-75, 200);
						// The wear value turns color 5 from 400; at 500, doPhysics destroys the
						// ship.
						if (Ship.shipWearDegree[vaisseau] >= 400) {
							Text.draw("" + (int)Ship.shipWearDegree[vaisseau], 15, 206, 24, 5);
						} else {
							Text.draw("" + (int)Ship.shipWearDegree[vaisseau], 15, 206, 24, 4);
						}
					}


					// speed streaks while going faster than the base speed
					if (player.vzb > player.params[3] && !finished && !paused) {
						setMatrix3D();

						GLES10.glDisable(GLES10.GL_FOG);

						// Color is set to (alpha, alpha, alpha, alpha) below, so with GL_ONE as
						// source factor this is premultiplied-alpha blending.
						GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA);

						GLES10.glLoadIdentity();
						GLES10.glMatrixMode(GLES10.GL_MODELVIEW);


						if (angleY > 0) {
							GLES10.glRotatef(angleY * 0.25f, 1, 0, 0);
						}
						GLES10.glRotatef(-player.angle * 1.35f, 0, 1, 0);

						GLES10.glRotatef(-90, 1, 0, 0);
						GLES10.glRotatef(-180, 0, 1, 0);


						// Only streaks 20 to 59 are drawn. Each iteration undoes its own
						// transforms in reverse order at the end (scale 100 cancels 0.01), so the
						// matrix is back where it started without a push or pop.
						for (int i = 20; i < nbCrosses; i++) {
							GLES10.glRotatef(i * 9800f / nbCrosses, 0, 1, 0);
							GLES10.glTranslatef(0, 0, 2.0f);
							GLES10.glRotatef(-180, 0, 0, 1);
							GLES10.glTranslatef(0, 0, 0.8f);
							GLES10.glScalef(0.01f, 0.01f, 0.01f);

							// Fade-in by depth times a speed factor: with y = -850 the first term
							// is 850 / 1700 = 0.5, and with vzb 0.5 above base the second is 0.5 *
							// 0.75 = 0.375, giving alpha 0.1875.
							float alpha = Math.min(Math.max((yCrosses[i] + 1700) / 1700.0f, 0), 0.8f);
							alpha *= Math.max(0, Math.min(1, 0.5f * (player.vzb - player.params[3] + 0.25f)));

							GLES10.glColor4f(alpha, alpha, alpha, alpha);


							cross[i].draw(xCrosses[i] - 400, yCrosses[i] - 240);
							// A streak moves faster with higher speed and higher index; once it
							// passes y = -200 it gets a new random x and moves back 1500.
							yCrosses[i] += (60 + i) * delta * 1 * (player.vzb + 4);
							if (yCrosses[i] > -200) {
								xCrosses[i] = (int) (Math.random() * 700 - 350);
								yCrosses[i] -= 1500;
							}

							GLES10.glScalef(100, 100, 100);
							GLES10.glTranslatef(0, 0, -0.8f);
							GLES10.glRotatef(180, 0, 0, 1);
							GLES10.glTranslatef(0, 0, -2);
							GLES10.glRotatef(-i * 9800f / nbCrosses, 0, 1, 0);

						}

						// Restores standard alpha blending and white color for everything drawn
						// later.
						GLES10.glBlendFunc(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
						GLES10.glColor4f(1, 1, 1, 1);

					}

					// Overlays are drawn in this order, so the dialog appears over both shops and
					// the pause screen.
					if (paused) {
						drawGamePuase();
					}

					if (showPropsShop) {
						drawPropsShop();
					}
					if (showGoldShop) {
						drawGoldShop();
					}

					if (showDialog) {
						drawDialog();
					}

				}
			}
		}
	}

	/**
	 * Reads one pixel at touch coordinates: y is flipped with 480 - y because GL rows start at the
	 * bottom. Returns the red byte as a signed Java byte, so values above 127 come back negative.
	 */
	public int makeBuffer(int x, int y) {
		PixelBuffer.position(0);
		GLES10.glReadPixels(x, 480 - y, 1, 1, GLES10.GL_RGB, GLES10.GL_UNSIGNED_BYTE, PixelBuffer);
		byte[] b = new byte[4];
		PixelBuffer.get(b);
		return b[0];
	}

	/**
	 * Depth test, blending and fog are turned off so the skybox only fills the background; the
	 * matrix push and pop keep its rotations away from the scene. Blending and depth test are
	 * turned back on at the end, but fog stays off.
	 */
	public void drawSkyBox(float angleX, float angle, float zangle) {
		GLES10.glDisable(GLES10.GL_DEPTH_TEST);
		GLES10.glDisable(GLES10.GL_BLEND);

		GLES10.glDisable(GLES10.GL_FOG);
		GLES10.glPushMatrix();
		GLES10.glLoadIdentity();
		GLES10.glRotatef(decAngleYInfini + angle, 1, 0, 0);
		GLES10.glRotatef(decAngleInfini + angleX, 0, 1, 0);
		GLES10.glRotatef(zangle, 0, 0, 1);
		GLES10.glTranslatef(0, 0.6f, 0);
		Track.skybox.draw();
		GLES10.glPopMatrix();

		boolean optEnable = LOW_END_DEVICE;

		GLES10.glEnable(GLES10.GL_BLEND);
		GLES10.glEnable(GLES10.GL_DEPTH_TEST);
	}

	/**
	 * Simulates one frame: destroys a fully worn ship, eases the camera angles, updates lap clocks
	 * and results, then moves the player and opponents and ranks them. It is skipped when stopped,
	 * in PAUSE, or before the start button is pressed.
	 */
	public void doPhysics(float x, float y, float z) {
		if (!stopAll) {
			if (state != PAUSE && !noStart) {
				// At wear 500 the ship is lost: its wear, ownership and refit are reset and saved,
				// and the frame ends early. Because state becomes LOSE, this block does not run
				// again.
				if ((Ship.shipWearDegree[vaisseau] >= 500) && state != LOSE) {
					state = LOSE;
					gameOver = true;
					hasShipDestoryed = true;
					player.drawExplosion1 = true;
					Ship.shipWearDegree[vaisseau] = 0;
					Ship.shipOwned[vaisseau] = 0;
					Ship.shipRefit[vaisseau] = 0;
					Menu.saveShips();
					Menu.saveShipWearDegree();
					Menu.saveShipRefit();
					return;
				} 
				// Waits until the explosion flag is cleared, then opens a dialog once whose
				// confirm action returns to the menu.
				if(hasShipDestoryed && !player.drawExplosion1)
				{
					hasShipDestoryed = false;
					makeDialog("飞机损毁严重，已无法继续比赛，是否重新解锁这架飞机重新加入比赛？", ACTION_DIALOG_BACK_MENU);
				}

				// y = 90 is passed to the player and opponents on every frame except in LOSE.
				if (state != LOSE) {
					y = 90;
				}

				// Player input is zeroed during the countdown (second below 0) and after any
				// result.
				if (state == LOSE || state == WIN || second < 0 || finished || gameOver) {
					x = 0;
					y = 0;
					z = 0;
					if (mode == INFINITE && gameOver && milli < 500) {
						player.flash.setTexture(ShipFactory.texFlashRed);
					}
				}


				// Eases the camera pitch toward the segment's pitch by 0.2 * delta of the gap
				// without overshooting: from 0 toward 10 with delta 1 it moves to 2, and with
				// delta 10 it lands on 10.
				float gAngleY = player.segment.getAngleY(player.mTz), vangleY = -(angleY - gAngleY); // on fait quelques trucs pour lerper l'angle y de la caméra
				if (angleY < gAngleY) {
					angleY += Math.min((delta * vangleY * 0.2f), vangleY);
				} else {
					angleY += Math.max((delta * vangleY * 0.2f), vangleY);
				}

				help -= help * 0.5f * delta;
				decY -= (decY - player.vyb) * 0.6f * delta;
				// Moves each offset toward 0 by at most 0.5 per frame: an offset of 30 with delta
				// 1 would move by 15 but is held to 0.5, giving 29.5.
				decAngleInfini -= Math.max(Math.min(decAngleInfini * 0.5f * delta, 0.5f), -0.5f);
				decAngleYInfini -= Math.max(Math.min(decAngleYInfini * 0.5f * delta, 0.5f), -0.5f);

				if (state != LOSE && state != WIN && second >= 0 && !finished && !gameOver) {

					// lapTime0 of 0 means the lap has not started; it is taken on the first racing
					// frame and after each NORMAL lap.
					if (lapTime0 == 0) {
						lapTime0 = getTime();
					}
					long now = getTime();
					// With 83450 ms elapsed, the minute is 83 / 60.0 = 1, the second is 83 % 60 =
					// 23, and the tenths are 834.
					lapMinute = (int) (((now - lapTime0) / 1000 / 60.0));
					lapSecond = (int) ((now - lapTime0) / 1000.0) % 60;
					lapDixieme = (int) ((now - lapTime0) / 100.0);

					// During the first 3 seconds of a lap the player leads, the gap shown is
					// ennemiTime0 - lapTime0. ennemiTime0 is taken on the first such frame and
					// cleared only when no opponent has z above 0.
					if (enTete && mode == NORMAL && ((lapMinute * 60 + lapSecond) < 3)) {
						if (ennemiTime0 == 0) {
							ennemiTime0 = getTime();
						}
						ennemiMinute = (int) (((ennemiTime0 - lapTime0) / 1000 / 60.0));
						ennemiSecond = (int) ((ennemiTime0 - lapTime0) / 1000.0) % 60;
						ennemiDixieme = (int) ((ennemiTime0 - lapTime0) / 100.0);
					}

					// INFINITE slowly raises the base speed and regenerates life up to 10. Life
					// below 0 ends the run, counted as WIN with gameOver set.
					if (mode == INFINITE) {
						player.params[3] += 0.0005f * delta;

						player.vieRestante += 0.1f * delta;

						player.vieRestante = Math.min(player.vieRestante, 10);
						if (player.vieRestante < 0) {
							gameOver = true;
							state = WIN;
						}
					}

					// Lap wrap: z moves back by tailleCircuit. Only NORMAL restarts the lap clock,
					// so the other modes keep a single running clock.
					if (player.z > Track.tailleCircuit) {
						if (mode == NORMAL) {
							lapTime0 = 0;
						}
						lastLapSecond = lapSecond;
						lastLapMinute = lapMinute;
						lastLapDixieme = lapDixieme;
						lapsDone++;
						if (lapsDone + 1 == nbLaps && mode == NORMAL) {
							last.play(1.0f, 1.0f);
						}
						// The old segment's angles move into the decAngle offsets and the new
						// segment's angles move out of them. The sums angleY + decAngleYInfini and
						// segment angle - decAngleInfini stay the same, so the skybox does not
						// jump.
						angleY -= player.segment.angleY;
						decAngleInfini -= player.segment.angle;
						decAngleYInfini += player.segment.angleY;
						player.nowOnZ(player.z - Track.tailleCircuit);
						angleY += player.segment.angleY;
						decAngleInfini += player.segment.angle;
						decAngleYInfini -= player.segment.angleY;
						enTete = true;
						// Opponents and launched missiles are shifted back by the same lap length.
						// enTete stays true only if no opponent ends up ahead.
						for (int i = 0; i < nbEnnemis; i++) {
							ennemis[i].nowOnZ(ennemis[i].z - Track.tailleCircuit);
							if (ennemis[i].missileLaunched) {
								ennemis[i].missile.nowOnZ(ennemis[i].missile.z - Track.tailleCircuit);
							}
							if (ennemis[i].z > player.z) {
								enTete = false;
							}
						}

						// When not leading, the gap shown is the time since the first opponent
						// crossed the line (ennemiTime1), which is then cleared for the next lap.
						if (!enTete) {
							long n = getTime();
							ennemiMinute = (int)(((n - ennemiTime1) / 1000 / 60.0));
							ennemiSecond = (int) ((n - ennemiTime1) / 1000.0) % 60;
							ennemiDixieme = (int) ((n - ennemiTime1) / 100.0);
						}
						ennemiTime1 = 0;

						if (player.missileLaunched) {
							player.missile.nowOnZ(player.missile.z - Track.tailleCircuit);
						}

					} else if (mode == NORMAL && lapsDone == nbLaps - 1 && player.z > Track.tailleCircuit - 16) {
						finished = true;
						if (pos == 1) {
							state = WIN;
						}
						else
						{
							state = LOSE;
						}
					} else if (mode == PURSUIT && player.z > ennemis[0].z + 30) {
						state = WIN;
					} else if (mode == PURSUIT && player.z < ennemis[0].z - 30) {
						state = LOSE;
						gameOver = true;
					}
				}
				// restart sets the music volume to 0; during second -3 it rises with milli / 1000
				// toward 1, and at second -2 it is set to full.
				if (second == -3 && minute == 0 && mustDo(1, 2000)) {
					if (MusicManager.musicOn) {
						MusicManager.getMediaPlayer().start();
					}
				}

				// Plays the 3, 2, 1 voice in the first half of each negative second, and the go
				// sound after 100 ms of second 0.
				if (second < 0 && milli < 500 && mustDo(2, 600)) {
					if (second == -3) {
						go3.play(1.0f, 1.0f);
					} else if (second == -2) {
						go2.play(1.0f, 1.0f);
					} else if (second == -1) {
						go1.play(1.0f, 1.0f);
					}
				}
				else if (second == 0 && minute == 0 && milli > 100 && mustDo(3, 3000)) {
					go.play(1.0f, 1.0f);

				}
				if (second == -3 && minute == 0) {
					if (MusicManager.musicOn) MusicManager.getMediaPlayer().setVolume(milli / 1000.0f, milli / 1000.0f);
				}
				if (second == -2 && minute == 0 && milli < 500 && mustDo(2, 900)) {
					if (MusicManager.musicOn)MusicManager.getMediaPlayer().setVolume(1, 1);
				}


				player.doPhysics(x, y, z, delta);

				if (eng != null) {
					// Engine pitch follows speed: vzb / 1.5, kept between 0.5 and 2, so vzb 1.2
					// plays at rate 0.8.
					eng.setRate(Math.min(2.0f, Math.max(0.5f, player.vzb/1.5f)));
				}
				// Any of the three boost pads sets speed to base + 0.7 for the player; opponents
				// get base + 0.9 below.
				if ((
						player.isOn(Track.boost[0]) || player.isOn(Track.boost[1]) || player.isOn(Track.boost[2])
				)) {
					player.vzb = player.params[3]+0.7f;
					if (mustDo(4, 500)) {
						acc.play(1.0f);
					}
				}


				boolean oneHasAdvenced = false;
				for (int i = 0; i < nbEnnemis; i++) {
					// Opponents steer with -5 * x, which pulls them toward x = 0: at x = 2 the
					// input is -10.
					ennemis[i].doPhysics(0, y, (-5 * ennemis[i].x), delta);// ennemis moins nerveux
					if (ennemis[i].isOn(Track.boost[0]) || ennemis[i].isOn(Track.boost[1]) || ennemis[i].isOn(Track.boost[2])) {
						ennemis[i].vzb = ennemis[i].params[3] + 0.9f;
					}

					// Plays the passing sound at lower volume when an opponent near the player (2
					// behind to 3 ahead in z) is going over 1.2 times the player's speed.
					if (ennemis[i].vzb > player.vzb * 1.2f && ennemis[i].z >= player.z - 2 && ennemis[i].z <= player.z + 3
							&& mustDo(9, 500)) {
						acc.play(0.75f);
					}

					if(ennemis[i].z > 0)
					{
						oneHasAdvenced = true;
					}

					// Records when the first opponent passes the lap line; the lap wrap above
					// reads this time and clears it.
					if (ennemis[i].z > Track.tailleCircuit && ennemiTime1 == 0) {
						ennemiTime1 = getTime();
					}
				}
				// ennemiTime0 is cleared only while every opponent is still at z 0 or below.
				if(!oneHasAdvenced)
				{
					ennemiTime0 = 0;
				}



				for (int i = 0; i < nbEnnemis; i++) {
					if (ennemis[i].collide(player)) {
						BrironixTools.vibrate();
					}
				}

				// Position counts the opponents ahead by z, with mTz breaking ties, so two
				// opponents ahead gives pos 3. Opponents are collided with each other only while
				// they are between 2 behind and 20 ahead of the player.
				if (!finished) {
					pos = 1;
					for(int i = 0; i < nbEnnemis; i++) {
						if(ennemis[i].z > player.z - 2 && ennemis[i].z < player.z + 20)
						{
							for(int j = i + 1; j < nbEnnemis; j++)
								ennemis[i].collide(ennemis[j]);
						}
						if ((ennemis[i].z > player.z) || ((ennemis[i].z == player.z) && (ennemis[i].mTz > player.mTz))) {
							pos++;
						}
					}
				}

				if (mustDo(10, 50)) {
					ShipFactory.changeParticules();
				}
			}
		}
	}

	/**
	 * Returns the globalTime field of Brironix2D3D; all lap and gap timestamps use it.
	 */
	private long getTime() {
		return globalTime;
	}


	public int getState() {
		return state;
	}

	/**
	 * Rebuilds the current track and every ship's model, missile and mine while keeping their z
	 * positions, then restarts the engine loop and the music. It needs concurrents from an earlier
	 * restart. During a race it puts state into PAUSE, which the next touch release ends.
	 */
	public void reLoadTrack() {
		defColor = 4;
		defColor2 = 6;

		System.out.println("c'est parti, on recharge");

		System.out.println("allez hop, la piste");
		Track.init(circuitId);
		for (Ship v : concurrents) {
			ShipFactory.reMakeShip(v);
			v.missile = ShipFactory.makeShip(5);
			v.missileobj = v.missile;
			v.mine = ShipFactory.makeShip(6);
			v.missile.params[3] = player.params[3] + 1.4f;
			v.mine.params[3] = 0;
			v.setZ(v.z);
		}
		Track.playerIsThereNow(player.z);
		eng = engine.playContinuous(0.15f);
		// on relance la musique

		MusicManager.play();

		System.out.println("jviens de relancer le moteur");
		if (state == PLAY) {
			state = PAUSE;
		}
	}

	/**
	 * Builds a fresh race for mode on circuitId, or does nothing when circuitId is -1. It resets
	 * every clock and offset, creates the player and opponents, gives each ship a missile and a
	 * mine, picks music, and leaves state PLAY with the props shop open.
	 */
	public void restart(int mode) {
		if (circuitId != -1) 
		{

			// The race stays frozen on the props shop until its start button clears noStart.
			noStart = true;
			showPropsShop = true;
			loading = true;

			defColor = 4;
			defColor2 = 6;

			System.out.println("c'est parti, on restart");
			InGame.mode = mode;
			Tracks.currentMode = mode;
			ennemiTime1 = 0;
			lapSecond = 0;
			lapMinute = 0;
			lapDixieme = 0;
			lapTime0 = 0;

			enTete = false;

			ennemiSecond = 0;
			ennemiMinute = 0;
			ennemiDixieme = 0;
			ennemiTime0 = 0;
			decY = 0;
			decAngleInfini = 0;
			decAngleYInfini = 0;
			help = 0;
			lapsDone = 0;
			gameOver = false;
			System.out.println("allez hop, la piste");
			Track.init(circuitId);
			if (mode == NORMAL) {
				nbEnnemis = nbEnnemisNormal;
			}
			else if (mode == PURSUIT) {
				nbEnnemis = 1;
			}
			else if (mode == INFINITE) {
				nbEnnemis = 0;
			}

			nbConcurrents = nbEnnemis + 1;

			// Both arrays are replaced on every restart; opponents fill concurrents first and the
			// player takes the last slot.
			ennemis = new Ship[nbEnnemis];
			concurrents = new Ship[nbConcurrents];

			hasShipDestoryed = false;

			finished = false;

			lastTrack = circuitId;
			lastMode = mode;

			scoreInfini = 0;
			lastZT = 0;
			penalties = 0;

			// countdown starts before zero
			second = -4;
			minute = 0;
			milli = 0;
			br = 0;
			bri = 0;

			System.out.println("bon, on va creer le player");
			player = ShipFactory.makeShip(vaisseau);

			// A refitted ship gets 6% more on params 1, 3 and 4: a base speed of 1.5 becomes 1.59.
			if (Ship.shipRefit[vaisseau] == 1) {
				player.params[3] = player.params[3] * 1.06f;
				player.params[4] = player.params[4] * 1.06f;
				player.params[1] = player.params[1] * 1.06f;
			}

			player.isPlayer = true;
			player.x = 1;
			player.setZ(1);
			// INFINITE uses a base speed of 1.4 in both demo and full builds and starts in the
			// middle lane.
			if (mode == INFINITE) {
				player.params[3] = TurboFlyHDActivity.isDemo ? 1.4f : 1.4f;
				player.x = 0;
			}
			player.vieRestante = 10;

			// on gen les ennemis
			System.out.println("puis les ennemis aussi");

			// PURSUIT uses one opponent, model 3 when the player flies ship 2 and model 2
			// otherwise. Its speed comes from the level tables when Tracks.mode is 0, otherwise 2%
			// above the player's. It starts at z 6.
			if (mode == PURSUIT) {
				for (int i = 0; i < nbEnnemis; i++) {
					ennemis[i] = ShipFactory.makeShip((vaisseau == 2 ? 1 : 0) + 2);
					ennemis[i].x = -1;
					ennemis[i].params[2] = 1.2f;

					ennemis[i].params[1] = 0.2f;
					if(Tracks.mode==0)
						ennemis[i].params[3] = (float)(ShipFactory.defaultParams[Tracks.lvlBaseship[Tracks.currentLvl]][3]
										*Tracks.lvlSpeed[Tracks.currentLvl]+i*0.01f);
					else
						ennemis[i].params[3] = player.params[3] * (1.02f + i * 0.01f);
					ennemis[i].params[4] = player.params[4] * (1.21f + i * 0.2f);
					ennemis[i].setZ(6 + i * 2);
					concurrents[i] = ennemis[i];
				}
			} else {
				// NORMAL opponents cycle through models 0 to 4 and alternate lanes -2 and 2.
				// Outside Tracks.mode 0 each gets the player's base speed plus 0.007 per index, so
				// opponent 3 with a base of 1.5 gets 1.521 and starts at z 9.
				for (int i = 0; i < nbEnnemis; i++) {
					ennemis[i] = ShipFactory.makeShip(i % 5);

					ennemis[i].x = ((i % 2) * 4 - 2);
					ennemis[i].params[2] = 1.2f;

					ennemis[i].params[1] = 0.2f;
					if(Tracks.mode==0)
						ennemis[i].params[3] = (float)(ShipFactory.defaultParams[Tracks.lvlBaseship[Tracks.currentLvl]][3]*0.96
									*Tracks.lvlSpeed[Tracks.currentLvl])+i*0.007f;
					else
						ennemis[i].params[3] = player.params[3] * 1.0f + i * 0.007f;
					ennemis[i].params[4] = player.params[4] * (1.2f + i * 0.2f);
					ennemis[i].setZ(3 + i * 2);
					concurrents[i] = ennemis[i];
				}
			}
			concurrents[nbConcurrents - 1] = player;

			// Every ship, the player included, gets a missile of model 5 that is 1.4 faster than
			// the player's base speed, a still mine of model 6, and a random height between 0.05
			// and 0.15.
			for (Ship v : concurrents) {
				v.missile = ShipFactory.makeShip(5);
				v.missileobj = v.missile;
				v.mine = ShipFactory.makeShip(6);
				v.missile.params[3] = player.params[3] + 1.4f;
				v.mine.params[3] = 0;
				v.yb = (float) (0.05f+Math.random()/10.0f);
			}


			angleX = 0;
			angleY = 0;

			// The fog color is taken from segment 20 of the newly initialised track.
			GLES10.glFogfv(GLES10.GL_FOG_COLOR, Track.getSegments(20).getFog(0), 0);

			System.out.println("la musique");
			// lance la prochaine musique
			if (MusicManager.musicOn) {
				
				// r picks the track and the start offset: [0, 6) normally, and [0, 17) in NORMAL
				// outside the demo. Values 0–9 start at the top, 10–16 seek into the song.
				int r = (int)(6.0*Math.random());
				if(mode==NORMAL)
				{
					r = (int)((TurboFlyHDActivity.isDemo ? 6.0 : 17.0)*Math.random());
				}
				if(r<3)
				{
					MusicManager.prepare("c2.MP3", true);
				}else if(r<6)
				{
					MusicManager.prepare("c3.MP3", true);
				}else if(r<10)
				{
					MusicManager.prepare("fuzion.MP3", true);
				}
				else if(r<12)
				{
					MusicManager.prepare("c2.MP3", true);
					MusicManager.getMediaPlayer().seekTo(142000);
				}else if(r<14)
				{
					MusicManager.prepare("c3.MP3", true);
					MusicManager.getMediaPlayer().seekTo(85000);
				}else if(r<16)
				{
					MusicManager.prepare("c2.MP3", true);
					MusicManager.getMediaPlayer().seekTo(85000);
				}
				else if(r<17)
				{
					MusicManager.prepare("c3.MP3", true);
					MusicManager.getMediaPlayer().seekTo(173000);
				}
				// Music starts silent; doPhysics raises the volume during the countdown.
				MusicManager.getMediaPlayer().setVolume(0, 0);
			}


			System.out.println("c bon on est pret");

			loading = false;

			// The engine loop is started again here, so each restart calls playContinuous once
			// more.
			eng = engine.playContinuous(0.15f);
			System.out.println("jviens de lancer le moteur");
			state = PLAY;

			// Clearing hasDrawnOnce means the next LOAD state again waits one frame before calling
			// restart.
			hasDrawnOnce = false;


		}
	}


	/**
	 * Fonts and sounds are created only the first time, under Text.initDone and soundInitialised.
	 * Sprites, textures, ships, track data and digit glyphs are created on every call, and prop
	 * counts are reloaded from storage.
	 */
	@Override
	public void surfaceCreated()
	{
		{
			if (!Text.initDone) {
				Font font0 = new Font("font0.ttf");
				Text.init(font0, new Font("font0.ttf"));
			}
			PixelBuffer.order(ByteOrder.nativeOrder());

			WDBack = new Sprite(300, 80, "wdback.png", true, 1);

			go321 = new Sprite[4];

			go321[0] = new Sprite(256, 128, "go.png", true, 0);
			go321[3] = new Sprite(128, 128, "go3.png", true, 0);
			go321[2] = new Sprite(128, 128, "go2.png", true, 0);
			go321[1] = new Sprite(128, 128, "go1.png", true, 0);

			// Only two streak textures exist; streak i reuses texture i % 2 at a size growing with
			// i, so streak 10 is 23 by 260.
			cross[0] = new Sprite(20, 200, "cross3.png", true, 0);
			cross[1] = new Sprite(21, 306, "cross4.png", true, 0);
			for (int i = 2; i < nbCrosses; i++) {
				cross[i] = new Sprite(i * 2 + 3, i * 6 + 200, cross[i % 2].texture, true);
			}

			// Streaks start at a random x in [-350, 350) and a y in [-1800, -300), spreading them
			// out before the first frame.
			for (int i = 0; i < nbCrosses; i++) {
				xCrosses[i] = (int) (Math.random() * 700 - 350);
				yCrosses[i] = (int) (Math.random() * 1500) - 1800;
			}

			sprites.put("bt", new Sprite(800, 480, "bt.png", 1));
			sprites.put("dialog_bg", new Sprite(680, 300, "dialog_bg.png", 1));
			sprites.put("dialog_ok", new Sprite(107, 63,  "dialog_ok.png", 1));
			sprites.put("dialog_ok1", new Sprite(107, 63,  "dialog_ok1.png", 1));
			sprites.put("dialog_x", new Sprite(22, 22, "dialog_x.png", 1));


			sprites.put("goldShop", new Sprite(800, 480, "goldshop.png", 1));
			sprites.put("smallSelect", new Sprite(214, 196, "smallselect.png", 1));
			sprites.put("bigSelect", new Sprite(286, 465, "bigselect.png", 1));
			sprites.put("midSelect", new Sprite(214, 389, "midselect.png", 1));


			sprites.put("propsShop", new Sprite(800, 480, "propsshop.png", 1));
			sprites.put("propsShop_1", new Sprite(800, 480, "propsshop_1.png", 1));
			sprites.put("clickGet", new Sprite(134, 41, "clicktoget.png", 1));
			sprites.put("imgDouble", new Sprite(71, 64, "double.png", 1));
			sprites.put("firstDouble", new Sprite(112, 60, "firstdouble.png", 1));
			sprites.put("firstDouble2", new Sprite(233, 95, "firstdouble.png", 1));
			sprites.put("startGame", new Sprite(233, 95, "startgame.png", 1));
			sprites.put("startGame1", new Sprite(233, 95, "startgame1.png", 1));
			img_gold = new Sprite(30, 30, "gold.png", true, 1);

			vie = new Sprite(40, 4, "vie.png", true, 1);
			mort = new Sprite(39, 3, "mort.png", true, 1);
			close = new Sprite(64, 64, "close.png", true, 1);

			miss1 = new Sprite(80, 80, "missico.png", true, 0);
			miss2 = new Sprite(80, 80, "miss2ico.png", true, 0);
			mines = new Sprite(80, 80, "minesico.png", true, 0);
			boost = new Sprite(80, 80, "boostico.png", true, 0);

			sprites.put("boost", new Sprite(80, 80, "m_boost.png", 1));
			sprites.put("landmine", new Sprite(80, 80, "landmine.png", 1));
			sprites.put("missle1", new Sprite(80, 80, "missle1.png", 1));
			sprites.put("missle2", new Sprite(80, 80, "missle2.png", 1));
			sprites.put("propsBack", new Sprite(144, 116, "propsback.png", 1));

			sprites.put("pauseBG", new Sprite(800, 480, "game_pause_bg.png", 1));
			sprites.put("game_continue", new Sprite(169, 55, "game_continue.png", 1));
			sprites.put("game_back_menu", new Sprite(169, 55, "game_back_menu.png", 1));

			rect = new Sprite(400, 128, "rect.png", true, 0);

			textures = new int[4];
			GLES10.glGenTextures(4, textures, 0);


			SectionTypesBuilder.init();

			ShipFactory.loadShips();

			sprites.create("lock1", "lock.png", 0, 0, 96, 96, true, true);

			if (!soundInitialised) {
				// Gives ennemis an array (empty while nbEnnemis is 0) before any restart runs.
				ennemis = new Ship[nbEnnemis];

				new SoundManager();
				bip1 = SoundManager.singleton.createSoundFile("smenu.wav");
				go = SoundManager.singleton.createSoundFile("go1.wav");
				go3 = SoundManager.singleton.createSoundFile("three.wav");
				go2 = SoundManager.singleton.createSoundFile("two.wav");
				go1 = SoundManager.singleton.createSoundFile("one.wav");
				last = SoundManager.singleton.createSoundFile("last.wav");
				acc = SoundManager.singleton.createSoundFile("acc.wav");
				engine = SoundManager.singleton.createSoundFile("engine.wav");
				blam = SoundManager.singleton.createSoundFile("blam.wav");
				blip = SoundManager.singleton.createSoundFile("blip1.wav");

				missw = SoundManager.singleton.createSoundFile("miss.wav");
				expl = SoundManager.singleton.createSoundFile("sexpl.wav");
				boostsnd = SoundManager.singleton.createSoundFile("boost.wav");
				minesnd = SoundManager.singleton.createSoundFile("mine.wav");

			}

			Track.staticInit();

			// Digits and signs are rendered ahead of time for each color the HUD uses, with
			// defColor taken as it is at this moment.
			for (int i = 0; i < 10; i++) {
				Text.prepareNb(i, SIZENB, defColor);
				Text.prepareNb(i, SIZENB, 5);
				Text.prepareNb(i, SIZENB, 7);
			}
			Text.prepare(".", 7, defColor, 0);
			Text.prepare(".", 7, 5, 0);
			Text.prepare(".", 7, 7, 0);
			Text.prepare("+" , SIZENB, 5, 0);
			Text.prepare("-", SIZENB, 7, 0);
			Text.prepare("/", 30, defColor, 0);
			Text.prepare(Messages.getString(R.string.InGameS54), 20, defColor, 0);
			Text.prepare(Messages.getString(R.string.InGameS55), 24, defColor, 0);
			Text.prepare(Messages.getString(R.string.InGameSPosition), 20, defColor, 0);
			Text.prepare(Messages.getString(R.string.InGameS57), 20, defColor, 0);

			soundInitialised = true;

			// Prop counts are read from storage here, so each new surface starts with the saved
			// values.
			readPropsNum();


		}
	}

	@Override
	public void setMatrix3D(){
		super.setMatrix3D();
		// offsets below are 16.16 fixed-point values
		if (cockpitView) {
			GLES10.glRotatef(player.angleZ * 0.5f, 0, 0, 1);
			GLES10.glTranslatex(0, -32768, -131072);
		} else {
			GLES10.glRotatef(player.angleZ * 0.15f, 0, 0, 1);
			GLES10.glTranslatex(0, -157286, -131072);

		}
		GLES10.glRotatef(-170, 1, 0, 0);
		if (!cockpitView) {
			// The chase camera slides sideways by (angleZ / 10 - x) / 10: with angleZ 20 and x 1
			// that is 0.1, sent as -6553.
			GLES10.glTranslatex(-(int)(65536.0f * ((player.angleZ/10-player.x)/10)), -45875, 13107);
		} else {
			GLES10.glTranslatex(0, 58982, -170393);
		}

		// effacc rises toward the speed above base (plus 0.5) only when speed is more than 0.2
		// over base, and otherwise decays. Above 0.01 it pulls the camera back by 0.3 * effacc,
		// and setMatrix2D uses it to zoom the HUD.
		if (player.vzb>player.params[3]+0.2f) {
			effacc += (player.vzb+0.5f-player.params[3]-effacc)*0.3f*delta;
		} else {
			effacc -= effacc*0.6f*delta;
		}
		if (effacc>0.01) {
			GLES10.glTranslatex(0,  0, (int)(65536.0f * (-effacc*0.3f)));
		}
	}

	@Override
	public void setMatrix2D() {
		super.setMatrix2D();
		effblam -= effblam * 0.6f * delta;
		// Moves the origin to the screen centre, so HUD coordinates are touch coordinates minus
		// (400, 240), as the pause buttons show: touched at x 202, drawn at -400 + 202.
		GLES10.glTranslatex((int)(65536.0f * (width2D / 2.0f)), (int)(65536.0f * (height2D / 2.0f)), 0);
		// The HUD grows by 8% per unit of effacc while not paused.
		if ((effacc > 0.1) && !paused) {
			GLES10.glScalef((effacc * 0.08f + 1), (effacc * 0.08f + 1), (effacc * 0.08f + 1));
		} else if (paused) {
			GLES10.glScalef(1, 1, 1);
		}
		// While effblam is above 0.1 the HUD shakes with a random walk scaled by 14; once it
		// decays, the offset eases back to 0.
		if (effblam > 0.1) {
			effblamx += (Math.random() - 0.5f) * 1.6f * delta;
			effblamy += (Math.random() - 0.5f) * 1.6f * delta;
		} else {
			effblamx -= effblamx * 1.6f * delta;
			effblamy -= effblamy * 1.6f * delta;
		}
		GLES10.glTranslatef(effblamx * 14, effblamy * 14, 0);
	}

	/**
	 * Touch-down only steers and highlights buttons; purchases, launches and menu changes wait for
	 * doTouchUp.
	 */
	public void doTouchDown(float x, float y, Context context) {
		if (screenshotMode) {
			stopAll = !stopAll;
		}
		// With controlMode 1 the left half steers -30 and the right half +30, except in the box x
		// > 640, 32 < y < 160. Holding a weapon changes this only for BlackBerry with controlMode
		// 1, where a touch in x > 640, 176 < y < 304 does not steer.
		if (player.hasWeapon != 0) {
			if ((((controlMode == 1) && !TurboFlyHDActivity.blackberry) || !(x > 640) || !(y > 176) || !(y < 304)) && !(((controlMode == 1) && !TurboFlyHDActivity.blackberry) && ((x > 640) && (y > 32)) && (y < 160))) {
				if ((x < 400) && (controlMode == 1)) {
					lastZT = -30;
				} else if ((x > 400) && (controlMode == 1)) {
					if (!(((x > 640) && (y > 32)) && (y < 160))) {
						lastZT = 30;
					}
				}
			}
		} else if ((x < 400) && (controlMode == 1)) {
			lastZT = -30;
		} else if ((x > 400) && (controlMode == 1)) {
			if (!(((x > 640) && (y > 32)) && (y < 160))) {
				lastZT = 30;
			}
		}

		// The pause buttons are highlighted only when no dialog or shop is open on top.
		if (paused && !showDialog && !showPropsShop && !showGoldShop)
		{
			gamePauseState = -1;
			if (x > 202 && x < 370 && y > 241 && y < 296 )// pause back_menu
			{
				gamePauseState = 0;
			}
			else if (x > 472 && x < 640 && y > 241 && y < 296)// pause continue
			{
				gamePauseState = 1;
			}
		}

		if (showDialog)
		{
			dialogState = -1;
			if (x > 599 && x < 700 && y > 299 && y < 356 )// 确定
			{
				dialogState = 0;
			}
		}

		// Boxes are tested in order and the first match wins. Index 0 buys BOOST, 1 MISSILE2, 2
		// MISSILE1, 3 MINES, 4 opens the gold shop and 5 starts the race, as doPropsShopLogic maps
		// them.
		if (showPropsShop && !showDialog) 
		{
			propsShopState = -1;
			if (x > 22 && x < 262 && y > 158 && y < 238)// 超能加速
			{
				propsShopState = 0;
			}
			else if(x > 307 && x < 547 && y > 158 && y < 238)//双核导弹
			{
				propsShopState = 1;
			}
			else if(x > 22 && x < 262 && y > 374 && y < 454)//毁灭导弹
			{
				propsShopState = 2;
			}
			else if(x > 307 && x < 547 && y > 374 && y < 454)//诡计地雷
			{
				propsShopState = 3;
			}  
			else if(x > 549 && x < 787 && y > 17 && y < 434)// gold shop
			{
				propsShopState = 4;
			} 
			else if(x > 600 && x < 800 && y > 437 && y < 480)//开始游戏
			{
				propsShopState = 5;
			}
		}

		// Gold shop boxes 0 to 5 become sendMessage(2) to sendMessage(7) in doGoldShopLogic.
		if (showGoldShop && !showDialog) 
		{
			goldShopState = -1;
			if (x > 18 && x < 189 && y > 47 && y < 200)
			{
				goldShopState = 0;
			}
			else if(x > 212 && x < 383 && y > 47 && y < 200)
			{
				goldShopState = 1;
			}
			else if(x > 18 && x < 189 && y > 238 && y < 391)
			{
				goldShopState = 2;
			}
			else if(x > 213 && x < 384 && y > 238 && y < 391)
			{
				goldShopState = 3;
			}  
			else if(x > 405 && x < 576 && y > 46 && y < 392)
			{
				goldShopState = 4;
			} 
			else if(x > 604 && x < 775 && y > 47 && y < 393)
			{
				goldShopState = 5;
			}
		}
	}


	public void doTouchUp(float x, float y, Context context) {
		// Any release ends the PAUSE state set by reLoadTrack.
		if (state == PAUSE) {
			state = PLAY;
		}

		// Releasing a finger stops touch steering.
		if (controlMode == 1) {
			lastZT = 0;
		}
		if (paused && !showDialog && !showPropsShop)
		{
			if (x > 202 && x < 370 && y > 241 && y < 296 )// pause back_menu
			{
				gamePauseState = -1;
				paused = false;
				// Leaving an INFINITE run above the level's target score goes through doWinLose;
				// otherwise the menu is loaded.
				if (mode == InGame.INFINITE && scoreInfini > Tracks.lvlScore[Tracks.currentLvl]) {
					TurboFlyGLSurface.doWinLose();
				}else if(TurboFlyGLSurface.menu != null){
					TurboFlyGLSurface.state = TurboFlyGLSurface.MENU;
					TurboFlyGLSurface.menu.load();
				}
			}
			else if (x > 472 && x < 640 && y > 241 && y < 296)// pause continue
			{
				gamePauseState = -1;
				paused = false;
			}
		}

		if (showDialog)
		{
			// Confirm clears showDialog before doDialogAction runs, so an action that opens
			// another dialog stays visible. The close box dismisses the dialog without any action.
			if (x > 599 && x < 700 && y > 299 && y < 356 )// 确定
			{
				dialogState = -1;
				showDialog = false;
				wll_buy = false;
				doDialogAction();
			}
			else if (x > 670 && x < 748 && y > 86 && y < 160)// 关闭
			{
				dialogState = -1;
				showDialog = false;
				wll_buy = false;
			}
		}



		// In-race buttons work only from second 1 on, after the go sprite's second, while racing
		// and not paused.
		if (state == PLAY && second > 0 && !paused) {

			String msg = "";
			// Launches a MISSILE2 when the cooldown allows and one is left. At zero it pauses and
			// offers to buy 10: if gold covers 1300000 the dialog buys directly, otherwise its
			// action is Menu.getBuyAction for the shortfall, e.g. 1000000 with 300000 gold.
			if ((x > 3)&&(x < 103)&&(y > 170)&&(y < 270)) {//双核导弹
				if (canLaunch && propsNum[0] > 0) {
					player.launchWeapon(Ship.MISSILE2);

					propsNum[0]--;
					canLaunch = false;
					Menu.saveProps();
				}
				else if (propsNum[0] == 0) {
					paused = true;

					if (Menu.gold >= 1300000) {
						msg = "是否消耗1300000金币购买10个\"双核导弹\"";
						setDialogMsg(msg, ACTION_DIALOG_BUY_MISSLE2);
					}
					else
					{

						// With Menu.FUCKFLAG the message shows the price and amount from
						// Menu.getFeeInfo and switches the confirm art through wll_buy. While
						// Menu.hasBuyGold is 0, an extra note is appended.
						if(Menu.FUCKFLAG)
						{
							int[] info = Menu.getFeeInfo(Menu.getBuyAction(1300000 - Menu.gold));
							msg = "10个\"双核导弹\"需要1300000，现有金币" + Menu.gold + ",是否花费"+info[0] + "元购买"+
									info[1] +"金币？";
							wll_buy=true;
						}else{
							msg = "10个\"双核导弹\"需要1300000，现有金币" + Menu.gold + ",是否获取更多金币？";
						}
						if (Menu.hasBuyGold == 0) {
							msg += "(首充双倍)";
						}
						setDialogMsg(msg, Menu.getBuyAction(1300000 - Menu.gold));
					}

					showDialog = true;

				}
			}
			else if ((x>3)&&(x<103)&&(y>293)&&(y<393)){//毁灭导弹
				if (canLaunch && propsNum[1] > 0) {
					player.launchWeapon(Ship.MISSILE1);
					propsNum[1]--;
					canLaunch = false;
					Menu.saveProps();
				}
				else if (propsNum[1] == 0) {
					paused = true;

					if (Menu.gold >= 1200000) {
						msg = "是否消耗1200000金币购买10个\"毁灭导弹\"";
						setDialogMsg(msg, ACTION_DIALOG_BUY_MISSLE1);
					}
					else
					{
						if(Menu.FUCKFLAG)
						{
							int[] info = Menu.getFeeInfo(Menu.getBuyAction(1200000 - Menu.gold));
							msg = "10个\"毁灭导弹\"需要1200000，现有金币" + Menu.gold + ",是否花费"+info[0] + "元购买"+
									info[1] +"金币？";
							wll_buy=true;
						}else{
							msg = "10个\"毁灭导弹\"需要1200000，现有金币" + Menu.gold + ",是否获取更多金币？";
						}
						if (Menu.hasBuyGold == 0) {
							msg += "(首充双倍)";
						}
						setDialogMsg(msg, Menu.getBuyAction(1200000 - Menu.gold));
					}

					showDialog = true;

				}
			}
			else if((x>687)&&(x<800)&&(y>81)&&(y<181)){//武器
				if (player.hasWeapon !=0) {
					player.launchWeapon();

					if ((player.hasWeapon == Ship.MISSILE1) || (player.hasWeapon == Ship.MISSILE2)) {
						canLaunch = false;
					}
				}
			}
			else if((x>687)&&(x<800)&&(y>186)&&(y<286)){//超能加速
				if (canUseBoost && propsNum[2] > 0) {
					player.launchWeapon(Ship.BOOST);
					propsNum[2]--;
					canUseBoost = false;
					Menu.saveProps();
				}
				else if (propsNum[2] == 0 && canLaunch)
				{
					paused = true;

					if (Menu.gold >= 1000000) {
						msg = "是否消耗1000000金币购买10个\"超能加速\"";
						setDialogMsg(msg, ACTION_DIALOG_BUY_BOOST);
					}
					else
					{
						if(Menu.FUCKFLAG)
						{
							int[] info = Menu.getFeeInfo(Menu.getBuyAction(1000000 - Menu.gold));
							msg = "10个\"超能加速\"需要1000000，现有金币" + Menu.gold + ",是否花费"+info[0] + "元购买"+
									info[1] +"金币？";
							wll_buy=true;
						}else{
							msg = "10个\"超能加速\"需要1000000，现有金币" + Menu.gold + ",是否获取更多金币？";
						}
						if (Menu.hasBuyGold == 0) {
							msg += "(首充双倍)";
						}
						setDialogMsg(msg, Menu.getBuyAction(1000000 - Menu.gold));
					}
					showDialog = true;
				}
			}

			else if((x>687)&&(x<800)&&(y>304)&&(y<404)){//诡计地雷
				if (propsNum[3] > 0) {
					player.launchWeapon(Ship.MINES);
					propsNum[3]--;
					Menu.saveProps();

				}
				else if(propsNum[3] == 0){
					paused = true;
					if (Menu.gold >= 600000) {
						msg = "是否消耗600000金币购买10个\"诡计地雷\"";
						setDialogMsg(msg, ACTION_DIALOG_BUY_LAND_MINE);
					}
					else
					{
						if(Menu.FUCKFLAG)
						{
							int[] info = Menu.getFeeInfo(Menu.getBuyAction(600000 - Menu.gold));
							msg = "10个\"诡计地雷\"需要600000，现有金币" + Menu.gold + ",是否花费"+info[0] + "元购买"+
									info[1] +"金币？";
							wll_buy=true;
						}else{
							msg = "10个\"诡计地雷\"需要600000，现有金币" + Menu.gold + ",是否获取更多金币？";
						}
						if (Menu.hasBuyGold == 0) {
							msg += "(首充双倍)";
						}
						setDialogMsg(msg, Menu.getBuyAction(600000 - Menu.gold));
					}

					showDialog = true;
				}
			}
		}


		// The shops act on the state recorded at touch-down, so a press that began on a box
		// triggers it wherever the finger is released.
		if (showPropsShop && !showDialog) 
		{
			doPropsShopLogic();
		}
		if (showGoldShop && !showDialog) 
		{
			doGoldShopLogic();
		}

	}

	/**
	 * Race reward. In NORMAL, first place on level 3 earns 10000 + 4000 * 3 = 22000; places beyond
	 * 3 earn nothing. INFINITE pays by score band, with 2000 or less paying nothing. PURSUIT pays
	 * only on WIN.
	 */
	public static int getAddGold()
	{
		// INFINITE band edges: a score of 5000 pays 500 and 5001 pays 2000.
		int gold = 0;

		if(mode == NORMAL)
		{
			switch(pos)
			{
				case 1:
					gold = 10000 + 4000 * Tracks.currentLvl;
					break;
				case 2:
					gold = 5000 + 2000 * Tracks.currentLvl;
					break;
				case 3:
					gold = 3000 + 1000 * Tracks.currentLvl;
					break;
			}
		}
		else if(mode == INFINITE)
		{
			if (scoreInfini > 2000 && scoreInfini <= 5000) {
				gold = 500;
			} else if (scoreInfini > 5000 && scoreInfini <= 10000) {
				gold = 2000;
			} else if (scoreInfini > 10000) {
				gold = 10000;
			}
		}
		else if(mode == PURSUIT)
		{
			if (state == WIN) {
				gold = 5000 + 1000 * Tracks.currentLvl;
			}else{
				gold = 0;
			}
		}

		return gold;
	}

	/**
	 * Shows the four prop counts beside their icons, with indexes 0 and 1 in the left column and 2
	 * and 3 in the right.
	 */
	public void drawMyProps() {
		// 导弹
		sprites.draw("propsBack", -427, -90);
		sprites.draw("missle1", -427 + 30, -90 + 20, 80, 80);
		Text.draw("×" + propsNum[0], -100 - 227, 0, 26, 4);

		sprites.draw("propsBack", -427, 33);
		sprites.draw("missle2", -427 + 30, 33 + 20, 80, 80);
		Text.draw("×" + propsNum[1], -100 - 227, 90 + 33, 26, 4);


		sprites.draw("propsBack", 259, -94);
		sprites.draw("boost", 259 + 30, -94 + 20, 80, 80);
		Text.draw(propsNum[2] + "×", 359 - 90, -4, 26, 4);

		sprites.draw("propsBack", 261, 24);
		sprites.draw("landmine", 261 + 30, 24 + 20, 80, 80);
		Text.draw(propsNum[3] + "×", 359 - 88, 90 + 24, 26, 4);
	}

	/**
	 * Reads the four counts under keys props0 to props3, the keys savePropsNum writes, passing 4
	 * as the second argument.
	 */
	public void readPropsNum() {
		for (int i = 0; i < 4; i++) {
			propsNum[i] = BrironixTools.getIntValue("props" + i, 4);
		}
	}

	public void savePropsNum() {
		for (int i = 0; i < 4; i++) {
			BrironixTools.setValue("props" + i, propsNum[i]);
		}
	}

	/**
	 * Draws the pause screen and the pressed art of whichever button gamePauseState marks.
	 */
	public void drawGamePuase()
	{
		sprites.draw("pauseBG", -400, -240);
		if (gamePauseState == 0) {
			sprites.draw("game_back_menu", -400 + 202, -240 + 241);
		}

		if (gamePauseState == 1) {
			sprites.draw("game_continue", -400 + 472, -240 + 241);
		}
	}

	/**
	 * Runs the dialog's confirmed action. The BUY cases subtract the price without checking the
	 * balance again; they rely on the dialog having been set up only when gold covered the price.
	 * Values 100 to 105 send the same messages as gold shop boxes 0 to 5.
	 */
	public void doDialogAction()
	{
		switch(dialogAction)
		{
		case ACTION_DIALOG_EXIT:
			showDialog = false;
			wll_buy = false;
			break;
		case ACTION_DIALOG_PROPS_SHOP:
			showPropsShop = true;
			showGoldShop = false;
			showDialog = false;
			wll_buy = false;
			break;
		case ACTION_DIALOG_GOLD_SHOP:
			showPropsShop = false;
			showGoldShop = true;
			showDialog = false;
			wll_buy = false;
			break;
		case ACTION_DIALOG_PAY:
			// shopBuyGold is added to gold and the first-purchase flag is stored, which ends the
			// double badges in both shops.
			Menu.gold += shopBuyGold;
			Menu.hasBuyGold = 1;
			BrironixTools.setValue("hasBuyGold", Menu.hasBuyGold);
			BrironixTools.setValue("savedGold", Menu.gold);
			showDialog = false;
			wll_buy = false;
			break;
		case ACTION_DIALOG_BACK_MENU:
			paused = false;
			if(TurboFlyGLSurface.menu != null){
				TurboFlyGLSurface.state = TurboFlyGLSurface.MENU;
				TurboFlyGLSurface.menu.load();
			}
			showDialog = false;
			wll_buy = false;
			break;
		case ACTION_DIALOG_BUY_BOOST:
			Menu.gold -= 1000000;
			propsNum[2] += 10;
			BrironixTools.setValue("savedGold", Menu.gold);
			Menu.saveProps();
			showDialog = false;
			wll_buy = false;
			break;
		case ACTION_DIALOG_BUY_LAND_MINE:
			Menu.gold -= 600000;
			propsNum[3] += 10;
			BrironixTools.setValue("savedGold", Menu.gold);
			Menu.saveProps();
			showDialog = false;
			wll_buy = false;
			break;
		case ACTION_DIALOG_BUY_MISSLE1:
			Menu.gold -= 1200000;
			propsNum[1] += 10;
			BrironixTools.setValue("savedGold", Menu.gold);
			Menu.saveProps();
			showDialog = false;
			wll_buy = false;
			break;
		case ACTION_DIALOG_BUY_MISSLE2:
			Menu.gold -= 1300000;
			propsNum[0] += 10;
			BrironixTools.setValue("savedGold", Menu.gold);
			Menu.saveProps();
			showDialog = false;
			wll_buy = false;
			break;
		// gold purchase actions
		case 100:
			AndroidSMSInfo.sharedSMSInfo().sendMessage(2);
			break;

		case 101:
			AndroidSMSInfo.sharedSMSInfo().sendMessage(3);
			break;
		case 102:
			AndroidSMSInfo.sharedSMSInfo().sendMessage(4);
			break;
		case 103:
			AndroidSMSInfo.sharedSMSInfo().sendMessage(5);
			break;
		case 104:
			AndroidSMSInfo.sharedSMSInfo().sendMessage(6);

			break;
		case 105:
			AndroidSMSInfo.sharedSMSInfo().sendMessage(7);

			break;
		}
	}

	/**
	 * The confirm button art depends on wll_buy, and its pressed version appears while dialogState
	 * is 0; the text layout comes from dialogData.
	 */
	public void drawDialog()
	{
		if(wll_buy)
		{
			sprites.draw("bt", -400, -240);
			sprites.draw("dialog_bg", 0, 0, dialogScale, 1);
			sprites.draw("dialog_buy", 199, 59, dialogScale);
			sprites.draw("dialog_x", 293, -130, dialogScale);

			if(dialogState == 0)
			{
				sprites.draw("dialog_buy1", 199, 59, dialogScale);
			}
		}else{
			sprites.draw("bt", -400, -240);
			sprites.draw("dialog_bg", 0, 0, dialogScale, 1);
			sprites.draw("dialog_ok", 199, 59, dialogScale);
			sprites.draw("dialog_x", 293, -130, dialogScale);

			if(dialogState == 0)
			{
				sprites.draw("dialog_ok1", 199, 59, dialogScale);
			}
		}

		drawDialogContent();
	}

	public void drawDialogContent()
	{
		// A single line is centred: x = 20 - half width, so a 300 px message starts at -130.
		if (dialogData[0] == 1) {
			Text.draw(dialogMsg, 400 - dialogData[3] - 400 + 20, -17, 30, 4);
		}
		else if(dialogData[0] == 2)
		{
			// Longer messages are split at the stored indexes, left-aligned at -290 with 30 px
			// between lines; the character at a break index starts the next line.
			String msg0 = dialogMsg.substring(0, dialogData[1]);
			String msg1 = dialogMsg.substring(dialogData[1], dialogMsg.length());
			Text.draw(msg0, -290, -40, 30, 4);
			Text.draw(msg1, -290, -10, 30, 4);
		}
		else{


			String msg0 = dialogMsg.substring(0, dialogData[1]);
			String msg1 = dialogMsg.substring(dialogData[1], dialogData[2]);
			String msg2 = dialogMsg.substring(dialogData[2], dialogMsg.length());
			Text.draw(msg0, -290, -40, 30, 4);
			Text.draw(msg1, -290, -10, 30, 4);
			Text.draw(msg2, -290, 20, 30, 4);
		}
	}

	/**
	 * Estimates how dialogMsg wraps at 590 px and stores the result in dialogData. For an empty
	 * message dialogData is left as it was.
	 */
	public static void getDialogData()
	{
		final int textWidth = 590;
		final int charWidth = 10;
		final int chStrWidth = 26;
		int strWid = 0;
		int lines = 1;
		int nbBreaks = 0;
		int[] breaks = new int[2];

		if(!dialogMsg.equals(""))
		{

			char ch;
			for(int i = 0; i < dialogMsg.length(); i++)
			{
				ch = dialogMsg.charAt(i);

				// Width estimate: an ASCII char counts 20 px, except '1' at 10 px, and
				// any other char counts 26 px. For example, 23 non-ASCII chars give 23 * 26 = 598
				// >= 590 at index 22, so the first line holds 22 chars.
				if(ch <= 127){

					if(ch == '1'){
						strWid += charWidth;
					}else{
						strWid += charWidth * 2;
					}

				}else{

					strWid += chStrWidth;
				}


				// The width restarts at 0 rather than at the width of the overflowing character,
				// so later lines can run slightly over the limit.
				if(strWid >= textWidth)
				{
					lines++;
					strWid = 0;
					// breaks has only two slots, so a message may break at most twice. A third
					// break throws ArrayIndexOutOfBoundsException, which keeps messages to three
					// lines.
					breaks[nbBreaks] = i;
					nbBreaks++;
				}
			}

			dialogData[0] = lines;
			dialogData[1] = breaks[0];
			dialogData[2] = breaks[1];
			// dialogData[3] is refreshed only for single-line messages; multi-line layouts do not
			// read it.
			if(lines == 1)
			{
				dialogData[3] = Menu.getStringWidth(dialogMsg, 30) / 2;
			}
		}
	}

	/**
	 * Only sets the text, the action and the layout; callers set showDialog themselves, as
	 * makeDialog does.
	 */
	public static void setDialogMsg(String msg, int action)
	{
		dialogMsg = msg;
		dialogAction = action;
		getDialogData();
	}

	public void makeDialog(String msg, int action)
	{
		showDialog = true;
		setDialogMsg(msg, action);
	}

	/**
	 * InGame.FUCKFLAG chooses the background here. Only the gold shop and start buttons (states 4
	 * and 5) get highlight art; the four prop boxes do not.
	 */
	public void drawPropsShop()
	{
		if (InGame.FUCKFLAG) {
			sprites.draw("propsShop_1", -400, -240);
		}else{
			sprites.draw("propsShop", -400, -240);
		}
		Text.draw("" + propsNum[0], 11, -192, 22, 2);
		Text.draw("" + propsNum[1], -247 - 28, 24, 22, 2);
		Text.draw("" + propsNum[2], -270, -193, 22, 2);
		Text.draw("" + propsNum[3], 11, 26, 22, 2);

		drawGold(-75, 217);

		sprites.draw("startGame", 193, 194);

		if (propsShopState != 0 && propsShopState != 1 && propsShopState != 2 && propsShopState != 3) {
			if (propsShopState == 4) {
				sprites.draw("bigSelect", 125, -242);
			}else if (propsShopState == 5) {
				sprites.draw("startGame1", 183, 184);
			}
		}

		if (Menu.hasBuyGold == 0)
		{
			sprites.draw("firstDouble2", 167, 115);
		}
	}

	public void drawGold(int x, int y)
	{
		img_gold.draw(x - 45, y - 16);
		Text.draw("" + Menu.gold, x, y - 2, 26, 4);
	}

	/**
	 * Acts on the box pressed in the props shop and then clears propsShopState, so one press acts
	 * once. A prop is bought outright when gold covers its price; otherwise a dialog whose action
	 * comes from Menu.getBuyAction for the shortfall is shown.
	 */
	public void doPropsShopLogic()
	{
		switch(propsShopState)
		{
		case 0:
			if (Menu.gold >= 1000000)
			{
				Menu.gold -= 1000000;
				propsNum[2] += 10;
				Menu.saveProps();
				BrironixTools.setValue("savedGold", Menu.gold);
				setDialogMsg("获得10个\"超能加速\"", ACTION_DIALOG_EXIT);
				showDialog = true;
			}
			else
			{
				if(Menu.FUCKFLAG)
				{
					int[] info = Menu.getFeeInfo(Menu.getBuyAction(1000000 - Menu.gold));
					setDialogMsg("此道具需要1000000金币，现有" + Menu.gold + "金币，是否花费"+info[0] + "元购买"+
							info[1] +"金币？", Menu.getBuyAction(1000000 - Menu.gold));
					wll_buy = true;
				}else{
					setDialogMsg("此道具需要1000000金币，现有" + Menu.gold + "金币，是否获取更多金币？", Menu.getBuyAction(1000000 - Menu.gold));
				}
				showDialog = true;
			}
			break;
		case 1:
			if (Menu.gold >= 1300000)
			{
				Menu.gold -= 1300000;
				propsNum[0] += 10;
				Menu.saveProps();
				BrironixTools.setValue("savedGold", Menu.gold);
				setDialogMsg("获得10个\"双核导弹\"", ACTION_DIALOG_EXIT);
				showDialog = true;
			}
			else
			{
				if(Menu.FUCKFLAG)
				{
					int[] info = Menu.getFeeInfo(Menu.getBuyAction(1300000 - Menu.gold));
					setDialogMsg("此道具需要1300000金币，现有" + Menu.gold + "金币，是否花费"+info[0] + "元购买"+
							info[1] +"金币？", Menu.getBuyAction(1300000 - Menu.gold));
					wll_buy = true;
				}else{
					setDialogMsg("此道具需要1300000金币，现有" + Menu.gold + "金币，是否获取更多金币？", Menu.getBuyAction(1300000 - Menu.gold));
				}
				showDialog = true;
			}
			break;
		case 2:
			if (Menu.gold >= 1200000)
			{
				Menu.gold -= 1200000;
				propsNum[1] += 10;
				Menu.saveProps();
				BrironixTools.setValue("savedGold", Menu.gold);
				setDialogMsg("获得10个\"毁灭导弹\"", ACTION_DIALOG_EXIT);
				showDialog = true;
			}
			else
			{
				if(Menu.FUCKFLAG)
				{
					int[] info = Menu.getFeeInfo(Menu.getBuyAction(1200000 - Menu.gold));
					setDialogMsg("此道具需要1200000金币，现有" + Menu.gold + "金币，是否花费"+info[0] + "元购买"+
							info[1] +"金币？", Menu.getBuyAction(1200000 - Menu.gold));
					wll_buy = true;
				}else{
					setDialogMsg("此道具需要1200000金币，现有" + Menu.gold + "金币，是否获取更多金币？", Menu.getBuyAction(1200000 - Menu.gold));
				}
				showDialog = true;
			}
			break;
		case 3:
			if (Menu.gold >= 600000)
			{
				Menu.gold -= 600000;
				propsNum[3] += 10;
				Menu.saveProps();
				BrironixTools.setValue("savedGold", Menu.gold);
				setDialogMsg("获得10个\"诡计地雷\"", ACTION_DIALOG_EXIT);
				showDialog = true;
			}
			else
			{
				if(Menu.FUCKFLAG)
				{
					int[] info = Menu.getFeeInfo(Menu.getBuyAction(600000 - Menu.gold));
					setDialogMsg("此道具需要600000金币，现有" + Menu.gold + "金币，是否花费"+info[0] + "元购买"+
							info[1] +"金币？", Menu.getBuyAction(600000 - Menu.gold));
					wll_buy = true;
				}else{
					setDialogMsg("此道具需要600000金币，现有" + Menu.gold + "金币，是否获取更多金币？", Menu.getBuyAction(600000 - Menu.gold));
				}
				showDialog = true;
			}
			break;
		case 4:
			showGoldShop = true;
			showPropsShop = false;
			break;
		case 5:
			// Starting lets time() and doPhysics run, which begins the countdown.
			noStart = false;
			showPropsShop = false;
			break;
		}
		propsShopState = -1;
	}

	/**
	 * Highlights the pressed box and, while no gold has been bought yet, draws double badges on
	 * all six offers.
	 */
	public void drawGoldShop() {
		sprites.draw("goldShop", -400, -240);
		drawGold(-84, 191);

		if (goldShopState == 0) {
			sprites.draw("smallSelect", -404, -215);
		}
		else if (goldShopState == 1) {
			sprites.draw("smallSelect", -210, -215);
		}
		else if (goldShopState == 2) {
			sprites.draw("smallSelect", -404, -24);
		}
		else if (goldShopState == 3) {
			sprites.draw("smallSelect", -210, -24);
		}  
		else if (goldShopState == 4) {
			sprites.draw("midSelect", -17, -216);
		} 
		else if (goldShopState == 5) {
			sprites.draw("midSelect", 182, -216);
		}
		if (Menu.hasBuyGold == 0)
		{
			sprites.draw("imgDouble", -265, -200);
			sprites.draw("firstDouble", -300, -74, 132, 80);

			sprites.draw("imgDouble", -72, -200);
			sprites.draw("firstDouble", -107, -74, 132, 80);

			sprites.draw("imgDouble", -265, -10);
			sprites.draw("firstDouble", -300, 115, 132, 80);

			sprites.draw("imgDouble", -72, -10);
			sprites.draw("firstDouble", -107, 115, 132, 80);

			sprites.draw("imgDouble", 125, -200);
			sprites.draw("firstDouble", 76, 115, 132, 80);

			sprites.draw("imgDouble", 322, -200);
			sprites.draw("firstDouble", 274, 115, 132, 80);
		}
	}

	/**
	 * Maps gold shop box n to sendMessage(n + 2) and clears the selection so the next release does
	 * not send again.
	 */
	public void doGoldShopLogic()
	{
		switch(goldShopState)
		{
		case 0:
			AndroidSMSInfo.sharedSMSInfo().sendMessage(2);
			break;
		case 1:
			AndroidSMSInfo.sharedSMSInfo().sendMessage(3);
			break;
		case 2:
			AndroidSMSInfo.sharedSMSInfo().sendMessage(4);
			break;
		case 3:
			AndroidSMSInfo.sharedSMSInfo().sendMessage(5);
			break;
		case 4:
			AndroidSMSInfo.sharedSMSInfo().sendMessage(6);
			break;
		case 5:
			AndroidSMSInfo.sharedSMSInfo().sendMessage(7);
			break;
		}
		
		goldShopState = -1;
	}


}

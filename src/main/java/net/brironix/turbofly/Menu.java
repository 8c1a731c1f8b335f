/*
 * Runs the game's front-end screens. The static state integer picks what drawFrame draws each
 * frame and which branch of doTouchDown, doTouchUp and doKeyDown handles input. Touch down only
 * highlights a button or zone. Touch up, or a confirm key, acts through doAction, which moves
 * between screens with setState and can start a race with launchGame. Purchases and unlocks go
 * through a modal dialog: makeDialog stores the text and an action code, drawFrame draws it on
 * top, and confirming runs doDialogLogic. Edits to gold, ships, tracks and props raise needSave
 * flags, which saveDataIfNeed writes to BrironixTools storage at the start of the next frame.
 */
package net.brironix.turbofly;

import android.content.Context;
import android.opengl.GLES10;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.brironix.sms.AndroidSMSInfo;

import java.util.Calendar;

import net.brironix.tools.Dialog;
import net.brironix.tools.BrironixTools;
import net.brironix.tools.audio.MusicManager;
import net.brironix.tools.audio.SoundManager;
import net.brironix.tools.graphics.Brironix2D3D;
import net.brironix.tools.graphics.Sprite;
import net.brironix.tools.graphics.TextureUtil;
import net.brironix.tools.text.Font;
import net.brironix.tools.text.Messages;
import net.brironix.tools.text.Text;
import net.brironix.turbofly.levels.Tracks;
import net.brironix.turbofly.models.Ship;
import net.brironix.turbofly.models.ShipFactory;
import net.brironix.turbofly.zuixin2015.R;

public class Menu extends Brironix2D3D {
	/**
	 * When true, prompts quote the price pair from getFeeInfo, set wll_buy, and use the sprites
	 * without the _1 suffix. When false, the alternate wording and _1 art are used.
	 */
	public static boolean FUCKFLAG = true;
	/**
	 * Best-score text for the track shown on the CAREER and LEVELS screens. It is built by
	 * loadLevelInfo and starts out null. The paths into those screens (MAIN button 0, SHIPS
	 * confirm, arrow keys) call loadLevelInfo before the screen is drawn.
	 */
	private static String lScore =null;
	private static InGame game = null;
	/**
	 * Current screen id, one of the constants MAIN to MAINHELP. It is also the row index into
	 * menuButtons. Being static, it outlives a GL surface, which lets surfaceCreated replay entry
	 * into it.
	 */
	public static int state = Menu.MAIN;
	/**
	 * Screen shown before the shops. setState does not overwrite it while leaving SHOP_GOLD or
	 * SHOP_PROPS, so doBack from SHOP_PROPS returns to where the player came from, even after
	 * going through SHOP_GOLD.
	 */
	public static int preState = state;
	
	/**
	 * Makes drawDialog use the buy-button sprites instead of OK. Set together with priced prompts
	 * and cleared every time the dialog closes by touch or back key.
	 */
	public boolean wll_buy = false;
	/**
	 * Highlight flags set by doTouchDown for the help zone (helSel, drawn on the MAIN help label)
	 * and the top zone on MAIN (redemptionSel). Both are cleared at the start of every touch down
	 * and on touch up in MAIN.
	 */
	public boolean helSel = false;
	public boolean redemptionSel = false;
	
	TurboFlyGLSurface GLSV;
	
	// liste des vaisseaux et images
	private static Ship[] ships;
	public static Sprite img_wearDegree;
	private Sprite img_repair; 
	private Sprite img_gold;
	private Sprite img_refit;
	
	private Sprite img_mainShop;
	private Sprite circuit;
	/**
	 * Request to replace circuit's texture with the selected track's texture on the next CAREER or
	 * LEVELS frame. Set by surfaceCreated and loadLevelInfo.
	 */
	boolean doitChargerCircuit = false;
	// nombre de vaisseau donc index = nb vaisseaux-1
	public static final int nbShips = 5;

	// nombre de niveaux rapide disponibles et full
	public static int[] nbUnlocked = new int[2];

	/**
	 * Player's gold balance. The 10000 is only the value before construction, because the
	 * constructor loads "savedGold". Any change must also set needSaveGold to be persisted.
	 */
	public static int gold = 10000;
	private Sprite vcap;

	private Sprite fond; 
	private Sprite haut; 
	private static Sprite bouton;

	public Menu(boolean useTranslucentBackground) {
		// what the game saved, read back as it loads
		gold = BrironixTools.getIntValue("savedGold", 10000);
		// Ownership defaults make ship 0 owned on a fresh install. Track flags other than index 0
		// default to locked.
		readTracks();
		readShips();
		readShipWearDegree();
		readShipRefit();
		// The unlock counters default to 1, so the first career level, first quick track and first
		// ship are always reachable.
		Tracks.nbUnlocked = BrironixTools.getIntValue("unlockedtracks", 1);
		Tracks.nbTrackUnlocked = BrironixTools.getIntValue("unlockedsolotracks", 1);
		Tracks.nbShipUnlocked = BrironixTools.getIntValue("unlockedships", 1);
		InGame.cockpitView = BrironixTools.getBooleanValue("cockpitView", false);
		LOW_END_DEVICE = BrironixTools.getBooleanValue("lowEnd", false);
		InGame.controlMode = BrironixTools.getIntValue("controlMode2", 0);
		MusicManager.musicOn = BrironixTools.getBooleanValue("musicOn", true);
	}
	
	/**
	 * Draws one menu frame and runs per-frame housekeeping: deferred dialogs, deferred saves and
	 * deferred gold-shop entry. The drawing order is background, falling crosses in the tilted
	 * menu matrix, header, up to four list buttons, screen content, then the dialog last so it
	 * covers everything else.
	 */
	public void drawFrame() {
		// mmHandler is set by doDialogLogic for ACTION_DIALOG_TO_SHIP1/2 (1 or 2). The follow-up
		// dialog is opened here, one frame later, because the dialogAction = -1 at the end of
		// doDialogLogic would erase an action set inside it.
		if (mmHandler != -1) {
			if(mmHandler == 1) makeDialog("是否立即解锁\"火龙刀锋\"进行比赛？", ACTION_DIALOG_BUY_SHIP);
			else if(mmHandler == 2) makeDialog("是否立即解锁\"钢铁雄鹰\"进行比赛？", ACTION_DIALOG_BUY_SHIP);
			mmHandler = -1;
		}
		
		// Saving first means flags raised since the last frame, by input handlers or by InGame,
		// are written once and cleared before drawing.
		saveDataIfNeed();
		
		// Touch handlers and ACTION_BUY_GOLD only raise needEnterGoldShop. The screen change
		// happens here, on the draw path.
		if(needEnterGoldShop) {
			setState(SHOP_GOLD);
			needEnterGoldShop = false;
		}
		// Row pitch of the list buttons. Its value 80 matches the (y - 134) / 80 row test in
		// doTouchDown.
		size = 80;
		time();

		// dec advances by 2*delta each frame and is wrapped so it stays in [0, 65536).
		dec+=2*delta;
		dec %= 65536;

		GLES10.glClearColor(0, 0, 0, 1);
		initGL();

		setMatrix2D();
		// ------------------- FOND
		fond.draw(0, 0);
		
		if(TurboFlyHDActivity.dev) Text.draw("DEV VERSION - NOT FOR RELEASE", 20, 455, 16, 0);
		
		// CROIX
		setMatrixMenu();
		// Each cross falls at (10 + i*6)*delta*0.2, so cross 0 moves 2*delta per frame and cross
		// 39 moves 48.8*delta. Past y 300 it respawns at y -800 with a new random x from -100 to
		// 599.
		for (int i = 0; i < nbCrosses; i++) {
			cross[i].draw(xCrosses[i]-400, yCrosses[i]-240);
			yCrosses[i] += (10+i*6)*delta*0.2;
			if(yCrosses[i]>300) { 
				xCrosses[i] = (int) (Math.random()*700)-100;
				yCrosses[i] = -800; 
			}
		}

		setMatrix2D();
		haut.draw(20, 10, 1450, 128);
		// The help screen hides the list. The length and null checks cover states whose
		// menuButtons row is missing or short. An empty label means no button. Style 1 marks the
		// row equal to selectedButon.
		if(state != MAINHELP) {
			for (int i = 0; i < 4; i++) {
				if (state < menuButtons.length && i < menuButtons[state].length && menuButtons[state][i]!=null && !menuButtons[state][i].equals("")) {
					bouton.draw(44, (size*i)+136);
					Text.draw(menuButtons[state][i], 48, 136+22+size*i, 26, selectedButon == i ? 1 : 0);
				}
			}
		}
		// The back button shows only with the blackberry flag set and KEYONLY off. Slot 6 is the
		// back/negative slot throughout this class.
		if(state != MAIN && state != CREDITS && state != MESSAGE && TurboFlyHDActivity.blackberry&&!TurboFlyHDActivity.KEYONLY) {
			// bouton retour
			bouton.draw(451, 376);
			Text.draw("BACK", 560, 398, 26, selectedButon == 6 ? 1 : 0);	// 6=back
		}
		
		// ecran main
		if (state == MAIN) {
			// The shop banner and help button sit in the zones doTouchUp tests on MAIN: y 295-400
			// for the props shop and y 400-450 for help.
			img_mainShop.draw(601, 295);
			bouton.draw(547, 136+size*3);
			Text.draw("游戏帮助", 547+130, 136+size*3+26, 26, helSel?1:0);
			
			// showDRIcon and showNRIcon come from storage in surfaceCreated, and MMCheckPacks also
			// sets showDRIcon. Each icon occupies an 80-pixel band that doTouchUp maps to a popup.
			if(showDRIcon) {
				if(FUCKFLAG) {
					sprites.draw("icon_daren", 522, 138);
					Text.draw("30", 682, 198, 30, 4);
					Text.draw("元", 682+55, 198, 26, 4);
				} else
					sprites.draw("icon_daren_1", 522, 138);
			}
			if(showNRIcon) {
				if(FUCKFLAG) {
					sprites.draw("icon_daren3", 522, 218);
					Text.draw("0.1", 682, 198+80, 30, 4);
					Text.draw("元", 682+55, 198+80, 26, 4);
				} else 
					sprites.draw("icon_daren3_1", 522, 218);
			}
			
			// Pack popups draw over the main screen, each scaling in through the shared tScale.
			// The value -1 draws none.
			switch (packsState) {
			case PACKS_STATE_DAREN:
				drawDarenPacks();
				break;
			case PACKS_STATE_TIRO:
				drawTiroPacks();
				break;
			case PACKS_STATE_ACE:
				drawAcePacks();
				break;
			}
			
			// first launch: free ship and track
			if(isFirstTimeGame) {
				makeDialog("恭喜您！获得免费赠送飞机<猛禽之翼>和赛道<纳米赛道>，点击“确定”获得！", ACTION_DIALOG_EXIT);
				isFirstTimeGame = false;
				BrironixTools.setValue("first_game", isFirstTimeGame);
			}
		}
		// ecran HELP
		else if (state == MAINHELP) {
			Text.draw(Messages.getString(R.string.mainHelp0), 74, 170, 26, 4);
			Text.draw(Messages.getString(R.string.mainHelp1), 48, 200, 26, 4);
			Text.draw(Messages.getString(R.string.mainHelp2), 48, 230, 26, 4);
			Text.draw(Messages.getString(R.string.mainHelp3), 48, 260, 26, 4);
			Text.draw(Messages.getString(R.string.mainHelp4), 48, 290, 26, 4);
			Text.draw(Messages.getString(R.string.mainHelp5), 48, 320, 26, 4);
		}
		// ecran crédits
		else if (state == CREDITS) {
			Text.draw(Messages.getString(R.string.MenuCREDITS0), 93, 170, 26, 4);
			Text.draw(Messages.getString(R.string.MenuCREDITS1), 48, 200, 26, 4);
			Text.draw(Messages.getString(R.string.MenuCREDITS2), 48, 230, 26, 4);
			Text.draw(Messages.getString(R.string.MenuCREDITS3), 48, 260, 26, 4);
			Text.draw(Messages.getString(R.string.MenuCREDITS4), 48, 350, 26, 4);
			Text.draw(Messages.getString(R.string.MenuCREDITS5), 48, 380, 26, 4);
			Text.draw(Messages.getString(R.string.MenuCREDITS6), 48, 410, 26, 4);
			sprites.drawSprite("bas");
		}
		// ecran carrière
		else if (state == CAREER) {
			// Career levels map to tracks through lvlTrack. The previous texture is destroyed only
			// when one is loaded, since -1 marks no texture.
			if (doitChargerCircuit) {
				if (circuit.texture != -1)
					circuit.destroy();
				circuit.texture = TextureUtil.loadTexture(Tracks.trackTexture[Tracks.lvlTrack[Tracks.currentLvl]]);
			}
			circuit.draw(127, 190);
			if (Tracks.currentLvl > 0)
				sprites.drawSprite("left");
			// flèche clignotante au-delà du dernier niveau débloqué
			if (milli > 500 || Tracks.currentLvl >= Tracks.nbUnlocked - 1) {
				if (Tracks.currentLvl < Tracks.nbLvls - 1)
					sprites.drawSprite("right");
			}
			// A careerTracks entry of 0 marks a locked level. Its lock icon shows on the same
			// milli > 500 frames.
			if (Tracks.careerTracks[Tracks.currentLvl] == 0 && milli > 500) {
				sprites.drawSprite("lock");
			}
			
			int x1 = 450;
			Text.draw(Tracks.currentLvl + 1 + ".", 48, 150, 24, 1);
			Text.draw(Tracks.trackNames[Tracks.lvlTrack[Tracks.currentLvl]], 120, 150, 24, 3);
			// Reward lines are derived from the level index. For currentLvl 2 they read 1600, 900
			// and 500 gold for first, second and third place (2*300+1000, 2*200+500, 2*100+300).
			if (Tracks.lvlType[Tracks.currentLvl] == 0) {
				Text.draw(Messages.getString(R.string.MenuS75), x1, 160, 24, 1);
				Text.draw("任务:完成比赛，获得第一名", x1, 160+30, 20, 3);
				Text.draw("任务奖励:", x1, 160+60, 20, 3);
				Text.draw("第一名:"+(Tracks.currentLvl*300+1000)+"金币", x1, 160+90, 20, 3);
				Text.draw("第二名:"+(Tracks.currentLvl*200+500)+"金币", x1, 160+120, 20, 3);
				Text.draw("第三名:"+(Tracks.currentLvl*100+300)+"金币", x1, 160+150, 20, 3);
				Text.draw(Messages.getString(R.string.MenuS74), x1, 160+180, 24, 1);
				Text.draw(lScore, x1, 160+210, 24, 3);
			}else if(Tracks.lvlType[Tracks.currentLvl]==1) {
				Text.draw(Messages.getString(R.string.MenuS79), x1, 160, 24, 1);
				Text.draw( Messages.getString(R.string.MenuS80), x1, 160+40, 20, 3);
				Text.draw( Messages.getString(R.string.MenuS81,
						Tracks.lvlScore[Tracks.currentLvl]*10), x1, 160+70, 18,  3);
				Text.draw("任务奖励:"+(Tracks.currentLvl*100+500)+"金币", x1, 160+100, 20, 3);
				Text.draw(Messages.getString(R.string.MenuS74), x1, 160+130, 24, 1);
				Text.draw( lScore, x1, 160+170, 24, 3);
			}else if(Tracks.lvlType[Tracks.currentLvl]==2) {
				Text.draw(Messages.getString(R.string.MenuS85), x1, 160, 24, 1);
				Text.draw( Messages.getString(R.string.MenuS86)+Messages.getString(R.string.MenuS4, Tracks.lvlScore[Tracks.currentLvl]), x1, 160+40, 20, 3);
				Text.draw("任务奖励:", x1, 160+60, 20, 3);
				Text.draw("10000米以上，奖励金币1000", x1, 160+90, 20, 3);
				Text.draw("5001-10000米，奖励金币200", x1, 160+120, 20, 3);
				Text.draw("2001-5000米，奖励金币50", x1, 160+150, 20, 3);
				Text.draw(Messages.getString(R.string.MenuS74), x1, 160+180, 24,1);
				Text.draw( lScore, x1, 160+210, 24, 3);
			}
			
			drawGold(600, 440);
		}
		// ecran sélection vaisseau
		else if (state == SHIPS) {
			// Depth testing is enabled only around the 3D ship model and switched off before
			// returning to the 2D matrix. The ship is drawn at fixed angles.
			GLES10.glEnable(GLES10.GL_DEPTH_TEST);
			setMatrix3D();
			ships[InGame.vaisseau].angleX = 230;
			ships[InGame.vaisseau].angleY = 30;
			ships[InGame.vaisseau].angleZ = 0;
			ships[InGame.vaisseau].draw();
			GLES10.glDisable(GLES10.GL_DEPTH_TEST);
			setMatrix2D();
			if (InGame.vaisseau > 0)
				sprites.drawSprite("left");
			// This uses the same steady/blinking arrow rule as the career screen, based on
			// Tracks.nbShipUnlocked and nbShips.
			if (milli > 500 || InGame.vaisseau >= Tracks.nbShipUnlocked - 1) {
				if (InGame.vaisseau < nbShips - 1)
					sprites.drawSprite("right");
			}
			if (Ship.shipOwned[InGame.vaisseau] == 0 && (milli > 500))
				sprites.drawSprite("lock");
			
			// The blackberry flag selects a tighter layout: row pitch, first row y and bar offset.
			int s;
			if(TurboFlyHDActivity.blackberry) s = 80;
			else s = 90;
			
			int ys;
			if(TurboFlyHDActivity.blackberry) ys = 130;
			else ys = 138;
			
			int x2;
			if(TurboFlyHDActivity.blackberry) x2 = 40;
			else x2 = 35;
			
			int x1 = 450;
			Text.draw(Messages.getString(R.string.MenuS94), x1, ys+0*s, 24, 3);
			vcap.draw(x1, ys+0*s+x2-5);
			// Each stat bar is a row of 8-pixel vcap segments, with the count set to the parameter
			// times a scale (15, 160, 100). For example, params[3] = 2 gives 30 segments, 240
			// pixels wide. A refit multiplies these params by 1.2, so bars grow.
			for (int i = 0; i < ships[InGame.vaisseau].params[3] * 15; i++)
				vcap.drawAgain(x1 + i * 8, ys+0*s+x2-5);
			
			Text.draw(Messages.getString(R.string.MenuS95), x1, ys+1*s, 24, 3);
			vcap.draw(x1, ys+1*s+x2-5);
			for (int i = 0; i < ships[InGame.vaisseau].params[4] * 160; i++)
				vcap.drawAgain(x1 + i * 8, ys+1*s+x2-5);

			Text.draw(Messages.getString(R.string.MenuS96), x1, ys+2*s, 24, 3);
			vcap.draw(x1, ys+2*s+x2-5);
			for (int i = 0; i < ships[InGame.vaisseau].params[1] * 100; i++)
				vcap.drawAgain(x1 + i * 8, ys+2*s+x2-5);
			
			drawGold(600, 440);
			
			// "canShipDestory" is read every frame. When it is false, wear and the repair button
			// are never shown.
			boolean canShipDestory = BrironixTools
					.getBooleanValue("canShipDestory", true);
			
			// An unowned ship shows its getBuyShipGold price. An owned ship with wear of at least
			// 1 shows the wear value, in style 5 from 400 upward, and a blinking repair button.
			if(Ship.shipOwned[InGame.vaisseau] == 0) {
				img_gold.draw(157, 305);
				Text.draw("" + getBuyShipGold(InGame.vaisseau)+"获得", 57+143, 340-26, 25, 4);
			} else if (Ship.shipOwned[InGame.vaisseau] == 1 && Ship.shipWearDegree[InGame.vaisseau]>=1&&canShipDestory) {
				img_wearDegree.draw(200, 310);
				if (Ship.shipWearDegree[InGame.vaisseau] >= 400)
					Text.draw("" + (int) (Ship.shipWearDegree[InGame.vaisseau]), 280, 318,
							24, 5);
				else
					Text.draw("" + (int) (Ship.shipWearDegree[InGame.vaisseau]), 280, 318,
							24, 4);
				if(milli > 500) img_repair.draw(190, 340); 
			}
			// The refit button appears only for an owned ship not yet refitted. Its area matches
			// the x 450-600, y 360-480 zone in doTouchUp.
			if(Ship.shipOwned[InGame.vaisseau] == 1 && Ship.shipRefit[InGame.vaisseau] == 0) 
				img_refit.draw(434, 384); 
			sprites.draw("shipname"+InGame.vaisseau, 47, 145);
		}
		
		// ecran sélection circuit
		else if (state == LEVELS) {
			if (doitChargerCircuit) {
				if (circuit.texture != -1)
					circuit.destroy();
				circuit.texture = TextureUtil.loadTexture(Tracks.trackTexture[Tracks.currentTrack]);
			}
			circuit.draw(127, 190);
			if (Tracks.currentTrack > 0)
				sprites.drawSprite("left");
			// flèche clignotante au-delà du dernier circuit débloqué
			if (milli > 500 || Tracks.currentTrack >= Tracks.nbTrackUnlocked - 1) {
				if (Tracks.currentTrack < Tracks.nbTracks - 1)
					sprites.drawSprite("right");
			}
			if (Tracks.quickTracks[Tracks.currentTrack] == 0 && milli > 500) {
				sprites.drawSprite("lock");
			}
			
			int x1 = 450;
			Text.draw(Tracks.currentTrack + 1 + ".", 48, 150, 24, 1);
			Text.draw(Tracks.trackNames[Tracks.currentTrack], 120, 150, 24, 3);
			
			if (Tracks.currentMode == InGame.NORMAL) {
				Text.draw(Messages.getString(R.string.MenuS105), x1, 160, 24, 1);
				Text.draw("任务:完成比赛，获得第一名", x1, 160+30, 20, 3);
				Text.draw("任务奖励:", x1, 160+60, 20, 3);
				Text.draw("第一名:"+(Tracks.currentLvl*300+1000)+"金币", x1, 160+90, 20, 3);
				Text.draw("第二名:"+(Tracks.currentLvl*200+500)+"金币", x1, 160+120, 20, 3);
				Text.draw("第三名:"+(Tracks.currentLvl*100+300)+"金币", x1, 160+150, 20, 3);
				Text.draw(Messages.getString(R.string.MenuS74), x1, 160+180, 24, 1);
				Text.draw( lScore, x1, 160+210, 24, 3);
			} else if (Tracks.currentMode == InGame.PURSUIT) {
				Text.draw(Messages.getString(R.string.MenuS108), x1, 160, 24, 1);
				Text.draw(Messages.getString(R.string.MenuS109), x1, 160+40, 20, 3);
				Text.draw(Messages.getString(R.string.MenuS110), x1, 160+70, 18, 3);
				Text.draw("任务奖励:"+(Tracks.currentLvl*100+500)+"金币", x1, 160+100, 20, 3);
				Text.draw(Messages.getString(R.string.MenuS74), x1, 160+130, 24, 1);
				Text.draw( lScore, x1, 160+170, 24, 3);
			} else if (Tracks.currentMode == InGame.INFINITE) {
				Text.draw(Messages.getString(R.string.MenuS114), x1, 160, 24, 1);
				Text.draw("避免碰撞", x1, 160+40, 20, 3);
				Text.draw("任务奖励:", x1, 160+60, 20, 3);
				Text.draw("10000米以上，奖励金币1000", x1, 160+90, 20, 3);
				Text.draw("5001-10000米，奖励金币200", x1, 160+120, 20, 3);
				Text.draw("2001-5000米，奖励金币50", x1, 160+150, 20, 3);
				Text.draw(Messages.getString(R.string.MenuS74), x1, 160+180, 24, 1);
				if(lScore.equals("")){
					Text.draw("尚未完成", x1, 160+210, 24, 3);
				}else{
					Text.draw(lScore, x1, 160+210, 24, 3);
				}	
			}
			
			drawGold(600, 440);
		}
		else if (state == MESSAGE) {
			drawMessage();
		} else if(state == SHOP_GOLD) {
			drawGoldShop();
		}else if (state == SHOP_PROPS) {
			drawPropsShop();
		}
		
		if(showDialog) drawDialog();
	}

	public int getState() {
		return state;
	}

	// mise à jour des meilleurs scores
	public void updateBest() {
		// prog1 defaults to 1. The second count is (prog1 + 1) / 3 capped at 5: prog1 = 7 gives 2,
		// and prog1 = 14 or more gives 5.
		nbUnlocked[0] = BrironixTools.getIntValue("prog1", 1);
		nbUnlocked[1] = Math.min((nbUnlocked[0] + 1) / 3, 5);
	}

	@Override
	public void surfaceCreated() {
		
		// Fonts are built once per process. Sprite textures below are recreated on every surface,
		// since a new GL surface needs its textures loaded again.
		if (!Text.initDone) {
			Font title = new Font("font0.ttf");
			Font text = new Font("font0.ttf");
			Text.init(title, text);
		}

		// fond
		vcap = new Sprite(8, 32, "vcap.png", true, 0);
		fond = new Sprite(800, 480, "fond.jpg", 0);
		haut = new Sprite(800, 116, "menu.png", true, 1);
		bouton = new Sprite(305, 64, "bouton.png", true, 0);
		
		img_wearDegree = new Sprite(70, 21, 
				"weardegree.png", 
				true, 1);
		img_repair = new Sprite(140, 36, "repair.png", true, 1);
		img_gold = new Sprite(30, 30, "gold.png", true, 1);
		img_refit = new Sprite(132, 63, "refit.png", true, 1);
		img_mainShop = new Sprite(223, 87, "entershop.png", true, 1);
		for (int i = 0; i < nbShips; i++) {
			// Sprite keys "shipname0" to "shipname4" are looked up by ship index in drawFrame, so
			// their count must match nbShips.
			sprites.put("shipname" + i, new Sprite(110, 32, "shipname"+i+".png", 0));
		}
		sprites.put("goldAdd", new Sprite(31, 32, 
				"add.png", 
				1));
		// goldshop
		sprites.put("goldShop", new Sprite(800, 480,"goldshop.png", 1));
		sprites.put("goldShop_1", new Sprite(800, 480,"goldshop_1.png", 1));
		
		sprites.put("smallSelect", new Sprite(214, 196,"smallselect.png", 1));
		sprites.put("bigSelect", new Sprite(286, 465,"bigselect.png", 1));
		sprites.put("midSelect", new Sprite(214, 389,"midselect.png", 1));
		
		//propsshop
		sprites.put("propsShop", new Sprite(800, 480,"propsshop.png", 1));
		sprites.put("propsShop_1", new Sprite(800, 480,"propsshop_1.png", 1));
		sprites.put("clickGet", new Sprite(134, 41, "clicktoget.png", 1));
		sprites.put("imgDouble", new Sprite(71, 64, "double.png", 1));
		sprites.put("firstDouble", new Sprite(112, 60, "firstdouble.png", 1));
		sprites.put("firstDouble2", new Sprite(233, 95, "firstdouble.png", 1));
		//daren packs
		sprites.put("packs2", new Sprite(683, 272, "packs_new_daren.png", 1));
		sprites.put("icon_daren1", new Sprite(128, 128, "icon_daren1.png", 1));
		sprites.put("icon_daren", new Sprite(128, 128, "icon_daren.png", 1));
		sprites.put("icon_daren_1", new Sprite(128, 128, "icon_daren_1.png", 1));
		sprites.put("icon_daren3", new Sprite(128, 128, "icon_daren3.png", 1));
		sprites.put("icon_daren3_1", new Sprite(128, 128, "icon_daren3_1.png", 1));
		
		sprites.put("clickEff", new Sprite(159, 62, "clickeffect.png", 1));
		
		sprites.put("packs1", new Sprite(683, 272, "packs1.png", 1));
		sprites.put("packs1_1", new Sprite(683, 272, "packs1_1.png", 1));
		sprites.put("fixedPacks", new Sprite(683, 272, "fixed.png", 1));
		//ace packs
		sprites.put("packs_ace1", new Sprite(683, 272, "packs_ace1.png", 1));
		sprites.put("packs_ace1_1", new Sprite(683, 272, "packs_ace1_1.png", 1));
		sprites.put("packs_ace2", new Sprite(683, 272, "packs_ace2.png", 1));
		sprites.put("packs_ace2_1", new Sprite(683, 272, "packs_ace2_1.png", 1));
		//strength packs
		sprites.put("packs_strength", new Sprite(683, 272, "packs_strength.png", 1));
		sprites.put("packs_strength_1", new Sprite(683, 272, "packs_strength_1.png", 1));
		//packs_equip
		sprites.put("packs_equip", new Sprite(683, 272, "packs_equip.png", 1));
		//dialog
		sprites.put("bt", new Sprite(800, 480, "bt.png", 1));
		sprites.put("dialog_bg", new Sprite(680, 300, "dialog_bg.png", 1));
		sprites.put("dialog_ok", new Sprite(107, 63, "dialog_ok.png", 1));
		sprites.put("dialog_ok1", new Sprite(107, 63, "dialog_ok1.png", 1));
		sprites.put("dialog_x", new Sprite(22, 22, "dialog_x.png", 1));
		
		sprites.put("dialog_buy", new Sprite(107, 63, "dialog_buy.png", 1));
		sprites.put("dialog_buy1", new Sprite(107, 63, "dialog_buy1.png", 1));
		sprites.put("fond", fond);
		sprites.put("top", haut);
		sprites.handleAnim(haut);
		// bas de crédit menu
		sprites.create("bas", "byosaris.png", 496, 400, 256, 32, true, true);
		sprites.create("right", "right.png", 370, 202, 64, 64, true, true);
		sprites.create("left", "left.png", 70, 200 + 2, 64, 64, true, true);
		sprites.create("lock", "lock.png", 200 + 3, 210, 96, 96, true, true);

		// circuit starts with texture -1 (none) and the load flag set, so the first CAREER or
		// LEVELS frame loads the texture of the track actually selected.
		haut.state = 1;
		circuit = new Sprite(220, 140, Tracks.trackTexture[Tracks.lvlTrack[0]], true, 0);
		circuit.texture = -1;
		doitChargerCircuit = true;

		// Vols de croix au loin
		cross[0] = new Sprite(10, 40, "cross.png", true, 0);
		cross[1] = new Sprite(11, 48, "cross2.png", true, 0);
		// Only the first two crosses load images. The others reuse those textures alternately (i %
		// 2) at slightly larger sizes per index.
		for (int i = 2; i < nbCrosses; i++) {
			cross[i] = new Sprite(10 + i, 40 + i * 8, cross[i % 2].texture,
					true);
		}

		// Start positions are spread from y -800 to 199, so crosses enter the view at different
		// times.
		for (int i = 0; i < nbCrosses; i++) {
			xCrosses[i] = (int) (Math.random() * 700) - 100;
			yCrosses[i] = (int) (Math.random() * 1000) - 800;
		}
		// state is static and outlives the surface. Forcing it to MAIN and then calling setState with
		// the saved value replays the state-entry side effects. If the saved state is already MAIN,
		// nothing is replayed.
		int s1 = state;
		state = MAIN;
		setState(s1);

		// init vaisseaux
		ships = new Ship[nbShips];
		// Ships are rebuilt from the factory on every surface. Refitted ships get their 1.2 boost
		// reapplied here, matching what doRefitShip applied live.
		ShipFactory.loadShips();
		for (i = 0; i < nbShips; i++) {
			ships[i] = ShipFactory.makeShip(i);
			if(Ship.shipRefit[i]==1) {
				ships[i].params[3]*=1.2f;
				ships[i].params[4]*=1.2f;
				ships[i].params[1]*=1.2f;
			}
		}
		// Props default to 4 of each when nothing is stored. hasBuyGold and the icon flags are
		// reloaded here too.
		readProps();
		hasBuyGold = BrironixTools.getIntValue("hasBuyGold", 0);
		showDRIcon = BrironixTools.getBooleanValue("showDRIcon", true);
		showNRIcon = BrironixTools.getBooleanValue("showNRIcon", true);
		
		isFirstTimeGame = BrironixTools.getBooleanValue("first_game", true);
	}

	/**
	 * Highlighted button: 0-3 are list rows, 6 is the back/negative slot, and -1 is none.
	 */
	static int selectedButon = 0;
	/**
	 * The cross arrays are sized from nbCrosses at class init, so changing the count keeps them
	 * consistent.
	 */
	static int nbCrosses = 40;
	static int[] xCrosses = new int[nbCrosses];
	static float[] yCrosses = new float[nbCrosses];
	private static Sprite[] cross = new Sprite[nbCrosses];

	/**
	 * Only records highlights. Actions happen in doTouchUp, which reads selectedButon and the shop
	 * states set here. Every press clears the previous highlight first.
	 */
	public void doTouchDown(float x, float y, Context context) {
		selectedButon = -1;
		helSel = false;
		redemptionSel = false;
		// While a dialog is up, only its confirm button area (x 599-700, y 299-356) is tracked, as
		// dialogState 0.
		if (showDialog) {
			dialogState = -1;
			if (x > 599 && x < 700 && y > 299 && y < 356)
				dialogState = 0;
		} else if (packsState == -1) // 如果没有弹出补给包窗口
		{
			if (state == MAIN) {
				if (x > 557 && x < 800 && y > 400 && y < 450)
					helSel = true;
				else if (x > 557 && x < 800 && y > 136 && y < 186)
					redemptionSel = true;
			}
			// List rows are 80 pixels from y 134. y = 300 gives (300 - 134) / 80 = 2. The band
			// stops at 454, so the row is at most 3. On MESSAGE a row is selectable only when the
			// dialog has a positive label.
			if (x < 200 && y > 134 && y < 454) {
				if (state != MESSAGE)
					selectedButon = (int) ((y - 134) / 80);
				else if (!dialog.positive.equals(""))
					selectedButon = (int) ((y - 134) / 80);
			}
			// The lower-right area selects slot 6, the back or negative button.
			if (x > 512 && y > 374 && y < 454) {
				if (state == MESSAGE)
					selectedButon = 6;
				else
					selectedButon = 6;
			}
			// Props shop tiles map to 0-3, and the right-hand panel to 4 (the gold shop link).
			// doPropsShopLogic acts on the value at touch up.
			if (state == SHOP_PROPS) {
				propsShopState = -1;
				 if( x > 22 && x < 262 && y > 158 && y < 238){
					propsShopState = 0;
				}else if(x > 307 && x < 547 && y > 158 && y < 238){
					propsShopState = 1;
				}else if(x > 22 && x < 262 && y > 374 && y < 454){
					propsShopState = 2;
				}else if(x > 307 && x < 547 && y > 374 && y < 454){
					propsShopState = 3;
				}else if(x > 549 && x < 787 && y > 17 && y < 434){
					propsShopState = 4;
				}
				
			}
			
			// Gold shop tiles map to 0-5. doGoldShopLogic turns them into AndroidSMSInfo codes
			// 2-7.
			if (state == SHOP_GOLD) {
				goldShopState = -1;
				if( x > 18 && x < 189 && y > 47 && y < 200){
					goldShopState = 0;
				}else if(x > 212 && x < 383 && y > 47 && y < 200){
					goldShopState = 1;
				}else if(x > 18 && x < 189 && y > 238 && y < 391){
					goldShopState = 2;
				}else if(x > 213 && x < 384 && y > 238 && y < 391){
					goldShopState = 3;
				}else if(x > 405 && x < 576 && y > 46 && y < 392){
					goldShopState = 4;
				}else if(x > 604 && x < 775 && y > 47 && y < 393){
					goldShopState = 5;
				}
			}
		}
	}

	/**
	 * Rebuilds the SETTINGS and SETTINGS_SOUND labels from the live toggles. doAction calls it
	 * after each toggle and setState calls it on entering those screens. KEYONLY blanks some rows,
	 * which hides them and makes key navigation skip them.
	 */
	public void majSettingsTexts() {
		// settings
		menuButtons[SETTINGS][0] = Messages.getString(R.string.MenuS134);
		menuButtons[SETTINGS][2] = Messages.getString(R.string.MenuS135);
		if(InGame.cockpitView) menuButtons[SETTINGS][1] = Messages.getString(R.string.MenuS136);
		else menuButtons[SETTINGS][1] = Messages.getString(R.string.MenuS137);
		// settings sound
		if(SoundManager.singleton.isMuted()) menuButtons[SETTINGS_SOUND][0] = Messages.getString(R.string.MenuS138);
		else menuButtons[SETTINGS_SOUND][0] = Messages.getString(R.string.MenuS139);
		if(MusicManager.musicOn) menuButtons[SETTINGS_SOUND][1] = Messages.getString(R.string.MenuS140);
		else menuButtons[SETTINGS_SOUND][1] = Messages.getString(R.string.MenuS141);
		if(BrironixTools.vibrate) menuButtons[SETTINGS_SOUND][2] = Messages.getString(R.string.MenuS142);
		else menuButtons[SETTINGS_SOUND][2] = Messages.getString(R.string.MenuS143);
		
		if(LOW_END_DEVICE) menuButtons[SETTINGS][3] = Messages.getString(R.string.MenuS144);
		else menuButtons[SETTINGS][3] = Messages.getString(R.string.MenuS145);
		if(TurboFlyHDActivity.KEYONLY) {
			menuButtons[SETTINGS][0] = "Sound";
			menuButtons[SETTINGS][2] = "";
			menuButtons[SETTINGS][3] = "";
			menuButtons[SETTINGS_SOUND][2] = "";
		}
	}
	
	/**
	 * Acts on a finished touch. An open dialog takes priority over everything else. Otherwise the
	 * current screen's zones are tested in order, and doAction is the fallback, using the
	 * selectedButon recorded on touch down.
	 */
	public void doTouchUp(float x, float y, Context context) {
		if(game == null){
			game = TurboFlyGLSurface.inGame;
		}
		if (showDialog) {
			// showDialog is cleared before doDialogLogic runs, so a makeDialog call inside it can
			// reopen the dialog with a new message.
			if (x > 599 && x < 700 && y > 299 && y < 356) {
				dialogState = -1;
				showDialog = false;
				wll_buy = false;
				doDialogLogic();
			}
			else if(x > 670 && x <748 && y > 86 && y < 160){
				showDialog = false;
				wll_buy = false;
				dialogAction = -1;
			}
		} else 
		if (state == MAINHELP) {
			// 返回menu
			setState(MAIN);
		} else if (state == LEVELS) {
			if (x < 180 && y > 170 && y < 305 && Tracks.currentTrack > 0)
				loadLevelInfo(Tracks.currentTrack - 1);
			else if (x > 270 && x < 530 && y > 170 && y < 305
					&& Tracks.currentTrack < Tracks.nbTracks - 1)
				loadLevelInfo(Tracks.currentTrack + 1);
			// la zone de l'icône daren ne fait rien
			else if(!showDRIcon || !(x > 703 && x <824 && y > 108 && y < 488)) {
				if(x > 600 && x <800 && y > 400 && y < 480)
					needEnterGoldShop = true;
				else
					doAction(context);
			}
		} else if (state == MAIN || (state == CREDITS && x > 416 && y > 352)) {
			helSel = false;
			redemptionSel = false;
			switch(packsState) {	// 如果有补给包
			case PACKS_STATE_DAREN:
				// Closing the daren popup chains to the tiro popup unless "buyTiro" is already
				// saved. The popup body hands code 8 to AndroidSMSInfo.
				if( x > 689 && x < 777 && y > 82 && y < 149){
					boolean buyTrioPacks = BrironixTools.getBooleanValue("buyTiro", false);
					if(buyTrioPacks) {
						setPacksState(-1);
					}else {
						setPacksState(PACKS_STATE_TIRO);
					}
				}else if(x > 62 && x < 746 && y > 154 && y < 385){
					AndroidSMSInfo.sharedSMSInfo().sendMessage(8);
				}
				break;
			case PACKS_STATE_TIRO:
				if(x > 689 && x < 777 && y > 82 && y < 149){
					setPacksState(-1);
				}else if(x > 62 && x < 746 && y > 154 && y < 385){
					AndroidSMSInfo.sharedSMSInfo().sendMessage(9);
				}			
				break;
			case PACKS_STATE_ACE:
				if(x > 689 && x < 777 && y > 82 && y < 149){
					BrironixTools.getBooleanValue("buyTiro", false);
					setPacksState(-1);
				}else if(x > 62 && x < 746 && y > 154 && y < 385){
					AndroidSMSInfo.sharedSMSInfo().sendMessage(10);
				}			
				break;
			// With no popup open, MAIN zones are tested in order: help, props shop, then the two
			// icon bands (y 138-218 opens the ace popup, y 218-298 the tiro popup). Anything else
			// goes to doAction.
			case -1:
				if (x > 557 && x < 800 && y > 400 && y < 450 && state == MAIN) {
					setState(MAINHELP);
				} else if (x > 557 && x < 800 && y > 295 && y < 400 && state == MAIN) {
					setState(SHOP_PROPS);
				}else if(showDRIcon && x > 522 && x <800 && y > 138 && y < 218){
					setPacksState(PACKS_STATE_ACE);
				}else if(showNRIcon && x > 522 && x <800 && y > 218 && y < 298){
					setPacksState(PACKS_STATE_TIRO);
				}else
					doAction(context);
				break;
			}
			
		}
		// 选择飞机
		else if (state == SHIPS) {
			// Ship index stays within 0 to nbShips - 1. Ships 0-2 are bought with gold, while 3
			// and 4 first require win counts (see unLockShip3 and unLockShip4).
			if (x < 180 && y > 170 && y < 305 && InGame.vaisseau > 0)
				InGame.vaisseau--;
			else if (x > 270 && x < 530 && y > 170 && y < 305 && InGame.vaisseau < nbShips - 1)
				InGame.vaisseau++;
			else if(x > 180 && x < 270 && y > 150 && y < 305) {
				if(InGame.vaisseau < 3) doBuyShip();
				else if(InGame.vaisseau==3) unLockShip3();
				else if(InGame.vaisseau==4) unLockShip4();
			}else if(x > 600 && x <800 && y > 400 && y < 480){
				needEnterGoldShop = true;
			}else if (x > 450 && x < 600 && y > 360 && y < 480) {
				if(Ship.shipOwned[InGame.vaisseau] == 1 && Ship.shipRefit[InGame.vaisseau] == 0){
					if(FUCKFLAG) {
						makeDialog("改装过的飞机将获得更好性能，飞机整理体能将提高20%，每架飞机只能改装一次，只需4元，需要改装吗？", ACTION_REFIT_SHIP);
						wll_buy = true;
					}else {
						makeDialog("改装过的飞机将获得更好性能，飞机整理体能将提高20%，每架飞机只能改装一次，需要改装吗？", ACTION_REFIT_SHIP);
					}
				}
			} else
				doAction(context);

			// This check is independent of the chain above. A touch on the wear readout offers
			// repair when wear is at least 1 and wear is enabled.
			if (x > 185 && x < 285 && y > 300 && y < 370) {
				boolean canShipDestory = BrironixTools
						.getBooleanValue("canShipDestory", true);
				if(Ship.shipWearDegree[InGame.vaisseau]>=1&&canShipDestory) {
					if(gold>=repairGold(InGame.vaisseau)) {
						makeDialog("修复飞机", ACTION_REPAIR_SHIP);
					} else {
						String makeStr;
						if(FUCKFLAG) {
							// When gold is short, the prompt quotes the tier for the shortfall.
							// For example, wear 150 costs 600000; with 100000 gold the gap is
							// 500000, which gives ACTION_DIALOG_BILLING50, shown as 4 and 500000.
							int[] info = getFeeInfo(getBuyAction(repairGold(InGame.vaisseau)-gold));
							
							makeStr = "现有金币不足，修复"+getShipName(InGame.vaisseau)+"需要"+repairGold(InGame.vaisseau)+"金币，是否花费"+info[0]+"元购买"+info[1]+"金币？";
							wll_buy = true;
						}else {
							makeStr = "现有金币不足，修复"+getShipName(InGame.vaisseau)+"需要"+repairGold(InGame.vaisseau)+"金币，是否立即获取更多金币？";
						}
						if(hasBuyGold==0) makeStr += "(首冲双倍)";
						makeDialog(makeStr,
								getBuyAction(repairGold(InGame.vaisseau)-gold));
					}
				}
			}
		}
		// ecran carrière
		else if (state == CAREER) {
			if (x < 180 && y > 170 && y < 305 && Tracks.currentLvl > 0)
				loadLevelInfo(Tracks.currentLvl - 1);
			else if (x > 270 && x < 530 && y > 170 && y < 305
					&& Tracks.currentLvl < Tracks.nbLvls - 1)
				loadLevelInfo(Tracks.currentLvl + 1);
			else if(x > 600 && x <800 && y > 400 && y < 480){
				needEnterGoldShop = true;
			} else if(!showDRIcon || !(x > 703 && x <824 && y > 108 && y < 488))
				doAction(context);
		}
		// fin course
		else if (state == MESSAGE) {
			if(stateAfterGame == -1)
				doAction(context);
			else if( x > 689 && x < 777 && y > 82 && y < 149){
				boolean isBuyTiroPacks = BrironixTools.getBooleanValue("buyTiro", false);
				if(!isBuyTiroPacks && stateAfterGame != PACKS_STATE_TIRO) {
					setAfterGameState(PACKS_STATE_TIRO);
				}else {
					setAfterGameState(-1);
				}
			}else if(x > 62 && x < 746 && y > 154 && y < 385){
				switch(stateAfterGame) {
				case PACKS_STATE_DAREN:
					AndroidSMSInfo.sharedSMSInfo().sendMessage(8);break;
				case PACKS_STATE_TIRO:
					AndroidSMSInfo.sharedSMSInfo().sendMessage(9);break;
				case PACKS_STATE_ACE:
					AndroidSMSInfo.sharedSMSInfo().sendMessage(10);break;
				case PACKS_STATE_EQP:
					AndroidSMSInfo.sharedSMSInfo().sendMessage(11);break;
				case PACKS_STATE_STRENGTHEN:
					AndroidSMSInfo.sharedSMSInfo().sendMessage(12);break;
				}
			}
		} else if (state == SHOP_GOLD) {
			// The shop highlight is cleared after acting, so the next frame draws no selection
			// frame.
			doGoldShopLogic();
			goldShopState = -1;
		} else if (state == SHOP_PROPS) {
			doPropsShopLogic();
			propsShopState = -1;
		} else doAction(context);
	}

	// fait une action si on clic sur un menu
	public void doAction(Context context) {
		if (state == MESSAGE) {
			// On MESSAGE, slot 3 is the positive button and leads to the dialog's positiveState.
			if (selectedButon == 3) {
				setState(dialog.positiveState);
			}
		} else if(state == SETTINGS) {
			if(selectedButon == 2) {
				setState(SETTINGSCONTROL);	
			} 
			else if(selectedButon == 0) {
				setState(SETTINGS_SOUND);
			} else if (selectedButon == 1) {
				InGame.cockpitView = !InGame.cockpitView;
				BrironixTools.setValue("cockpitView", InGame.cockpitView);
			} else if(selectedButon == 3) {
				// Each toggle is saved to storage immediately, not through the needSave flags.
				if(LOW_END_DEVICE) LOW_END_DEVICE = false;
				else LOW_END_DEVICE = true;
				BrironixTools.setValue("lowEnd", LOW_END_DEVICE);
			}
			
			majSettingsTexts();
		}
		else if(state == SETTINGS_SOUND) {
			if(selectedButon == 2) {
				BrironixTools.vibrate = !BrironixTools.vibrate;
				BrironixTools.setValue("vibrate", BrironixTools.vibrate);
			} else if(selectedButon == 0) {
				if(SoundManager.singleton.isMuted()) SoundManager.singleton.unmute();
				else SoundManager.singleton.mute();
				BrironixTools.setValue("soundOn", !SoundManager.singleton.isMuted());
			} else if(selectedButon == 1) {
				if(MusicManager.musicOn) {
					MusicManager.musicOn = false;
					MusicManager.stop();
				} else {
					MusicManager.musicOn = true;
					MusicManager.play("menu.MP3", true);
				}
				BrironixTools.setValue("musicOn", MusicManager.musicOn);
			}
			majSettingsTexts();
			
		} // menu principal
		else if (state == MAIN) {
			if(selectedButon == 3) {
					setState(CREDITS);
			} else if(selectedButon == 2) {
				setState(SETTINGS);
			} else if(selectedButon == 1) {
				Tracks.mode = 1;
				if(TurboFlyHDActivity.isDemo)
					show(new Dialog().setMessage(Messages.getString(R.string.MenuS158))
							.setNegativeButton(Messages.getString(R.string.MenuS159), state));
				else {
					setState(RACETYPE);
				}
			}else if (selectedButon == 0) {	// 闯关
				Tracks.mode = 0;
				// Opens career at the newest unlocked level, clamped to the last level. With
				// nbUnlocked 4 and nbLvls 10 this gives index 3.
				Tracks.currentLvl = Math.min(Tracks.nbUnlocked - 1, Tracks.nbLvls - 1);
				loadLevelInfo(Tracks.currentLvl);
				setState(CAREER);
			}
		}
		else if(state == RACETYPE) {		// 选择比赛模式
			// The RACETYPE row index 0-2 is stored directly as Tracks.currentMode.
			if(selectedButon>=0 && selectedButon <3) {
				Tracks.currentMode = selectedButon;
				setState(SHIPS);
			}
		}
		// ecran crédit
		else if (state == CREDITS) {
			setState(MAIN);
		}
		// ecran sélection vaisseau
		else if (state == SHIPS) {
			if (selectedButon == 3) {
				if (Ship.shipOwned[InGame.vaisseau] == 0) {
					if(InGame.vaisseau<3) doBuyShip();
					else if(InGame.vaisseau==3) unLockShip3();
					else if(InGame.vaisseau==4) unLockShip4();
				}else{
					if (Tracks.mode == 1) {
						loadLevelInfo(Tracks.currentTrack);
						setState(LEVELS);
					} else if (Tracks.mode == 0) {
						// In career the race settings come from the level tables for currentLvl.
						// The chosen ship is kept in InGame.vaisseau and is not replaced by
						// lvlBaseship.
						Tracks.currentMode = Tracks.lvlType[Tracks.currentLvl];
						Tracks.currentTrack = Tracks.lvlTrack[Tracks.currentLvl];
						Tracks.currentBaseship = Tracks.lvlBaseship[Tracks.currentLvl];
						Tracks.currentLvlSpeed = Tracks.lvlSpeed[Tracks.currentLvl];		
						InGame.circuitId = Tracks.trackEnv[Tracks.lvlTrack[Tracks.currentLvl]];
						
						launchGame(Tracks.currentMode);
					}
				}
			}
		}
		// ecran selection circuit carriere
		else if (state == CAREER) {
			if (selectedButon == 3) {
				if (Tracks.careerTracks[Tracks.currentLvl] == 0) {
						doBuyRace(ACTION_BUY_RACE1);
				} else
					setState(SHIPS);
			}

		}
		// ecran selection circuit
		else if (state == LEVELS) {
			if (selectedButon == 3) {
				if (Tracks.quickTracks[Tracks.currentTrack] == 0) {
					doBuyRace(ACTION_BUY_RACE2);
				} else {
					// A quick race uses the player's ship as base ship and a fixed speed factor of
					// 1.05.
					Tracks.currentBaseship = InGame.vaisseau;
					Tracks.currentLvlSpeed = 1.05;

					InGame.circuitId = Tracks.trackEnv[Tracks.currentTrack];
					
					launchGame(Tracks.currentMode);
				}
			}
		}
		// mode de contrôle
		else if(state == SETTINGSCONTROL) {
			// Rows map to control modes 0, -1, 1 and 2. setState maps them back to select the
			// current mode's row when SETTINGSCONTROL is entered.
			if(selectedButon >=0 && selectedButon<4) {
				if(selectedButon == 0) {
					InGame.controlMode = 0;
				}else if(selectedButon == 1){
					InGame.controlMode = -1;
				}else if(selectedButon == 2) {
					InGame.controlMode = 1;
				}else  {
					InGame.controlMode = 2;
				}
				BrironixTools.setValue("controlMode2", InGame.controlMode);
				setState(SETTINGS);	
			}
		}
		// Slot 6 on MESSAGE acts as the negative button, which leads to the dialog's
		// negativeState.
		if(selectedButon == 6 && state == MESSAGE) doBack();
	}

	/**
	 * Returns true when the key was handled. Back keys close a dialog or go back. Confirm keys
	 * force slot 3 on screens whose action button is row 3. Up and down move between non-empty
	 * rows with wrap-around. Left and right cycle tracks, ships or levels.
	 */
	public boolean doKeyDown(int keyCode, KeyEvent msg, Context context) {
		boolean res = true;
		// Four stands for "below all rows" when nothing is selected, so Up then picks the bottom
		// non-empty row.
		int precedent = 4;

		// menu
		if (keyCode == KeyEvent.KEYCODE_MENU && !TurboFlyHDActivity.KEYONLY) {
		} else if (keyCode == KeyEvent.KEYCODE_BACK && !TurboFlyHDActivity.KEYONLY
				|| keyCode == KeyEvent.KEYCODE_2 || keyCode == KeyEvent.KEYCODE_BUTTON_2
				|| keyCode == KeyEvent.KEYCODE_BUTTON_B) {
			if(showDialog) { showDialog = false;wll_buy = false; }
			else doBack();
		}
		// actions
		else if ((!TurboFlyHDActivity.KEYONLY && ( keyCode == KeyEvent.KEYCODE_SPACE || 
				keyCode == KeyEvent.KEYCODE_ENTER || 
				keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) 
				|| keyCode == KeyEvent.KEYCODE_1
				|| keyCode == KeyEvent.KEYCODE_BUTTON_1
				|| keyCode == KeyEvent.KEYCODE_BUTTON_A) {
			
			// On MESSAGE, a confirm key keeps slot 6 when the back button is highlighted, so
			// doAction ends in doBack.
			if ((state == LEVELS || state == SHIPS || state==CAREER || (state==MESSAGE && selectedButon!=6))) {
				selectedButon = 3;
			}
			doAction(context);
		}
		// haut : bouton précédent
		else if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_J) {
			if (state == MESSAGE) {
				if(selectedButon==3) selectedButon = 6;
				else selectedButon = 3;
			}
			if (selectedButon != -1)
				precedent = selectedButon;
			// Keeps the last non-empty row visited, which is the highest non-empty index below
			// precedent, wrapping through 3. With all rows filled, precedent 2 visits 3, 0, 1 and
			// ends on 1. precedent 0 visits only 3 and wraps to the bottom.
			for (int i = -1; i < precedent; i++) {
				int a = ((i+4)%4);
				if (state < menuButtons.length && a < menuButtons[state].length
						&& menuButtons[state][a] != null
						&& !menuButtons[state][a].equals(""))
					selectedButon = a;
			}
		}
		// bas : bouton suivant
		else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_L) {
			if (state == MESSAGE) {
				if(selectedButon==3) selectedButon = 6;
				else selectedButon = 3;
			}
			// Counting down from 4 (row 0) leaves the smallest non-empty index above s. With s = 1
			// it visits 0, 3, 2 and ends on 2. With s = 3 only 0 remains, which wraps to the top.
			int s = (selectedButon == 6 ? -1 : selectedButon);
			for (int i = 4; i > s; i--) {
				int a = ((i+4)%4);
				if (state < menuButtons.length && a < menuButtons[state].length
						&& menuButtons[state][a] != null
						&& !menuButtons[state][a].equals(""))
					selectedButon = a;
			}
		}
		// gauche
		else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_A
				|| keyCode == KeyEvent.KEYCODE_Q || keyCode == KeyEvent.KEYCODE_I) {
			if (state == MESSAGE){
				if(selectedButon==3)selectedButon=6;
				else selectedButon =3;
			}
			if (state == LEVELS && Tracks.currentTrack > 0)
				loadLevelInfo(Tracks.currentTrack - 1);
			else if (state == SHIPS && InGame.vaisseau > 0)
				InGame.vaisseau--;
			else if (state == CAREER && Tracks.currentLvl > 0)
				loadLevelInfo(Tracks.currentLvl - 1);
		}
		// droite
		else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_P
				|| keyCode == KeyEvent.KEYCODE_D || keyCode == KeyEvent.KEYCODE_Z
				|| keyCode == KeyEvent.KEYCODE_W || keyCode == KeyEvent.KEYCODE_K) {
			if (state == MESSAGE)
				selectedButon = 6;
			if (state == LEVELS && Tracks.currentTrack < Tracks.nbTracks - 1)
				loadLevelInfo(Tracks.currentTrack + 1);
			else if (state == SHIPS && InGame.vaisseau < nbShips - 1)
				InGame.vaisseau++;
			else if (state == CAREER && Tracks.currentLvl < Tracks.nbLvls - 1)
				loadLevelInfo(Tracks.currentLvl + 1);
		} else if (keyCode != KeyEvent.KEYCODE_ENTER)
			res = false;

		return res;
	}

	/**
	 * Hands control to the race. The surface switches to GAME and InGame starts in LOAD with the
	 * chosen mode. Being static, it does not need a Menu instance.
	 */
	public static void launchGame(int mode) {
		MusicManager.stop();
		InGame.state = InGame.LOAD;
		InGame.mode = mode;
		TurboFlyGLSurface.state = TurboFlyGLSurface.GAME;
	}

	public void setState(int s) {
		// Clearing the highlight avoids carrying a row index into the new screen. KEYONLY starts
		// at row 0 so keys always have a current button.
		selectedButon = -1;
		if(TurboFlyHDActivity.KEYONLY) selectedButon = 0;
		if(s == SETTINGS || s == SETTINGS_SOUND) {
			majSettingsTexts();
		}
		// Entry effects run only on an actual change: header animation reset, preState update,
		// popups cleared on leaving MAIN, and the after-game popup cleared on leaving MESSAGE.
		if (s != state) {
			haut.state = 1;
			if(state != SHOP_GOLD && state != SHOP_PROPS) preState = state;
			state = s;
			
			if(state != MAIN) resetPacks();
			if(state != MESSAGE) setAfterGameState(-1);
			// ACTION_QUIT (30) is used here as a pseudo-state. It goes straight to MAIN and sends
			// message 4 to the activity handler.
			if (state == ACTION_QUIT) { // quitter après confirmation
				state = MAIN;
				TurboFlyHDActivity.m_Handler.sendEmptyMessage(4);
			}
			if(state == SETTINGSCONTROL) {
				if (InGame.controlMode == 0) selectedButon = 0;
				else if (InGame.controlMode == -1) selectedButon = 1;
				else if(InGame.controlMode == 1) selectedButon = 2;
				else selectedButon = 3;
			}

		}
	}

	@Override
	public void setMatrix3D() {
		super.setMatrix3D();
		// glTranslatex takes 16.16 fixed-point values, so 65536 is one unit and 131072 is 2.0.
		GLES10.glTranslatex(0, -163840, -131072);
		GLES10.glRotatef(-170, 1, 0, 0);
		GLES10.glTranslatex(-101580, -111411, 72089);
	}

	/**
	 * Projection for the falling crosses: the 3D base matrix rotated on all three axes and scaled
	 * to 0.01, so cross coordinates in the hundreds land near the view.
	 */
	public void setMatrixMenu() {
		super.setMatrix3D();
		GLES10.glRotatef(-50, 1, 0, 0);
		GLES10.glRotatef(-169, 0, 1, 0);
		GLES10.glRotatef(-128, 0, 0, 1);
		GLES10.glTranslatef(0, 0, 0.8f);
		GLES10.glScalef(0.01f, 0.01f, 0.01f);
	}

	/**
	 * Back navigation per screen. MESSAGE follows negativeState, and MAIN asks for confirmation
	 * with ACTION_QUIT as the positive state. Leaving SHIPS saves ship wear first. SHOP_GOLD
	 * returns to SHOP_PROPS, SHOP_PROPS to preState, and any other screen to MAIN.
	 */
	public void doBack() {
		if(state == MESSAGE) {
			setState(dialog.negativeState);
		} else if(state == MAINHELP) {
			setState(MAIN);
			
		} else if (state == MAIN) {
			show(new Dialog().setMessage("确定退出游戏？")
					.setNegativeButton("否", state)
					.setPositiveButton("是", ACTION_QUIT));
		} else if (state == LEVELS) {
			setState(SHIPS);
		} else if (state == SHIPS) {
			saveShipWearDegree();
			if (Tracks.mode == 1)
				setState(MAIN);
			else if (Tracks.mode == 0)
				setState(CAREER);
		} else if (state == RACETYPE) {
			setState(MAIN);
		} else if (state == SETTINGS_SOUND) {
			setState(SETTINGS);
		}
		else if(state == SETTINGSCONTROL) {
			setState(SETTINGS);
		}
		else if (state == SHOP_GOLD) {
			setState(SHOP_PROPS);
		} else if (state == SHOP_PROPS) {
			setState(preState);
		} else {
			setState(MAIN);
		}
	}

	/**
	 * Called when the surface returns to the menu: restarts the looping menu music and stops the
	 * race engine sound if one exists.
	 */
	public void load() {
		MusicManager.stop();
		MusicManager.play("menu.MP3", true);
		if (InGame.eng != null)
			InGame.eng.stop();
	}

	// chargement infos circuits et niveaux
	public void loadLevelInfo(int level) {
		// In career mode (Tracks.mode 0) the argument is a level index and the track comes from
		// lvlTrack. Otherwise it is a track index. The lookup key joins track and mode, so track 3
		// in mode 0 reads "best3m0".
		StringBuilder sb = new StringBuilder();
		int track;
		if (Tracks.mode == 0) {
			Tracks.currentLvl = level;
			Tracks.currentMode = Tracks.lvlType[Tracks.currentLvl];
			track = Tracks.lvlTrack[Tracks.currentLvl];

		} else {
			Tracks.currentTrack = level;
			track = Tracks.currentTrack;
		}
		doitChargerCircuit = true;
		sb.append("best").append(track).append("m").append(Tracks.currentMode);

		int i = BrironixTools.getIntValue(sb.toString(), -1);
		lScore = "";
		// -1 is the "no record" default for the best<track>m<mode> key. INFINITE stores a distance
		// shown as is. Other modes store seconds, shown as mm:ss, so 125 becomes "02:05". Minutes
		// above 99 print with three digits.
		if (i == -1) {
			lScore+=Messages.getString(R.string.MenuS181);
		} else {
			if(Tracks.currentMode == InGame.INFINITE) {
				lScore+=i;
			} else {
				// mm:ss
				if(i/60<10)lScore+="0";
				lScore+=i/60;
				lScore+=":";
				if(i%60<10) lScore+="0";
				lScore+=(i%60);
			}
		}
	}

	private static Dialog dialog;

	/**
	 * @param dialogue
	 *            pour modifier titre et boutons
	 */
	public void show(Dialog dialogue) {
		// A state of 0 means unset and defaults to the current screen, so either button returns
		// here. The dialog then opens as MESSAGE with the positive slot selected.
		dialog = dialogue;
		// id not set
		if(dialog.negativeState == 0) dialog.negativeState = state;
		if(dialog.positiveState == 0) dialog.positiveState = state;
		setState(MESSAGE);
		selectedButon = 3;
	}
    /**
     * True only while the dialog's negative label equals 继续游戏. drawMessage then adds the gold
     * earned from InGame.getAddGold and the balance.
     */
    public static boolean drawAddGold = true;
	private void drawMessage() {
		// Up to five dialog lines at a 50-pixel pitch. Empty lines are skipped but keep their
		// slot.
		for (int i = 0; i < 5; i++)
			if (!"".equals(dialog.lines[i]))
				Text.draw(dialog.lines[i], 48, 158 + i * 50, 28, 4);
		if (!"".equals(dialog.negative)){
			Text.draw(dialog.negative, 560, 398, 26, (selectedButon==6?1:0));
			bouton.draw(561-110, 376);
		}
		if (!"".equals(dialog.positive)){
			Text.draw(dialog.positive, 68, 398, 26, (selectedButon==3?1:0));
			bouton.draw(44, 376);
		}
		if("继续游戏".equals(dialog.negative))
			drawAddGold = true;
		else 
			drawAddGold = false;
		
		if(drawAddGold){
			int addGold = InGame.getAddGold();
			Text.draw("获得金币:"+addGold, 
					48, 134+80+50, 26, 4);
			drawGold(100, 420);
		}
		// The after-game popup draws last so it covers the message.
		drawPacksAfterGame();
	}
	public void drawPacksAfterGame() {
		switch(stateAfterGame) {
		case PACKS_STATE_DAREN:
			drawDarenPacks();
			break;
		case PACKS_STATE_TIRO:
			drawTiroPacks();
			break;
		case PACKS_STATE_ACE:
			drawAcePacks();
			break;
		case PACKS_STATE_EQP:
			drawEquipPacks();
			break;
		case PACKS_STATE_STRENGTHEN:
			drawStrengthPacks();
			break;
		}
	}
	
	public static int stateAfterGame = -1;
	/**
	 * A popup change, or closing with -1, resets tScale to 0.1 so the next popup grows in from
	 * small.
	 */
	public static void setAfterGameState(int pState) {
		if(stateAfterGame != pState) {
			stateAfterGame = pState;
			tScale = 0.1f;
		}
		if(pState==-1) {
			tScale = 0.1f;
		}
	}
	
	/**
	 * After a race any previous popup is cleared. The strength popup shows until "STpacks" is
	 * saved true.
	 */
	public static void checkPacksAfterGame() {
		setAfterGameState(-1);
		boolean isBuyStrenthPacks = BrironixTools.getBooleanValue("STpacks", false);
		if(!isBuyStrenthPacks) {
			setAfterGameState(PACKS_STATE_STRENGTHEN);
		}
	}

	// 显示金币
	public void drawGold(int x, int y) {
			img_gold.draw(x-45, y-16);
			Text.draw("" + gold, x, y-2, 26, 4);
		// The blinking "+" icon goes right after the digits at 26 pixels per digit. Gold 12345
		// drawn at x 600 puts it at 600 - 10 + 5*26 = 720. It is hidden in the shops and on
		// MESSAGE.
		if(state != SHOP_GOLD && state != SHOP_PROPS && state != MESSAGE && milli > 500) {
			String sGold = ""+gold;
			sprites.draw("goldAdd", x-10+sGold.length()*26, y-13);
		}
	}

	public int getBuyShipGold(int shipNum) {
		// Gold price per ship index. Indexes outside 0-4 cost 0.
		int buyGold = 0;
		switch (shipNum) {
		case 0:
			buyGold = 650000;
			break;
		case 1:
			buyGold = 1260000;
			break;
		case 2:
			buyGold = 2280000;
			break;
		case 3:
			buyGold = 4500000;
			break;
		case 4:
			buyGold = 9520000;
			break;
		}
		return buyGold;
	}
	public static void saveShipWearDegree() {
			// Wear is stored as an int, so the fraction is truncated. Ships not owned keep their
			// stored value.
			if(Ship.shipOwned[0]==1) BrironixTools.setValue("ship0WD", (int) (Ship.shipWearDegree[0]));
			if(Ship.shipOwned[1]==1) BrironixTools.setValue("ship1WD", (int) (Ship.shipWearDegree[1]));
			if(Ship.shipOwned[2]==1) BrironixTools.setValue("ship2WD", (int) (Ship.shipWearDegree[2]));
			if(Ship.shipOwned[3]==1) BrironixTools.setValue("ship3WD", (int) (Ship.shipWearDegree[3]));
			if(Ship.shipOwned[4]==1) BrironixTools.setValue("ship4WD", (int) (Ship.shipWearDegree[4]));
	}
	
	public static void readShipWearDegree() {
		Ship.shipWearDegree[0] = BrironixTools.getIntValue("ship0WD", 0);
		Ship.shipWearDegree[1] = BrironixTools.getIntValue("ship1WD", 0);
		Ship.shipWearDegree[2] = BrironixTools.getIntValue("ship2WD", 0);
		Ship.shipWearDegree[3] = BrironixTools.getIntValue("ship3WD", 0);
		Ship.shipWearDegree[4] = BrironixTools.getIntValue("ship4WD", 0);
	}
	
	public static void saveShips() {
		BrironixTools.setValue("ship0", Ship.shipOwned[0]);
		BrironixTools.setValue("ship1", Ship.shipOwned[1]);
		BrironixTools.setValue("ship2", Ship.shipOwned[2]);
		BrironixTools.setValue("ship3", Ship.shipOwned[3]);
		BrironixTools.setValue("ship4", Ship.shipOwned[4]);
	}
	
	public static void readShips() {
		// Ship 0 defaults to owned (1), the others to 0.
		Ship.shipOwned[0] = BrironixTools.getIntValue("ship0", 1);
		Ship.shipOwned[1] = BrironixTools.getIntValue("ship1", 0);
		Ship.shipOwned[2] = BrironixTools.getIntValue("ship2", 0);
		Ship.shipOwned[3] = BrironixTools.getIntValue("ship3", 0);
		Ship.shipOwned[4] = BrironixTools.getIntValue("ship4", 0);
	}
	public StringBuffer getShipName(int pos) {
		// Display name with quotes for dialog text. Indexes outside 0-4 return "non".
		StringBuffer sb = new StringBuffer("non");
		switch (pos) {
		case 0:
			sb.replace(0, sb.length(), "\"猛禽之翼\"");
			break;
		case 1:
			sb.replace(0, sb.length(), "\"火龙刀锋\"");
			break;
		case 2:
			sb.replace(0, sb.length(), "\"钢铁雄鹰\"");
			break;
		case 3:
			sb.replace(0, sb.length(), "\"黑暗利箭\"");
			break;
		case 4:
			sb.replace(0, sb.length(), "\"光速之刃\"");
			break;
		}
		return sb;
	}
	public static int repairGold(int shipNum) {
		// Repair cost by wear band: 1-100 costs 300000, 101-200 costs 600000, and 201-499 costs
		// 1500000. Wear 0 or 500 and above returns 0.
		int reGold = 0;
		int shipWD = (int) (Ship.shipWearDegree[shipNum]);
		if(shipWD>=1&&shipWD<=100) {
			reGold = 300000;
		}else if(shipWD>=101&&shipWD<=200) {
			reGold = 600000;
		}else if(shipWD>=201&&shipWD<=499) {
			reGold = 1500000;
		}
		return reGold;
	}
	/**
	 * Sends work to the activity's handler as a Message instead of doing it on this caller's
	 * thread. The bundle carries the text under "msg" and a code under "action".
	 */
	public static void makeSystemPrompt(int what, String ss, int action) {
		Message msg = new Message();
		msg.what = what;
		Bundle data = new Bundle();
		data.putString("msg", ss);
		data.putInt("action", action);
		msg.setData(data);
		TurboFlyHDActivity.m_Handler.sendMessage(msg);
	}
	public static void makeSystemPrompt(int what, Bundle data) {
		Message msg = new Message();
		msg.what = what;
		msg.setData(data);
		TurboFlyHDActivity.m_Handler.sendMessage(msg);
	}
	/**
	 * Price captured when the unlock confirmation opens. ACTION_BUY_SHIP deducts this stored value
	 * rather than recomputing it.
	 */
	public static int buyShipGold=0;
	/**
	 * Set to 0 for career and 1 for quick tracks before AndroidSMSInfo code 0 is sent.
	 */
	public static int buyTraceType = -1;
	/**
	 * Buys the selected ship if it is not owned. With enough gold it asks for confirmation
	 * (ACTION_BUY_SHIP). Otherwise it prompts for the shortfall: ship 1 costs 1260000, so with
	 * 200000 gold the gap is 1060000, which maps to ACTION_DIALOG_BILLING110, shown as 8 and
	 * 1100000.
	 */
	public void doBuyShip() {
		if(Ship.shipOwned[InGame.vaisseau]==0) {
			if(gold>=getBuyShipGold(InGame.vaisseau)) {
				buyShipGold = getBuyShipGold(InGame.vaisseau);
				makeDialog("解锁"+getShipName(InGame.vaisseau)+"需要" 
						  + getBuyShipGold(InGame.vaisseau)+"金币，现有"+gold+"金币，是否立即解锁？", ACTION_BUY_SHIP);
			}else {
				String makeStr;
				if(FUCKFLAG) {
					int[] info = getFeeInfo(getBuyAction(getBuyShipGold(InGame.vaisseau)-gold));
					
					makeStr = "现有金币不足，解锁"+getShipName(InGame.vaisseau)+"需要" 
					  + getBuyShipGold(InGame.vaisseau)+"金币，是否花费"+info[0]+"元购买"+info[1]+"金币？";
					wll_buy = true;
				}else {
					makeStr = "现有金币不足，解锁"+getShipName(InGame.vaisseau)+"需要"+getBuyShipGold(InGame.vaisseau)+"金币，是否立即获取更多金币？";
				}
				if(hasBuyGold==0) makeStr += "(首充双倍)";
				makeDialog(makeStr,
						getBuyAction(getBuyShipGold(InGame.vaisseau)-gold)
				);
			}
		}
	}
	
	public void unLockShip3() {
		// Ship 3 needs at least 5 wins counted under "ship1Count" before it can be bought.
		// Otherwise the dialog offers to switch to ship 1.
		int ship1_count = BrironixTools.getIntValue("ship1Count", 0);
		if(ship1_count<5) {
			makeDialog("战役竞赛中使用火龙刀锋飞机，赢得5场比赛的胜利后，可解锁此飞机，是否立即驾驶火龙刀锋进行比赛？", ACTION_DIALOG_TO_SHIP1);
		}else{
			doBuyShip();
		}
	}
	
	public void unLockShip4() {
		// Ship 4 needs 10 wins counted under "ship2Count". Otherwise the dialog offers ship 2.
		int ship2_count = BrironixTools.getIntValue("ship2Count", 0);
		if(ship2_count<10) {
			makeDialog("战役竞赛中使用钢铁雄鹰飞机，赢得10场比赛的胜利后，可解锁此飞机，是否立即驾驶钢铁雄鹰进行比赛？", ACTION_DIALOG_TO_SHIP2);
		}else {
			doBuyShip();
		}
	}

	public void doBuyRace(int buyType) {
		String ss = "";
		if(buyType == ACTION_BUY_RACE1) {
			if(FUCKFLAG) {
				ss = "本赛道需要在上一关中完成任务后自动开启。选择直接开启，现在开启本赛道将额外赠送60000金币，只需8元，是否立即开启？";
			}else {
				ss = "本赛道需要在上一关中完成任务后自动开启。选择直接开启，现在开启本赛道将额外赠送60000金币，是否立即开启？";
			}
		}
		else if(buyType == ACTION_BUY_RACE2) {
			if(FUCKFLAG) {
				ss = "本赛道需要通过\"战役竞赛\"模式解锁。选择直接开启，现在开启本赛道将额外赠送60000金币，只需8元，是否立即开启？";
			}else {
				ss = "本赛道需要通过\"战役竞赛\"模式解锁。选择直接开启，现在开启本赛道将额外赠送60000金币，是否立即开启？";
			}
		}
		
		// The action code comes from the current screen, not from buyType: CAREER gives
		// ACTION_BUY_RACE1, any other screen ACTION_BUY_RACE2.
		makeDialog(ss,
				state == CAREER ? ACTION_BUY_RACE1 : ACTION_BUY_RACE2);
	}
	public static void saveTracks() {
		int i;
		// Index 0 is neither saved nor read, so it keeps whatever Tracks gives it. Keys are
		// "normaltrack<i>" and "quicktracks<i>".
		for (i = 1; i < Tracks.careerTracks.length; i++)
			BrironixTools.setValue("normaltrack" + i, Tracks.careerTracks[i]);
		for (i = 1; i < Tracks.quickTracks.length; i++)
			BrironixTools.setValue("quicktracks" + i, Tracks.quickTracks[i]);
	}
	public static void readTracks() {
		int i;
		for (i = 1; i < Tracks.careerTracks.length; i++)
			Tracks.careerTracks[i] = BrironixTools.getIntValue(("normaltrack" + i),
					0);
		for (i = 1; i < Tracks.quickTracks.length; i++)
			Tracks.quickTracks[i] = BrironixTools.getIntValue(("quicktracks" + i),
					0);
	}
	
	public static void doRefitShip() {
		// Applies only once per ship, guarded by shipRefit. The three stats are boosted live and
		// persisted on the next frame through needSaveShipRefit.
		if(Ship.shipRefit[InGame.vaisseau] == 0) {
			ships[InGame.vaisseau].params[3] = ships[InGame.vaisseau].params[3]*1.2f;
			ships[InGame.vaisseau].params[4] = ships[InGame.vaisseau].params[4]*1.2f;
			ships[InGame.vaisseau].params[1] = ships[InGame.vaisseau].params[1]*1.2f;
			Ship.shipRefit[InGame.vaisseau] = 1;
			needSaveShipRefit = true;
		}
	}
	
	public static void saveShipRefit() {
		for(int i=0;i<Ship.shipRefit.length;i++) {
			BrironixTools.setValue("shiprefit"+i, Ship.shipRefit[i]);
		}
	}
	public static void readShipRefit() {
		for(int i=0;i<Ship.shipRefit.length;i++) {
			Ship.shipRefit[i] = BrironixTools.getIntValue("shiprefit"+i, 0);
		}
	}

	/**
	 * Deferred-save flags. Any code may set them. saveDataIfNeed clears each one before writing,
	 * once per frame.
	 */
	public static boolean needSaveGold = false;
	public static boolean needSaveShip = false;
	public static boolean needSaveShipWD = false;
	public static boolean needSaveTracks = false;
	public static boolean needSaveShipRefit = false;
	public static boolean needSaveProps = false;
	public static boolean needSaveHasBuyGold = false;

	// sauvegarde différée des données modifiées
	public void saveDataIfNeed() {
		if(needSaveGold) {
			needSaveGold = false;
			BrironixTools.setValue("savedGold", gold);
		}
		if(needSaveShip) {
			needSaveShip = false;
			saveShips();
		}
		if(needSaveShipWD) {
			needSaveShipWD = false;
			saveShipWearDegree();
		}
		if(needSaveTracks) {
			needSaveTracks = false;
			saveTracks();
		}
		if(needSaveShipRefit) {
			needSaveShipRefit = false;
			saveShipRefit();
		}
		if(needSaveProps) {
			needSaveProps = false;
			saveProps();
		}
		if(needSaveHasBuyGold) {
			needSaveHasBuyGold = false;
			BrironixTools.setValue("hasBuyGold", hasBuyGold);
		}
	}
	
	/**
	 * Screen ids. Each also indexes a menuButtons row, so CAREER = 10 uses row 10. SHOP_PROPS,
	 * SHOP_GOLD and MAINHELP (16-18) are beyond the rows and show no list buttons.
	 */
	public static final int MAIN = 1;
	public static final int LEVELS = 2;
	public static final int CAREER = 10;
	public static final int OPTIONS = 3; 
	public static final int SHIPS = 4; 
	public static final int CREDITS = 5; 
	public static final int SETTINGS = 6; 
	public static final int SETTINGS_SOUND = 14;
	public static final int SETTINGSCONTROL = 15;
	public static final int SHOP_PROPS = 16;
	public static final int SHOP_GOLD = 17;
	public static final int MESSAGE = 13;
	public static final int RACETYPE = 7;
	public static final int MAINHELP = 18;
	
	/**
	 * Dialog action codes run by doDialogLogic when a dialog is confirmed. ACTION_QUIT doubles as
	 * a pseudo-state in setState.
	 */
	public static final int ACTION_BACK_MENU = 0;
	public static final int ACTION_BUY_BOOST = 1;
	public static final int ACTION_BUY_MINE = 2;
	public static final int ACTION_BUY_MISSLE1 = 3;
	public static final int ACTION_BUY_MISSLE2 = 4;
	public static final int ACTION_PAY = 5;
	public static final int ACTION_BUY_DAREN_PACKS = 6;
	public static final int ACTION_BUY_TIRO_PACKS = 7;
	public static final int ACTION_BUY_GOLD = 10;
	public static final int ACTION_BUY_SHIP = 11;
	public static final int ACTION_REPAIR_SHIP = 12;
	public static final int ACTION_BUY_RACE1 = 13;
	public static final int ACTION_BUY_RACE2 = 14;
	public static final int ACTION_REFIT_SHIP = 15;
	public static final int ACTION_QUIT = 30;
	
	public static final int ACTION_DIALOG_EXIT = 50;
	public static final int ACTION_DIALOG_ACE_PACKS = 51;
	public static final int ACTION_DIALOG_SHOW_PACKS = 52;
	public static final int ACTION_DIALOG_TO_SHIP1 = 53;
	public static final int ACTION_DIALOG_TO_SHIP2 = 54;
	public static final int ACTION_DIALOG_BUY_SHIP = 55;
	/**
	 * Gold top-up codes. getBuyAction picks one by shortfall, getFeeInfo gives its price pair, and
	 * doDialogLogic maps them to AndroidSMSInfo codes 2-7.
	 */
	public static final int ACTION_DIALOG_BILLING50 = 100;
	public static final int ACTION_DIALOG_BILLING110 = 101;
	public static final int ACTION_DIALOG_BILLING140 = 102;
	public static final int ACTION_DIALOG_BILLING180 = 103;
	public static final int ACTION_DIALOG_BILLING235 = 104;
	public static final int ACTION_DIALOG_BILLING500 = 105;

	
	public static int levelMode=1;
	static float dec=0;
	static int size = 64;
	static int i, j, dec2;
	public static boolean needEnterGoldShop = false;
	
	/**
	 * Drives the one-time first-launch dialog. Loaded from "first_game" in surfaceCreated.
	 */
	public static boolean isFirstTimeGame = true;
	
	/**
	 * Ship (1 or 2) whose unlock dialog drawFrame opens on the next frame. -1 means none.
	 */
	public static int mmHandler = -1;
	public static boolean showDRIcon;
	public static boolean showNRIcon;
	
	public static void MMCheckPacks(){
		// getDate returns only the day of the month, 1-31. A saved day that differs from today
		// shows the daren popup and icon. Otherwise the icon is hidden and the tiro popup shows
		// unless "buyTiro" is saved.
		int lastBuyDRDay = BrironixTools.getIntValue("lastBuyDRDay", 0);
		int today = getDate();
		if(lastBuyDRDay != today){
			setPacksState(PACKS_STATE_DAREN);
			showDRIcon = true;
		}else {
			showDRIcon = false;
			boolean buyTrioPacks = BrironixTools.getBooleanValue("buyTiro", false);
			if(buyTrioPacks) {
				setPacksState(-1);
			}else {
				setPacksState(PACKS_STATE_TIRO);
			}
		}
	}
	
	public static void LDCheckPacks(){
		// Shows the daren popup until "ldDRBuy" is saved, then the tiro popup until "buyTiro" is
		// saved. Otherwise packsState is left unchanged.
		boolean ldDRBuy = BrironixTools.getBooleanValue("ldDRBuy", false);
	
		if(!ldDRBuy){
			setPacksState(PACKS_STATE_DAREN);
		}else{
			boolean buyTiro = BrironixTools.getBooleanValue("buyTiro", false);
			if(!buyTiro){
				setPacksState(PACKS_STATE_TIRO);
			}
		}
	}
	public static int getDate() {
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.DAY_OF_MONTH);
	}
	public static void saveProps() {
		for(int i=0;i<InGame.propsNum.length;i++) {
			BrironixTools.setValue("props"+i, InGame.propsNum[i]);
		}
	}
	public void readProps() {
		for(int i=0;i<InGame.propsNum.length;i++) {
			InGame.propsNum[i] = BrironixTools.getIntValue("props"+i, 4);
		}
	}
	/**
	 * 0 until the first ACTION_PAY completes. While 0, shops show the double badges and prompts
	 * append the first-top-up note.
	 */
	public static int hasBuyGold = 0;

	public int propsShopState = -1;
	public int goldShopState = -1;
	public int shopBuyGold = 0;
	public int testCount = 1;

	public void drawPropsShop() {
		
		if(FUCKFLAG)
			sprites.draw("propsShop", 0, 0);
		else 
			sprites.draw("propsShop_1", 0, 0);
		
		// Counts are drawn at fixed spots in the shop art, so index order does not follow screen
		// order.
		Text.draw(""+InGame.propsNum[0], 411, 48, 22, 2);
		Text.draw(""+InGame.propsNum[1], 125, 264, 22, 2);
		Text.draw(""+InGame.propsNum[2], 130, 47, 22, 2);
		Text.draw(""+InGame.propsNum[3], 411, 266, 22, 2);
		drawGold(325, 457);
		// Highlight frames match the zones set in doTouchDown.
		if(propsShopState == 0) {
			sprites.draw("clickGet", 67, 169);
		}else if(propsShopState == 1) {
			sprites.draw("clickGet", 360, 169);
		}else if(propsShopState == 2) {
			sprites.draw("clickGet", 68, 390);
		}else if(propsShopState == 3) {
			sprites.draw("clickGet", 361, 390);
		}else if(propsShopState == 4) {
			sprites.draw("bigSelect", 525, -2);
		}
		if(hasBuyGold == 0) {
			sprites.draw("firstDouble2", 567, 355);
		}
	}
	
	public   void drawGoldShop() {
		
		if(FUCKFLAG)
			sprites.draw("goldShop", 0, 0);
		else 
			sprites.draw("goldShop_1", 0, 0);
		
		drawGold(316, 431);
		
		if(goldShopState == 0) {
			sprites.draw("smallSelect", -4, 25);
		}else if(goldShopState == 1) {
			sprites.draw("smallSelect", 190, 25);
		}else if(goldShopState == 2) {
			sprites.draw("smallSelect", -4, 216);
		}else if(goldShopState == 3) {
			sprites.draw("smallSelect", 190, 216);
		}else if(goldShopState == 4) {
			sprites.draw("midSelect", 383, 24);
		}else if(goldShopState == 5) {
			sprites.draw("midSelect", 582, 24);
		}
		
		// Six badge pairs, one per gold tile, drawn only before the first top-up.
		if(hasBuyGold == 0) {
			sprites.draw("imgDouble", 135, 40);
			sprites.draw("firstDouble", 100, 166, 132, 80);
			
			sprites.draw("imgDouble", 328, 40);
			sprites.draw("firstDouble", 293, 166, 132, 80);
			
			sprites.draw("imgDouble", 135, 230);
			sprites.draw("firstDouble", 100, 355, 132, 80);
			
			sprites.draw("imgDouble", 328, 230);
			sprites.draw("firstDouble", 293, 355, 132, 80);
			
			sprites.draw("imgDouble", 525, 40);
			sprites.draw("firstDouble", 476, 355, 132, 80);
			
			sprites.draw("imgDouble", 722, 40);
			sprites.draw("firstDouble", 674, 355, 132, 80);
		}
	}
	/**
	 * Tiles 0-5 send AndroidSMSInfo codes 2-7. These are the same codes the BILLING dialog actions
	 * use. Other values do nothing.
	 */
	public void doGoldShopLogic() {
		switch(goldShopState) {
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
	}
	
	// daren pack 
	public void drawDarenPacks() {
		// The popup grows by 0.1 of scale per frame from 0.1 and is clamped at 1, so it reaches
		// full size in about nine frames.
		sprites.draw("packs2", 400, 240, tScale, 1);
		tScale+=0.1f;
		if (tScale > 1) tScale = 1;
	}
	public static void doDarenPacks() {
		// Adds 3 of each prop and defers the save.
		for(int i=0;i<InGame.propsNum.length;i++) {
			InGame.propsNum[i] +=3;
		}
		needSaveProps = true;
	}
	/**
	 * One row per screen id, indexed by state. An empty string hides that button and key
	 * navigation skips it. Rows for SETTINGS and SETTINGS_SOUND are filled at run time by
	 * majSettingsTexts.
	 */
	private static String[][] menuButtons = {
		new String[] {},
		// main
		new String[] { 
				Messages.getString(R.string.MenuS0),
				Messages.getString(R.string.MenuS1),
				Messages.getString(R.string.MenuS2),
				Messages.getString(R.string.MenuS3)
		},
		new String[] {
				"", "", "",
				(TurboFlyHDActivity.KEYONLY ? "" : Messages.getString(R.string.MenuS7))
		},
		
		new String[] {},
		
		new String[] { "", "", "",
				(TurboFlyHDActivity.KEYONLY ? "" : Messages.getString(R.string.MenuS11)) },

		// crédits
		new String[] { "", "", "", "" },
		
		// settings
		new String[] { "", "", "", "" },
		// RACETYPE
		new String[] { 
				Messages.getString(R.string.MenuS20),
				Messages.getString(R.string.MenuS21),
				Messages.getString(R.string.MenuS22), "" },
		new String[] { "", "", "", "" },
		new String[] { "", "", "", "" },
		// carrière
		new String[] { "", "", "", 
				(TurboFlyHDActivity.KEYONLY ? "" : Messages.getString(R.string.MenuS35)) },
		new String[] { "", "", "", "" },
		new String[] { "", "", "", "" },
		// message
		new String[] { "", "", "", "" },
		// settings sound
		new String[] { "", "", "", "" },
		new String[] { Messages.getString(R.string.MenuS52),
					   Messages.getString(R.string.MenuS53),
					   Messages.getString(R.string.MenuS54),
					   Messages.getString(R.string.MenuS55) }
	};
	
	
	// 购买
	public static final int PACKS_STATE_DAREN = 0;
	public static final int PACKS_STATE_TIRO = 1;
	public static final int PACKS_STATE_ACE = 2;
	public static final int PACKS_STATE_EQP = 3;
	public static final int PACKS_STATE_STRENGTHEN = 4;
	/**
	 * Popup shown over MAIN, -1 for none. tScale is its growing scale and is shared by every
	 * popup.
	 */
	public static int packsState = -1;
	public static int ace235Type=0;
	public static float tScale=0.1f;
	public void drawTiroPacks() {
		
		if(FUCKFLAG)
			sprites.draw("packs1", 400, 240, tScale, 1);
		else 
			sprites.draw("packs1_1", 400, 240, tScale, 1);
		
		tScale+=0.1f;
		if (tScale > 1) tScale = 1;
	}
	
	public void drawStrengthPacks() {
		if(FUCKFLAG)
			sprites.draw("packs_strength", 400, 240, tScale, 1);
		else 
			sprites.draw("packs_strength_1", 400, 240, tScale, 1);
		tScale+=0.1f;
		if (tScale > 1) tScale = 1;
	}
	// 显示购买装备包
	public void drawEquipPacks() {
		sprites.draw("packs_equip", 400, 240, tScale, 1);
		tScale+=0.1f;
		if (tScale > 1) tScale = 1;
	}
	
	/**
	 * Adds 1 of each prop and 8888 gold, deferring both saves.
	 */
	public static void doTiroPacks() {
		for(int i=0;i<InGame.propsNum.length;i++) {
			InGame.propsNum[i] ++;
		}
		gold += 8888;
		needSaveProps = true;
		needSaveGold = true;
	}
	
	//fixed props pack
	public void drawFixedPacks() {
		sprites.draw("fixedPacks", 400, 240, tScale, 1);
		
		// Counts are drawn only once the popup is at full size, so they do not float over a
		// half-scaled image.
		if(tScale==1) {
			Text.draw(""+InGame.propsNum[0], 332, 244, 22, 2);
			Text.draw(""+InGame.propsNum[1], 174, 245, 22, 2);
			Text.draw(""+InGame.propsNum[2], 525, 244, 22, 2);
			Text.draw(""+InGame.propsNum[3], 683, 245, 22, 2);
		}
	
		tScale+=0.1f;
		if (tScale > 1) tScale = 1;
	}
	
	/**
	 * The close area sets tScale to 0. Each item area buys 10 of one prop for its gold price, or
	 * prompts for the shortfall tier when gold is short.
	 */
	public void doFixedPacks(float x, float y){
		
		if(x>708&&x<761&&
			y>94&&y<135) {
			tScale = 0;
		}
		else if(x>83&& x <219 &&
				y>210&&y<359) {
			if(gold>=1200000) {
				InGame.propsNum[1]+=10;
				gold -= 1200000;
				needSaveGold = true;
				needSaveProps = true;
				
				makeDialog("获得10个\"毁灭导弹\"",
						ACTION_DIALOG_EXIT);
			}else {
				String makeStr;
				if(FUCKFLAG) {
					int[] info = getFeeInfo(getBuyAction(1200000 - gold));
					
					makeStr = "此道具需要1200000金币，现有"+gold+"金币，是否花费"+info[0]+"元购买"+info[1]+"金币？";
					wll_buy = true;
				}else {
					makeStr = "此道具需要1200000金币，现有"+gold+"金币，是否立即获得更多金币？";
				}
				if(hasBuyGold==0) makeStr += "(首充双倍)";
				makeDialog(makeStr,
						getBuyAction(1200000 - gold));
			}
		}else if(x>234&& x <370 &&
				y>211&&y<360) {
			if(gold>=1300000) {
				InGame.propsNum[0]+=10;
				gold -= 1300000;
				needSaveGold = true;
				needSaveProps = true;
				
				makeDialog("获得10个\"双核导弹\"",
						ACTION_DIALOG_EXIT);
			}else {
				String makeStr;
				if(FUCKFLAG) {
					int[] info = getFeeInfo(getBuyAction(1300000 - gold));
					
					makeStr = "此道具需要1300000金币，现有"+gold+"金币，是否花费"+info[0]+"元购买"+info[1]+"金币？";
					wll_buy = true;
				}else {
					makeStr = "此道具需要1300000金币，现有"+gold+"金币，是否立即获得更多金币？";
				}
				if(hasBuyGold==0) makeStr += "(首充双倍)";
				makeDialog(makeStr,
						getBuyAction(1300000 - gold));
			}
		}else if(x>435&& x <571 &&
				y>211&&y<360) {
			if(gold>=1000000) {
				InGame.propsNum[2]+=10;
				gold -= 1000000;
				needSaveGold = true;
				needSaveProps = true;
				
				makeDialog("获得10个\"超能加速\"",
						ACTION_DIALOG_EXIT);
			}else {
				String makeStr;
				if(FUCKFLAG) {
					int[] info = getFeeInfo(getBuyAction(1000000 - gold));
					
					makeStr = "此道具需要1000000金币，现有"+gold+"金币，是否花费"+info[0]+"元购买"+info[1]+"金币？";
					wll_buy = true;
				}else {
					makeStr = "此道具需要1000000金币，现有"+gold+"金币，是否立即获得更多金币？";
				}
				if(hasBuyGold==0) makeStr += "(首充双倍)";
				makeDialog(makeStr,
						getBuyAction(1000000 - gold));
			}
		}else if(x>588&& x <724 &&
				y>211&&y<360) {
			if(gold>=600000) {
				InGame.propsNum[3]+=10;
				gold -= 600000;
				needSaveGold = true;
				needSaveProps = true;
 
				makeDialog("获得10个\"诡计地雷\"",
						ACTION_DIALOG_EXIT);
			}else {
				String makeStr;
				if(FUCKFLAG) {
					int[] info = getFeeInfo(getBuyAction(600000 - gold));
					
					makeStr = "此道具需要600000金币，现有"+gold+"金币，是否花费"+info[0]+"元购买"+info[1]+"金币？";
					wll_buy = true;
				}else {
					makeStr = "此道具需要600000金币，现有"+gold+"金币，是否立即获得更多金币？";
				}
				if(hasBuyGold==0) makeStr += "(首充双倍)";
				makeDialog(makeStr,
						getBuyAction(600000 - gold));
			}
		}
	}
	
	public void drawAcePacks() {
		// The art depends on "packs_ace_count" being 0 or 1. Higher counts draw nothing, though
		// tScale still advances.
		int acePacksCount = BrironixTools.getIntValue("packs_ace_count", 0);
		if(acePacksCount == 0) {
			if(FUCKFLAG)
				sprites.draw("packs_ace1", 400, 240, tScale, 1);
			else 
				sprites.draw("packs_ace1_1", 400, 240, tScale, 1);
		}else if(acePacksCount==1){
			if(FUCKFLAG)
				sprites.draw("packs_ace2", 400, 240, tScale, 1);
			else 
				sprites.draw("packs_ace2_1", 400, 240, tScale, 1);
		}
		tScale+=0.1f;
		if (tScale > 1) tScale = 1;
	}
	
	public void draw235Packs() {
	}
	
	public boolean checkTracksAllOpen() {
		// Sums the career unlock flags. With flags of 0 or 1, all levels are open when the sum
		// reaches nbLvls.
		int sum=0;
		for(int i=0;i < Tracks.careerTracks.length;i++) {
			sum += Tracks.careerTracks[i];
		}
		
		return sum >= Tracks.nbLvls;
	}
	public static void resetPacks() {
		tScale = 0.1f;
		packsState = -1;
	}
	
	public static void setPacksState(int pState) {
		if(packsState != pState) {
			packsState = pState;
			tScale = 0.1f;
		}
		if(pState == -1) {
			tScale = 0.1f;
		}
	}
	
	/**
	 * Shows the ace popup while "packs_ace_count" is at most 1, after clearing any current popup.
	 */
	public static void checkShowPacks() {
		setPacksState(-1);
		int acePacksCount =BrironixTools.getIntValue("packs_ace_count", 0);
		if(acePacksCount<=1) {
			setPacksState(PACKS_STATE_ACE);
		}
	}
	
	//----------------------DIALOG
	public static String dialogMsg= "";
	public static boolean showDialog=false;
	public float dialogScale=1f;
	public int dialogState=-1;

	/**
	 * Action run when the dialog is confirmed, -1 for none. dialogInline lets one action queue a
	 * follow-up for the next confirmation.
	 */
	public static int dialogAction = -1;
	public static int dialogInline = -1;
	/**
	 * Buy or OK button art follows wll_buy. dialogState 0 draws the pressed frame. The repair
	 * prompt, recognised by both message and action, gets fixed multi-line text instead of the
	 * wrapped message.
	 */
	public void drawDialog() {
		if(wll_buy){
			sprites.draw("bt", 0, 0);
			sprites.draw("dialog_bg", 400, 240,dialogScale,1);
			sprites.draw("dialog_buy", 599, 299,dialogScale);
			sprites.draw("dialog_x", 693, 110,dialogScale);
			if(dialogState == 0)sprites.draw("dialog_buy1", 599, 299,dialogScale);
		}else {
			sprites.draw("bt", 0, 0);
			sprites.draw("dialog_bg", 400, 240,dialogScale,1);
			sprites.draw("dialog_ok", 599, 299,dialogScale);
			sprites.draw("dialog_x", 693, 110,dialogScale);
			if(dialogState == 0) sprites.draw("dialog_ok1", 599, 299,dialogScale);
		}
		
		if(dialogMsg.equals("修复飞机") && dialogAction==ACTION_REPAIR_SHIP) {
			Text.draw("修复所需金币数量：", 170, 155, 30, 4);
			Text.draw("损毁度：1-100 消耗30万金币修复", 170, 185, 30, 4);
			Text.draw("损毁度：101-200 消耗60万金币修复", 170, 215, 30, 4);
			Text.draw("损毁度：201-499消耗150万金币修复", 170, 245, 30, 4);
			Text.draw("是否立即修复磨损的飞机？", 170, 275, 30, 4);
		}else {
			drawDialogContent();
		}
	}
	// [nombre de lignes, fin ligne 1, fin ligne 2, demi-largeur si 1 ligne]
	public static int[] dialogData = {1, 0, 0, 0};
	
	/**
	 * Sets the message and recomputes its line breaks. Use this, or makeDialog, rather than
	 * assigning dialogMsg directly.
	 */
	public static void setDialogMsg(String msg) {
		dialogMsg = msg;
		getDialogData();
	}
	// découpe le message en lignes d'environ 590 px
	public static void getDialogData() {
		// ASCII characters count 20 pixels ('1' counts 10) and others 26. At 590 or more a break
		// is recorded at that index and the count restarts. Twenty-three wide characters reach 598
		// at index 22, so the first line is characters 0-21 and line two starts at 22.
		int lineSum = 0;
		int lineCount = 1;
		int iIndex =0;
		int[] lineIndex = new int[2];
		// An empty message leaves dialogData with the previous message's values.
		if(!dialogMsg.equals("")) {
			for(int i=0;i<dialogMsg.length();i++) {
				char c = dialogMsg.charAt(i);
				if(c<=127) {
					if(c=='1') lineSum += 10;
					else lineSum += 20;
				}else lineSum += 26;
				if(lineSum >= 590) {
					lineCount ++;
					lineSum = 0;	//重算行宽
					lineIndex[iIndex] = i;
					iIndex ++;
				}
			}
			dialogData[0] = lineCount;
			dialogData[1] = lineIndex[0];
			dialogData[2] = lineIndex[1];
			if(lineCount == 1){
				// Half the width at size 40 is used to centre single-line text around x 400.
				dialogData[3] = getStringWidth(dialogMsg, 40)/2;
			}
		}
	}
	
	// 绘制内容
	public void drawDialogContent() {
		if(dialogData[0] == 1) {
			Text.draw(dialogMsg, 400-dialogData[3]+20, 223, 40, 4);
		}
		else if(dialogData[0] == 2) {
			// Break indexes are exclusive ends for substring, so the character at each break
			// starts the next line.
			String s1 = dialogMsg.substring(0, dialogData[1]);
			String s2 = dialogMsg.substring(dialogData[1], dialogMsg.length());
			Text.draw(s1, 110, 200, 30, 4);
			Text.draw(s2, 110, 230, 30, 4);
		}
		else {
			String s1 = dialogMsg.substring(0, dialogData[1]);
			String s2 = dialogMsg.substring(dialogData[1], dialogData[2]);
			String s3 = dialogMsg.substring(dialogData[2], dialogMsg.length());
			Text.draw(s1, 110, 200, 30, 4);
			Text.draw(s2, 110, 230, 30, 4);
			Text.draw(s3, 110, 260, 30, 4);
			
		}
	}
	/**
	 * Estimated width: ASCII counts half of size, anything else the full size. "ab中" at size 40
	 * gives 20 + 20 + 40 = 80.
	 */
	public static int getStringWidth(String s, int size) {
		int w = 0;
		for(int i=0;i<s.length();i++) {
			if(s.charAt(i)<=127) w +=size/2;
			else w += size;
		}
		return w;
	}
	/**
	 * @param msg 提示框信息
	 * @param action action exécutée sur validation
	 */
	public static void makeDialog(String msg, int action) {
		setDialogMsg(msg);
		dialogAction = action;
		showDialog = true;
	}

	public void doDialogLogic() {
		// Cleared first so only an action in this call can queue a follow-up.
		dialogInline = -1;
		switch (dialogAction) {
		case ACTION_BACK_MENU:
			InGame.paused = false;
			if(TurboFlyGLSurface.menu != null) {
				TurboFlyGLSurface.state = TurboFlyGLSurface.MENU;
				TurboFlyGLSurface.menu.load();
			}
			break;
		case ACTION_BUY_BOOST:
			InGame.propsNum[2] += 10;
			gold -= 1000000;
			needSaveGold = true;
			needSaveProps = true;
			break;
		case ACTION_BUY_MINE:
			InGame.propsNum[3] += 10;
			gold -= 600000;
			needSaveGold = true;
			needSaveProps = true;
			break;
		case ACTION_BUY_MISSLE1:
			InGame.propsNum[0] += 10;
			gold -= 1200000;
			needSaveGold = true;
			needSaveProps = true;
			break;
		case ACTION_BUY_MISSLE2:
			InGame.propsNum[1] += 10;
			gold -= 1200000;
			needSaveGold = true;
			needSaveProps = true;
			break;
		case ACTION_PAY:
			// shopBuyGold is added as set by other code before this action runs. The first
			// completed top-up flips hasBuyGold and saves it.
			gold+=shopBuyGold;
			// 首充
			if(hasBuyGold==0) {
				hasBuyGold = 1;
				needSaveHasBuyGold = true;
			}
			needSaveGold = true;
			break;
		case Menu.ACTION_BUY_DAREN_PACKS:
			AndroidSMSInfo.sharedSMSInfo().sendMessage(8);
			break;
		case Menu.ACTION_BUY_TIRO_PACKS:
			AndroidSMSInfo.sharedSMSInfo().sendMessage(9);
			break;
		case ACTION_BUY_GOLD:
			needEnterGoldShop = true;
			break;
		case ACTION_BUY_SHIP:
			// Charges the price stored in buyShipGold when the confirmation opened, then marks the
			// selected ship owned.
			gold -= buyShipGold;
			needSaveGold = true;
			Ship.shipOwned[InGame.vaisseau] = 1;
			needSaveShip = true;
			break;
		case ACTION_REPAIR_SHIP:
			gold -= repairGold(InGame.vaisseau);
			needSaveGold = true;
			Ship.shipWearDegree[InGame.vaisseau] = 0f;
			needSaveShipWD = true;
			break;
		case ACTION_BUY_RACE1:
			buyTraceType = 0;
			AndroidSMSInfo.sharedSMSInfo().sendMessage(0);
			break;
		case ACTION_BUY_RACE2:
			buyTraceType = 1;
			AndroidSMSInfo.sharedSMSInfo().sendMessage(0);
			break;
		case ACTION_REFIT_SHIP:
			AndroidSMSInfo.sharedSMSInfo().sendMessage(1);
			break;
		case ACTION_DIALOG_EXIT:
			if("无效兑换码！".equals(dialogMsg)){
				TurboFlyHDActivity.m_Handler.sendEmptyMessage(3);
			}
				break;
		case Menu.ACTION_DIALOG_ACE_PACKS:
			TurboFlyHDActivity.m_Handler.sendEmptyMessage(4);
			break;
		case Menu.ACTION_DIALOG_SHOW_PACKS:
			ace235Type = 0;
			tScale = 0.1f;
			break;
		case ACTION_DIALOG_TO_SHIP1:
			InGame.vaisseau = 1;
			if(Ship.shipOwned[1]==0)
			{
				mmHandler = 1;
			}
			break;
		case ACTION_DIALOG_TO_SHIP2:
			InGame.vaisseau = 2;
			if(Ship.shipOwned[2]==0)
			{
				mmHandler = 2;
			}
			break;
		case ACTION_DIALOG_BUY_SHIP:
			// When short of gold it shows an info dialog and queues the top-up tier as
			// dialogInline, so confirming that dialog runs the billing action.
			if(gold<getBuyShipGold(InGame.vaisseau)) {
				String makeStr = "现有金币不足，解锁"+getShipName(InGame.vaisseau)+"需要"+getBuyShipGold(InGame.vaisseau)+"金币，是否立即获取更多金币？";
				if(hasBuyGold==0) makeStr += "(首充双倍)";
				makeDialog(makeStr, ACTION_DIALOG_EXIT);
				// le paiement suit la fermeture de ce dialogue
				dialogInline = getBuyAction(getBuyShipGold(InGame.vaisseau)-gold);
				break;
			}
			buyShipGold = getBuyShipGold(InGame.vaisseau);
			makeDialog("解锁"+getShipName(InGame.vaisseau)+"需要" 
					  + getBuyShipGold(InGame.vaisseau)+"金币，现有"+gold+"金币，是否立即解锁？", ACTION_BUY_SHIP);
			break;
		case Menu.ACTION_DIALOG_BILLING50:
			AndroidSMSInfo.sharedSMSInfo().sendMessage(2);
			break;
		case Menu.ACTION_DIALOG_BILLING110:
			AndroidSMSInfo.sharedSMSInfo().sendMessage(3);
			break;
		case Menu.ACTION_DIALOG_BILLING140:
			AndroidSMSInfo.sharedSMSInfo().sendMessage(4);
			break;
		case Menu.ACTION_DIALOG_BILLING180:
			AndroidSMSInfo.sharedSMSInfo().sendMessage(5);
			break;
		case Menu.ACTION_DIALOG_BILLING235:
			AndroidSMSInfo.sharedSMSInfo().sendMessage(6);
			break;
		case Menu.ACTION_DIALOG_BILLING500:
			AndroidSMSInfo.sharedSMSInfo().sendMessage(7);
			break;
		}
		// Runs after every case. It clears the action unless a follow-up was queued.
		dialogAction = -1;
		if(dialogInline != -1) dialogAction = dialogInline;
	}
	/**
	 * Maps a gold shortfall to a top-up tier: up to 500000 gives BILLING50, then 1100000, 1400000,
	 * 1800000 and 2350000 as upper bounds, and anything larger gives BILLING500. Zero or negative
	 * input also gives BILLING50.
	 */
	public static int getBuyAction(int difGold) {
		int result;
		if(difGold <= 500000) {
			result = ACTION_DIALOG_BILLING50;
		}else if(difGold > 500000
				&& difGold <= 1100000
				) {
			result = ACTION_DIALOG_BILLING110;
		}
		else if(difGold > 1100000 && difGold <= 1400000) {
			result = ACTION_DIALOG_BILLING140;
		}
		else if(difGold > 1400000 && difGold <= 1800000) {
			result = ACTION_DIALOG_BILLING180;
		}
		else if(difGold > 1800000 && difGold <= 2350000) {
			result = ACTION_DIALOG_BILLING235;
		}
		else {
			result = ACTION_DIALOG_BILLING500;
		}
		Log.e("difGold",""+difGold);
		Log.e("buyShipAction",""+result);
		return result;
		
	}
	/**
	 * Returns {price, gold} for a tier code, for example BILLING140 gives 10 and 1400000. Unknown
	 * codes give {0, 0}.
	 */
	public static int[] getFeeInfo(int index) {
		int[] _result = new int[2];
		switch(index) {
				
			case ACTION_DIALOG_BILLING50:
				_result[0] = 4;
				_result[1] = 500000;
				break;
			case ACTION_DIALOG_BILLING110:
				_result[0] = 8;
				_result[1] = 1100000;
				break;
			case ACTION_DIALOG_BILLING140:
				_result[0] = 10;
				_result[1] = 1400000;
				break;
			case ACTION_DIALOG_BILLING180:
				_result[0] = 12;
				_result[1] = 1800000;
				break;
			case ACTION_DIALOG_BILLING235:
				_result[0] = 15;
				_result[1] = 2350000;
				break;
			case ACTION_DIALOG_BILLING500:
				_result[0] = 20;
				_result[1] = 3200000;
				break;
		}
		return _result;
	}
	//----------------------DIALOG
	public void doPropsShopLogic() {
		String makeStr;
		switch(propsShopState) {
		case 0:
			if(gold>=1000000) {
				InGame.propsNum[2]+=10;
				gold -= 1000000;
				needSaveGold = true;
				needSaveProps = true;
				
				makeStr = "获得10个\"超能加速\"";
				makeDialog(makeStr,
						ACTION_DIALOG_EXIT);
			}else {
				if(FUCKFLAG) {
					int[] info = getFeeInfo(getBuyAction(1000000-gold));
					makeStr = "此道具需要1000000金币，现有"+gold+"金币，是否花费"+info[0]+"元购买"+info[1]+"金币？";
					wll_buy = true;
				}else {
					makeStr = "此道具需要1000000金币，现有"+gold+"金币，是否立即获得更多金币？";
				}
				if(hasBuyGold==0) makeStr += "(首充双倍)";
				makeDialog(makeStr,
						getBuyAction(1000000-gold));
			}
			break;
		case 1:
			if(gold>=1300000) {
				InGame.propsNum[0]+=10;
				gold -= 1300000;
				needSaveGold = true;
				needSaveProps = true;
				makeDialog("获得10个\"双核导弹\"",
						ACTION_DIALOG_EXIT);
			}else {
				if(FUCKFLAG) {
					int[] info = getFeeInfo(getBuyAction(1300000-gold));
					makeStr = "此道具需要1300000金币，现有"+gold+"金币，是否花费"+info[0]+"元购买"+info[1]+"金币？";
					wll_buy = true;
				}else {
					makeStr = "此道具需要1300000金币，现有"+gold+"金币，是否立即获得更多金币？";
				}
				if(hasBuyGold==0) makeStr += "(首充双倍)";
				makeDialog(makeStr,
						getBuyAction(1300000-gold));
			}
			break;
		case 2:
			if(gold>=1200000) {
				InGame.propsNum[1]+=10;
				gold -= 1200000;
				needSaveGold = true;
				needSaveProps = true;
				
				makeDialog("获得10个\"毁灭导弹\"",
						ACTION_DIALOG_EXIT);
			}else {
				if(FUCKFLAG) {
					int[] info = getFeeInfo(getBuyAction(1200000-gold));
					makeStr = "此道具需要1200000金币，现有"+gold+"金币，是否花费"+info[0]+"元购买"+info[1]+"金币？";
					wll_buy = true;
				}else {
					makeStr = "此道具需要1200000金币，现有"+gold+"金币，是否立即获得更多金币？";
				}
				if(hasBuyGold==0) makeStr += "(首充双倍)";
				makeDialog(makeStr,
						getBuyAction(1200000-gold));
			}
			break;
		case 3:
			if(gold>=600000) {
				InGame.propsNum[3]+=10;
				gold -= 600000;
				needSaveGold = true;
				needSaveProps = true;
				
				makeDialog("获得10个\"诡计地雷\"",
						ACTION_DIALOG_EXIT);
			}else {
				if(FUCKFLAG) {
					int[] info = getFeeInfo(getBuyAction(600000-gold));
					makeStr = "此道具需要600000金币，现有"+gold+"金币，是否花费"+info[0]+"元购买"+info[1]+"金币？";
					wll_buy = true;
				}else {
					makeStr = "此道具需要600000金币，现有"+gold+"金币，是否立即获得更多金币？";
				}
				if(hasBuyGold==0) makeStr += "(首充双倍)";
				makeDialog(makeStr,
						getBuyAction(600000-gold));
			}
			break;
		case 4:
			setState(SHOP_GOLD);
			break;
		}
		
	}
}

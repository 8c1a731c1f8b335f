/*
 * Routes accelerometer, key and touch input from the game's GL surface to either the menu or the
 * race in progress, then closes a finished race by saving its results, updating unlocks and
 * returning to the menu with a result dialog. Everything is coordinated through static fields: the
 * screen state here, the menu and inGame objects, and many InGame and Tracks statics. Both menu
 * and inGame are used without null checks, so they must be assigned before input arrives in MENU
 * or GAME state. Steering reaches the race only through InGame.lastZ (tilt) and InGame.lastZT
 * (keys).
 */
package net.brironix.turbofly;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import net.brironix.tools.Dialog;
import net.brironix.tools.BrironixTools;
import net.brironix.tools.graphics.Brironix2D3D;
import net.brironix.tools.text.Messages;
import net.brironix.turbofly.levels.Tracks;
import net.brironix.turbofly.zuixin2015.R;

public class TurboFlyGLSurface extends GLSurfaceView implements SurfaceHolder.Callback,
		SensorEventListener {
	/**
	 * Values for the static state field, which decides whether input goes to the menu or to the
	 * race.
	 */
	public static final int SPLASH_SCREEN = 1;
	public static final int GAME = 2;
	public static final int MENU = 3;

	public Activity context;

	/**
	 * Static, so every instance and the static doWinLose share one screen state; it starts on the
	 * splash screen, where no input branch below acts.
	 */
	public static int	state					= SPLASH_SCREEN;
	public static int	defOrientation;

	public static InGame inGame = null;
	public static Menu	menu	= null;

	public void initSplash() {
		TurboFlyRenderer renderer = new TurboFlyRenderer(false, this);
		setRenderer(renderer);
	}

	/**
	 * Stores the screen size in Brironix2D3D, where the touch handlers read it to scale touches.
	 */
	public TurboFlyGLSurface(Activity c, int w, int h) {
		super(c);

		// On chosit une palette de 32 bits (16 de profondeur et 8 de transparence)
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		// Matches the surface format to the 8-bit-per-channel RGBA config chosen above.
		getHolder().setFormat(PixelFormat.RGBA_8888);

		context = c;
		Brironix2D3D.width = w;
		Brironix2D3D.height = h;

		// On maintien l'écran actif
		setKeepScreenOn(true);
	}

	// The last 2 Z values from the accelerometer
	private float	lastZ_raw1;
	/**
	 * lastZ_raw1 holds the newest unsmoothed tilt and lastZ_raw2 the one before it; together they
	 * drive the smoothing in onSensorChanged.
	 */
	private float	lastZ_raw2;

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Locks on the view so that each event's update of the two smoothing fields finishes
		// before the next event's begins.
		synchronized (this) {
			int sensor = event.sensor.getType();

			if (sensor == Sensor.TYPE_ACCELEROMETER) {
				float Z = 0;
				{
					float x = event.values[0];
					float y = event.values[1];
					float z = event.values[2];

					// Depending on the default screen orientation, We might want
					// to have a swap an axes
					if (defOrientation == Configuration.ORIENTATION_PORTRAIT) {
						x = event.values[0];
						y = event.values[1];
					} else {
						// In landscape, the axes are rotated a quarter turn so tilt is measured
						// the same way as in portrait.
						x = event.values[1];
						y = -event.values[0];
					}

					// Tilt angle in degrees, from the normalized Y component
					Z = (float) Math.toDegrees(Math.asin(-y
							/ (float) Math.sqrt(x * x + y * y + z * z)));
					if (Z > 90f)
						Z = 180f - Z;
					if (Z < -90f)
						Z = -180f - Z;

					// Smooth small variations using the previous raw value
					lastZ_raw2 = lastZ_raw1;
					lastZ_raw1 = Z;
					// Jitter under 1.5 degrees is averaged out, while larger moves pass through at
					// once. Example: previous 10, new 11 gives 10.5; previous 10, new 13 stays 13.
					// The raw value is stored before averaging, so smoothing never compounds.
					if (Math.abs(Z - lastZ_raw2) < 1.5) {
						Z = (lastZ_raw2 + lastZ_raw1) * 0.5f;
					}
				}

				// Mode 0 inverts the tilt and mode -1 keeps its sign, both scaled by 1.5: a 30
				// degree tilt gives -45 or 45. Any other control mode leaves lastZ untouched.
				if (InGame.controlMode == 0) {
					InGame.lastZ = -Z * 1.5f;
				}
				if (InGame.controlMode == -1) {
					InGame.lastZ = Z * 1.5f;
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
		// No Op
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Stays true unless the final branch finds a key this view does not handle. Returning
		// false lets the system handle that key instead.
		boolean used = true;
		if (state == MENU) {
			used = menu.doKeyDown(keyCode, msg, context);
		} else {
			// Once a race is won or lost, or an endless run beats the level target, a confirm key
			// ends it. doWinLose sets the state to MENU, so the GAME-only branches below no longer
			// apply.
			if (state == GAME
					&& (inGame.getState() == InGame.LOSE || inGame.getState() == InGame.WIN || (InGame.mode == InGame.INFINITE && InGame.scoreInfini > Tracks.lvlScore[Tracks.currentLvl]))
					&& (keyCode == KeyEvent.KEYCODE_1
							|| keyCode == KeyEvent.KEYCODE_BUTTON_A
							|| (!TurboFlyHDActivity.KEYONLY && keyCode == KeyEvent.KEYCODE_ENTER) || (!TurboFlyHDActivity.KEYONLY && keyCode == KeyEvent.KEYCODE_DPAD_CENTER))) {
				doWinLose();
			}

			if (state == GAME
					&& (inGame.getState() == InGame.PAUSE || InGame.paused)
					&& (keyCode == KeyEvent.KEYCODE_1
							|| keyCode == KeyEvent.KEYCODE_BUTTON_A
							|| (!TurboFlyHDActivity.KEYONLY && keyCode == KeyEvent.KEYCODE_ENTER) || (!TurboFlyHDActivity.KEYONLY && keyCode == KeyEvent.KEYCODE_DPAD_CENTER))) {
				InGame.state = InGame.PLAY;
				InGame.paused = false;
			} else {
				// While paused, non-confirm keys close one overlay per press: a dialog first, then
				// the gold shop, which falls back to the props shop, then the props shop.
				if (state == GAME && InGame.paused) {
					if (inGame.showDialog) {
						inGame.showDialog = false;
					} else if (inGame.showGoldShop) {
						inGame.showGoldShop = false;
						inGame.showPropsShop = true;
					} else if (inGame.showPropsShop) {
						inGame.showPropsShop = false;
					}
				}

				// Si on est en jeu et en controle clavier, on peut jouer, tirer

				if (state == GAME
						&& InGame.state == InGame.PLAY
						&& InGame.controlMode == 2) {
					// In keyboard control mode, steering keys set a fixed ±35 target and the fire
					// keys launch a weapon. Each returns at once, so the back-key logic below
					// never sees these keys.
					if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT
							|| (!TurboFlyHDActivity.KEYONLY && keyCode == KeyEvent.KEYCODE_A) || keyCode == KeyEvent.KEYCODE_Q)) {
						InGame.lastZT = -35f;
						return used;
					}
					if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
							|| keyCode == KeyEvent.KEYCODE_P
							|| keyCode == KeyEvent.KEYCODE_D
							|| keyCode == KeyEvent.KEYCODE_Z || keyCode == KeyEvent.KEYCODE_W)) {
						InGame.lastZT = 35f;
						return used;
					}
					if ((!TurboFlyHDActivity.KEYONLY
							&& (keyCode == KeyEvent.KEYCODE_SPACE
									|| keyCode == KeyEvent.KEYCODE_ENTER
									|| keyCode == KeyEvent.KEYCODE_3
									|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER))
							|| keyCode == KeyEvent.KEYCODE_1
							|| keyCode == KeyEvent.KEYCODE_BUTTON_1
							|| keyCode == KeyEvent.KEYCODE_BUTTON_A) {
						InGame.player.launchWeapon();
						return used;
					}
				}

				// Back-style keys end a finished race, pause a running one, or step back through
				// the pre-start shops. noStart clears only once the props shop closes.
				if (keyCode != KeyEvent.KEYCODE_HOME
						&& ((!TurboFlyHDActivity.KEYONLY && (keyCode == KeyEvent.KEYCODE_BACK || (keyCode == KeyEvent.KEYCODE_MENU && state == GAME)))
								|| keyCode == KeyEvent.KEYCODE_2
								|| keyCode == KeyEvent.KEYCODE_BUTTON_2
								|| keyCode == KeyEvent.KEYCODE_BUTTON_B
								|| keyCode == KeyEvent.KEYCODE_ENTER)) {
					if (state == GAME && (inGame.getState() == InGame.LOSE || inGame.getState() == InGame.WIN)) {
						doWinLose();
					} else if (state == GAME && InGame.noStart == false) {
						InGame.paused = true;
					} else if (state == GAME && InGame.noStart == true) {
						if (inGame.showGoldShop) {
							inGame.showGoldShop = false;
							inGame.showPropsShop = true;
						} else if (inGame.showPropsShop) {
							inGame.showPropsShop = false;
							InGame.noStart = false;
						}
					}
				} else {
					used = false;
				}
			}
		}

		return used;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		boolean status = false;

		// Si on est en jeu et en controle clavier, on peut jouer
		if (state == GAME
				&& InGame.state == InGame.PLAY
				&& InGame.controlMode == 2) {

			// A key release clears steering only if lastZT still holds that key's own direction.
			// So releasing left after right was pressed does not cancel the right turn.
			if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT
					|| (!TurboFlyHDActivity.KEYONLY && keyCode == KeyEvent.KEYCODE_A) || keyCode == KeyEvent.KEYCODE_Q)
					&& InGame.lastZT == -35f) {
				InGame.lastZT = 0f;
				status = true;
			} else if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
					|| keyCode == KeyEvent.KEYCODE_P
					|| keyCode == KeyEvent.KEYCODE_D
					|| keyCode == KeyEvent.KEYCODE_Z || keyCode == KeyEvent.KEYCODE_W)
					&& InGame.lastZT == 35f) {
				InGame.lastZT = 0f;
				status = true;
			}
		}

		return status;
	}

	private void doTouchDown(float x0, float y0) {
		// Maps screen pixels to an 800x480 virtual space that the menu and race use. Example: on a
		// 1600x960 screen, a touch at (800, 480) becomes (400, 240).
		float x = 800 * x0 / Brironix2D3D.width;
		float y = 480 * y0 / Brironix2D3D.height;

		if (state == MENU) {
			menu.doTouchDown(x, y, context);
		} else if (state == GAME) {
			inGame.doTouchDown(x, y, context);
		}
	}

	void doTouchUp(float x0, float y0) {
		float x = 800 * x0 / Brironix2D3D.width;
		float y = 480 * y0 / Brironix2D3D.height;

		if (state == MENU) {
			menu.doTouchUp(x, y, context);
		} else if (state == GAME) {
			// On BlackBerry, a tap in the top-right 96x96 virtual corner stands in for the back
			// key.
			if (x > 704 && y < 96 && TurboFlyHDActivity.blackberry) {
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			} else if (inGame.getState() == InGame.LOSE || inGame.getState() == InGame.WIN) {
				doWinLose();
			} else {
				inGame.doTouchUp(x, y, context);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		int ac = me.getAction();

		if (ac == MotionEvent.ACTION_DOWN) {
			doTouchDown(me.getX(), me.getY());
		} else if (ac == MotionEvent.ACTION_MOVE) {
			doTouchDown(me.getX(), me.getY());
		} else if (ac == MotionEvent.ACTION_UP) {
			doTouchUp(me.getX(), me.getY());
		}
		// Returning true on ACTION_DOWN is what makes Android deliver the rest of the gesture,
		// including the MOVE and UP events.
		return true; // indicate event was handled
	}

	public static void doWinLose() {
		int track, score = 0, visedScore = 0;
		String bs = "best", l1 = "", l2, l3 = "";
		boolean canSubmit = false;

		// Tracks.mode 0 is career play, judged against the level's own target. Any other value is
		// single-track play with fixed targets, and it returns to the LEVELS menu.
		if (Tracks.mode == 0) {
			track = Tracks.lvlTrack[Tracks.currentLvl];
			visedScore = Tracks.lvlScore[Tracks.currentLvl];
			menu.setState(Menu.CAREER);
			// A win means: NORMAL, finishing position at or within the target; PURSUIT, reaching
			// WIN; INFINITE, a score above the target.
			if ((Tracks.currentMode == InGame.NORMAL && InGame.pos <= visedScore)
					|| (Tracks.currentMode == InGame.PURSUIT && InGame.state == InGame.WIN)
					|| (Tracks.currentMode == InGame.INFINITE && InGame.scoreInfini > visedScore)
			) {
				// The levels up to the next one are open; a win on an earlier level opens none beyond.
				Tracks.nbUnlocked = Math.min(Math.max(Tracks.nbUnlocked, Tracks.currentLvl + 2), Tracks.nbLvls);
				// The next level's career and quick-play entries are written and saved only while
				// its index is at most 22.
				if (Tracks.currentLvl + 1 <= 22) {
					Tracks.careerTracks[Tracks.currentLvl + 1] = 1;
					Tracks.quickTracks[Tracks.lvlTrack[Tracks.currentLvl + 1]] = 1;
					Menu.saveTracks();
				}
				// Raises the quick-play track count so it covers the track of the last unlocked
				// level. Example: if nbUnlocked is 6 and lvlTrack[5] is 3, the count becomes at
				// least 4.
				Tracks.nbTrackUnlocked = Math.max(Tracks.lvlTrack[Tracks.nbUnlocked - 1] + 1, Tracks.nbTrackUnlocked);
				BrironixTools.setValue("unlockedtracks", Tracks.nbUnlocked);
				BrironixTools.setValue("unlockedsolotracks", Tracks.nbTrackUnlocked);
				BrironixTools.setValue("unlockedships", Tracks.nbShipUnlocked);
				// Counts the wins for ship 1 and ship 2 separately; no count is kept for other
				// ships.
				if (InGame.vaisseau == 1) {
					int shipRunCount = BrironixTools.getIntValue("ship1Count", 0);
					shipRunCount++;
					BrironixTools.setValue("ship1Count", shipRunCount);
				} else if (InGame.vaisseau == 2) {
					int shipRunCount = BrironixTools.getIntValue("ship2Count", 0);
					shipRunCount++;
					BrironixTools.setValue("ship2Count", shipRunCount);
				}
			}
		} else {
			track = Tracks.currentTrack;
			if (Tracks.currentMode == InGame.NORMAL) {
				// Fixed targets: a finishing position of 3 or better, 30 for pursuit, and any
				// score above 0 for endless.
				visedScore = 3;
			} else if (Tracks.currentMode == InGame.PURSUIT) {
				visedScore = 30;
			} else if (Tracks.currentMode == InGame.INFINITE) {
				visedScore = 0;
			}
			menu.setState(Menu.LEVELS);
		}

		// Builds the record key from track and mode. For example, track 5 in mode 2 gives
		// "best5m2".
		bs += track;
		bs += "m";
		bs += Tracks.currentMode;

		l1 = Messages.getString(R.string.GLSurfaceViewS13);

		// A stored -1 means no record exists yet. Endless records keep the higher score; timed
		// records keep the lower total seconds, so 1:05 is stored as 65.
		int currentScore = BrironixTools.getIntValue(bs, -1);
		if (Tracks.currentMode == InGame.INFINITE) {
			if (currentScore == -1 || currentScore < InGame.scoreInfini) {
				l1 = Messages.getString(R.string.GLSurfaceViewS15);
				BrironixTools.setValue(bs, InGame.scoreInfini);
			}
		} else if ((Tracks.currentMode == InGame.NORMAL && InGame.pos <= visedScore)) {
			if (currentScore == -1 || currentScore > ((Brironix2D3D.minute * 60) + Brironix2D3D.second)) {
				l1 = Messages.getString(R.string.GLSurfaceViewS15);
				BrironixTools.setValue(bs, (Brironix2D3D.minute * 60) + Brironix2D3D.second);
			}
		} else if ((Tracks.currentMode == InGame.PURSUIT && InGame.state == InGame.WIN)) {
			if (currentScore == -1 || currentScore > ((Brironix2D3D.minute * 60) + Brironix2D3D.second)) {
				l1 = Messages.getString(R.string.GLSurfaceViewS15);
				BrironixTools.setValue(bs, (Brironix2D3D.minute * 60) + Brironix2D3D.second);
			}
		}

		// Only a first place, a pursuit win or an endless score above target sets canSubmit. A
		// podium finish behind first shows its position and cannot be submitted.
		if (Tracks.currentMode == InGame.NORMAL && InGame.pos == 1) {
			l2 = Messages.getString(R.string.GLSurfaceViewS17);
			if (Brironix2D3D.minute < 10) {
				l2 += "0";
			}
			l2 += Brironix2D3D.minute;
			l2 += ":";
			if (Brironix2D3D.second < 10) {
				l2 += "0";
			}
			l2 += Brironix2D3D.second;

			canSubmit = true;
			score = (Brironix2D3D.minute * 60) + Brironix2D3D.second;
		} else if ((Tracks.currentMode == InGame.NORMAL && InGame.pos <= visedScore)) {
			l2 = Messages.getString(R.string.GLSurfaceViewS21);
			l2 += InGame.pos;
		} else if ((Tracks.currentMode == InGame.PURSUIT && InGame.state == InGame.WIN)) {

			l2 = Messages.getString(R.string.GLSurfaceViewS22);
			if (Brironix2D3D.minute < 10) {
				l2 += "0";
			}
			l2 += Brironix2D3D.minute;
			l2 += ":";
			if (Brironix2D3D.second < 10) {
				l2 += "0";
			}
			l2 += Brironix2D3D.second;

			canSubmit = true;
			score = (Brironix2D3D.minute * 60) + Brironix2D3D.second;
		} else {
			// A loss in a timed mode shows the loss header with the elapsed time. A failed endless
			// run shows its score instead.
			if (Tracks.currentMode == InGame.PURSUIT || Tracks.currentMode == InGame.NORMAL) {
				l1 = Messages.getString(R.string.GLSurfaceViewS28);
				l2 = Messages.getString(R.string.GLSurfaceViewS22);
				if (Brironix2D3D.minute < 10) {
					l2 += "0";
				}
				l2 += Brironix2D3D.minute;
				l2 += ":";
				if (Brironix2D3D.second < 10) {
					l2 += "0";
				}
				l2 += Brironix2D3D.second;
			} else if (Tracks.currentMode == InGame.INFINITE && InGame.scoreInfini > visedScore) {
				l2 = Messages.getString(R.string.GLSurfaceViewS26);
				l2 += InGame.scoreInfini;
				canSubmit = true;
				score = InGame.scoreInfini;
			} else {
				l1 = Messages.getString(R.string.GLSurfaceViewS28);
				l2 = Messages.getString(R.string.GLSurfaceViewS29);
				l2 += InGame.scoreInfini;
			}

		}

		// Reloads the menu's info for the career level or the single track just played, matching
		// the menu state chosen above.
		if (Tracks.mode == 0) {
			menu.loadLevelInfo(Tracks.currentLvl);
		} else {
			menu.loadLevelInfo(Tracks.currentTrack);
		}

		score += 1759;
		int id = (score * 29);
		id += ((id % 10000000) / 17 % 10) * 10000000;
		// Reuses the stored user id, or draws a random one the first time, and saves it so later
		// calls return the same value.
		int userid = BrironixTools.getIntValue("userid", (int) (Math.random() * 10000000));
		BrironixTools.setValue("userid", userid);

		// Both branches add the race gold, switch to the menu and show the result dialog. l3 stays
		// empty, so the message ends with a newline. Only the submittable branch also runs
		// checkPacksAfterGame.
		if (canSubmit && !TurboFlyHDActivity.KEYONLY) {
			if (Menu.drawAddGold) {
				Menu.gold += InGame.getAddGold();
				BrironixTools.setValue("savedGold", Menu.gold);
			}
			state = MENU;
			menu.load();
			menu.show(new Dialog().setMessage(l1 + "\n" + l2 + "\n" + l3).setNegativeButton(Messages.getString(R.string.GLSurfaceViewS49),
					Menu.state));
			Menu.checkPacksAfterGame();
		} else {
			if (Menu.drawAddGold) {
				Menu.gold += InGame.getAddGold();
				BrironixTools.setValue("savedGold", Menu.gold);
			}
			state = MENU;
			menu.load();
			menu.show(new Dialog().setMessage(l1 + "\n" + l2 + "\n" + l3).setNegativeButton(Messages.getString(R.string.GLSurfaceViewS49),
					Menu.state));
		}
	}
}

package net.brironix.turbofly.models;

import net.brironix.tools.graphics.TextureUtil;

/**
 * Makes ships (types 0..4), missiles (5) and mines (6) from models loaded once per GL surface.
 */
public class ShipFactory {
	public static boolean alreadyInitialized = false;
	public static int texFlash, texFlashRed;
	/**
	 * Per type: [0] mass, [1] handling, [2] grip in bends, [3] base speed, [4] acceleration. The
	 * menu draws [3], [4] and [1] as stat bars.
	 */
	public static final float[][] defaultParams = {
			{ 1.0f, .26f, 1, 1.50f, .10f },
			{ 1.1f, .28f, 1, 1.60f, .12f },
			{ 1.2f, .30f, 1, 1.70f, .13f },
			{ 1.3f, .32f, 1, 1.80f, .15f },
			{ 1.4f, .34f, 1, 1.90f, .17f },
			{ .3f, 1, 1, 3.0f, 1 },
			{ .5f, 0, 1, 0, 0 } };
	private static final Model[] models = new Model[7];
	private static Model flame;
	/** The flames' flicker. */
	static float flameScale = 1;

	public static void loadShips() {
		if (alreadyInitialized)
			return;
		Model hull = new Model("ship.obj", 0);
		for (int i = 0; i < 5; i++)
			models[i] = new Model(hull, TextureUtil.loadTexture("ship" + i + ".png"));
		models[5] = new Model("missile.obj", TextureUtil.loadTexture("missile.png"));
		models[6] = new Model("mine.obj", TextureUtil.loadTexture("mine.png"));
		texFlash = TextureUtil.loadTexture("flash.png");
		texFlashRed = TextureUtil.loadTexture("flashred.png");
		flame = new Model("flame.obj", texFlash);
		alreadyInitialized = true;
	}

	public static Ship makeShip(int type) {
		Ship ship = new Ship();
		ship.type = type;
		ship.params = defaultParams[type].clone();
		reMakeShip(ship);
		return ship;
	}

	/**
	 * Gives the ship the models of the current GL surface. Its caller makes its missile and mine
	 * anew, so none of them is out any more.
	 */
	public static void reMakeShip(Ship ship) {
		ship.model = models[ship.type];
		ship.flash = new Model(flame, texFlash);
		ship.missileLaunched = false;
		ship.mineLaid = false;
	}

	public static void changeParticules() {
		flameScale = .8f + (float) Math.random() * .4f;
	}
}

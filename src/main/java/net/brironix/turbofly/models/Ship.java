package net.brironix.turbofly.models;

import android.opengl.GLES10;

import net.brironix.tools.BrironixTools;
import net.brironix.tools.graphics.Brironix2D3D;
import net.brironix.turbofly.InGame;
import net.brironix.turbofly.models.tracks.Segment;
import net.brironix.turbofly.models.tracks.Track;

/**
 * A ship on the circuit, or a missile or a mine (ShipFactory types 5 and 6). z is its segment, mTz
 * how far along it (0..1), x its place across the road and angle its heading against the road's,
 * in degrees. vzb is its speed in segments for each unit of delta (100 ms).
 */
public class Ship {
	/** Weapon codes: picked up on the circuit (hasWeapon) or fired as props. */
	public static final int MISSILE1 = 1, MISSILE2 = 2, MINES = 3, BOOST = 4;
	/** Per ship type: owned (1), refitted (1), wear (0..500). */
	public static int[] shipOwned = { 1, 0, 0, 0, 0 };
	public static int[] shipRefit = new int[5];
	public static float[] shipWearDegree = new float[5];

	public int z;
	public float mTz, x, yb, vyb, vzb, angle, angleX, angleY, angleZ;
	/** [0] mass, [1] handling, [2] grip in bends, [3] base speed, [4] acceleration. */
	public float[] params;
	/** Life in the endless race, 0..10. */
	public float vieRestante = 10;
	public boolean isPlayer = false;
	/** The weapon picked up on the circuit, 0 for none. */
	public int hasWeapon = 0;
	public Ship missile, missileobj, mine;
	public boolean missileLaunched = false, drawExplosion1 = false;
	/** The engine flame. */
	public Model flash;
	public Segment segment;

	int type;
	Model model;
	boolean mineLaid = false;
	private int missileType;
	private float flown, explosion;

	/**
	 * One step of delta: y is the throttle (90 racing, 0 coasting), z the steering in degrees. x is
	 * not used: steering is what moves a ship across the road.
	 */
	public void doPhysics(float x, float y, float z, float delta) {
		// up to the base speed; a boost above it, or coasting, dies away
		float target = params[3] * y / 90;
		if (vzb < target)
			vzb = Math.min(target, vzb + params[4] * delta);
		else
			vzb -= (vzb - target) * .3f * delta;
		// the heading eases toward the steering, and a bend turns the road away under the ship
		float move = vzb * delta;
		angle += (z - angle) * Math.min(1, params[1] * 5 * delta);
		angle -= (segment.getAngle(1) - segment.getAngle(0)) * move / params[2];
		angleZ += (z - angleZ) * Math.min(1, .5f * delta);
		angleY = segment.getAngleY(mTz);
		vyb = (segment.getAngleY(0) - segment.getAngleY(1)) * vzb * .02f;
		double a = Math.toRadians(angle);
		this.x += (float) Math.sin(a) * move * Track.LENGTH;
		advance(move * (float) Math.cos(a));
		// the sides of the road stop the ship, turn it back and slow it
		float edge = Track.HALF_WIDTH - .5f;
		if (Math.abs(this.x) > edge) {
			this.x = Math.signum(this.x) * edge;
			if (angle * this.x > 0) {
				float before = angle;
				angle = -angle * .5f;
				if (isPlayer)
					InGame.help += angle - before;
			}
			vzb -= vzb * .5f * delta;
			hit(.25f * delta);
		}

		if (isPlayer && InGame.mode == InGame.INFINITE && !InGame.gameOver)
			InGame.scoreInfini = (int) ((InGame.lapsDone * Track.tailleCircuit + this.z + mTz - 1) * 10);
		if (drawExplosion1 && (explosion += delta) > 5) {
			drawExplosion1 = false;
			explosion = 0;
		}
		// rivals fire what they picked up once the player is near
		if (!isPlayer && hasWeapon != 0 && Math.abs(InGame.player.z - this.z) < 10)
			launchWeapon();
		if (missileLaunched)
			flyMissile(delta);
		if (mineLaid)
			checkMine();
	}

	/** Moves dist segments along the road, onto the next segments as it goes. */
	private void advance(float dist) {
		mTz += dist;
		while (mTz >= 1) {
			mTz -= 1;
			enter(z + 1);
		}
		while (mTz < 0) {
			mTz += 1;
			enter(z - 1);
		}
	}

	private void enter(int z) {
		setZ(z);
		if (type < 5 && segment.pickUp && hasWeapon == 0)
			hasWeapon = 1 + (int) (Math.random() * 4);
		if (isPlayer)
			Track.playerIsThereNow(z);
	}

	/** Puts it on segment z of the circuit. */
	public void setZ(int z) {
		if (segment != null)
			segment.ships.remove(this);
		nowOnZ(z);
		segment.ships.add(this);
	}

	/** Numbers its place anew, e.g. a lap back: the same segment of the circuit. */
	public void nowOnZ(int z) {
		this.z = z;
		segment = Track.getSegments(z);
	}

	/** Taken off the circuit: a spent missile or mine. */
	private void leave() {
		segment.ships.remove(this);
		segment = null;
	}

	public boolean isOn(int pad) {
		return segment == Track.getSegments(pad) && Math.abs(x) < Track.PAD_HALF_WIDTH;
	}

	/** Pushes the two apart across the road, the lighter more; the one behind loses speed. */
	public boolean collide(Ship other) {
		float dz = z + mTz - other.z - other.mTz, dx = x - other.x;
		if (Math.abs(dz) > .5f || Math.abs(dx) > 1)
			return false;
		float push = 1 - Math.abs(dx), share = other.params[0] / (params[0] + other.params[0]);
		float side = dx < 0 ? -1 : 1;
		x += side * push * share;
		other.x -= side * push * (1 - share);
		(dz < 0 ? this : other).vzb *= .9f;
		hit(.1f);
		other.hit(.1f);
		return true;
	}

	/** A knock. Only the player's ship keeps a mark: wear, endless life, a shaking camera. */
	private void hit(float power) {
		if (!isPlayer)
			return;
		vieRestante -= power * 4;
		if (BrironixTools.getBooleanValue("canShipDestory", true))
			shipWearDegree[InGame.vaisseau] += power * 10;
		InGame.effblam = Math.max(InGame.effblam, power * 4);
		if (Brironix2D3D.mustDo(11, 300))
			InGame.blam.play(Math.min(1, power + .3f));
	}

	/** A missile or a mine went off on it. */
	private void struck(float power) {
		vzb *= .3f;
		drawExplosion1 = true;
		explosion = 0;
		hit(power);
	}

	/** Fires the weapon picked up on the circuit. */
	public void launchWeapon() {
		if (hasWeapon != 0) {
			launchWeapon(hasWeapon);
			hasWeapon = 0;
		}
	}

	/**
	 * A missile flies ahead from the ship (MISSILE2 homes in across the road, MISSILE1 hits
	 * harder); a mine is dropped behind it; a boost lifts its speed above the base.
	 */
	public void launchWeapon(int weapon) {
		if (weapon == BOOST) {
			vzb = params[3] + 1;
			if (isPlayer)
				InGame.boostsnd.play(1);
		} else if (weapon == MINES) {
			mine.x = x;
			mine.mTz = mTz;
			mine.setZ(z - 1);
			mineLaid = true;
			if (isPlayer)
				InGame.minesnd.play(1);
		} else {
			missileType = weapon;
			missile.x = x;
			missile.mTz = mTz;
			missile.setZ(z);
			flown = 0;
			missileLaunched = true;
			if (isPlayer)
				InGame.missw.play(1);
		}
	}

	/** The missile hits the first ship it reaches, or is spent after 60 segments. */
	private void flyMissile(float delta) {
		Ship target = null;
		for (Ship s : InGame.concurrents)
			if (s != this && s.z + s.mTz >= missile.z + missile.mTz
					&& (target == null || s.z + s.mTz < target.z + target.mTz))
				target = s;
		if (target != null && missileType == MISSILE2)
			missile.x += (target.x - missile.x) * Math.min(1, 2 * delta);
		float step = missile.params[3] * delta;
		missile.advance(step);
		flown += step;
		if (target != null && missile.z + missile.mTz >= target.z + target.mTz && Math.abs(target.x - missile.x) < 1) {
			target.struck(missileType == MISSILE1 ? 2 : 1);
			if (isPlayer || target.isPlayer)
				InGame.expl.play(1);
			flown = 60;
		}
		if (flown >= 60) {
			missile.leave();
			missileLaunched = false;
		}
	}

	/** The first ship on the mine's segment and over it sets it off. */
	private void checkMine() {
		for (Ship s : InGame.concurrents)
			if (s.segment == mine.segment && Math.abs(s.x - mine.x) < 1) {
				s.struck(1);
				if (isPlayer || s.isPlayer)
					InGame.minesnd.play(1);
				mine.leave();
				mineLaid = false;
				return;
			}
	}

	/** Draws it where the matrix stands: turned, pitched and rolled, with its flame. */
	public void draw() {
		GLES10.glRotatef(angleX, 0, 1, 0);
		GLES10.glRotatef(-angleY, 1, 0, 0);
		GLES10.glRotatef(angleZ, 0, 0, 1);
		model.draw();
		if (type < 5) {
			// the flame flickers, grows with speed and blows up in an explosion
			float s = ShipFactory.flameScale * (drawExplosion1 ? 1 + explosion : 1);
			GLES10.glTranslatef(0, 0, -.5f);
			GLES10.glScalef(s, s, s * (.5f + vzb / 2));
			flash.draw();
		}
	}
}

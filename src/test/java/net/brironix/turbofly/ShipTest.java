/*
 * Runs quick races through the shared Host and checks the ship rules on InGame's static player and
 * rivals: speed settling at the base, the side walls, part wear, boost pads, pick-ups and the
 * weapon button, missiles and mines, collisions, and the lap and place count. Each test first
 * calls race(), then sets Ship fields directly and advances either with doPhysics steps or with
 * whole host frames. Wear is read from the static Ship.shipWearDegree, and the lap count and place
 * are read from InGame statics.
 */
package net.brironix.turbofly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import net.brironix.tools.BrironixTools;
import net.brironix.tools.graphics.Brironix2D3D;
import net.brironix.turbofly.models.Ship;
import net.brironix.turbofly.models.tracks.Track;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the races rest on, through the ships of a race as InGame runs them. */
@RunWith(RobolectricTestRunner.class)
public class ShipTest {
	/** A quick race of this type, started and past its countdown. */
	private static Host race(int type) {
		Host host = Host.start();
		host.closePopups();
		host.quickRace(type);
		// Advances in 33 ms frames until the clock in Brironix2D3D.second goes above zero, so the
		// countdown is over before a test moves any ship.
		while (Brironix2D3D.second <= 0)
			host.drive(33);
		return host;
	}

	@Test
	public void speedRisesToTheBaseAndTheSidesStopAndWearTheShip() {
		race(InGame.NORMAL);
		Ship p = InGame.player;
		float base = p.params[3];
		p.vzb = 0;
		// From a standstill, one step lands vzb exactly on params[4].
		p.doPhysics(0, 90, 0, 1);
		assertEquals(p.params[4], p.vzb, 1e-4);
		for (int i = 0; i < 40; i++)
			p.doPhysics(0, 90, -6 * p.x, 1);
		assertEquals(base, p.vzb, 1e-4);
		p.vzb = base + 1;
		// Above the base, one step lowers vzb but keeps it above the base.
		p.doPhysics(0, 90, -6 * p.x, 1);
		assertTrue(p.vzb < base + 1 && p.vzb > base);
		// With the second argument at 0 instead of 90, two steps bring vzb below the base.
		p.doPhysics(0, 0, -6 * p.x, 1);
		p.doPhysics(0, 0, -6 * p.x, 1);
		assertTrue(p.vzb < base);

		p.vzb = base;
		// At x 2.8 with a 30 degree heading, one step clamps x to HALF_WIDTH - .5, turns the
		// heading negative, cuts the speed and raises wear slot 0.
		p.x = 2.8f;
		p.angle = 30;
		float wear = Ship.shipWearDegree[0];
		p.doPhysics(0, 90, 30, 1);
		assertEquals(Track.HALF_WIDTH - .5f, p.x, 1e-4);
		assertTrue(p.angle < 0);
		assertTrue(p.vzb < base);
		assertTrue(Ship.shipWearDegree[0] > wear);

		// the strengthen pack's switch: the parts no longer wear
		BrironixTools.setValue("canShipDestory", false);
		// The wear is read again so the check below covers only this hit.
		wear = Ship.shipWearDegree[0];
		p.angle = 30;
		p.doPhysics(0, 90, 30, 1);
		assertEquals(wear, Ship.shipWearDegree[0], 0);
	}

	@Test
	public void padsBoostOnlyTheShipsOnThem() {
		Host host = race(InGame.NORMAL);
		Ship p = InGame.player;
		p.setZ(Track.boost[1]);
		// The ship sits at the very start of pad segment boost[1], so isOn decides by x alone: 2
		// is off the pad and 0 is on it.
		p.mTz = 0;
		p.x = 2;
		assertFalse(p.isOn(Track.boost[1]));
		p.x = 0;
		assertTrue(p.isOn(Track.boost[1]));
		assertFalse(p.isOn(Track.boost[0]));
		InGame.lastZ = 0;
		host.frame(20);
		// One 20 ms frame on the pad sets vzb to the base plus .7.
		assertEquals(p.params[3] + .7f, p.vzb, 1e-4);
	}

	@Test
	public void aPickUpArmsTheShipAndTheWeaponButtonFiresIt() {
		Host host = race(InGame.NORMAL);
		Ship p = InGame.player;
		int pickUp = 0;
		// Finds the first segment that has a pick-up.
		while (!Track.getSegments(pickUp).pickUp)
			pickUp++;
		p.hasWeapon = 0;
		p.setZ(pickUp - 1);
		// The ship sits at the end of the segment before the pick-up, so a .1 step carries it onto
		// it.
		p.mTz = .99f;
		p.doPhysics(0, 90, 0, .1f);
		assertTrue(p.hasWeapon >= Ship.MISSILE1 && p.hasWeapon <= Ship.BOOST);

		p.hasWeapon = Ship.MISSILE1;
		InGame.canLaunch = true;
		// Launching needs InGame.canLaunch, and the tap at 740,130 is the weapon button.
		host.tap(740, 130);
		assertEquals(0, p.hasWeapon);
		assertTrue(p.missileLaunched);
	}

	@Test
	public void missilesAndMinesHitTheShipTheyReach() {
		race(InGame.PURSUIT);
		Ship p = InGame.player, rival = InGame.concurrents[0];
		// The rival is 8 segments ahead, at the same point within its segment, half a unit to the
		// side and stopped.
		rival.setZ(p.z + 8);
		rival.mTz = p.mTz;
		rival.x = p.x + .5f;
		rival.vzb = 0;
		p.launchWeapon(Ship.MISSILE2);
		// Runs at most 40 steps, stopping once missileLaunched clears.
		for (int i = 0; i < 40 && p.missileLaunched; i++)
			p.doPhysics(0, 0, 0, .2f);
		assertFalse(p.missileLaunched);
		assertTrue(rival.drawExplosion1);

		rival.drawExplosion1 = false;
		p.launchWeapon(Ship.MINES);
		// The rival starts 3 segments behind at the mine's x and is moving, so its own steps carry
		// it onto the mine.
		rival.setZ(p.z - 3);
		rival.x = p.mine.x;
		rival.vzb = 1;
		for (int i = 0; i < 40 && !rival.drawExplosion1; i++) {
			rival.doPhysics(0, 90, 0, .2f);
			p.doPhysics(0, 0, 0, .2f);
		}
		assertTrue(rival.drawExplosion1);
		// The hit cuts the rival's speed below .5.
		assertTrue(rival.vzb < .5f);
	}

	@Test
	public void collisionsPushShipsApartAndShakeAndWearThePlayer() {
		Host host = race(InGame.PURSUIT);
		Ship p = InGame.player, rival = InGame.concurrents[0];
		float wear = Ship.shipWearDegree[0];
		rival.setZ(p.z);
		rival.mTz = p.mTz;
		// The ships overlap .3 apart at the same z; one frame pushes them at least .99 apart.
		rival.x = p.x + .3f;
		InGame.lastZ = 0;
		host.frame(20);
		assertTrue(Math.abs(rival.x - p.x) >= .99f);
		assertTrue(Ship.shipWearDegree[0] > wear);
		assertTrue(shadowOf((Vibrator) host.activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		rival.x = p.x + 1.5f;
		// At 1.5 apart collide reports no contact.
		assertFalse(rival.collide(p));
	}

	@Test
	public void theLapWrapsEveryShipAndThePlaceCountsTheShipsAhead() {
		Host host = race(InGame.NORMAL);
		Ship p = InGame.player;
		// The player sits at the lap line; rivals 0 and 1 are 20 segments ahead and the other four
		// are 20 behind, spread across x.
		p.setZ(Track.tailleCircuit);
		p.mTz = .99f;
		for (int i = 0; i < 6; i++) {
			InGame.concurrents[i].setZ(p.z + (i < 2 ? 20 : -20));
			InGame.concurrents[i].x = i - 2.5f;
		}
		int ahead = InGame.concurrents[0].z;
		InGame.lastZ = 0;
		host.frame(33);
		host.frame(33);
		assertEquals(1, InGame.lapsDone);
		assertTrue(p.z < 3);
		assertEquals(ahead - Track.tailleCircuit, InGame.concurrents[0].z, 1);
		// Two rivals are ahead, so the place is 3.
		assertEquals(3, InGame.pos);
		assertNotEquals(0, InGame.lapsDone);
	}
}

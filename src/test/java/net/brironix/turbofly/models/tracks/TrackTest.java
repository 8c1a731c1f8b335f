/*
 * Builds each career track's circuit with Track.init and checks that the segments join end to end
 * round the lap, that heading and pitch flow on with no jump, and that each circuit has pick-ups
 * and three boost pads. It also checks how getSegments wraps indices and how angles ease inside a
 * segment. The @Before step runs SectionTypesBuilder.init so the section types exist before any
 * Track.init call.
 */
package net.brironix.turbofly.models.tracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import net.brironix.turbofly.InGame;
import net.brironix.turbofly.levels.Tracks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The circuits as InGame builds and reads them. */
@RunWith(RobolectricTestRunner.class)
public class TrackTest {
	@Before
	public void sections() {
		SectionTypesBuilder.init();
	}

	private static float distance(float[] a, float[] b) {
		// Straight-line distance between two x, y, z points.
		return (float) Math.sqrt((a[0] - b[0]) * (a[0] - b[0]) + (a[1] - b[1]) * (a[1] - b[1]) + (a[2] - b[2]) * (a[2] - b[2]));
	}

	@Test
	public void everyCircuitClosesWithItsPadsAndPickUpsOnIt() {
		for (int track = 0; track < Tracks.nbTracks; track++) {
			// The environment id must be a valid circuit index below nbCircuits.
			int id = Tracks.trackEnv[track];
			assertTrue(id < InGame.nbCircuits);
			Track.init(id);
			int n = Track.tailleCircuit;
			assertTrue(n > Track.nbSegments);
			int pickUps = 0;
			for (int i = 0; i < n; i++) {
				Segment s = Track.getSegments(i), next = Track.getSegments(i + 1);
				if (s.pickUp)
					pickUps++;
				// the road goes on without a gap or a kink, round the lap line too
				assertEquals(Track.LENGTH, distance(s.place(0, 0, 0), next.place(0, 0, 0)), .05f);
				// Reduces the heading gap to the range -180..180, so a difference of 360 counts as
				// zero: 359 against 1 gives (358 + 540) % 360 - 180 = -2.
				assertEquals(0, ((s.getAngle(1) - next.angle) % 360 + 540) % 360 - 180, .01f);
				assertEquals(next.angleY, s.getAngleY(1), .01f);
			}
			assertTrue(pickUps > 0);
			for (int k = 0; k < 3; k++) {
				assertTrue(Track.boost[k] >= 0 && Track.boost[k] < n);
				assertTrue(Track.getSegments(Track.boost[k]).pad);
			}
			// Only neighbouring pads are compared, boost[0] with boost[1] and boost[1] with
			// boost[2].
			assertNotEquals(Track.boost[0], Track.boost[1]);
			assertNotEquals(Track.boost[1], Track.boost[2]);
		}
	}

	@Test
	public void segmentsWrapRoundTheCircuitBothWays() {
		Track.init(3);
		int n = Track.tailleCircuit;
		// Negative indices count back from the end: -1 gives n - 1, and -5 - 2n gives n - 5.
		assertSame(Track.getSegments(n - 1), Track.getSegments(-1));
		assertSame(Track.getSegments(n - 5), Track.getSegments(-5 - 2 * n));
		assertSame(Track.getSegments(7), Track.getSegments(7 + n));
		assertSame(Track.getSegments(0), Track.getSegments(n));
	}

	@Test
	public void headingAndPitchEaseAlongASegment() {
		Track.init(1);
		Segment bend = null, climb = null;
		for (int i = 0; i < Track.tailleCircuit; i++) {
			Segment s = Track.getSegments(i);
			if (bend == null && s.dAngle != 0)
				bend = s;
			if (climb == null && s.dAngleY != 0)
				climb = s;
		}
		assertEquals(bend.angle, bend.getAngle(0), 0);
		// The heading changes linearly along a segment, so halfway adds half of dAngle.
		assertEquals(bend.angle + bend.dAngle / 2, bend.getAngle(.5f), 1e-4);
		assertEquals(climb.angleY + climb.dAngleY / 4, climb.getAngleY(.25f), 1e-4);
		// a climb goes up, which is -y here
		Segment top = climb;
		// Steps six segments on through next.
		for (int i = 0; i < 6; i++)
			top = top.next;
		assertTrue(top.y < climb.y);
	}
}

package net.brironix.turbofly.models.tracks;

import android.opengl.GLES10;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import net.brironix.turbofly.InGame;
import net.brironix.turbofly.models.Ship;

/**
 * A piece of road from its start to the next segment's start. The world has x to the right, y
 * down and z ahead; a heading (angle) turns right as it grows, a pitch (angleY) dips.
 */
public class Segment {
	/** Heading and pitch where it starts, in degrees. */
	public float angle, angleY;
	float dAngle, dAngleY;
	/** Where it starts in the world. */
	float x, y, z;
	Segment next;
	boolean pad, post;
	/** A row of weapon pick-ups across the road. */
	public boolean pickUp;
	float[] fog;
	/** The ships, missiles and mines on it. */
	public final ArrayList<Ship> ships = new ArrayList<Ship>();
	/** Corners of its quads, four each: road, left and right walls, then pad, pick-ups, posts. */
	private FloatBuffer quads;

	public float getAngle(float t) {
		return angle + t * dAngle;
	}

	public float getAngleY(float t) {
		return angleY + t * dAngleY;
	}

	/** Its fog colour, with the alpha given (0..255). */
	public float[] getFog(int alpha) {
		return new float[] { fog[0], fog[1], fog[2], alpha / 255f };
	}

	/** The world point t (0..1) along it, side to the right of its middle and height above it. */
	float[] place(float t, float side, float height) {
		double h = Math.toRadians(getAngle(t));
		return new float[] { x + (next.x - x) * t + (float) Math.cos(h) * side, y + (next.y - y) * t - height,
				z + (next.z - z) * t - (float) Math.sin(h) * side };
	}

	void build() {
		float w = Track.HALF_WIDTH, p = Track.PAD_HALF_WIDTH;
		quads = ByteBuffer.allocateDirect(7 * 4 * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		quad(0, 1, -w, w, 0, 0);
		quad(0, 1, -w, -w, 0, 1);
		quad(0, 1, w, w, 0, 1);
		if (pad)
			quad(.1f, .9f, -p, p, .02f, .02f);
		if (pickUp)
			quad(.5f, .5f, -w, w, .3f, .9f);
		if (post) {
			quad(0, .15f, -w - .3f, -w - .3f, 0, 3);
			quad(0, .15f, w + .3f, w + .3f, 0, 3);
		}
		quads.position(0);
	}

	/**
	 * A quad from t0 to t1 along the road, its corners in triangle-strip order. It goes from side
	 * s0 to s1 as it goes from height h0 to h1; one that stands along the road (s0 == s1) rises
	 * from h0 to h1 on its own.
	 */
	private void quad(float t0, float t1, float s0, float s1, float h0, float h1) {
		quads.put(place(t0, s0, h0));
		quads.put(place(t1, s0, s1 == s0 ? h0 : h1));
		quads.put(place(t0, s1, s1 == s0 ? h1 : h0));
		quads.put(place(t1, s1, h1));
	}

	private void drawQuads(int texture, int first, int count) {
		GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, texture);
		for (int i = first; i < first + count; i++)
			GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, i * 4, 4);
	}

	private void pointers() {
		GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, quads);
		GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, Track.quadTexCoords);
	}

	/** The road and its walls; both faces show. */
	public void draw() {
		GLES10.glDisable(GLES10.GL_CULL_FACE);
		pointers();
		drawQuads(Track.roadTex, 0, 1);
		drawQuads(Track.wallTex, 1, 2);
		GLES10.glEnable(GLES10.GL_CULL_FACE);
	}

	/**
	 * With fixed, what stands on it for good: pad, pick-ups and posts; otherwise the ships,
	 * missiles and mines on it (not the player's ship in cockpit view: the camera is inside).
	 */
	public void drawTrucs(boolean fixed) {
		if (fixed) {
			GLES10.glDisable(GLES10.GL_CULL_FACE);
			pointers();
			int first = 3;
			if (pad)
				drawQuads(Track.padTex, first++, 1);
			if (pickUp)
				drawQuads(Track.pickUpTex, first++, 1);
			if (post)
				drawQuads(Track.postTex, first, 2);
			GLES10.glEnable(GLES10.GL_CULL_FACE);
			return;
		}
		for (Ship s : ships) {
			if (s.isPlayer && InGame.cockpitView)
				continue;
			GLES10.glPushMatrix();
			float[] p = place(s.mTz, s.x, s.yb);
			GLES10.glTranslatef(p[0], p[1], p[2]);
			GLES10.glRotatef(getAngle(s.mTz) + s.angle, 0, 1, 0);
			s.draw();
			GLES10.glPopMatrix();
		}
	}

	/** The camera at the player's place on it (mTz along, x across, y up or down), turned as given. */
	public void translateToThisSegment(float mTz, float x, float angle, float angleZ, float y, float angleY) {
		GLES10.glRotatef(angleZ, 0, 0, 1);
		GLES10.glRotatef(angleY, 1, 0, 0);
		GLES10.glRotatef(-(getAngle(mTz) + angle), 0, 1, 0);
		float[] p = place(mTz, x, 0);
		GLES10.glTranslatef(-p[0], -(p[1] + y), -p[2]);
	}

	/** The camera over its start, looking along it. */
	public void simpleTranslateToThisSegment() {
		GLES10.glRotatef(angleY, 1, 0, 0);
		GLES10.glRotatef(-angle, 0, 1, 0);
		GLES10.glTranslatef(-x, -(y - 1), -z);
	}
}

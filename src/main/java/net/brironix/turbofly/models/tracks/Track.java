package net.brironix.turbofly.models.tracks;

import android.opengl.GLES10;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import net.brironix.tools.graphics.TextureUtil;
import net.brironix.turbofly.models.Model;

/**
 * The circuit being raced: a closed loop of segments built from a layout of sections
 * (SectionTypesBuilder), with three boost pads, weapon pick-ups, posts along its sides, fog and sky
 * colours that change along the lap, and on most circuits a skybox.
 */
public class Track {
	/** How many segments are drawn ahead of the player. */
	public static final int nbSegments = 48;
	/** Length of a segment, half the road's width and half a boost pad's width, in world units. */
	public static final float LENGTH = 2, HALF_WIDTH = 3.5f, PAD_HALF_WIDTH = 1.5f;
	/** The circuit's length in segments. */
	public static int tailleCircuit;
	public static boolean hasSkybox;
	public static Model skybox;
	/** The segments of the three boost pads. */
	public static int[] boost = new int[3];

	private static Segment[] segments;
	/** The segment the player is on: its colour is the fog's and the sky's. */
	private static Segment playerSegment;
	static int roadTex, wallTex, padTex, pickUpTex, postTex;
	/** Texture corners of the quads Segment draws, in the order of its corners. */
	static final FloatBuffer quadTexCoords = ByteBuffer.allocateDirect(7 * 8 * 4)
			.order(ByteOrder.nativeOrder()).asFloatBuffer();

	/** Each circuit's sections, one letter a section (SectionTypesBuilder.CODES); each closes on itself. */
	private static final String[] LAYOUTS = {
			"SSSRSSRSSSRSSR",
			"SSUSRSRSSDSRSR",
			"SlSrSRSSRSlSrSRSSR",
			"SUSRSSRSDSRSSR",
			"SSRSrSSlSRSSRSrSSlSR",
			"SSSRSUSRSSSRSDSR",
			"SSRLRSSRSSRLRSSR",
			"SUSDSRSSRSUSDSRSSR",
			"SSrSSrSSrSSrSSrSSrSSrSSr",
			"SSRSSLSRSRSSRSSLSRSR",
			"SUSRSDSRSUSRSDSR",
			"SSRSSRSlSrSSRSSRSlSr",
			"SSSRSLSRSRSSSRSLSRSR",
			"SSUSDSRSSRSSUSDSRSSR",
			"SrSrSrSrSrSrSrSr",
			"SSRlrSRSSRlrSR",
			"SUSSRSDSSRSUSSRSDSSR",
			"SSRSSRSLSRSSRSSRSLSR",
			"SSUSRSSDSRSrSlSSSUSRSSDSRSrSlS" };
	/** Fog and sky colours: a circuit goes from one to another and back along its lap. */
	private static final float[][] COLORS = { { .64f, .74f, .91f }, { .93f, .62f, .42f }, { .55f, .82f, .72f },
			{ .36f, .32f, .55f }, { .86f, .84f, .62f }, { .20f, .24f, .34f } };

	static {
		for (int i = 0; i < 7; i++)
			quadTexCoords.put(new float[] { 0, 0, 0, 1, 1, 0, 1, 1 });
		quadTexCoords.position(0);
	}

	/** Loads what all circuits share; once for each GL surface. */
	public static void staticInit() {
		roadTex = TextureUtil.loadTexture("road.png");
		wallTex = TextureUtil.loadTexture("wall.png");
		padTex = TextureUtil.loadTexture("pad.png");
		pickUpTex = TextureUtil.loadTexture("pickup.png");
		postTex = TextureUtil.loadTexture("post.png");
		skybox = new Model("skybox.obj", TextureUtil.loadTexture("sky.png"));
	}

	public static void init(int circuitId) {
		String layout = LAYOUTS[circuitId];
		ArrayList<Segment> list = new ArrayList<Segment>();
		float x = 0, y = 0, z = 0, angle = 0, angleY = 0;
		for (int c = 0; c < layout.length(); c++) {
			int type = SectionTypesBuilder.CODES.indexOf(layout.charAt(c));
			float[] turns = SectionTypesBuilder.turns[type], pitches = SectionTypesBuilder.pitches[type];
			for (int j = 0; j < turns.length; j++) {
				Segment s = new Segment();
				s.x = x;
				s.y = y;
				s.z = z;
				s.angle = angle;
				s.angleY = angleY;
				s.dAngle = turns[j];
				s.dAngleY = pitches[j];
				list.add(s);
				// on to the next segment along this one's middle heading and pitch
				double h = Math.toRadians(angle + turns[j] / 2), p = Math.toRadians(angleY + pitches[j] / 2);
				x += LENGTH * Math.sin(h) * Math.cos(p);
				y += LENGTH * Math.sin(p);
				z += LENGTH * Math.cos(h) * Math.cos(p);
				angle += turns[j];
				if (angle > 180)
					angle -= 360;
				else if (angle <= -180)
					angle += 360;
				angleY += pitches[j];
			}
		}
		segments = list.toArray(new Segment[0]);
		tailleCircuit = segments.length;
		float[] from = COLORS[circuitId % COLORS.length], to = COLORS[(circuitId + 3) % COLORS.length];
		for (int i = 0; i < tailleCircuit; i++) {
			Segment s = segments[i];
			s.next = segments[(i + 1) % tailleCircuit];
			s.post = i % 4 == 0;
			s.pickUp = i % 48 == 36;
			float f = (float) (.5 - .5 * Math.cos(2 * Math.PI * i / tailleCircuit));
			s.fog = new float[] { from[0] + (to[0] - from[0]) * f, from[1] + (to[1] - from[1]) * f,
					from[2] + (to[2] - from[2]) * f };
		}
		for (int k = 0; k < 3; k++) {
			boost[k] = 12 + k * tailleCircuit / 3;
			segments[boost[k]].pad = true;
		}
		for (Segment s : segments)
			s.build();
		hasSkybox = circuitId % 3 != 2;
		playerIsThereNow(0);
	}

	/** The segment at i, for any i: past the end or below 0 it wraps round the circuit. */
	public static Segment getSegments(int i) {
		return segments[(i % tailleCircuit + tailleCircuit) % tailleCircuit];
	}

	/** The player is on segment z now: the fog takes its colour. */
	public static void playerIsThereNow(int z) {
		playerSegment = getSegments(z);
		GLES10.glFogfv(GLES10.GL_FOG_COLOR, playerSegment.getFog(0), 0);
	}

	/** The sky behind everything has the colour of the player's segment. */
	public static void clearColor() {
		float[] c = playerSegment.fog;
		GLES10.glClearColor(c[0], c[1], c[2], 1);
	}
}

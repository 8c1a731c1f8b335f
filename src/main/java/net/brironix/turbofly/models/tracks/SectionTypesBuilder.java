package net.brironix.turbofly.models.tracks;

/**
 * The sections circuits are made of: straights, bends left and right, climbs and dips. Each is a
 * run of segments with the change of heading and of pitch (degrees) from each one to the next.
 */
public class SectionTypesBuilder {
	/** The letters Track's layouts spell sections with. */
	static final String CODES = "SLRlrUD";
	static float[][] turns, pitches;

	public static void init() {
		turns = new float[CODES.length()][];
		pitches = new float[CODES.length()][];
		add('S', 8, 0, 0);
		add('L', 16, -90, 0);
		add('R', 16, 90, 0);
		add('l', 8, -45, 0);
		add('r', 8, 45, 0);
		// up is -y: a climb noses up and levels again, a dip the other way round
		add('U', 12, 0, -30);
		add('D', 12, 0, 30);
	}

	/** A section turning by turn degrees in all; its pitch goes to pitch / 2 and back to level. */
	private static void add(char code, int length, float turn, float pitch) {
		int k = CODES.indexOf(code);
		turns[k] = new float[length];
		pitches[k] = new float[length];
		for (int j = 0; j < length; j++) {
			turns[k][j] = turn / length;
			pitches[k][j] = (j < length / 2 ? pitch : -pitch) / length;
		}
	}
}

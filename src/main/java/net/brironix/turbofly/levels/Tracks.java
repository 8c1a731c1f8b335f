package net.brironix.turbofly.levels;

/**
 * The career levels, the quick-race tracks and the player's progress through them.
 */
public class Tracks {
	/** 0 career, 1 quick race. */
	public static int mode = 0;
	public static int currentLvl = 0, currentTrack = 0, currentBaseship = 0;
	/** 0 normal, 1 pursuit, 2 endless. */
	public static int currentMode = 0;
	public static double currentLvlSpeed = 1;

	public static final int nbLvls = 23;
	public static final int[] lvlTrack = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 3, 7, 12, 18 };
	/** 0 normal, 1 pursuit, 2 endless. */
	public static final int[] lvlType = { 0, 0, 1, 0, 2, 0, 1, 0, 2, 0, 1, 0, 0, 2, 1, 0, 2, 0, 1, 0, 2, 1, 0 };
	/**
	 * What wins: normal, the worst place that still wins; pursuit, the lead in segments (shown
	 * x10 as metres); endless, the score to beat.
	 */
	public static final int[] lvlScore = { 3, 3, 30, 3, 2000, 2, 30, 2, 3000, 2, 30, 1, 1, 4000, 30, 1, 5000, 1, 30, 1, 6000, 30, 1 };
	/** The rivals' ship and the factor on its speed. */
	public static final int[] lvlBaseship = { 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4 };
	public static final double[] lvlSpeed = { .90, .92, .94, .95, .96, .97, .98, .99, 1.0, 1.0, 1.01, 1.02,
			1.02, 1.03, 1.04, 1.04, 1.05, 1.06, 1.07, 1.08, 1.09, 1.10, 1.12 };

	public static final int nbTracks = 19;
	public static final String[] trackNames = { "纳米赛道", "冰川峡谷", "沙漠风暴", "熔岩之心", "星际港湾",
			"极光之路", "深海隧道", "翡翠森林", "霓虹都市", "雷霆高原", "天空之城", "黄金海岸", "暗夜迷宫",
			"水晶洞穴", "火山之巅", "银河环线", "风暴之眼", "极地冰原", "终极挑战" };
	/** Preview image and circuit (Track.init) of each track. */
	public static final String[] trackTexture = new String[nbTracks];
	public static final int[] trackEnv = new int[nbTracks];

	/** 1 = open. The first level and track are open from the start. */
	public static int[] careerTracks = new int[nbLvls];
	public static int[] quickTracks = new int[nbTracks];
	public static int nbUnlocked = 1, nbTrackUnlocked = 1, nbShipUnlocked = 1;

	static {
		for (int i = 0; i < nbTracks; i++) {
			trackTexture[i] = "track" + i + ".png";
			trackEnv[i] = i;
		}
		careerTracks[0] = 1;
		quickTracks[0] = 1;
	}
}

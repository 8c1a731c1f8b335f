/*
 * Sets up and switches OpenGL ES 1.0 fixed-function state for a scene that mixes a 3D perspective
 * view with an 800x480 2D overlay. It also tracks frame timing and a running minute and second
 * clock, and draws numbers and times with digit sprites or Text. surfaceCreated runs on a new GL
 * context: it sets global state, creates the shared SpriteManager and fills the texture-coordinate
 * buffer that setMatrix2D hands to GL for every sprite. sizeChanged stores the surface size that
 * setMatrix3D uses for its aspect ratio; switching between setMatrix3D and setMatrix2D also turns
 * fog on and off. All fields are static, so every instance shares them.
 */
package net.brironix.tools.graphics;

import android.opengl.GLES10;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import net.brironix.tools.text.Text;
import net.brironix.turbofly.TurboFlyHDActivity;

public abstract class Brironix2D3D {
	private static final int VERTS = 4;

	/**
	 * Vertical field of view in degrees and the near and far clip distances that setMatrix3D
	 * passes to gluPerspective.
	 */
	public static int perspectiveFOV = 90;
	public static int perspectiveMax = 150;
	public static float perspectiveMin = .25f;
	/**
	 * Size of the virtual 2D space that setMatrix2D maps onto the whole viewport, so overlay
	 * positions are in these units whatever the screen resolution.
	 */
	public static float width2D = 800f;
	public static float height2D = 480f;

	/**
	 * width and height hold the real surface size from sizeChanged; delta is the last frame time
	 * in units of 100 ms, set by time().
	 */
	public static float width, height, delta;

	/**
	 * Time in ms at which mustDo last returned true for each id; valid ids are 0..31.
	 */
	public static long[] lastDone = new long[32];

	public static boolean LOW_END_DEVICE = false;

	/**
	 * fps counts frames in the current second; lfps keeps the count of the last full second.
	 */
	public static int lfps = 0;
	public static int fps = 0;

	/**
	 * time marks the start of the current one-second period, timec the moment of the previous
	 * time() call.
	 */
	public static long time = System.currentTimeMillis();
	public static long timec = System.currentTimeMillis();
	public static int minute = 0, second = 0;
	public static long milli = 0;
	/**
	 * Shortest and longest clamped frame time in the current second, reset to 1000 and 0 each time
	 * a second ends.
	 */
	public static int minFT = 1000;
	public static int maxFT = 0;

	public static SpriteManager sprites;

	private static boolean animation = false;

	public static long tps = 0;
	public static long globalTime = 0;

	/**
	 * Rate limiter keyed by id: returns true and restarts the wait only when more than
	 * milliBeforeDoingAgain ms have passed since the last true, e.g. mustDo(3, 500) is true on the
	 * first call, since lastDone starts at 0, then false until over 500 ms later. An id outside
	 * 0..31 throws ArrayIndexOutOfBoundsException.
	 */
	public static boolean mustDo(int id, long milliBeforeDoingAgain) {
		long now = System.currentTimeMillis();
		if (now > lastDone[id] + milliBeforeDoingAgain) {
			lastDone[id] = now;
			return true;
		}
		return false;
	}

	public void surfaceCreated() {
		// Clearing the stamps makes every throttled action fire again on its first check after a
		// new surface.
		for (int i = 0; i < 32; i++)
			lastDone[i] = 0;

		GLES10.glDisable(GLES10.GL_DITHER);
		GLES10.glHint(GLES10.GL_PERSPECTIVE_CORRECTION_HINT, GLES10.GL_FASTEST);
		GLES10.glClearColor(0, 0, 0, 0);

		GLES10.glEnable(GLES10.GL_CULL_FACE);
		GLES10.glShadeModel(GLES10.GL_SMOOTH);
		GLES10.glDisable(GLES10.GL_DEPTH_TEST);
		GLES10.glDepthFunc(GLES10.GL_LEQUAL);
		GLES10.glEnable(GLES10.GL_TEXTURE_2D);

		// A new manager per surface, so texture ids cached by the previous manager are not reused.
		sprites = new SpriteManager();

		// Eight ints of 16.16 fixed point holding texture coordinates (0,0), (0,1), (1,0), (1,1),
		// with 1 << 16 meaning 1.0.
		ByteBuffer tbb = ByteBuffer.allocateDirect(4 * 8);
		tbb.order(ByteOrder.nativeOrder());
		mTexBuffer = tbb.asIntBuffer();
		mTexBuffer.put(0);
		mTexBuffer.put(0);
		mTexBuffer.put(0);
		mTexBuffer.put(1 << 16);
		mTexBuffer.put(1 << 16);
		mTexBuffer.put(0);
		mTexBuffer.put(1 << 16);
		mTexBuffer.put(1 << 16);
		// Rewind so GL reads from the first coordinate.
		mTexBuffer.position(0);

		GLES10.glFogfv(GLES10.GL_FOG_COLOR, new float[] { 163f / 255,
				189f / 255, 232f / 255, 0f }, 0);
		GLES10.glEnable(GLES10.GL_BLEND);
		GLES10.glBlendFunc(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
		// Fog stays off on low-end devices; setMatrix2D turns it off for the overlay and
		// setMatrix3D turns it back on under the same test.
		if (!Brironix2D3D.LOW_END_DEVICE)
			GLES10.glEnable(GLES10.GL_FOG);
		GLES10.glFogf(GLES10.GL_FOG_START, 10.0f);
		// With the PC flag set, the fog mode stays at the GL default, GL_EXP.
		if (!TurboFlyHDActivity.PC)
			GLES10.glFogx(GLES10.GL_FOG_MODE, GLES10.GL_EXP2);
		GLES10.glFogf(GLES10.GL_FOG_DENSITY, .015f);

		GLES10.glHint(GLES10.GL_FOG_HINT, GLES10.GL_DONT_CARE);

		// The two client arrays are enabled once here, so Sprite only has to set pointers when it
		// draws.
		GLES10.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
		GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
	}

	/**
	 * The first glLoadIdentity resets whichever matrix mode is current on entry, before the switch
	 * to the projection.
	 */
	public void setMatrix2D() {
		// reset the matrix
		GLES10.glLoadIdentity();
		// setup the projection matrix
		GLES10.glMatrixMode(GLES10.GL_PROJECTION);
		GLES10.glLoadIdentity();
		// Bottom and top are swapped, so y grows downward from the top-left corner across the
		// 800x480 space.
		gluOrtho2D(0, width2D, height2D, 0);
		// go back to model view
		GLES10.glMatrixMode(GLES10.GL_MODELVIEW);

		GLES10.glFrontFace(GLES10.GL_CW);
		GLES10.glEnable(GLES10.GL_TEXTURE_2D);
		// Every later sprite draw uses these shared texture coordinates; surfaceCreated must have
		// filled mTexBuffer first.
		GLES10.glTexCoordPointer(2, GLES10.GL_FIXED, 0, mTexBuffer);
		GLES10.glEnable(GLES10.GL_BLEND);
		GLES10.glBlendFunc(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
		GLES10.glDisable(GLES10.GL_FOG);
	}

	/**
	 * Orthographic projection with near and far fixed at -1 and 1.
	 */
	private static void gluOrtho2D(float left, float right, float bottom,
			float top) {
		GLES10.glOrthof(left, right, bottom, top, -1, 1);
	}

	public void setMatrix3D() {
		float ratio;
		// reset the matrix
		GLES10.glLoadIdentity();

		// Relies on sizeChanged having stored the surface size; before that, 0 / 0 gives NaN.
		ratio = width / height;

		GLES10.glMatrixMode(GLES10.GL_PROJECTION);
		GLES10.glLoadIdentity();
		gluPerspective(perspectiveFOV, ratio, perspectiveMin, perspectiveMax);
		// go back to model view
		GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
		if (!Brironix2D3D.LOW_END_DEVICE)
			GLES10.glEnable(GLES10.GL_FOG);
	}

	private static void gluPerspective(float fovy, float aspect, float zNear,
			float zFar) {
		// fovy * PI / 360 is half the field of view in radians, so top is the half-height of the
		// near plane: 90 degrees and near .25 give tan(45°) = 1 and top .25, and an 800x480 aspect
		// of about 1.667 gives right about .417.
		float top = zNear * (float) Math.tan(fovy * Math.PI / 360.0f);
		float bottom = -top;
		float left = bottom * aspect;
		float right = top * aspect;
		GLES10.glFrustumf(left, right, bottom, top, zNear, zFar);
	}

	public void initGL() {

		GLES10.glDisable(GLES10.GL_LIGHTING);

		GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT | GLES10.GL_DEPTH_BUFFER_BIT);

	}

	public void sizeChanged(int width, int height) {
		GLES10.glViewport(0, 0, width, height);
		Brironix2D3D.width = width;
		Brironix2D3D.height = height;

		float ratio;

		// Casting first avoids integer division: 1280 / 720 gives about 1.78, not 1.
		ratio = (float) width / height;

		GLES10.glMatrixMode(GLES10.GL_PROJECTION);
		GLES10.glLoadIdentity();

		// Provisional frustum with near 1 and far 150; setMatrix3D replaces it with one built from
		// the perspective fields.
		GLES10.glFrustumf(-ratio, ratio, -1, 1, 1, 150);

		System.out.println("res " + width + " " + height);

	}

	public void time() {
		// Milliseconds since the previous call, clamped to 0..100 so a stall or clock jump moves
		// animations at most one 100 ms step.
		tps = System.currentTimeMillis() - timec;
		if (tps > 100)
			tps = 100;
		if (tps < 0)
			tps = 0;
		// A 16 ms frame gives delta .16; any frame of 100 ms or more gives 1.
		delta = (float) (Math.min(tps, 100)) / 100;
		globalTime += tps;
		timec = System.currentTimeMillis();
		// Once per second, time steps by exactly 1000 to keep seconds even, but jumps to now if it
		// has fallen more than another second behind.
		if (timec - time > 1000) {
			time += 1000;
			if (timec - time > 1000)
				time = timec;
			lfps = fps;
			fps = 0;
			// From 59 the counter reaches 60, minute goes up by one, then % 60 brings second back
			// to 0.
			minute += ((++second >= 60) ? 1 : 0);
			second %= 60;
			minFT = 1000;
			maxFT = 0;
		}
		fps++;
		// Milliseconds elapsed in the current second.
		milli = (timec - time);
		minFT = (int) Math.min(minFT, tps);
		maxFT = (int) Math.max(maxFT, tps);

		if (animation)
			sprites.animStep(delta);
	}

	private Sprite[] mNumbers;
	private static IntBuffer mTexBuffer;

	/**
	 * Digit sprites 0..9 and the separator at 10, drawn through Text; taken again for each draw,
	 * as Text remakes its sprites after a new GL context.
	 */
	private static Sprite[] numbers() {
		Sprite[] numbers = new Sprite[11];
		for (int i = 0; i < 11; i++)
			numbers[i] = Text.prepare(i < 10 ? String.valueOf(i) : ":", 23, 0, 1);
		return numbers;
	}

	/**
	 * Draws MM:SS from digit sprites, moving the model view 23 per digit, 17 before the colon and
	 * 15 after it. Both values must be 0..99, since the tens digit indexes the 11-entry array: 47
	 * gives (47 - 7) / 10 = 4.
	 */
	public void drawTime(int minute, int second, int x, int y) {
		mNumbers = numbers();
		GLES10.glTranslatef(x, y, 0);
		mNumbers[(minute - minute % 10) / 10].draw();
		GLES10.glTranslatef(23, 0, 0);
		mNumbers[minute % 10].draw();
		GLES10.glTranslatef(17, 0, 0);
		mNumbers[10].draw();
		GLES10.glTranslatef(15, 0, 0);
		mNumbers[(second - second % 10) / 10].draw();
		GLES10.glTranslatef(23, 0, 0);
		mNumbers[second % 10].draw();
		// Undoes the total shift of x + 23 + 17 + 15 + 23 = x + 78, leaving the model view as it
		// was.
		GLES10.glTranslatef(-x - 23 - 23 - 15 - 17, -y, 0);
	}

	/**
	 * Right-aligned: starts nbDigits * 23 right of x and steps left, least significant digit
	 * first. Missing digits show as zeros and higher ones are dropped, e.g. 7 with 3 digits shows
	 * 007, 1234 shows 234; nb must not be negative, as nb % 10 indexes the array.
	 */
	public void drawNb(int nb, int nbDigits, int x, int y) {
		mNumbers = numbers();
		GLES10.glTranslatef(nbDigits * 23 + x, y, 0);
		for (int i = 0; i < nbDigits; i++) {
			GLES10.glTranslatef(-23, 0, 0);
			mNumbers[nb % 10].draw();
			nb /= 10;
		}
		// The loop already moved back nbDigits * 23, so only x and y remain to undo.
		GLES10.glTranslatef(-x, -y, 0);
	}

	/**
	 * Places digits through Text at a pitch of fontSize, from the right. With align 0 the leftmost
	 * digit sits at x, e.g. 3 digits at size 20 go to x + 40, x + 20 and x; with align 2 the last
	 * digit sits one pitch left of x.
	 */
	public void drawNb(int nb, int nbDigits, int x, int y, int fontSize,
			int color, int align) {
		int largeur = fontSize * 5 / 5;
		for (int i = 0; i < nbDigits; i++) {
			Text.drawNb(nb % 10, x - largeur * i
					- ((nbDigits * align / 2 - nbDigits + 1) * largeur), y,
					fontSize, color);
			nb /= 10;
		}
	}

	/**
	 * Draws seconds, a dot and tenths; mode 1 adds the minute digit and a two-dot colon in front,
	 * mode 2 a plus sign, mode 3 a minus sign. dec is the estimated width times align / 2, so
	 * align 0 starts at x and larger values shift the text left.
	 */
	public void drawTime(int min, int sec, int dixieme, int x, int y,
			int fontSize, int color, int align, int mode) {
		int largeur = fontSize * 5 / 5 + 1;
		int dl = (int) (fontSize * .35);
		int dec = (largeur * 3 + dl) * align / 2;
		int start = 0;
		// Tens digit of sec, e.g. 47 gives 4.
		int dixsec = (((sec - sec % 10) / 10) % 10);
		if (mode == 1) {
			dec = (largeur * 4 + dl * 2) * align / 2;
			Text.drawNb(min % 10, x - dec, y, fontSize, color);
			Text.draw(".", x - dec + largeur + dl / 3 - 3, fontSize / 4 + y
					- 2, fontSize, color);
			Text.draw(".", x - dec + largeur + dl / 3 - 3, y + fontSize
					- fontSize / 4 - 2, fontSize, color);
			start = largeur + dl;
		} else {

			if (mode == 2 || mode == 3) {
				// Signed modes count one more digit in the width only when the tens digit is
				// shown.
				dec = ((dixsec > 0 ? 4 : 3) * largeur + dl) * align / 2;
				if (mode == 2)
					Text.draw("+", x - dec, y + 4, fontSize - 4, color);
				if (mode == 3)
					Text.draw("-", x - dec, y + 16, fontSize, color);
				if (dixsec > 0)
					start = largeur * 3 / 4;
			}
		}
		// From mode 2 up a zero tens digit is left out, giving 7.3 rather than 07.3; modes 0 and 1
		// always draw it.
		if (dixsec > 0 || mode < 2)
			Text.drawNb(dixsec, x + start - dec, y, fontSize, color);
		Text.drawNb(sec % 10, x + start - dec + largeur, y, fontSize,
				color);
		Text.draw(".", x + start - dec + largeur * 2 + dl / 3 - 3, y
				+ fontSize - fontSize / 4 - 2, fontSize, color);
		Text.drawNb(dixieme % 10, x + start - dec + largeur * 2 + dl, y,
				fontSize, color);
	}
}

/*
 * A textured rectangle drawn in OpenGL ES 1.0 as a four-vertex triangle strip, with a position and
 * a linear move animation. Each constructor gets a texture name, by loading a file, taking an
 * existing id or uploading a bitmap region, and builds the quad in 16.16 fixed point through
 * initVertex. Drawing binds the texture, points GL at the quad and draws, relying on the client
 * arrays and texture-coordinate pointer that Brironix2D3D sets. Positioned draws translate the
 * model view by the offset and back. animStep advances a move by a frame delta.
 */
package net.brironix.tools.graphics;

import android.graphics.Bitmap;
import android.opengl.GLES10;
import android.opengl.GLUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import net.brironix.tools.BrironixTools;

public class Sprite {
	private static final int NUM_BUFFERS = 1;
	private static final int VERTS = 4;

	/**
	 * Quad corners for glVertexPointer, replaced on each initVertex call.
	 */
	private IntBuffer mFVertexBuffer;
	/**
	 * Nominal size used for scaling; draws at another size change the quad but not these.
	 */
	public int cw, ch;

	public static final boolean VBO = false;
	private int vertex_object;

	public int texture;

	public int x, y;
	/**
	 * t is the move progress from 0 to 1; speed is the progress added per unit of delta.
	 */
	private double t = 1;
	private double speed = 0;
	public int fromX, fromY, toX, toY;
	public boolean moving = false;
	public int state = 0;

	public void setPos(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * With time in ms and delta in units of 100 ms, speed = 100 / time finishes the move after
	 * about time ms: 500 gives speed .2, so five 100 ms steps. A time of 0 gives infinite speed,
	 * so the first step with a positive delta completes it.
	 */
	public void animFromTo(int fromX, int fromY, int toX, int toY, long time) {
		this.fromX = fromX;
		this.fromY = fromY;
		this.toX = toX;
		this.toY = toY;
		setPos(fromX, fromY);
		speed = 100f / time;
		t = 0;
		moving = true;
	}

	public void animTo(int toX, int toY, long time) {
		animFromTo(x, y, toX, toY, time);
	}

	/**
	 * Relative move; a move in progress is first snapped to its target, so offsets add up from
	 * where the last move would end.
	 */
	public void animOf(int dx, int dy, long time) {
		if (moving) {
			x = toX;
			y = toY;
		}
		fromX = x;
		fromY = y;
		toX = fromX + dx;
		toY = fromY + dy;
		speed = 100f / time;
		t = 0;
		moving = true;
	}

	public boolean animStep(float delta) {
		if (moving) {
			// Clamping to exactly 1 lets the equality test end the move; positions in between are
			// truncated toward zero.
			t = Math.min(t + (speed * delta), 1);
			setPos(fromX + (int) ((toX - fromX) * t), fromY
					+ (int) ((toY - fromY) * t));
			if (t == 1)
				moving = false;
		}
		return moving;
	}

	/**
	 * Instant shift; an ongoing animation is finished first so the shift applies from its target.
	 */
	public void moveOf(int x, int y) {
		if (moving) {
			t = 1;
			setPos(toX, toY);
			moving = false;
		}
		setPos(this.x + x, this.y + y);
	}

	public Sprite(int w, int h, String file, boolean VBO, int type) {
		this(w, h, file, type);
	}

	/**
	 * Type 0 loads the texture from the file through TextureUtil and keeps the given size; any
	 * other type opens the bitmap and takes its pixel size instead.
	 */
	public Sprite(int w, int h, String file, int type) {
		if (type == 0) {
			texture = TextureUtil.loadTexture(file);
		} else {
			Bitmap bitmap = BrironixTools.openBitmap(file);
			texture = TextureUtil.loadTexture(bitmap);
			w = bitmap.getWidth();
			h = bitmap.getHeight();
		}
		cw = w;
		ch = h;
		initVertex(w, h);
	}

	/**
	 * Shares an existing texture name without loading anything.
	 */
	public Sprite(int w, int h, int textureID, boolean VBO) {
		texture = textureID;
		GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, texture);

		cw = w;
		ch = h;
		initVertex(w, h);
	}

	/**
	 * Uploads the sx by sy region at (x, y) of bitmap as a new texture; w and h only size the
	 * quad, so the region is stretched to fit it.
	 */
	public Sprite(int w, int h, Bitmap bitmap, boolean VBO, int x, int y,
			int sx, int sy) {
		cw = w;
		ch = h;
		initVertex(w, h);

		int[] textures = new int[1];
		GLES10.glGenTextures(1, textures, 0);
		texture = textures[0];
		// Bind the texture to the name.
		GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, texture);
		// Set up how the texture maps when it is
		// scaled down or up.
		GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D,
				GLES10.GL_TEXTURE_MIN_FILTER, GLES10.GL_NEAREST);
		GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D,
				GLES10.GL_TEXTURE_MAG_FILTER, GLES10.GL_LINEAR);
		// Set up how the texture repeats if the
		// requested coordinates are
		// outside the range 0-1.
		GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D,
				GLES10.GL_TEXTURE_MIN_FILTER, GLES10.GL_LINEAR);
		GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_S,
				GLES10.GL_CLAMP_TO_EDGE);
		GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_T,
				GLES10.GL_CLAMP_TO_EDGE);

		// Upload the requested region of the bitmap into the bound texture.
		GLES10.glTexEnvf(GLES10.GL_TEXTURE_ENV, GLES10.GL_TEXTURE_ENV_MODE,
				GLES10.GL_MODULATE);
		Bitmap b = Bitmap.createBitmap(bitmap, x, y, sx, sy);
		// A bitmap with no reported config is converted to ARGB_8888 before upload.
		if (b.getConfig() == null) {
			b = b.copy(Bitmap.Config.ARGB_8888, false);
		}
		GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, b, 0);
		// GL holds its own copy after upload. For the whole of an immutable bitmap createBitmap
		// gives back the caller's bitmap itself, which stays the caller's.
		if (b != bitmap)
			b.recycle();
	}

	/**
	 * Deletes the GL texture name, which every sprite sharing that id, as SpriteManager arranges
	 * for a repeated resource, loses too.
	 */
	public void destroy() {
		int[] textures = new int[1];
		textures[0] = texture;
		GLES10.glDeleteTextures(1, textures, 0);
	}

	public void initVertex(int w, int h) {
		// Quad corners in 16.16 fixed point, ordered for a triangle strip
		int[] coords = { 0, 0, 0, 0, h << 16, 0, w << 16, 0, 0, w << 16,
				h << 16, 0 };

		// Corners (0,0), (0,h), (w,0), (w,h) pair with the texture coordinates set in Brironix2D3D;
		// a size of 32768 or more overflows the shift.
		ByteBuffer vbb = ByteBuffer.allocateDirect(coords.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		mFVertexBuffer = vbb.asIntBuffer();
		// Four vertices of three components copy all twelve values.
		for (int i = 0; i < VERTS; i++) {
			for (int j = 0; j < 3; j++) {
				mFVertexBuffer.put(coords[i * 3 + j]);
			}
		}

		mFVertexBuffer.position(0);
	}

	public int getW() {
		return cw;
	}

	public int getH() {
		return ch;
	}

	/**
	 * The quad stays at w by h for later draws until initVertex runs again.
	 */
	public void draw(int x, int y, int w, int h) {
		initVertex(w, h);
		draw(x, y);
	}

	/**
	 * Sizes are truncated: width 45 at scale .5 gives 22. The quad keeps the scaled size
	 * afterwards.
	 */
	public void draw(int x, int y, float scale) {
		int w = (int) (getW() * scale);
		int h = (int) (getH() * scale);

		initVertex(w, h);
		draw(x, y);
	}

	/**
	 * Anchor 0 puts the top-left corner at (x, y); any other value centers the scaled sprite
	 * there, e.g. width 100 at scale .5 starts at x - 25.
	 */
	public void draw(int x, int y, float scale, int anchor) {
		if (anchor == 0) {
			draw(x, y, scale);
		} else {
			draw(x - (int) (getW() * scale) / 2, y - (int) (getH() * scale) / 2,
					scale);
		}
	}

	public void draw() {
		GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, texture);
		GLES10.glVertexPointer(3, GLES10.GL_FIXED, 0, mFVertexBuffer);
		GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, VERTS);
	}

	public void draw(int x, int y) {
		// -x << 16 parses as (-x) << 16, equal to -(x << 16), so the second call undoes the first;
		// offsets beyond ±32767 overflow the shift.
		GLES10.glTranslatex(x << 16, y << 16, 0);
		draw();
		GLES10.glTranslatex(-x << 16, -y << 16, 0);
	}

	/**
	 * Fractions are truncated toward zero.
	 */
	public void draw(float x, float y) {
		draw((int) x, (int) y);
	}

	/**
	 * Draws at the sprite's own x and y, the position the animation methods update.
	 */
	public void drawSprite() {
		GLES10.glTranslatex(x << 16, y << 16, 0);
		draw();
		GLES10.glTranslatex(-x << 16, -y << 16, 0);
	}

	/**
	 * Skips binding and the vertex pointer and reuses what the last draw left in GL, so it shows
	 * this sprite's quad and texture only when this sprite was drawn last.
	 */
	public void drawAgain() {
		GLES10.glTranslatex(x << 16, y << 16, 0);
		GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, VERTS);
		GLES10.glTranslatex(-x << 16, -y << 16, 0);
	}

	public void drawAgain(int x, int y) {
		GLES10.glTranslatex(x << 16, y << 16, 0);
		GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, VERTS);
		GLES10.glTranslatex(-x << 16, -y << 16, 0);
	}
}

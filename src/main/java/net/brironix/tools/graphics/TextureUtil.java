package net.brironix.tools.graphics;

import android.graphics.Bitmap;
import android.opengl.GLES10;
import android.opengl.GLUtils;

import net.brironix.tools.BrironixTools;

public class TextureUtil {
	public static int loadTexture(String asset) {
		return loadTexture(BrironixTools.openBitmap(asset));
	}

	/**
	 * OpenGL ES 1.0 takes power-of-two textures only, so the bitmap is scaled up to the next such
	 * size; the quads that show it keep their own size.
	 */
	public static int loadTexture(Bitmap bitmap) {
		int[] id = new int[1];
		GLES10.glGenTextures(1, id, 0);
		GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, id[0]);
		GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER, GLES10.GL_LINEAR);
		GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER, GLES10.GL_LINEAR);
		GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_S, GLES10.GL_CLAMP_TO_EDGE);
		GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_T, GLES10.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0,
				Bitmap.createScaledBitmap(bitmap, powerOfTwo(bitmap.getWidth()), powerOfTwo(bitmap.getHeight()), true), 0);
		return id[0];
	}

	public static int powerOfTwo(int n) {
		int p = 1;
		while (p < n)
			p <<= 1;
		return p;
	}
}

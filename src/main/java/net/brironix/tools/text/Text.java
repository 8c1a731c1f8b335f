package net.brironix.tools.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.LinkedHashMap;
import java.util.Map;

import net.brironix.tools.graphics.Sprite;
import net.brironix.tools.graphics.TextureUtil;

/**
 * Text drawn through GL textures. Each string is rendered once per size, colour and font into a
 * texture and then drawn as a sprite whose top left corner is at x, y. Colours are palette
 * indices: 0 normal, 1 selected, 2 shop counts, 3 information, 4 messages, 5 warning, 6 labels,
 * 7 ahead.
 */
public class Text {
	private static final int[] COLORS = { 0xffe8f0ff, 0xffffd23c, 0xffffe680, 0xff9fd0ff,
			0xfffff4d6, 0xffff4a3a, 0xffb0c0d8, 0xff50e070 };
	/** Fonts: 0 title, 1 text. */
	private static Font[] fonts;
	public static boolean initDone = false;

	/** The least recently drawn texts give their texture back once there are too many. */
	private static final Map<String, Sprite> cache = new LinkedHashMap<String, Sprite>(64, .75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Sprite> eldest) {
			if (size() <= 256)
				return false;
			eldest.getValue().destroy();
			return true;
		}
	};

	public static void init(Font title, Font text) {
		fonts = new Font[] { title, text };
		initDone = true;
	}

	/** After a new GL context the old textures are gone: every text is rendered again. */
	public static void reInit() {
		cache.clear();
	}

	public static void draw(String s, int x, int y, int size, int color) {
		draw(s, x, y, size, color, 1);
	}

	public static void draw(String s, int x, int y, int size, int color, int font) {
		prepare(s, size, color, font).draw(x, y);
	}

	public static void drawNb(int digit, int x, int y, int size, int color) {
		draw(String.valueOf(digit), x, y, size, color);
	}

	public static void prepareNb(int digit, int size, int color) {
		prepare(String.valueOf(digit), size, color, 1);
	}

	public static Sprite prepare(String s, int size, int color, int font) {
		String key = s + '\0' + size + ',' + color + ',' + font;
		Sprite sprite = cache.get(key);
		if (sprite == null) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setTypeface(fonts[font].typeface);
			paint.setTextSize(size);
			paint.setColor(COLORS[color]);
			Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
			int w = TextureUtil.powerOfTwo((int) Math.ceil(paint.measureText(s)));
			int h = TextureUtil.powerOfTwo(metrics.descent - metrics.ascent);
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			new Canvas(bitmap).drawText(s, 0, -metrics.ascent, paint);
			sprite = new Sprite(w, h, TextureUtil.loadTexture(bitmap), true);
			bitmap.recycle();
			cache.put(key, sprite);
		}
		return sprite;
	}
}

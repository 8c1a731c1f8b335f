/*
 * Keeps named sprites, a cache of GL texture ids keyed by resource name, and a list of sprites to
 * animate. create loads a texture only the first time a resource name is seen; later sprites for
 * that name share the cached id through Sprite's id constructor. The draw methods look a sprite up
 * by name and forward to the matching Sprite method, and animStep passes a frame delta to every
 * registered sprite.
 */
package net.brironix.tools.graphics;

import java.util.Hashtable;
import java.util.Vector;

public class SpriteManager {
	private Hashtable<String, Sprite> sprites;
	private Hashtable<String, Integer> textures;
	private Vector<Sprite> animatedSprites;

	public SpriteManager() {
		sprites = new Hashtable<String, Sprite>();
		textures = new Hashtable<String, Integer>();
		animatedSprites = new Vector<Sprite>();
	}

	/**
	 * Returns null for an unknown name; the draw methods below then throw NullPointerException.
	 */
	public Sprite get(String name) {
		return sprites.get(name);
	}

	public void drawSprite(String name) {
		sprites.get(name).drawSprite();
	}

	public void drawAgain(String name) {
		sprites.get(name).drawAgain();
	}

	public void draw(String name) {
		sprites.get(name).draw();
	}

	public void draw(String name, int x, int y) {
		sprites.get(name).draw(x, y);
	}

	public void draw(String name, int x, int y, int w, int h) {
		sprites.get(name).draw(x, y, w, h);
	}

	public void draw(String name, int x, int y, float scale) {
		sprites.get(name).draw(x, y, scale);
	}

	public void draw(String name, int x, int y, float scale, int anchor) {
		sprites.get(name).draw(x, y, scale, anchor);
	}

	/**
	 * A sprite put under an existing name replaces the earlier one.
	 */
	public void put(String name, Sprite s) {
		sprites.put(name, s);
	}

	/**
	 * No duplicate check: a sprite added twice advances twice per step.
	 */
	public void handleAnim(Sprite sprite) {
		animatedSprites.add(sprite);
	}

	/**
	 * The Vector iterator fails fast, so registering a sprite from inside a step throws
	 * ConcurrentModificationException.
	 */
	public void animStep(float delta) {
		for (Sprite s : animatedSprites)
			s.animStep(delta);
	}

	public Sprite create(String name, String RID, int x, int y, int w, int h,
			boolean VBO, boolean anim) {
		Sprite s;
		// Hashtable rejects null keys, so RID must not be null.
		if (textures.containsKey(RID)) {
			s = new Sprite(w, h, textures.get(RID), VBO);
		} else {
			// First use of RID: load the file as type 0 and remember its texture id for later
			// sprites.
			s = new Sprite(w, h, RID, VBO, 0);
			textures.put(RID, s.texture);
		}
		put(name, s);
		s.setPos(x, y);
		if (anim)
			handleAnim(s);
		return s;
	}

	/**
	 * Wraps an existing texture id without adding it to the cache.
	 */
	public Sprite createET(String name, int ID, int x, int y, int w, int h,
			boolean VBO, boolean anim) {
		Sprite s = new Sprite(w, h, ID, VBO);
		put(name, s);
		s.setPos(x, y);
		if (anim)
			handleAnim(s);
		return s;
	}

	/**
	 * The shorter overloads default the position to (0, 0) and VBO and anim to false.
	 */
	public Sprite create(String name, String RID, int w, int h, boolean VBO,
			boolean anim) {
		return create(name, RID, 0, 0, w, h, VBO, anim);
	}

	public Sprite create(String name, String RID, int w, int h, boolean VBO) {
		return create(name, RID, 0, 0, w, h, VBO, false);
	}

	public Sprite create(String name, String RID, int w, int h) {
		return create(name, RID, 0, 0, w, h, false, false);
	}

	public Sprite create(String name, String RID, int x, int y, int w, int h) {
		return create(name, RID, x, y, w, h, false, false);
	}

	public Sprite create(String name, String RID, int x, int y, int w, int h,
			boolean VBO) {
		return create(name, RID, x, y, w, h, VBO, false);
	}
}

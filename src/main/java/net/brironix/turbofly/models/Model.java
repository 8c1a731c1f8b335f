/*
 * Reads an OBJ asset with ObjReader and flattens its face indices into direct buffers of positions
 * and texture coordinates. draw hands these to OpenGL ES as an unindexed triangle list. The
 * copying constructor shares the buffers and count, so one mesh can be drawn with several
 * textures.
 */
package net.brironix.turbofly.models;

import android.opengl.GLES10;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import net.brironix.tools.BrironixTools;
import net.brironix.tools.Point3;
import net.brironix.tools.graphics.ObjReader;

/**
 * A textured mesh from an OBJ asset made of triangles, with one texture coordinate for each vertex,
 * in the same order.
 */
public class Model {
	private final FloatBuffer vertices, texCoords;
	private final int count;
	private int texture;

	public Model(String asset, int texture) {
		ObjReader obj;
		try (InputStream in = BrironixTools.activity.getAssets().open(asset)) {
			obj = new ObjReader(in, false);
			obj.readFile();
		} catch (IOException e) {
			throw new RuntimeException(asset, e);
		}
		// Each polygon entry is one 1-based vertex index, so count is the number of vertices to
		// draw, three per triangle.
		count = obj.polygons.size();
		vertices = floats(count * 3);
		texCoords = floats(count * 2);
		for (Object index : obj.polygons) {
			Point3 v = (Point3) obj.vertices.get((Integer) index - 1);
			Point3 t = (Point3) obj.textures.get((Integer) index - 1);
			vertices.put((float) v.x).put((float) v.y).put((float) v.z);
			texCoords.put((float) t.x).put((float) t.y);
		}
		// The puts advanced each buffer; rewinding makes GL read from the first float.
		vertices.position(0);
		texCoords.position(0);
		this.texture = texture;
	}

	/** The same mesh with a texture of its own. */
	Model(Model mesh, int texture) {
		vertices = mesh.vertices;
		texCoords = mesh.texCoords;
		count = mesh.count;
		this.texture = texture;
	}

	private static FloatBuffer floats(int n) {
		// The GL pointer calls need direct buffers in native byte order, at 4 bytes per float.
		return ByteBuffer.allocateDirect(n * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	public void setTexture(int texture) {
		this.texture = texture;
	}

	/** Both faces show, whatever the mesh's winding. */
	public void draw() {
		GLES10.glDisable(GLES10.GL_CULL_FACE);
		GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, texture);
		GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, vertices);
		GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, texCoords);
		GLES10.glDrawArrays(GLES10.GL_TRIANGLES, 0, count);
		GLES10.glEnable(GLES10.GL_CULL_FACE);
	}
}

/*
 * A mutable triple of doubles, used for OBJ vertices and texture coordinates.
 */
package net.brironix.tools;

public class Point3 {
	public double x, y, z;

	public Point3(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
